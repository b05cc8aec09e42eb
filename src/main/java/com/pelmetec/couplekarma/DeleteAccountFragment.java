/*
 * Drives account deletion. The user types their email and current password, and the click handler
 * checks the network and validates both fields. It then re-authenticates the signed-in Firebase
 * user, deletes that user and reports the outcome to the backend through DeleteAccountAsyncTask.
 * The user, partner and couple ids and the partner-deleted flag arrive as newInstance arguments
 * and are copied into fields in onCreateView, and every backend report carries them. A finished
 * deletion attempt opens AccountDeletedDialogFrag, whose OK result comes back through
 * onActivityResult, which sets the activity result and finishes the activity.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class DeleteAccountFragment extends NotificationFilterFragment {
    private static final String TAG = "DeleteAccountFragment";
    /**
     * The request code that AccountDeletedDialogFrag is targeted with. onActivityResult acts only
     * when this code arrives together with RESULT_OK.
     */
    public static final int REQUEST_CONFIRM = 0;

    private EditText mEmailEditText;
    private EditText mOldPasswordEditText;
    /**
     * Spinner shown from the moment re-authentication starts. Each completion branch dismisses it
     * right after queuing its backend report.
     */
    private ProgressDialog mProgressDialog;
    // These values come from DeleteAccountActivity()
    private String mUserId;
    private String mPartnerId;
    private String mCoupleId;
    private String mPartnerDeletedString;
    private PercentFrameLayout mDeleteAccountPercentFrameLayout;

    /**
     * Puts the four values into the argument bundle, where they outlive recreation of the
     * fragment. A null value is stored as given and read back as null, which
     * DeleteAccountAsyncTask later turns into "nullString" for the partner id.
     */
    public static DeleteAccountFragment newInstance(String thisUserId,
                                                    String thisPartnerId,
                                                    String thisCoupleId,
                                                    String partnerDeletedAccount
                                                    ) {
        Bundle args = new Bundle();
        // These values come from DeleteAccountActivity
        args.putSerializable(CoupleKarmaApplication.USER_ID, thisUserId);
        args.putSerializable(CoupleKarmaApplication.PARTNER_ID, thisPartnerId);
        args.putSerializable(CoupleKarmaApplication.COUPLE_ID, thisCoupleId);
        args.putSerializable(CoupleKarmaApplication.PARTNER_DELETED_ACCOUNT,
                partnerDeletedAccount);
        DeleteAccountFragment fragment = new DeleteAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_delete_account,
                container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_VISIBLE  // Show keyboard when layout rendered
                | WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);  // Resize layout when keyboard rendered

        // These values come from DeleteAccountActivity
        mUserId = getArguments().getString(CoupleKarmaApplication.USER_ID);
        // The fields are refilled from the arguments each time the view is created, so the click
        // listener sees the same values after the fragment is rebuilt.
        mPartnerId = getArguments().getString(CoupleKarmaApplication.PARTNER_ID);
        mCoupleId = getArguments().getString(CoupleKarmaApplication.COUPLE_ID);
        mPartnerDeletedString = getArguments().getString(CoupleKarmaApplication.
                PARTNER_DELETED_ACCOUNT);

        mEmailEditText = (EditText) view.findViewById(R.id.email_text_input_edit_text);
        mOldPasswordEditText = (EditText) view.findViewById(
                R.id.old_password_text_input_edit_text);
        mDeleteAccountPercentFrameLayout = (PercentFrameLayout) view.findViewById(
                R.id.percentFrameLayoutDeleteAccountButton);

        // The whole percent frame layout acts as the delete button; the flow below only starts
        // from this click.
        mDeleteAccountPercentFrameLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Check for Internet connection
                        if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                            // With no connection nothing is sent to Firebase or the backend; a
                            // dialog tells the user, and the typed fields stay as they were.
                            FragmentManager manager =
                                    getFragmentManager();
                            DialogFragment noNetwork =
                                    NoNetworkDialogFragment.newInstance("DeleteAccountFragment");
                            noNetwork.show(manager, "NoNetworkDialogFragment");
                        } else {

                            // Validate email input
                            if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText()).
                                    matches()) {
                                // The raw typed text must match the platform email pattern as a
                                // whole, so an address with leading or trailing spaces fails here
                                // before any network call.
                                Snackbar.make(v,
                                        getResources().getString(R.string.invalid_email),
                                        Snackbar.LENGTH_LONG)
                                        .show();
                            } else { // Check for empty password field
                                // Only emptiness is checked here; whether the password is correct
                                // is decided by re-authentication below.
                                if (mOldPasswordEditText.getText().toString().length() < 1) {
                                    Snackbar.make(v,
                                            getResources().getString(R.string.no_password),
                                            Snackbar.LENGTH_LONG)
                                            .show();
                                } else {
                                    mProgressDialog = new ProgressDialog(v.getContext());
                                    // Cancelable, so the user can close the spinner, but the
                                    // Firebase calls and their callbacks carry on regardless.
                                    mProgressDialog.setCancelable(true);
                                    mProgressDialog.setMessage(getResources().
                                            getString(R.string.please_wait));
                                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    mProgressDialog.show();

                                    // Re-authentication uses the typed email and password rather
                                    // than the existing session, because Firebase requires a
                                    // recent sign-in before it will delete a user.
                                    final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                    AuthCredential credential = EmailAuthProvider
                                            .getCredential(mEmailEditText.getText().toString(),
                                            mOldPasswordEditText.getText().toString());
                                    // The steps are chained: delete starts only inside the success
                                    // branch of re-authentication, and each backend report is sent
                                    // only from a completion callback.
                                    user.reauthenticate(credential)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        // Both outcomes of this delete are reported to the
                                                        // backend and then lead to the same
                                                        // AccountDeletedDialogFrag.
                                                        user.delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    // Report the deletion result to the backend
                                                                    if (task.isSuccessful()) {
                                                                        // Index order must match what DeleteAccountAsyncTask
                                                                        // reads: user id, partner id, couple id, typed
                                                                        // email, deleter flag, partner-deleted flag. Index 4
                                                                        // is "true" here because Firebase deleted the user.
                                                                        // The email is read from the field at this moment,
                                                                        // so it is whatever the field holds when deletion
                                                                        // completes.
                                                                        List<String> deleteAccountParams = new ArrayList<>();
                                                                        deleteAccountParams.add(0, mUserId);
                                                                        deleteAccountParams.add(1, mPartnerId);
                                                                        deleteAccountParams.add(2, mCoupleId);
                                                                        deleteAccountParams.add(3, mEmailEditText.getText().toString());
                                                                        deleteAccountParams.add(4, "true");
                                                                        deleteAccountParams.add(5, mPartnerDeletedString);
                                                                        DeleteAccountAsyncTask deleteAccountAsyncTask =
                                                                                new DeleteAccountAsyncTask();
                                                                        // The report is queued before the dialog is
                                                                        // dismissed and before the isAdded check, so the
                                                                        // backend hears of the result even if the screen has
                                                                        // gone.
                                                                        deleteAccountAsyncTask.execute(deleteAccountParams);
                                                                        mProgressDialog.dismiss();
                                                                        // The screen was left meanwhile; the backend has been told.
                                                                        if (!isAdded()) {
                                                                            return;
                                                                        }
                                                                        FragmentManager manager = getFragmentManager();
                                                                        // Targeting this fragment with REQUEST_CONFIRM
                                                                        // routes the dialog's result to onActivityResult,
                                                                        // which is what closes the screen.
                                                                        DialogFragment frag = new AccountDeletedDialogFrag();
                                                                        frag.setTargetFragment(DeleteAccountFragment.this, REQUEST_CONFIRM);
                                                                        frag.show(manager, "AccountDeletedDialogFrag");
                                                                    } else {
                                                                        // Firebase deletion failed after a successful
                                                                        // re-authentication. The same six values go out with
                                                                        // index 4 set to "false", and the same
                                                                        // AccountDeletedDialogFrag is shown as on success.
                                                                        List<String> deleteAccountParams = new ArrayList<>();
                                                                        deleteAccountParams.add(0, mUserId);
                                                                        deleteAccountParams.add(1, mPartnerId);
                                                                        deleteAccountParams.add(2, mCoupleId);
                                                                        deleteAccountParams.add(3, mEmailEditText.getText().toString());
                                                                        deleteAccountParams.add(4, "false");
                                                                        deleteAccountParams.add(5, mPartnerDeletedString);
                                                                        DeleteAccountAsyncTask deleteAccountAsyncTask =
                                                                                new DeleteAccountAsyncTask();
                                                                        deleteAccountAsyncTask.execute(deleteAccountParams);
                                                                        mProgressDialog.dismiss();
                                                                        // The screen was left meanwhile; the backend has been told.
                                                                        if (!isAdded()) {
                                                                            return;
                                                                        }
                                                                        FragmentManager manager = getFragmentManager();
                                                                        DialogFragment frag = new AccountDeletedDialogFrag();
                                                                        frag.setTargetFragment(DeleteAccountFragment.this, REQUEST_CONFIRM);
                                                                        frag.show(manager, "AccountDeletedDialogFrag");
                                                                    }
                                                                }
                                                            });
                                                    } else {
                                                        // Re-authentication failed, for example because of a
                                                        // wrong password. The account is left intact, the
                                                        // backend is told "false", and the screen stays
                                                        // open for another try.
                                                        List<String> deleteAccountParams = new ArrayList<>();
                                                        deleteAccountParams.add(0, mUserId);
                                                        deleteAccountParams.add(1, mPartnerId);
                                                        deleteAccountParams.add(2, mCoupleId);
                                                        deleteAccountParams.add(3, mEmailEditText.getText().toString());
                                                        deleteAccountParams.add(4, "false");
                                                        deleteAccountParams.add(5, mPartnerDeletedString);
                                                        DeleteAccountAsyncTask deleteAccountAsyncTask =
                                                                new DeleteAccountAsyncTask();
                                                        deleteAccountAsyncTask.execute(deleteAccountParams);
                                                        mProgressDialog.dismiss();
                                                        // The screen was left meanwhile; the backend has been told.
                                                        if (!isAdded()) {
                                                            return;
                                                        }
                                                        // Unlike the deletion branches, this one shows no
                                                        // dialog, so onActivityResult is never reached and
                                                        // the activity stays open.
                                                        Snackbar.make(v,
                                                                getResources().getString(R.string.wrong_email_or_password),
                                                                Snackbar.LENGTH_LONG)
                                                                .show();
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }
                });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves this screen open and sets no activity result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CONFIRM){
            returnResult(true); // Return true to the calling activity
            // The result has to be set before finish so that the launching activity receives
            // RESULT_OK with the flag.
            getActivity().finish();
        }
    }

    /**
     * Stores the flag under the "not_null" extra and sets it on the host activity with RESULT_OK.
     * It only reaches the caller if it is called before the activity finishes, as onActivityResult
     * does.
     */
    public void returnResult(boolean notNull) {
        Intent i = new Intent();
        i.putExtra("not_null", notNull);
        getActivity().setResult(Activity.RESULT_OK, i);
    }
}
