/*
 * Makes one cleanUpInvite call to the backend in the background, passing a user id, a partner id
 * and an email taken from a three-element list, and ignores the response.
 */
package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.util.List;

public class CleanUpInviteAsyncTask extends AsyncTask<List<String>, Void, Void> {

    private static final String TAG = "CleanUpInviteAsyncTask";

    /**
     * Shared by all instances and built on the first run, so later tasks reuse one client; the
     * root URL can be overridden through the backend.root.url system property.
     */
    private static MyApi myApiService = null;

    @Override
    protected Void doInBackground(List<String>... params) {

        if (myApiService == null) {

            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(),
                    null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));
            myApiService = builder.build();
        }

        // Only the first list is read, and positions 0 to 2 must all exist or get throws.
        String userId = params[0].get(0);
        String partnerUserId = params[0].get(1);
        String emailAddress = params[0].get(2);

        // Errors are logged and nothing is reported back to the caller.
        try {
            myApiService.cleanUpInvite(userId,
                                       partnerUserId,
                                       emailAddress).execute();
        }
        catch (Exception e) {
            Log.e(TAG, "cleanUpInvite failed", e);

            return null;
        }

        return null;
    }
}
