/*
 * Lets a signed-in user accept or decline partner invitations one at a time, records the outcome
 * in the realtime database and moves on to the next screen. onCreate starts GetInvitesAsyncTask,
 * whose onInvitesGot callback reads the list as consecutive pairs of inviter id and inviter first
 * name and shows InvitePickerFragment for the first pair. The picker's answer comes back through
 * onActivityResult. Accepting joins the inviter's couple and opens MainActivity. Declining drops
 * that pair and loops back into onInvitesGot; once none are left, the user gets a couple of their
 * own and is sent to InvitePartnerActivity.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the callback so GetInvitesAsyncTask can hand the list straight back to this instance,
 * which passes itself in the task's Pair.
 */
public class AcceptInviteFragment extends Fragment implements GetInvitesAsyncTask.GetInvitesCallbacks {

    private static final String TAG = "AcceptInviteFragment";

    /**
     * Copied from the arguments in onCreate. mUserId keys the user's database node and the fetch.
     * mFirstName and mEmailAddress are only forwarded to later screens and to the cleanup task.
     */
    private String mUserId;
    private String mFirstName;
    private String mEmailAddress;

    /**
     * Read two entries per invitation: index 0 is the inviter's user id, which with "COUPLE"
     * appended is the couple id, and index 1 is the name shown in the picker. For example ["p1",
     * "Ann", "p2", "Bob"] shows Ann first, and declining leaves ["p2", "Bob"].
     */
    private List<String> mInvites;

    public static final int REQUEST_DECISION = 0;

