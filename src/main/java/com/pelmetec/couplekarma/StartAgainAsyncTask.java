/*
 * Executes the backend call on a worker thread, with one API client shared by every instance.
 */
package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

/**
 * Calls the backend's startAgain for one user id on a background thread and returns nothing.
 */
public class StartAgainAsyncTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = "StartAgainAsyncTask";
    /**
     * Static and built lazily, so the client is created once and then reused by later tasks.
     */
    private static MyApi myApiService = null;

    @Override
    protected Void doInBackground(String... params) {
        if (myApiService == null) {
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(), null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));
            myApiService = builder.build();
        }

        // Only the first argument is used; a call with no arguments throws here.
        String userId = params[0];
        try {
            myApiService.startAgain(userId).execute();
        } catch (Exception e) {
            Log.e(TAG, "startAgain failed", e);
        }
        return null;
    }

}
