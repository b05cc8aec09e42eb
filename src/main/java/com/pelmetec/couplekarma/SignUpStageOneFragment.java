/*
 * Runs the first sign-up step, validating a first name, an email and a password and then creating
 * a Firebase Auth account from the email and password. Checks run in order (network, name, email,
 * password of at least 8 characters), and each failure shows a message and stops. A spinner that
 * cannot be cancelled covers the request. Whether creation succeeds or fails, the user's details
 * go to CreateAccountAsyncTask and VerificationCodeActivity is started. Success passes the new
 * uid; failure passes "no_user_id". In both cases this activity then finishes.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

public class SignUpStageOneFragment extends Fragment {

    private static final String TAG = "SignUpStageOneFragment";
    public static final int REQUEST_CONFIRM = 0;

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mFirstNameEditText;
    private PercentFrameLayout mCreateProfilePercentFrameLayout;
    /**
     * Created fresh on each submit and dismissed inside the completion callback of that submit's
     * request.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set only on successful sign-up, to the new user's node under "users".
     */
    private DatabaseReference mFirebase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_stage_one, container, false);

        mEmailEditText = (EditText) view.findViewById(R.id.email_text_input_edit_text);
        mPasswordEditText = (EditText) view.findViewById(R.id.password_text_input_edit_text);
        mFirstNameEditText = (EditText) view.findViewById(R.id.first_name_input_edit_text);

        mCreateProfilePercentFrameLayout = (PercentFrameLayout)
                view.findViewById(R.id.percentFrameLayoutCreateProfileButton);
        mCreateProfilePercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!NetworkChecker
                        .isNetworkAvailableAndConnected(getActivity())) {
                    FragmentManager fm = getFragmentManager();
                    NoNetworkDialogFragment fragment = NoNetworkDialogFragment
                            .newInstance(TAG);
                    fragment.show(fm, "NoNetworkDialogFragment");
                    return;
                }

                if (mFirstNameEditText.getText().toString().length() < 1) {
                    Snackbar noNameSnackbar = Snackbar
                            .make(v, getResources().getString(R.string.no_first_name), Snackbar.LENGTH_LONG);
                    noNameSnackbar.show();
                    return;
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText()).matches()) {
                    Snackbar emailSnackbar = Snackbar
                            .make(v, getResources().getString(R.string.invalid_email), Snackbar.LENGTH_LONG);
                    emailSnackbar.show();
                    return;
                }

                // Counts raw characters, so "abcdefg" (7) is rejected and "abcdefgh" (8) passes.
                if (mPasswordEditText.getText().toString().length() < 8) {
                    Snackbar passwordSnackbar = Snackbar
                            .make(v, getResources().getString(R.string.password_not_long_enough), Snackbar.LENGTH_LONG);
                    passwordSnackbar.show();
                    return;
                }

                mProgressDialog = new ProgressDialog(v.getContext());
                // Not cancellable, so the user cannot dismiss the spinner and tap again while the
                // request is pending.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.show();

                FirebaseAuth auth = FirebaseAuth.getInstance();
                // The request is asynchronous; everything after it runs in onComplete once
                // Firebase answers.
                auth.createUserWithEmailAndPassword(mEmailEditText.getText().toString(),
                        mPasswordEditText.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Broadcasts the "finish_activity" action so that any receiver
                                    // registered for it can close its screen; only the success
                                    // branch sends it.
                                    Intent finishActivityIntent = new Intent("finish_activity");
                                    getActivity().sendBroadcast(finishActivityIntent);
                                    mProgressDialog.dismiss();
                                    // The user is signed in once creation succeeds, so the current
                                    // user here is the one just created.
                                    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                    mFirebase = MyDatabaseUtil
                                            .getDatabase().getReferenceFromUrl(
                                                    "https://app-database.example/users/" + userId);
                                    // Keeps the new user's node cached and synced locally.
                                    mFirebase.keepSynced(true);

                                    // The order is fixed: index 0 is the email, 1 the user id, 2
                                    // the first name.
                                    List<String> newUserParams = new ArrayList<>();
                                    newUserParams.add(0, mEmailEditText.getText().toString());
                                    newUserParams.add(1, userId);
                                    newUserParams.add(2, mFirstNameEditText.getText().toString());

                                    CreateAccountAsyncTask createAccountAsyncTask = new CreateAccountAsyncTask();
                                    // The task receives the activity together with the parameter
                                    // list as one Pair.
                                    Pair pair = new Pair<Activity, List>(getActivity(), newUserParams);
                                    createAccountAsyncTask.execute(pair);

                                    Intent verificationActivityIntent = new Intent(
                                            getActivity(), VerificationCodeActivity.class);
                                    // The verification screen reads these four extras by key,
                                    // including the password typed here.
                                    verificationActivityIntent.putExtra("user_id", userId);
                                    verificationActivityIntent.putExtra("first_name", mFirstNameEditText.getText().toString());
                                    verificationActivityIntent.putExtra("email_address", mEmailEditText.getText().toString());
                                    verificationActivityIntent.putExtra("password", mPasswordEditText.getText().toString());
                                    startActivity(verificationActivityIntent);
                                    // Finishing removes the sign-up screen from the back stack, so
                                    // Back from verification does not return to it.
                                    getActivity().finish();
                                } else {
                                    // On failure the list keeps the same layout, with "no_user_id"
                                    // in place of a real uid.
                                    List<String> newUserParams = new ArrayList<>();
                                    newUserParams.add(0, mEmailEditText.getText().toString());
                                    newUserParams.add(1, "no_user_id");
                                    newUserParams.add(2, mFirstNameEditText.getText().toString());

                                    CreateAccountAsyncTask createAccountAsyncTask = new CreateAccountAsyncTask();
                                    Pair pair = new Pair<Activity, List>(getActivity(), newUserParams);
                                    // The account task is still run, and the flow still moves on
                                    // to verification, even when Firebase rejects the sign-up.
                                    createAccountAsyncTask.execute(pair);
                                    mProgressDialog.dismiss();
                                    Intent verificationActivityIntent = new Intent(
                                            getActivity(), VerificationCodeActivity.class);
                                    verificationActivityIntent.putExtra("user_id", "no_user_id");
                                    verificationActivityIntent.putExtra("first_name", mFirstNameEditText.getText().toString());
                                    verificationActivityIntent.putExtra("email_address", mEmailEditText.getText().toString());
                                    verificationActivityIntent.putExtra("password", mPasswordEditText.getText().toString());
                                    startActivity(verificationActivityIntent);
                                    getActivity().finish();
                                }
                            }
                        });
            }
        });

        return view;
    }
}
