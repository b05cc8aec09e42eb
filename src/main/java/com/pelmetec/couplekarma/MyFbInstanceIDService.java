package com.pelmetec.couplekarma;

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

    private void sendRegistrationToServer(String token) {
    }
}
