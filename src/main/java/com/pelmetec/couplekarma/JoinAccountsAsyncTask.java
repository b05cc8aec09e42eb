/*
 * Runs the backend cleanUpAfterJoin call off the main thread for a user id and a partner user id,
 * returning nothing to the caller.
 */
package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.util.List;

public class JoinAccountsAsyncTask extends AsyncTask<List<String>, Void, Void> {

    private static final String TAG = "JoinAccountsAsyncTask";
    /**
     * Built on first use and then shared by every instance of this task; the root URL comes from
     * the backend.root.url system property or the client's default.
     */
    private static MyApi myApiService = null;

    @Override
    protected Void doInBackground(List<String>... params) {
        if(myApiService == null) {
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));
            myApiService = builder.build();
        }
        // params[0] needs at least two entries, user id then partner id; a shorter list throws
        // before any request is made.
        String userId = params[0].get(0);
        String partnerUserId = params[0].get(1);
        // Any failure is logged; the caller gets no signal of success or failure.
        try{
            myApiService.cleanUpAfterJoin(userId, partnerUserId).execute();
        }
        catch (Exception e){
            Log.e(TAG, "cleanUpAfterJoin failed", e);
        }

        return null;
    }
}
