/*
 * Collects the partner's email and sends a request to link the two accounts. newInstance stores
 * the first name and user id, and onCreateView reads them back. Tapping the join button first
 * checks for a network connection, then checks the email format. Only then does it start
 * JoinRequestAsyncTask with first name, user id and email, and show a JoinAccountsDialogFrag that
 * targets this fragment under DONE. When that dialog reports RESULT_OK with DONE, onActivityResult
 * finishes the host activity.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// when a partner account joins the couples account, this gets called, enables them
// to enter the partners email to create the connection of their accounts
public class PartnerJoinedFragment extends NotificationFilterFragment {
    private static final String TAG = "PartnerJoinedFragment";

    // variables for join request
    private String mFirstName;
    private String mUserId;

    /**
     * Request code given to the join dialog through setTargetFragment; onActivityResult finishes
     * the activity only when it sees this code together with RESULT_OK.
     */
    public static final int DONE = 0;

    private PercentFrameLayout mJoinAccountsPercentFrameLayout;

    // xml stuff
    private TextInputEditText mTextInputEditText;

    /**
     * Stores both values under the keys onCreateView reads; a String put with putSerializable is
     * still returned by getString, since the stored object is a String.
     */
    public static PartnerJoinedFragment newInstance(String firstName, String userId) {
        Bundle args = new Bundle();
        args.putSerializable("first_name", firstName);
        args.putSerializable("user_id", userId);
        PartnerJoinedFragment fragment = new PartnerJoinedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    ///////////////////
    // XML FUNCTIONS //
    ///////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_partner_joined, container, false);

        // get the first name and user id of the partner
        mFirstName = getArguments().getString("first_name");
        mUserId = getArguments().getString("user_id");

        // set the fields
        mTextInputEditText = (TextInputEditText) v.findViewById(R.id.partner_email_text_input_edit_text);
        mJoinAccountsPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutJoinAccountsButton);
        mJoinAccountsPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate is conntected to the network before doing anything
                boolean isNetworkAvailableAndConnected = NetworkChecker.isNetworkAvailableAndConnected(getActivity());
                // Offline taps show NoNetworkDialogFragment and stop there, so no request is
                // started and no join dialog appears.
                if(!isNetworkAvailableAndConnected) {
                    FragmentManager fragmentManager = getFragmentManager();
                    NoNetworkDialogFragment.newInstance("PartnerJoinedFragment").show(fragmentManager, "NoNetworkDialogFragment");
                }

                else {
                    // validate email before attempting request
                    String emailCheck = mTextInputEditText.getText().toString();
                    // matches() requires the whole text to fit the email pattern, so an empty
                    // field or an address with extra words shows the invalid email snackbar
                    // instead of sending.
                    boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(emailCheck).matches();
                    if(!isEmailValid) {
                        Snackbar.make(v, getResources().getString(R.string.invalid_partner_email),
                                Snackbar.LENGTH_LONG).show();
                    } else {
                        // make request
                        List<String> requestData = new ArrayList<String>();
                        // The list goes to the task as one argument in the fixed order first name,
                        // user id, then the typed email.
                        requestData.add(0, mFirstName);
                        requestData.add(1, mUserId);
                        requestData.add(2, mTextInputEditText.getText().toString());
                        new JoinRequestAsyncTask().execute(requestData);
                        JoinAccountsDialogFrag joinAccountsDialogFrag = JoinAccountsDialogFrag.newInstance();
                        joinAccountsDialogFrag.setTargetFragment(PartnerJoinedFragment.this, DONE);
                        // Non-cancelable, so back presses and outside taps do not close the
                        // dialog; this fragment waits for the dialog to deliver its result under
                        // DONE.
                        joinAccountsDialogFrag.setCancelable(false);
                        joinAccountsDialogFrag.show(getFragmentManager(), "JoinAccountsDialogFrag");
                    }
                }
            }
        });

        return v;

    }

    // finish the activity when the join accounts dialog reports it is done
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if didnt get result, return
        if (resultCode != Activity.RESULT_OK) {
            // Any result other than RESULT_OK leaves the activity open.
            return;
        }
        else {
            if (requestCode == DONE) {
                getActivity().finish();
            }
        }
    }

}
