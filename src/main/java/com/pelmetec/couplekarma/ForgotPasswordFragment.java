/*
 * Runs the forgot-password screen. A click on the send button checks the network and validates the
 * typed email, then asks Firebase to send a reset email and at once shows
 * ForgotPassConfirmDialogFrag. The Firebase result arrives later, and on failure the address is
 * handed to ForgotPassErrorAsyncTask. The confirm dialog's RESULT_OK comes back through
 * onActivityResult with REQUEST_CONFIRM and closes the activity.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class ForgotPasswordFragment extends Fragment {
    private static final String TAG = "ForgotPasswordFragment";
    /**
     * The request code that the confirm dialog is targeted with. onActivityResult finishes the
     * activity only when this code arrives together with RESULT_OK.
     */
    public static final int REQUEST_CONFIRM = 0;

    private EditText mEmailEditText;
    private PercentFrameLayout mSendEmailPercentFrameLayout;
    private PercentFrameLayout mCancelPercentFrameLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forgot_password,
                container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_VISIBLE  // Show keyboard when layout rendered
                | WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);  // Resize layout when keyboard rendered

        mEmailEditText = (EditText) view.findViewById(R.id.email_text_input_edit_text);
        mSendEmailPercentFrameLayout = (PercentFrameLayout) view.findViewById(
                R.id.percentFrameLayoutSendEmailButton);

        mSendEmailPercentFrameLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Check for Internet connection
                        if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                            // With no connection, nothing is sent and a dialog naming this screen
                            // is shown instead.
                            FragmentManager manager =
                                    getFragmentManager();
                            DialogFragment noNetwork =
                                    NoNetworkDialogFragment.newInstance("ForgotPasswordFragment");
                            noNetwork.show(manager, "NoNetworkDialogFragment");
                        } else {

                            // Validate email input
                            if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText()).
                                    matches()) {
                                // The raw typed text must match the platform email pattern as a
                                // whole; otherwise the flow stops here before any Firebase call.
                                Snackbar.make(v,
                                        getResources().getString(R.string.invalid_email),
                                        Snackbar.LENGTH_LONG)
                                        .show();
                            } else {

                                FirebaseDatabase.getInstance()
                                        .getReferenceFromUrl(CoupleKarmaApplication.FIREBASE_NAME);

                                // The request is asynchronous. Its listener runs only on
                                // completion, while the confirm dialog below is shown at once, so
                                // the user sees the same confirmation whether or not sending
                                // succeeds.
                                FirebaseAuth.getInstance().sendPasswordResetEmail(mEmailEditText.
                                        getText().toString())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // On failure the email is read from the field again
                                                // when the request completes, so the error task gets
                                                // whatever the field holds at that moment.
                                                if (!task.isSuccessful()) {
                                                    // Send error email to email recipient
                                                    new ForgotPassErrorAsyncTask().execute(
                                                            mEmailEditText.getText().toString());
                                                }
                                            }
                                        });

                                // Shown without waiting for the Firebase result. Targeting this
                                // fragment routes the dialog's result to onActivityResult.
                                FragmentManager manager = getFragmentManager();
                                DialogFragment frag = new ForgotPassConfirmDialogFrag();
                                frag.setTargetFragment(ForgotPasswordFragment.this, REQUEST_CONFIRM);
                                frag.show(manager, "ForgotPassConfirmDialogFrag");
                            }
                        }
                    }
                });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK keeps the screen open, so the user can send again.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CONFIRM){
            getActivity().finish();
        }
    }
}
