/*
 * Lets a newly signed-up user enter a verification code. Submit sends the user id and the typed
 * code to CodeCheckerAsyncTask, whose result comes back through onCodeChecked and picks either the
 * accept-invite or the invite-partner screen. Start again removes the account's data through
 * DeleteAccountAsyncTask, deletes the signed-in user, signs out and returns to the first sign-up
 * stage. A result carrying a new email and first name replaces the stored values and runs
 * CreateAccountAsyncTask with them. onCreate copies the arguments from newInstance into fields
 * that the click handlers and callbacks read later.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class VerificationCodeFragment extends Fragment implements CodeCheckerAsyncTask.CodeCheckerCallbacks {
    private static final String TAG = "VerificationCodeFrag";
    private EditText mCodeEditText;
    private PercentFrameLayout mSubmitPercentFrameLayout;
    private PercentFrameLayout mResendPercentFrameLayout;
    private PercentFrameLayout mStartAgainPercentFrameLayout;
    private ProgressDialog mProgressDialog;
    private List<Boolean> mCodeInviteList;
    private String mUserId;
    private String mFirstName;
    private String mEmailAddress;
    private String mPassword;
    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_FIRST_NAME = "extra_first_name";
    /**
     * Request code whose result carries EXTRA_EMAIL and EXTRA_FIRST_NAME; onActivityResult acts
     * only on this code.
     */
    public static final int REQUEST_EMAIL_AND_FIRST_NAME = 0;

    public static VerificationCodeFragment newInstance(String userId, String firstName, String emailAddress, String password) {

        Bundle args = new Bundle();
        args.putSerializable("user_id", userId);
        args.putSerializable("first_name", firstName);
        args.putSerializable("email_address", emailAddress);
        args.putSerializable("password", password);
        VerificationCodeFragment fragment = new VerificationCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Index 0 tells whether the code matched and index 1 chooses between accept-invite and
     * invite-partner; a null list shows the resubmit message.
     */
    @Override
    public void onCodeChecked(List<Boolean> result) {
        // Dismissed before the isAdded check so the spinner closes even when the screen is gone.
        mProgressDialog.dismiss();
        // The screen was left or recreated while the code was checked.
        if (!isAdded()) {
            return;
        }
        if (result == null) {
            Snackbar.make(getView(), getResources().getString(R.string.resubmit_code), Snackbar.LENGTH_LONG).show();
        } else if (result.get(0) != true) {
            Snackbar.make(getView(), getResources().getString(R.string.wrong_code), Snackbar.LENGTH_LONG).show();
        } else if (result.get(1) == true) {
            // This path also passes the email address; the invite-partner path below passes only
            // the user id and first name.
            Intent acceptInviteActivityIntent = new Intent(getActivity(), AcceptInviteActivity.class);
            acceptInviteActivityIntent.putExtra("user_id", mUserId);
            acceptInviteActivityIntent.putExtra("first_name", mFirstName);
            acceptInviteActivityIntent.putExtra("email_address", mEmailAddress);
            startActivity(acceptInviteActivityIntent);
            getActivity().finish();
        } else if (result.get(1) != true) {
            Intent invitePartnerActivityIntent = new Intent(getActivity(), InvitePartnerActivity.class);
            invitePartnerActivityIntent.putExtra("user_id", mUserId);
            invitePartnerActivityIntent.putExtra("first_name", mFirstName);
            startActivity(invitePartnerActivityIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserId = getArguments().getString("user_id");
        mFirstName = getArguments().getString("first_name");
        mEmailAddress = getArguments().getString("email_address");
        mPassword = getArguments().getString("password");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verification_code, container, false);
        FragmentManager fm = getFragmentManager();
        // Shown when the screen first opens (after a rotation the fragment manager restores it),
        // and it cannot be dismissed by back or by outside taps.
        if (savedInstanceState == null) {
            PreCodeDialogFragment dialog = new PreCodeDialogFragment();
            dialog.show(fm, "PreCodeDialogFragment");
            dialog.setCancelable(false);
        }

        mCodeEditText = (EditText) v.findViewById(R.id.code_input_edit_text);

        mSubmitPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutSubmitButton);
        mSubmitPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps only show the no-network dialog; no check is started.
                if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                    FragmentManager fm = getFragmentManager();
                    NoNetworkDialogFragment dialog = NoNetworkDialogFragment.newInstance("VerificationCodeFrag");
                    dialog.show(fm, "NoNetworkDialogFragment");
                } else {
                    mProgressDialog = new ProgressDialog(v.getContext());
                    // Cancelling the spinner does not stop the task; onCodeChecked still runs
                    // later and dismisses it.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.show();

                    // Index 0 holds the user id and index 1 the typed code; the list is paired
                    // with this fragment, which receives the result.
                    List<Object> asyncList2 = new ArrayList<Object>();
                    asyncList2.add(0, mUserId);
                    asyncList2.add(1, mCodeEditText.getText().toString());

                    new CodeCheckerAsyncTask().execute(new Pair[]{new Pair(VerificationCodeFragment.this, asyncList2)});
                }
            }
        });

        mResendPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutResendButton);
        mResendPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only shows the message; nothing is sent from this handler.
                Snackbar.make(v, getResources().getString(R.string.code_resent), Snackbar.LENGTH_LONG).show();
            }
        });

        mStartAgainPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutStartAgainButton);
        mStartAgainPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example");
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                    FragmentManager fm = getFragmentManager();
                    NoNetworkDialogFragment dialog = NoNetworkDialogFragment.newInstance("VerificationCodeFrag");
                    dialog.show(fm, "NoNetworkDialogFragment");
                } else if (user != null) {
                    // Arguments for DeleteAccountAsyncTask: the user id, a couple id formed by
                    // appending COUPLE to it, the start_again flag and true, with literal
                    // nullString in the other slots.
                    List<Object> asyncList = new ArrayList<Object>();
                    asyncList.add(0, mUserId);
                    asyncList.add(1, "nullString");
                    asyncList.add(2, mUserId + "COUPLE");
                    asyncList.add(3, "nullString");
                    asyncList.add(4, "start_again");
                    asyncList.add(5, "true");
                    new DeleteAccountAsyncTask().execute(new List[]{asyncList});
                    // Success and failure are handled the same way: open sign-up stage one, sign
                    // out and finish, so a failed delete does not stop the restart.
                    user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Intent signUpStageOneActivity = new Intent(getActivity(), SignUpStageOneActivity.class);
                                startActivity(signUpStageOneActivity);
                                FirebaseAuth.getInstance().signOut();
                                getActivity().finish();
                            } else {
                                Intent signUpStageOneActivity = new Intent(getActivity(), SignUpStageOneActivity.class);
                                startActivity(signUpStageOneActivity);
                                FirebaseAuth.getInstance().signOut();
                                getActivity().finish();
                            }
                        }
                    });
                } else {
                    // Without a signed-in user the screen simply closes.
                    getActivity().finish();
                }
            }
        });

        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_EMAIL_AND_FIRST_NAME) {
            // A null intent is ignored even when the result is OK.
            if (resultIntent == null) {
                return;
            }

            // The message shows before the task starts, not after it finishes.
            Snackbar.make(getView(), getResources().getString(R.string.code_resent), Snackbar.LENGTH_LONG).show();

            // The new values replace the fields, so later screens opened from onCodeChecked
            // receive them.
            mEmailAddress = resultIntent.getStringExtra(EXTRA_EMAIL);
            mFirstName = resultIntent.getStringExtra(EXTRA_FIRST_NAME);
            List<Object> newAsyncList = new ArrayList<Object>();
            newAsyncList.add(0, mEmailAddress);
            newAsyncList.add(1, mUserId);
            newAsyncList.add(2, mFirstName);
            // This list uses a different order from the code check: email first, then user id,
            // then first name.
            new CreateAccountAsyncTask().execute(new Pair[]{new Pair(getActivity(), newAsyncList)});
        }
    }
}
