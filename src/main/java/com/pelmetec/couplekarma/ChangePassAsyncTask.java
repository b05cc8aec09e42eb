package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;
import android.support.v4.util.Pair;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

/**
 * Reports to the backend whether the password change for an email succeeded. The response is
 * ignored and any error is logged.
 */
public class ChangePassAsyncTask extends AsyncTask<Pair<String, Boolean>, Void, Void> {

    private static final String TAG = "ChangePassAsyncTask";

    /**
     * Built on first use and shared by every instance, because the field is static.
     */
    private static MyApi myApiService = null;

    @Override
    protected Void doInBackground(Pair<String, Boolean>... params) {

        if (myApiService == null) {

            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                                                      new AndroidJsonFactory(),
                                                      null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));
            myApiService = builder.build();
        }

        String emailAddress = params[0].first;
        Boolean success = params[0].second;

        // Any failure is logged; the task returns null either way.
        try {
            myApiService.changePasswordEmail(emailAddress, success).execute();
        }
        catch (Exception e) {
            Log.e(TAG, "changePasswordEmail failed", e);

            return null;
        }

        return null;
    }
}
