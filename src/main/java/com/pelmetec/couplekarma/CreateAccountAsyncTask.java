package com.pelmetec.couplekarma;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.support.v4.util.Pair;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.util.List;

/**
 * Sends a create-account request on a background thread. Expects one Pair whose list holds the
 * email, user id and first name at indexes 0, 1 and 2.
 */
class CreateAccountAsyncTask extends AsyncTask<Pair<Context, List<String>>, Void, Void> {
    private static MyApi myApiService = null;
    private Context context;
    private static final String TAG = "CreateAccountAsyncTask";

    @Override
    protected Void doInBackground(Pair<Context, List<String>>... params) {
        // The static client is built once and reused by every later task of this class.
        if (myApiService == null) { // Only do this once
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(), null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));

            myApiService = builder.build();
        }

        context = params[0].first;
        List<String> newUserParams = params[0].second;

            // Only the email is trimmed. User id and first name are sent exactly as given.
            String emailAddress = newUserParams.get(0).trim();
            String userId = newUserParams.get(1);
            String firstName = newUserParams.get(2);


        try {
            myApiService.createAccount(emailAddress, userId, firstName).execute();
        } catch (IOException e) {
            Log.e(TAG, "createAccount failed", e);
        }
        return null;
    }
}
