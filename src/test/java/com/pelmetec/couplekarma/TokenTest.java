package com.pelmetec.couplekarma;

import static org.junit.Assert.assertNull;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/**
 * Job 22: a new push token is stored on the signed-in user's record. The token itself comes from
 * Google Play services, which no machine here has, so a made-up one is handed to
 * sendRegistrationToServer, the step onTokenRefresh passes it to.
 */
public class TokenTest extends AppTestBase {

    @Test
    public void newTokenIsStoredOnTheSignedInUsersRecord() throws Exception {
        MyFbInstanceIDService service = Robolectric.buildService(MyFbInstanceIDService.class).create().get();
        Method send = MyFbInstanceIDService.class.getDeclaredMethod("sendRegistrationToServer", String.class);
        send.setAccessible(true);

        // Nobody signed in: no record to store it on.
        send.invoke(service, "token-0");
        waitFor(() -> true);
        assertNull(db("users"));

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("anna@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        send.invoke(service, "token-1");
        waitFor(() -> "token-1".equals(db("users/" + uid + "/registration_id")));
    }
}
