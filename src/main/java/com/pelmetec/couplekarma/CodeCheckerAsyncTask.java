/*
 * Asks the backend whether an invitation code is valid for a user and hands the returned list of
 * flags to a callback supplied by the caller. The callback and a list holding the user id and the
 * code travel together in one Pair. doInBackground makes the call, and onPostExecute delivers the
 * result back on the main thread.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.example.charlie.myapplication.backend.myApi.model.CodeInviteResult;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.util.List;

public class CodeCheckerAsyncTask extends AsyncTask<Pair<CodeCheckerAsyncTask.CodeCheckerCallbacks, List<String>>, Void, List<Boolean>> {

    private static final String TAG = "CodeCheckerAsyncTask";

    /**
     * Built on first use and shared by every task of this class.
     */
    private static MyApi myApiService = null;
    private CodeCheckerCallbacks mCodeCheckerCallbacks;

    public interface CodeCheckerCallbacks {

        void onCodeChecked(List<Boolean> result);
    }

    private Context context;

    @Override
    protected List<Boolean> doInBackground(Pair<CodeCheckerCallbacks, List<String>>... params) {

        if (myApiService == null) {

            MyApi.Builder builder = new MyApi.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(),
                    null)
                    .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL));
            myApiService = builder.build();
        }

        // Stored here because onPostExecute receives only the result and still needs the caller.
        mCodeCheckerCallbacks = params[0].first;
        // The list holds the user id at position 0 and the code at position 1.
        List<String> userIdAndCode = params[0].second;
        String userId = userIdAndCode.get(0);
        String code = userIdAndCode.get(1);

        try {

            CodeInviteResult result = myApiService.checkCode(userId, code).execute();

            return result.getList();
        } catch (Exception e) {

            // Any failure, network errors included, reaches the callback as null, so receivers
            // must handle a null list.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Boolean> result) {

        mCodeCheckerCallbacks.onCodeChecked(result);
    }
}
