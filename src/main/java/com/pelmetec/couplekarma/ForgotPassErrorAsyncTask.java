/*
 * Asks the backend API, on a background thread, to send the password-reset error email for the one
 * address passed in. ForgotPasswordFragment starts it when Firebase fails to send the reset email.
 */
package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;

public class ForgotPassErrorAsyncTask extends AsyncTask<String, Void, Void> {
    private static MyApi myApiService = null;
    private static final String TAG = "ForgotPassErrAsyncTask";

    @Override
    protected Void doInBackground(String... params) {

        // The static client is built on the first run and shared by later runs of this task. Its
        // root URL comes from the backend.root.url system property, or the API default.
        if (myApiService == null) { // Only do this once
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(), null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));

            myApiService = builder.build();

        }

        String userEmailAddress = params[0];

        try {
            myApiService.forgotPasswordErrorEmail(userEmailAddress).execute();
        } catch (IOException e) {
            // A failed call is only logged; nothing is retried or reported back to the screen.
            Log.e(TAG, "forgotPasswordErrorEmail failed", e);
        }
        return null;
    }
}
