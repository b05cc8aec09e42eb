/*
 * Reports an account deletion attempt to the backend API on a background thread. It takes one list
 * of six strings and makes a single deleteAccount call, whose failure is only logged.
 */
package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.util.Log;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.util.List;

public class DeleteAccountAsyncTask extends AsyncTask<List<String>, Void, Void> {
    private static MyApi myApiService = null;
    private static final String TAG = "DeleteAccountAsyncTask";

    @Override
    protected Void doInBackground(List<String>... params) {

        // The indexes must match the order DeleteAccountFragment builds: 0 user id, 1 partner id,
        // 2 couple id, 3 email, 4 "true" or "false" for whether Firebase deleted the user, 5 the
        // partner-deleted flag. A list shorter than six entries throws IndexOutOfBoundsException
        // here.
        String userId = params[0].get(0);
        String partnerId = params[0].get(1);
        String coupleId = params[0].get(2);
        String email = params[0].get(3);
        String deleter = params[0].get(4);
        String partnerDeletedAccount = params[0].get(5);
        // A null partner id goes out as the literal "nullString", so the backend call always
        // receives a non-null partner value.
        if (partnerId == null) partnerId = "nullString";

        // The client is static, so it is built on the first run and reused by every later instance
        // of this task. The root URL comes from the backend.root.url system property, or the API
        // default when that property is unset.
        if (myApiService == null) { // Only do this once
            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                        new AndroidJsonFactory(), null)
                        .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));

            myApiService = builder.build();

        }

        try {
            myApiService.deleteAccount(userId, partnerId, coupleId, email, deleter,
                    partnerDeletedAccount).execute();
        } catch (IOException e) {
            Log.e(TAG, "deleteAccount failed", e);
        }
        return null;
    }
}
