package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.util.List;

/**
 * Asks the backend to record and mail the invitation to the partner. Expects one list holding the
 * partner's email, the user's first name, the user id and the partner's first name, at 0 to 3.
 */
public class PartnerEmailAsyncTask extends AsyncTask<List<String>, Void, Void> {
    private static MyApi myApiService = null;
    private static final String TAG = "PartnerEmailAsyncTask";

    @Override
    protected Void doInBackground(List<String>... params) {

        if (myApiService == null) { // Only do this once
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(), null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));

            myApiService = builder.build();
        }

        String partnerEmail = params[0].get(0);
        String userFirstName = params[0].get(1);
        String userId = params[0].get(2);
        String partnerFirstName = params[0].get(3);

        try {
            myApiService.sendPartnerEmail(partnerEmail, userFirstName, userId, partnerFirstName)
                    .execute();
        } catch (IOException e) {
            Log.e(TAG, "sendPartnerEmail failed", e);
        }
        return null;
    }
}
