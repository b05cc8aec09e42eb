package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.util.List;

/**
 * Sends a join invitation to the backend and ignores the response. Failures are logged.
 */
public class JoinRequestAsyncTask extends AsyncTask<List<String>, Void, Void> {

    private static final String TAG = "JoinRequestAsyncTask";
    /**
     * Cached across instances. It is built lazily on the first execution.
     */
    private static MyApi myApiService = null;

    @Override
    protected Void doInBackground(List<String>... params) {
        if(myApiService == null) {
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));
            myApiService = builder.build();
        }
        // params[0] must hold, in order, first name, userId and the partner's email. A shorter
        // list throws before any request is made.
        String firstName = params[0].get(0);
        String userId = params[0].get(1);
        String partnerEmail = params[0].get(2);
        try{
            myApiService.joinRequest(firstName, userId, partnerEmail).execute();
        }
        catch (Exception e){
            Log.e(TAG, "joinRequest failed", e);
        }

        return null;
    }
}
