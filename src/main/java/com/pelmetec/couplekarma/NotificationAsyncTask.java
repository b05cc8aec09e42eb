package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;

/**
 * Asks the backend to push a notification to the partner. Expects nine strings, in order: the
 * partner's registration id, the user's first name, type, uuid, nudge, old feedback, new feedback,
 * up and down ("nullString" where unused).
 */
public class NotificationAsyncTask extends AsyncTask<String, Void, Void> {
    private static MyApi myApiService = null;
    private static final String TAG = "NotificationAsyncTask";

    @Override
    protected Void doInBackground(String... params) {

        if (myApiService == null) { // Only do this once
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(), null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));

            myApiService = builder.build();
        }

        try {
            myApiService.notificationTest(params[0], params[1], params[2], params[3], params[4],
                    params[5], params[6], params[7], params[8]).execute();
        } catch (IOException e) {
            Log.e(TAG, "notificationTest failed", e);
        }
        return null;
    }
}
