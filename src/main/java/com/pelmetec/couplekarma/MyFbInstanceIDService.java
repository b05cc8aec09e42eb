package com.pelmetec.couplekarma;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFbInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFbInstanceIDService";



    /**
     * Runs when the instance ID token changes. The fresh token is read here and handed on.
     */
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token as users/<uid>/registration_id of the signed-in user. With nobody signed in
     * there is no record to store it on.
     */
    private void sendRegistrationToServer(String token) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            MyDatabaseUtil.getDatabase().getReferenceFromUrl(CoupleKarmaApplication.FIREBASE_NAME)
                    .child("users").child(user.getUid())
                    .child(CoupleKarmaApplication.REGISTRATION_ID).setValue(token);
        }
    }
}
