// Stand-in for Firebase Auth's FirebaseUser: one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseUser {

    private final FirebaseAuth mAuth;
    private final String mUid;
    private final String mEmail;
    String mPassword;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        mAuth = auth;
        mUid = uid;
        mEmail = email;
        mPassword = password;
    }

    public String getUid() {
        return mUid;
    }

    // Removes the account; a deleted current user is signed out.
    public Task<Void> delete() {
        if (mAuth.mAccounts.get(mEmail) != this) {
            return Tasks.forException(new FirebaseException(FirebaseAuth.NO_USER_MESSAGE));
        }
        mAuth.mAccounts.remove(mEmail);
        if (mAuth.getCurrentUser() == this) {
            mAuth.setCurrentUser(null);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        FirebaseUser account = mAuth.mAccounts.get(credential.mEmail);
        if (account == null) {
            return Tasks.forException(new FirebaseException(FirebaseAuth.NO_USER_MESSAGE));
        }
        if (!account.mPassword.equals(credential.mPassword)) {
            return Tasks.forException(new FirebaseException(FirebaseAuth.WRONG_PASSWORD_MESSAGE));
        }
        if (account != this) {
            return Tasks.forException(new FirebaseException(
                    "The supplied credentials do not correspond to the previously signed in user."));
        }
        return Tasks.forResult(null);
    }

    /**
     * No strength or recent sign-in check here, unlike the library.
     */
    public Task<Void> updatePassword(String password) {
        mPassword = password;
        return Tasks.forResult(null);
    }
}
