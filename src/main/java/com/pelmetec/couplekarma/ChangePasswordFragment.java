/*
 * Changes the signed-in user's password after checking the form, then tells the backend whether
 * the change worked. A tap on the button checks the network, the email format, the old password
 * and the new password's length. It then reauthenticates with the entered email and old password
 * and, only after that succeeds, calls updatePassword. Each outcome is sent to
 * ChangePassAsyncTask. A confirmation dialog is shown as soon as the request starts, and an OK
 * from it finishes the activity.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ChangePasswordFragment extends NotificationFilterFragment {

    private static final String TAG = "ChangePasswordFragment";

    private EditText mEmailEditText;
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private PercentFrameLayout mChangePasswordPercentFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle saveInstanceState) {

        View v = inflater.inflate(R.layout.fragment_change_password, parent, false);

        Window window = getActivity().getWindow();
        // Opens the keyboard with the screen and resizes the window so the fields and button stay
        // visible above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEmailEditText = (EditText) v.findViewById(R.id.email_text_input_edit_text);
        mOldPasswordEditText = (EditText) v.findViewById(R.id.old_password_text_input_edit_text);
        mNewPasswordEditText = (EditText) v.findViewById(R.id.new_password_text_input_edit_text);
        mChangePasswordPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutChangePasswordButton);

        mChangePasswordPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order, and the first failure shows its message and stops the tap;
                // nothing reaches Firebase until all of them pass.
                if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {

                    FragmentManager fm = getFragmentManager();
                    NoNetworkDialogFragment noNetwork = NoNetworkDialogFragment.newInstance("ChangePasswordFragment");
                    noNetwork.show(fm, "NoNetworkDialogFragment");
                    return;
                }

                // The whole email text must match the platform email pattern; merely containing an
                // address is not enough.
                if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText()).matches()) {

                    Snackbar.make(v,
                                  getResources().getString(R.string.invalid_email),
                                  Snackbar.LENGTH_LONG).show();
                    return;
                }

                String oldPassword = mOldPasswordEditText.getText().toString();

                // Any non-empty old password passes here; whether it is correct is left to
                // reauthenticate.
                if (oldPassword.length() < 1) {

                    Snackbar.make(v,
                                  getResources().getString(R.string.no_old_password),
                                  Snackbar.LENGTH_LONG).show();
                    return;
                }

                // VERIFY NEW PASSWORD LENGTH OF AT LEAST 8 CHARACTERS
                String password = mNewPasswordEditText.getText().toString();

                // For example "abc1234" (7 characters) is rejected and "abc12345" is accepted.
                if (password.length() < 8) {

                    Snackbar.make(v,
                                  getResources().getString(R.string.password_not_long_enough),
                                  Snackbar.LENGTH_LONG).show();
                    return;
                }

                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                // The credential uses the entered email, which may differ from the signed-in
                // account; a mismatch makes reauthentication fail, and that is reported as false.
                AuthCredential credential = EmailAuthProvider.getCredential(mEmailEditText.getText().toString(),
                        mOldPasswordEditText.getText().toString());

                user.reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            // The fields are read again when each callback runs, so the values
                            // used are what the fields hold then, not at the time of the tap.
                            user.updatePassword(mNewPasswordEditText.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    if (task.isSuccessful()) {

                                        // True is reported only when both reauthentication and the
                                        // update succeed; either failure reports false.
                                        new ChangePassAsyncTask().execute(new Pair<String, Boolean>(mEmailEditText.getText().toString(), true));
                                    }
                                    else {

                                        new ChangePassAsyncTask().execute(new Pair<String, Boolean>(mEmailEditText.getText().toString(), false));
                                    }
                                }
                            });
                        }
                        else {

                            new ChangePassAsyncTask().execute(new Pair<String, Boolean>(mEmailEditText.getText().toString(), false));
                        }
                    }
                });

                // Shown right after the request starts, without waiting for its result, so the
                // dialog appears whether or not the change later succeeds.
                FragmentManager fm = getFragmentManager();
                ChangePassConfirmDialogFrag dialog = new ChangePassConfirmDialogFrag();
                dialog.setTargetFragment(ChangePasswordFragment.this, REQUEST_CONFIRM);
                dialog.show(fm, "ChangePassConfirmDialogFrag");
            }
        });

        return v;
    }

    /**
     * Request code given to the confirmation dialog; onActivityResult finishes the activity only
     * for this code together with RESULT_OK.
     */
    public static final int REQUEST_CONFIRM = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CONFIRM) {
            getActivity().finish();
        }
    }
}