    /**
     * Stores the values under the same keys AcceptInviteActivity reads from its intent, and
     * onCreate reads them back with getString.
     */
    public static AcceptInviteFragment newInstance(String userId, String firstName, String emailAddress) {

        Bundle args = new Bundle();

        args.putSerializable("user_id", userId);
        args.putSerializable("first_name", firstName);
        args.putSerializable("email_address", emailAddress);

        AcceptInviteFragment fragment = new AcceptInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set when the single allowed refetch is made and never cleared, so later short or null
     * results are not retried and fall to the other branches.
     */
    private boolean mFlag = false;

    @Override
    public void onInvitesGot(List<String> result) {

        // The screen was left or recreated while the invitations were read.
        if (!isAdded()) {
            return;
        }

        // Kept in the field because onActivityResult reads the head pair after the picker answers.
        mInvites = result;

        // A first null or short result refetches once. At least two entries show the picker. A
        // second short result is taken as no invitation left, and a second null (a failed read)
        // closes the screen.
        if ((!mFlag && (mInvites == null || mInvites.size() < 2))) {

            mFlag = true;
            // The refetch reports back into this same method, this time with mFlag true.
            new GetInvitesAsyncTask().execute(new Pair<GetInvitesAsyncTask.GetInvitesCallbacks, String>(this, mUserId));
        }
        else if (!mFlag || (mInvites != null && mInvites.size() >= 2)) {

            FragmentManager fm = getFragmentManager();
            // Only the name at index 1 goes to the picker; the id at index 0 stays here and is
            // read once the answer comes back.
            InvitePickerFragment d = InvitePickerFragment.newInstance(mInvites.get(1));
            d.setTargetFragment(AcceptInviteFragment.this, REQUEST_DECISION);
            d.show(fm, "InvitePickerFragment");
            // Stops back presses and outside taps from dismissing the picker without an answer.
            d.setCancelable(false);
        }
        else if (mInvites != null) {

            // No invitation to show: the same as declining the last one, so the user gets a
            // couple of their own. The placeholder pair is what the decline removes.
            mInvites = new ArrayList<String>(Arrays.asList("no_partner", "no_partner"));
            // Calling onActivityResult here reuses the decline path: it removes the two
            // placeholders, finds the list empty and sets up the user's own couple. The network
            // check still runs first, so when offline only the dialog appears.
            onActivityResult(REQUEST_DECISION, Activity.RESULT_OK, new Intent().putExtra("extra_result", false));
        }
        else {

            // Both reads failed: the next start reads the invitations again.
            getActivity().finish();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mUserId = getArguments().getString("user_id");
        mFirstName = getArguments().getString("first_name");
        mEmailAddress = getArguments().getString("email_address");

        // The fetch starts before any view exists; the isAdded check in onInvitesGot covers a
        // result that arrives after the fragment is gone.
        new GetInvitesAsyncTask().execute(new Pair<GetInvitesAsyncTask.GetInvitesCallbacks, String>(this, mUserId));
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle saveInstanceState) {

        View v = inflater.inflate(R.layout.activity_fragment, parent, false);

        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This check comes before the result code check, so an answer given while offline is
        // dropped once the dialog is shown, and the picker is not shown again.
        if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {

            FragmentManager fm = getFragmentManager();
            NoNetworkDialogFragment probablyReconnectFrag = NoNetworkDialogFragment.newInstance("AcceptInviteFragment");
            probablyReconnectFrag.show(fm, "NoNetworkDialogFragment");
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_DECISION) {

            if ((Boolean) data.getSerializableExtra("extra_result")) {

                // The cleanup task gets the user id, the accepted inviter's id and the user's
                // email in that order, and its result is not awaited.
                List<String> cleanUpInviteParams = new ArrayList<String>();
                cleanUpInviteParams.add(0, mUserId);
                cleanUpInviteParams.add(1, mInvites.get(0));
                cleanUpInviteParams.add(2, mEmailAddress);
                CleanUpInviteAsyncTask cleaner = new CleanUpInviteAsyncTask();
                cleaner.execute(cleanUpInviteParams);

                // A null value deletes that child in a Firebase update, so invitations and
                // partnerEmail are removed. relationships is written as a whole map and replaces
                // the entries already under it.
                Map<String, Object> userMap = new HashMap<>();
                Map<String, Object> relationshipsMap = new HashMap<>();
                relationshipsMap.put(mInvites.get(0) + "COUPLE", true);
                userMap.put("relationships", relationshipsMap);
                userMap.put("invitations", null);
                userMap.put("partnerId", mInvites.get(0));
                userMap.put("partnerEmail", null);
                userMap.put("partner_first_name", mInvites.get(1));

                // The couple entry is written only after this update completes, and MainActivity
                // opens only after that. Neither listener checks its error argument, so the chain
                // goes on even when a write fails.
                MyDatabaseUtil.getDatabase()
                        .getReferenceFromUrl("https://realtime-db.example")
                        .child("users")
                        .child(mUserId)
                        .updateChildren(userMap, new DatabaseReference.CompletionListener() {

                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                Map<String, Object> user_idMap = new HashMap<>();
                                Map<String, Object> my_listMap = new HashMap<>();
                                my_listMap.put("my_list", true);
                                user_idMap.put(mUserId, my_listMap);
                                MyDatabaseUtil.getDatabase()
                                        .getReferenceFromUrl("https://realtime-db.example")
                                        .child("couples")
                                        .child(mInvites.get(0) + "COUPLE")
                                        .updateChildren(user_idMap, new DatabaseReference.CompletionListener() {

                                            @Override
                                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                                // The couple id is the inviter's id plus "COUPLE",
                                                // e.g. "p2COUPLE" for inviter "p2".
                                                Intent i = new Intent(getActivity(), MainActivity.class);
                                                i.putExtra("user_id", mUserId);
                                                i.putExtra("first_name", mFirstName);
                                                i.putExtra("couple_id", mInvites.get(0) + "COUPLE");
                                                i.putExtra("partner_id", mInvites.get(0));
                                                i.putExtra("partner_first_name", mInvites.get(1));
                                                i.putExtra("grandfather", true);
                                                startActivity(i);
                                                getActivity().finish();
                                            }
                                        });
                            }
                        });
            }
            else {

                // Index 1 goes before index 0 so both entries of the head pair are removed;
                // removing 0 first would shift the next pair's id into position 1.
                mInvites.remove(1);
                mInvites.remove(0);

                if (mInvites.size() == 0) {

                    // there are no more invite codes anymore
                    List<String> cleanUpInviteParams = new ArrayList<String>();
                    // Placeholder ids tell the cleanup task there is no partner, while the email
                    // still identifies the user.
                    cleanUpInviteParams.add(0, "no_partner");
                    cleanUpInviteParams.add(1, "no_partner");
                    cleanUpInviteParams.add(2, mEmailAddress);
                    CleanUpInviteAsyncTask cleaner = new CleanUpInviteAsyncTask();
                    cleaner.execute(cleanUpInviteParams);

                    // remove invitations node
                    Map<String, Object> userMap = new HashMap<>();
                    Map<String, Object> relationshipsMap = new HashMap<>();
                    // The user's own couple id is their id plus "COUPLE", e.g. "u1COUPLE" for user
                    // "u1".
                    relationshipsMap.put(mUserId + "COUPLE", true);
                    userMap.put("relationships", relationshipsMap);
                    userMap.put("invitations", null);

                    MyDatabaseUtil.getDatabase()
                            .getReferenceFromUrl("https://realtime-db.example")
                            .child("users")
                            .child(mUserId)
                            .updateChildren(userMap, new DatabaseReference.CompletionListener() {

                                public void onComplete(DatabaseError error, DatabaseReference ref) {

                                    Map<String, Object> couple_idMap = new HashMap<>();
                                    Map<String, Object> user_idMap = new HashMap<>();
                                    Map<String, Object> my_listMap = new HashMap<>();

                                    Map<String, Object> couple_idMap2 = new HashMap<>();
                                    couple_idMap2.put(mUserId + "COUPLE", true);
                                    // The messages and couples writes are started without waiting
                                    // on each other. InvitePartnerActivity opens straight away,
                                    // not from their listeners.
                                    MyDatabaseUtil.getDatabase()
                                            .getReferenceFromUrl("https://realtime-db.example")
                                            .child("messages")
                                            .updateChildren(couple_idMap2, new DatabaseReference.CompletionListener() {

                                                @Override
                                                public void onComplete(DatabaseError error, DatabaseReference ref) {
                                                }
                                            });

                                    my_listMap.put("my_list", true);
                                    user_idMap.put(mUserId, my_listMap);
                                    // Resulting shape is couples/<userId>COUPLE/<userId>/my_list =
                                    // true, the same member entry the accept path writes into the
                                    // inviter's couple.
                                    couple_idMap.put(mUserId + "COUPLE", user_idMap);

                                    MyDatabaseUtil.getDatabase()
                                            .getReferenceFromUrl("https://realtime-db.example")
                                            .child("couples")
                                            .updateChildren(couple_idMap, new DatabaseReference.CompletionListener() {

                                                @Override
                                                public void onComplete(DatabaseError error, DatabaseReference ref) {
                                                }
                                            });

                                    // go to the invite partner screen
                                    Intent i = new Intent(getActivity(), InvitePartnerActivity.class);
                                    i.putExtra("user_id", mUserId);
                                    i.putExtra("first_name", mFirstName);
                                    startActivity(i);
                                    getActivity().finish();
                                }
                            });
                }
                else {

                    // A leftover list goes back through onInvitesGot. With two or more entries the
                    // picker shows the next name, and if mFlag is still false a shorter list
                    // triggers the refetch.
                    onInvitesGot(mInvites);
                }
            }
        }
    }
}
