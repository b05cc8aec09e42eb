/*
 * Decides where the user goes when the app starts. If Firebase reports a signed-in user, it reads
 * that user's record once and starts the main, invite-partner, accept-invite or verification
 * screen, then finishes the host activity. If no user is signed in, it shows login and sign-up
 * buttons and, without a connection, a no-network dialog. The auth listener is added in onResume
 * and removed in onPause and before each navigation. A one-shot flag lets the database lookup run
 * at most once per fragment instance, and the lookup fills the fields below that the routing code
 * then turns into a destination and intent extras.
 */
package com.pelmetec.couplekarma;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class InitialOptionsFragment extends Fragment {

    private static final String TAG = "InitialOptionsFragment";
    private PercentFrameLayout mLoginPercentFrameLayout;
    private PercentFrameLayout mSignUpPercentFrameLayout;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private DatabaseReference mFirebase;
    /**
     * Uid of the signed-in user; it is appended to the users path to find the record to read, and
     * it is passed as the user_id extra to every destination.
     */
    private String mUserId;
    private String mFirstName;
    private String mEmailAddress;
    /**
     * Key of the last child under relationships that is not "not_set"; empty when no such child
     * exists.
     */
    private String mCoupleId;
    private String mPartnerId;
    private String mPartnerRegistrationId;
    private String mPartnerFirstName;
    private String mNavDrawerFirebaseImageUri;
    private String mNavDrawerUserImageUri;
    /**
     * The boolean pairs below are set from the user's snapshot. Each starts false and is only ever
     * set to true, so a pair can be false on both sides when its key is absent. Both couple flags
     * can be true when relationships holds "not_set" and a real couple id.
     */
    private boolean mVerified;
    private boolean mNotVerified;
    private boolean mHasCouple;
    private boolean mLacksCouple;
    private boolean mHasPartner;
    private boolean mLacksPartner;
    private boolean mGrandfather;
    private LinearLayout mButtonsLinearLayout;
    /**
     * One-shot guard. It is cleared the first time the listener sees a signed-in user, so
     * re-adding the listener in onResume never repeats the lookup. While it is still true, it also
     * lets the signed-out branch show the no-network dialog.
     */
    private boolean mAuthStateListenerNotCalled=true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"OnCreate called");

        // Broadcast that the notification has been dismissed
        Intent i = new Intent("com.pelmetec.couplekarma.action_notification_dismissed");
        getActivity().sendBroadcast(i);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView called");


        View v = inflater.inflate(R.layout.fragment_initial_options,container,false);

        // The listener is built here but attached only in onResume, so it only runs while the
        // fragment is resumed.
        mAuth = FirebaseAuth.getInstance();


        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                Log.i(TAG,"AuthStateListener called");

                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Firebase calls the listener once when it is added and again on every sign-in or
                // sign-out. Only the first call that carries a user passes this check.
                if (user != null && mAuthStateListenerNotCalled) {

                    // Set to false to ensure the code below is not run again
                    mAuthStateListenerNotCalled = false;

                    Log.i(TAG, "user = not null");

                    mUserId = user.getUid();

                    Log.i(TAG, "mUserId: " + mUserId);

                    // Points at users/<uid>, the single record whose direct children drive all the
                    // flags below.
                    mFirebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl
                            ("https://couple-db.example/users/" + mUserId);

                    // Keep this user's data synced locally
                    mFirebase.keepSynced(true);

                    // Run the lookup from a task posted to the message queue
                    Handler handler = new Handler();
                    // Posted with zero delay, so the read starts on a later pass of the looper of
                    // the thread running this callback, after onAuthStateChanged has returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.i(TAG, "Handler fires");

                            // A single-value read delivers one snapshot of the whole user node and
                            // then detaches, so later changes to the record do not re-route this
                            // screen.
                            mFirebase.addListenerForSingleValueEvent(
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {


                                            Log.i(TAG, "onDataChange called");

                                            // The screen was left or recreated while the read
                                            // ran; its new instance does its own lookup.
                                            if (getActivity() == null) {
                                                return;
                                            }

                                            // This code cycles through the datasnapshots and flags
                                            // booleans as true if it finds matching keys.
                                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                                Log.i(TAG, data.getKey());

                                                // Children of relationships are keyed by couple id,
                                                // or by "not_set" when the user has no couple. When
                                                // several real ids are present, the last one read
                                                // wins mCoupleId.
                                                if (data.getKey().equals("relationships")) {

                                                    // Cycle through relationships to find if not_set
                                                    for (DataSnapshot coupleId : data.getChildren()) {
                                                        if (coupleId.getKey().equals("not_set")) {
                                                            mLacksCouple = true;
                                                        } else {
                                                            mHasCouple = true;
                                                            mCoupleId = coupleId.getKey();
                                                            // Pin these variables (so these Firebase
                                                            // queries run while the phone is offline)
                                                            MyDatabaseUtil.getDatabase().getReferenceFromUrl
                                                                    ("https://couple-db.example/" +
                                                                            "couples/" + mCoupleId)
                                                                    .keepSynced(true);

                                                            MyDatabaseUtil.getDatabase().getReferenceFromUrl
                                                                    ("https://couple-db.example/" +
                                                                            "messages/" + mCoupleId)
                                                                    .keepSynced(true);

                                                        }
                                                    }
                                                }


                                                if (data.getKey().equals("first_name")) {
                                                    mFirstName = data.getValue().toString();
                                                }

                                                if (data.getKey().equals("email")) {
                                                    mEmailAddress = data.getValue().toString();
                                                }

                                                // verified must be stored as a boolean, because the
                                                // value is cast before it is tested. A missing
                                                // verified key leaves both mVerified and
                                                // mNotVerified false.
                                                if (data.getKey().equals("verified") &&
                                                        (boolean) data.getValue()) {
                                                    mVerified = true;
                                                }

                                                if (data.getKey().equals("verified") &&
                                                        !(boolean) data.getValue()) {
                                                    mNotVerified = true;
                                                }

                                                // Check for not_set in partner initially
                                                if (data.getKey().equals("partnerEmail") &&
                                                        data.getValue().equals("not_set")) {
                                                    mLacksPartner = true;
                                                }

                                                // Check if this is a grandfather account by checking
                                                // if grandfather set to their user id
                                                if (data.getKey().equals("grandfather") &&
                                                        data.getValue().equals(mUserId)) {
                                                    mGrandfather = true;
                                                }

                                                // Check if the partner email exists
                                                if (data.getKey().equals("partnerEmail") &&
                                                        !data.getValue().equals("not_set")) {

                                                    mHasPartner = true;
                                                }

                                                // A partnerId also counts as having a partner. So a
                                                // record with partnerEmail "not_set" and a partnerId
                                                // ends with both mHasPartner and mLacksPartner true,
                                                // and the first routing branch wins when the user is
                                                // verified and has a couple.
                                                if (data.getKey().equals("partnerId")) {
                                                    mHasPartner = true;
                                                    mPartnerId = data.getValue().toString();
                                                }

                                                // grab the partner's first name if it is in firebase
                                                if (data.getKey().equals("partner_first_name")) {
                                                    mPartnerFirstName = data.getValue().toString();
                                                }

                                                // grab the User's firebase profile image Uri if it is in firebase
                                                if (data.getKey().equals("navDrawerFirebaseImageUri")) {
                                                    mNavDrawerFirebaseImageUri = data.getValue().toString();
                                                }

                                                // grab the User's device profile image Uri if it is in firebase
                                                if (data.getKey().equals("navDrawerUserImageUri")) {
                                                    mNavDrawerUserImageUri = data.getValue().toString();
                                                }

                                                // grab the User's partner's registration id if in firebase
                                                if (data.getKey().equals("partnerRegId")) {
                                                    mPartnerRegistrationId = data.getValue().toString();
                                                }

                                            }

                                            Log.i(TAG, "mFirstName: " + mFirstName);
                                            Log.i(TAG, "mCoupleId: " + mCoupleId);
                                            Log.i(TAG, "mHasCouple: " + mHasCouple);
                                            Log.i(TAG, "mHasPartner: " + mHasPartner);
                                            Log.i(TAG, "mVerified: " + mVerified);
                                            Log.i(TAG, "mNotVerified: " + mNotVerified);
                                            Log.i(TAG, "mLacksCouple: " + mLacksCouple);
                                            Log.i(TAG, "mLacksPartner: " + mLacksPartner);
                                            Log.i(TAG, "mPartnerFirstName: " +
                                                    mPartnerFirstName);
                                            Log.i(TAG, "mPartnerId: " + mPartnerId);
                                            Log.i(TAG, "mPartnerRegistrationId: " +
                                                    mPartnerRegistrationId);
                                            Log.i(TAG, "mGrandfather: " + mGrandfather);


                                            /* What screen do we take them to? Partner or main */
                                            if (mVerified && mHasCouple && mHasPartner){

                                                // The listener is removed before leaving, so no
                                                // further auth callback can start a second screen
                                                // while this activity finishes.
                                                mAuth.removeAuthStateListener(mAuthStateListener);

                                                // MainActivity receives every value gathered from
                                                // the snapshot. Those the record lacked are passed
                                                // as null, and grandfather is passed as false.
                                                Intent intent = new Intent(getActivity(),
                                                        MainActivity.class);
                                                intent.putExtra("user_id", mUserId);
                                                intent.putExtra("couple_id", mCoupleId);
                                                intent.putExtra("first_name", mFirstName);
                                                intent.putExtra("partner_id", mPartnerId);
                                                intent.putExtra("grandfather", mGrandfather);
                                                intent.putExtra("partner_first_name",
                                                        mPartnerFirstName);
                                                intent.putExtra("firebase_image_uri",
                                                        mNavDrawerFirebaseImageUri);
                                                intent.putExtra("user_image_uri",
                                                        mNavDrawerUserImageUri);
                                                intent.putExtra("partner_registration_id",
                                                        mPartnerRegistrationId);
                                                startActivity(intent);
                                                getActivity().finish();

                                            } else if (mVerified && mHasCouple &&
                                                    mLacksPartner){

                                                mAuth.removeAuthStateListener(mAuthStateListener);

                                                Intent intent = new Intent(getActivity(),
                                                        InvitePartnerActivity.class);
                                                intent.putExtra("user_id", mUserId);
                                                intent.putExtra("first_name", mFirstName);
                                                startActivity(intent);
                                                getActivity().finish();

                                            } else if (mVerified && mLacksPartner && mLacksCouple) {

                                                mAuth.removeAuthStateListener(mAuthStateListener);

                                                Intent intent = new Intent(getActivity(),
                                                        AcceptInviteActivity.class);
                                                intent.putExtra("user_id", mUserId);
                                                intent.putExtra("first_name", mFirstName);
                                                intent.putExtra("email_address", mEmailAddress);
                                                startActivity(intent);
                                                getActivity().finish();

                                            } else if (mNotVerified  && mLacksPartner &&
                                                    mLacksCouple){

                                                mAuth.removeAuthStateListener(mAuthStateListener);

                                                Intent intent = new Intent(getActivity(),VerificationCodeActivity.class);
                                                intent.putExtra("user_id", mUserId);
                                                intent.putExtra("first_name", mFirstName);
                                                intent.putExtra("email_address", mEmailAddress);
                                                startActivity(intent);
                                                getActivity().finish();

                                            } else if (mNotVerified  && mLacksPartner &&
                                                    mHasCouple){

                                                mAuth.removeAuthStateListener(mAuthStateListener);
                                                Intent intent = new Intent(getActivity(),VerificationCodeActivity.class);
                                                intent.putExtra("user_id", mUserId);
                                                intent.putExtra("first_name", mFirstName);
                                                intent.putExtra("email_address", mEmailAddress);
                                                startActivity(intent);
                                                getActivity().finish();

                                            } else if (!mVerified &&  !mNotVerified){

                                                mAuth.removeAuthStateListener(mAuthStateListener);

                                                Intent intent = new Intent(getActivity(),VerificationCodeActivity.class);
                                                intent.putExtra("user_id", mUserId);
                                                intent.putExtra("email_address", mEmailAddress);
                                                startActivity(intent);
                                                getActivity().finish();

                                            }


                                        }


                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {


                                            Log.i(TAG, "onCancelled");

                                            Log.i(TAG, databaseError.toString());


                                        }
                                    }
                            );
                        }
                    }, 0);

                } else {
                    // Reached when the user is null or the lookup has already run. The dialog is
                    // considered only before any signed-in user has been seen, which includes
                    // every callback that fires on add while signed out.
                    if (mAuthStateListenerNotCalled){
                        Log.i(TAG, "Not logged in automatically!");
                        // Check for a connection and provide options if not connected
                        if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                            FragmentManager manager = getFragmentManager();
                            NoNetworkDialogFragment.newInstance("InitialOptionsFragment")
                                    .show(manager, "NoNetworkDialogFragment");
                        }
                    }

                }

            };
        };


        mLoginPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutLoginButton);
        mSignUpPercentFrameLayout = (PercentFrameLayout) v.findViewById(R.id.percentFrameLayoutSignUpButton);


        mButtonsLinearLayout = (LinearLayout) v.findViewById(R.id.buttons_linear_layout);
        // Hide the login and sign up buttons; they are shown only when no user is signed in
        mButtonsLinearLayout.setVisibility(View.GONE);

        // The current user is read directly here, so the buttons appear at once for a signed-out
        // user instead of waiting for the auth listener.
        if (FirebaseAuth.getInstance().getCurrentUser() == null){
            mButtonsLinearLayout.setVisibility(View.VISIBLE);
        }

        mLoginPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks throw if the fragment is detached from its activity when the login
                // button is clicked.
                if (getActivity() == null){throw new RuntimeException("null at Login onClickListener Start");}

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);

                if (getActivity() == null){throw new RuntimeException("null at Login onClickListener End");}

            }
        });

        mSignUpPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dropping the listener before the sign-up flow means no auth change can route
                // from this screen. onResume adds it again if the user comes back.
                mAuth.removeAuthStateListener(mAuthStateListener);

                Intent intent = new Intent(getActivity(),LegalsActivity.class);
                startActivity(intent);


            }
        });


        // Get the FirebaseAuth instance if it is not set yet
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }


        return v;

    }


    @Override
    public void onResume (){

        super.onResume();

        Log.i(TAG, "onResume called");


        // Removing first means the add below never leaves the same listener registered twice, even
        // if onPause did not run in between.
        mAuth.removeAuthStateListener(mAuthStateListener);
        // add the authStateListener here since it gets removed after initial login
        mAuth.addAuthStateListener(mAuthStateListener);


    }

    @Override
    public void onPause (){

        // Paired with onResume so the auth listener is attached only while the fragment is in the
        // foreground.
        super.onPause();

        Log.i(TAG, "onPause called");

        // onResume adds it again.
        mAuth.removeAuthStateListener(mAuthStateListener);

    }


    @Override
    public void onDestroy (){

        super.onDestroy();

        Log.i(TAG, "OnDestroy called");

    }


}
