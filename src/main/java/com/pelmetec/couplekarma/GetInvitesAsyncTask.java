package com.pelmetec.couplekarma;

import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a user's invitations on a background thread and hands them to the callback on the UI
 * thread.
 */
public class GetInvitesAsyncTask extends AsyncTask<Pair<GetInvitesAsyncTask.GetInvitesCallbacks,
        String>, Void, List<String>> {
    private GetInvitesCallbacks mGetInvitesCallbacks;
    private static final String TAG = "GetInvitesAsyncTask";
    // Set on the main thread and polled on the background thread.
    private volatile boolean mReady;
    private volatile boolean mFailed;

    public interface GetInvitesCallbacks {
        void onInvitesGot(List<String> invitesArrayList);
    }

    @Override
    protected List<String> doInBackground(Pair<GetInvitesAsyncTask.GetInvitesCallbacks, String>... p) {
        mGetInvitesCallbacks = p[0].first;
        String userId = p[0].second;

        // Each invitation adds its key followed by its value
        final List<String> invites = new ArrayList<>();

        DatabaseReference rootReference =
                MyDatabaseUtil.getDatabase()
                        .getReferenceFromUrl(CoupleKarmaApplication.FIREBASE_NAME);

        // Fetches the whole user node once and keeps only its "invitations" child.
        rootReference.child("users")
                .child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot userSnap : dataSnapshot.getChildren()) {
                            if (userSnap.getKey().equals("invitations")){
                                for (DataSnapshot invitationSnap : userSnap.getChildren()){
                                    invites.add(invitationSnap.getKey());
                                    // Values are flattened to their toString form, so the list
                                    // alternates key and value, e.g. [k1, v1, k2, v2].
                                    invites.add(invitationSnap.getValue().toString());
                                }
                            }
                        }
                        mReady = true;
                    }

                    // A failed read ends the wait and hands on null, not an empty list, so the
                    // caller can tell it from having no invitations.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        mFailed = true;
                        mReady = true;
                    }
                });

        // Wait up to 20 seconds for the listener above to finish
        int timeout = 0;
        // 80 polls × 250 ms = 20 s. On timeout the list is returned as it stands.
        while (!mReady && timeout < 80) {
            try {
                Thread.sleep(250);
                timeout++;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return mFailed ? null : invites;
    }

    @Override
    protected void onPostExecute(List<String> invitesArrayList) {
        // Runs on the UI thread. The callback receives the list filled above, or null on a failed
        // read.
        mGetInvitesCallbacks.onInvitesGot(invitesArrayList);
    }
}
