/*
 * Lets a user who has a couple but no partner enter a partner's first name and email. A valid
 * entry is handed to PartnerEmailAsyncTask, and the user is moved to the main screen at once.
 * While the fragment is resumed, it also watches the user's database record and, as soon as a
 * partner_first_name appears there, opens the main screen with the partner details. newInstance
 * supplies the user id and first name that onCreate reads back, and onResume and onPause attach
 * and detach the record listener as a pair.
 */
package com.pelmetec.couplekarma;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class InvitePartnerFragment extends Fragment {

    private static final String TAG = "InvitePartnerFragment";

    private PercentFrameLayout mInvitePartnerPercentFrameLayout;
    private EditText mPartnerEmailEditText;
    private EditText mPartnerFirstNameEditText;

    private String mUserId;
    private String mFirstName;

    private DatabaseReference mRef;
    private ValueEventListener mValueEventListener;

    /**
     * Stores both values under the keys that onCreate reads back with getString. A null value is
     * stored as null and later appears as a null extra.
     */
    public static InvitePartnerFragment newInstance (String userId, String firstName){

        Bundle args = new Bundle();
        args.putSerializable("user_id", userId);
        args.putSerializable("first_name", firstName);
        InvitePartnerFragment fragment = new InvitePartnerFragment();
        fragment.setArguments(args);

        return fragment;


    }


    @Override
    public void onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // This fragment contributes items to the options menu
        setHasOptionsMenu(true);

        mUserId = getArguments().getString("user_id");
        mFirstName = getArguments().getString("first_name");

        Log.i(TAG, "onCreate mFirstName: " + mFirstName);
        Log.i(TAG, "onCreate mUserID: " + mUserId);


    }

    @Override
    public void onResume(){

        super.onResume();

        // The reference and listener are rebuilt on every resume, and the new instances replace
        // the fields that onPause uses to detach.
        mRef = MyDatabaseUtil.getDatabase().getReferenceFromUrl(
                "https://couple-db.example/users/" + mUserId);


        // A continuous listener, so it runs with the current data when added and again after every
        // change to the user's record.
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i(TAG, "onDataChange called");

                String partnerFirstName = null;
                String partnerId = null;
                String partnerRegistrationId = null;

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    if (data.getKey().equals("partner_first_name")) {

                        partnerFirstName = data.getValue().toString();
                    }

                    // grab the partner's registration id if in Firebase
                    if (data.getKey().equals("partnerRegId")) {
                        partnerRegistrationId = data.getValue().toString();
                    }

                    if (data.getKey().equals("partnerId")) {
                        partnerId = data.getValue().toString();
                    }



                }
                // The presence of partner_first_name is the only trigger; partnerId and the
                // registration id may still be null. The couple id is derived from the user id,
                // for example "u42" becomes "u42COUPLE".
                if (partnerFirstName !=null){

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("user_id", mUserId);
                    intent.putExtra("couple_id", mUserId + "COUPLE");
                    intent.putExtra("first_name", mFirstName);
                    intent.putExtra("partner_id", partnerId);
                    intent.putExtra("partner_first_name", partnerFirstName);
                    intent.putExtra("partner_registration_id", partnerRegistrationId);
                    intent.putExtra("grandfather", true);
                    startActivity(intent);
                    getActivity().finish();

                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };


        // Must stay paired with the removal in onPause, which detaches this same stored instance.
        mRef.addValueEventListener(mValueEventListener);


    }

    @Override
    public void onPause(){

        super.onPause();

        // Detaching here stops navigation from firing while another screen is in front.
        mRef.removeEventListener(mValueEventListener);


    }

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_invite_partner,container,false);

        mPartnerEmailEditText = (EditText) v.findViewById(R.id.partner_email_input_edit_text);
        mPartnerFirstNameEditText = (EditText) v.findViewById(R.id.partner_first_name_input_edit_text);


        mInvitePartnerPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutInvitePartnerButton);


        mInvitePartnerPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // If we have no Internet connection, provide launch option and don't proceed
                if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())){

                    FragmentManager manager = getFragmentManager();
                    NoNetworkDialogFragment.newInstance("InvitePartnerFragment")
                            .show(manager,"NoNetworkDialogFragment");
                    return;

                }


                // Warn the user if they have not given their contact a name
                if(mPartnerFirstNameEditText.getText().toString().length() < 1){

                    Snackbar.make(v, getResources().getString(R.string.partner_no_first_name),
                            Snackbar.LENGTH_LONG).show();

                    return;

                } else if (!Patterns.EMAIL_ADDRESS.matcher(mPartnerEmailEditText.getText()).matches()){

                    Snackbar.make(v, getResources().getString(R.string.invalid_partner_email),
                            Snackbar.LENGTH_LONG).show();

                    return;

                }


                MyDatabaseUtil.getDatabase().getReferenceFromUrl(
                        "https://couple-db.example/users/" + mUserId);


                // Values are placed by index in the order 0 partner email, 1 user's first name, 2
                // user id, 3 partner first name, and the task receives them in that order.
                List <String> asyncInfo = new ArrayList<>();
                asyncInfo.add(0, mPartnerEmailEditText.getText().toString());
                asyncInfo.add(1, mFirstName);
                asyncInfo.add(2, mUserId);
                asyncInfo.add(3, mPartnerFirstNameEditText.getText().toString());


                // Hand the partner details to the background task
                new PartnerEmailAsyncTask().execute(asyncInfo);


                // Push them to the main screen, since they have completed onboarding.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // The main screen is started without waiting for the task, and unlike the listener
                // path it gets no partner_id or partner_registration_id extras. The couple id uses
                // the same user id plus "COUPLE" rule.
                intent.putExtra("user_id", mUserId);
                intent.putExtra("first_name", mFirstName);
                intent.putExtra("couple_id", mUserId + "COUPLE");
                intent.putExtra("partner_first_name",
                        mPartnerFirstNameEditText.getText().toString());
                intent.putExtra("grandfather", true);
                startActivity(intent);

                getActivity().finish();

            }
        });




        return v;

    }


}
