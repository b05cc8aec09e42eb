// Stand-in for Firebase Auth's FirebaseAuth: email/password accounts kept in memory.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    static final String NO_USER_MESSAGE =
            "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String WRONG_PASSWORD_MESSAGE =
            "The password is invalid or the user does not have a password.";

    private static FirebaseAuth sFirebaseAuth;

    // Accounts by email address
    final Map<String, FirebaseUser> mAccounts = new HashMap<>();
    private final List<AuthStateListener> mAuthStateListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sFirebaseAuth == null) {
            sFirebaseAuth = new FirebaseAuth();
        }
        return sFirebaseAuth;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * The task comes back already finished and failures are plain FirebaseException, unlike the
     * library, which completes later and throws FirebaseAuthException subclasses such as
     * FirebaseAuthInvalidUserException.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = mAccounts.get(email);
        if (user == null) {
            return Tasks.forException(new FirebaseException(NO_USER_MESSAGE));
        }
        if (!user.mPassword.equals(password)) {
            return Tasks.forException(new FirebaseException(WRONG_PASSWORD_MESSAGE));
        }
        setCurrentUser(user);
        return Tasks.forResult((AuthResult) new AuthResult() {});
    }

    /**
     * Neither the email format nor the password length is checked here, unlike the library, which
     * rejects passwords under six characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (mAccounts.containsKey(email)) {
            return Tasks.forException(
                    new FirebaseException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""),
                email, password);
        mAccounts.put(email, user);
        setCurrentUser(user);
        return Tasks.forResult((AuthResult) new AuthResult() {});
    }

    /**
     * No email is sent here; only the account's existence is checked.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!mAccounts.containsKey(email)) {
            return Tasks.forException(new FirebaseException(NO_USER_MESSAGE));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mAuthStateListeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mAuthStateListeners.remove(listener);
    }

    // For tests: forgets every account and listener and signs out, without callbacks.
    public void reset() {
        mAccounts.clear();
        mAuthStateListeners.clear();
        mCurrentUser = null;
    }

    void setCurrentUser(FirebaseUser user) {
        mCurrentUser = user;
        for (AuthStateListener listener : mAuthStateListeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
