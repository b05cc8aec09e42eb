/*
 * Shows the suggested wishes of one type from the database and lets the user add a suggestion to
 * their own list or remove one already there. The fragment builds a Firebase-backed adapter, and
 * ItemHolder binds each row; a row is ticked when its title is in the shared titles list. Adding a
 * wish pushes a new my_list entry carrying the shared priority counter, raises that counter, and
 * lowers a clicks count in a transaction. Removing a wish opens a confirm dialog that targets this
 * fragment. onActivityResult then shifts the higher priorities down, deletes the entry, its
 * messages and images, and refreshes every live adapter. The titles list, priority counter and
 * adapter list are static, so all instances and holders share them.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SuggestionsFragment extends NotificationFilterFragment {

    private static final String TAG = "SuggestionsFragment";
    /**
     * Request code given to the confirm dialog through setTargetFragment; onActivityResult acts
     * only on results carrying it.
     */
    public static final int REQUEST_DELETE = 1;
    private static final String ARG_WISH_TYPE = "arg_wish_type";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_COUPLE_ID = "arg_couple_id";
    private static final String ARG_PRIORITY = "arg_priority";
    private RecyclerView mRecyclerView;
    private String mCoupleId;
    private String mUserId;
    private String mPartnerRegistrationId;
    private String mFirstName;
    /**
     * Titles already in the user's list, which decide whether a row is ticked; adds put a title in
     * and deletes take it out.
     */
    private static ArrayList<String> sTitlesList = new ArrayList<>();
    private DatabaseReference mSuggestedWishesFirebase;
    private FirebaseRecyclerAdapter mFirebaseRecyclerAdapter;
    private String mWishType;
    /**
     * Priority the next added wish is written with: raised after each add, lowered after each
     * delete, and adds are refused once it is above 9.
     */
    private static int sPriority;
    /**
     * Holds the adapter of every instance whose view is alive, so a delete can refresh the ticks
     * in all of them.
     */
    private static ArrayList<FirebaseRecyclerAdapter> sAdapters = new ArrayList<>();

    /**
     * Packs every value into the arguments bundle so it survives recreation; onCreate reads them
     * back with the same keys.
     */
    public static SuggestionsFragment newInstance(String wishType, String partnerRegistrationId,
                                                  String firstName, int priority, String userId,
                                                  String coupleId, ArrayList<String> titles) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_WISH_TYPE, wishType);
        args.putSerializable(ARG_USER_ID, userId);
        args.putSerializable(ARG_COUPLE_ID, coupleId);
        // The int is stored boxed as a Serializable; getInt in onCreate still reads it back as an
        // int.
        args.putSerializable(ARG_PRIORITY, priority);
        args.putSerializable("partner_registration_id", partnerRegistrationId);
        args.putSerializable("first_name", firstName);
        args.putSerializable("titles", titles);
        SuggestionsFragment fragment = new SuggestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        mWishType = getArguments().getString(ARG_WISH_TYPE);
        mUserId = getArguments().getString(ARG_USER_ID);
        mCoupleId = getArguments().getString(ARG_COUPLE_ID);
        // A recreated instance takes back the counter it saved; the argument value is stale by then.
        sPriority = savedInstanceState != null ? savedInstanceState.getInt(ARG_PRIORITY) : getArguments().getInt(ARG_PRIORITY);
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");
        // Each onCreate replaces the shared list, so the titles of the most recently created
        // instance decide the ticks in all instances.
        sTitlesList = getArguments().getStringArrayList("titles");

        // The node for this wish type; the adapter lists its children as suggestions.
        mSuggestedWishesFirebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/suggested_wishes/" + mWishType);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared counter so onCreate can restore the current value instead of the
        // argument.
        outState.putInt(ARG_PRIORITY, sPriority);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.suggestions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_custom_wish:

                // Opens the edit screen with the current priority counter and finishes this
                // activity, so going back from the edit screen does not return to this list.
                Intent myFiveTitleEditActivityIntent = MyFiveTitleEditActivity.newIntent(getActivity(), mPartnerRegistrationId,
                        mFirstName, true, sPriority, null, mUserId, mCoupleId, null);
                startActivity(myFiveTitleEditActivityIntent);
                getActivity().finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_suggestions, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.suggestions_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Maps each child of the suggested-wishes node to a SuggestedWish and binds it through
        // prepareHolder, which receives this fragment so the delete dialog can report back here.
        mFirebaseRecyclerAdapter = new FirebaseRecyclerAdapter<SuggestedWish, ItemHolder>(
                SuggestedWish.class, R.layout.suggested_wish, ItemHolder.class, mSuggestedWishesFirebase) {
            @Override
            protected void populateViewHolder(ItemHolder itemHolder, SuggestedWish suggestedWish, int position) {
                itemHolder.prepareHolder((AppCompatActivity) getActivity(), SuggestionsFragment.this, suggestedWish, mWishType,
                        mPartnerRegistrationId, mFirstName, mUserId, mCoupleId);
            }
        };
        sAdapters.add(mFirebaseRecyclerAdapter);
        mRecyclerView.setAdapter(mFirebaseRecyclerAdapter);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onCreateView added: the registration above and the adapter's listeners.
        sAdapters.remove(mFirebaseRecyclerAdapter);
        mFirebaseRecyclerAdapter.cleanup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Only a confirmed result that carries data and uses REQUEST_DELETE is acted on; anything
        // else leaves all state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (resultIntent == null) {
            return;
        }
        if (requestCode == REQUEST_DELETE) {
            if (resultIntent.getBooleanExtra("extra_result", false)) {
                final String itemId = resultIntent.getStringExtra("extra_item_id");
                // If the extra is missing the default is -1, so every stored priority from 0 up
                // would be lowered by one in the loop below.
                final int priority = resultIntent.getIntExtra("extra_priority", -1);
                final String imageUri = resultIntent.getStringExtra("extra_user_image_uri");
                final String title = resultIntent.getStringExtra("extra_title");

                // Local state is updated before the remote read. The next add then uses the
                // lowered priority, and the row shows unticked after the refresh. A cancelled read
                // undoes both.
                sTitlesList.remove(title);
                sPriority--;

                // Storage location of the wish's uploaded image: a folder per couple and an object
                // per item id.
                final StorageReference firebaseStorage = FirebaseStorage.getInstance().getReferenceFromUrl("gs://wishlist-storage.example").child(mCoupleId).child(itemId);

                // The partner is told of the delete only when both the registration id and the
                // first name are known; the remaining slots get the literal nullString.
                if (mPartnerRegistrationId != null && mFirstName != null) {
                    new NotificationAsyncTask()
                            .execute(mPartnerRegistrationId, mFirstName, "delete", itemId, "nullString", "nullString", "nullString", "nullString", "nullString");
                }

                final DatabaseReference myList = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/couples/" + mCoupleId + "/" + mUserId + "/my_list");
                // Reads the whole list once so it can renumber priorities and see how many entries
                // there are before anything is removed.
                myList.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int length = 0;
                        // Worked example: deleting priority 2 from entries 0 to 4 rewrites 3 as 2
                        // and 4 as 3. Entries 0 and 1 are left alone, and so is the deleted entry,
                        // since 2 is not above 2.
                        for (DataSnapshot wishSnapshot : dataSnapshot.getChildren()) {
                            for (DataSnapshot fieldSnapshot : wishSnapshot.getChildren()) {
                                if (fieldSnapshot.getKey().equals("priority")) {
                                    // The database returns whole numbers as Long, hence the cast
                                    // to long before comparing.
                                    long wishPriority = (long) fieldSnapshot.getValue();
                                    if (wishPriority > priority) {
                                        wishPriority--;
                                        String wishKey = wishSnapshot.getKey();
                                        Map<String, Object> priorityUpdate = new HashMap<String, Object>();
                                        priorityUpdate.put("priority", wishPriority);
                                        MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/couples/" + mCoupleId + "/" + mUserId + "/my_list/" + wishKey)
                                                .updateChildren(priorityUpdate);
                                    }
                                }
                            }
                            // Counts every entry, including the one being deleted, so a value of 1
                            // means it is the last one.
                            length++;
                        }
                        // For the last entry, my_list is overwritten with true instead of having
                        // its child removed, which drops the entry while keeping the node present.
                        if (length == 1) {
                            DatabaseReference myCoupleDatabase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/couples/" + mCoupleId + "/" + mUserId);
                            Map<String, Object> myListUpdate = new HashMap<String, Object>();
                            myListUpdate.put("my_list", true);
                            myCoupleDatabase.updateChildren(myListUpdate);
                            // Both branches then remove the item's messages, its stored image and
                            // any local copy of the image.
                            MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/messages/" + mCoupleId + "/" + itemId).removeValue();
                            firebaseStorage.delete();
                            if (imageUri != null) {
                                // The local path is parsed as a URI; a string that is not valid
                                // URI syntax is skipped and the file is left in place.
                                try {
                                    URI imageFileUri = new URI(imageUri);
                                    File imageFile = new File(imageFileUri);
                                    imageFile.delete();
                                } catch (URISyntaxException e) {
                                }
                            }
                        } else {
                            myList.child(itemId).removeValue();
                            MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/messages/" + mCoupleId + "/" + itemId).removeValue();
                            firebaseStorage.delete();
                            if (imageUri != null) {
                                try {
                                    URI imageFileUri = new URI(imageUri);
                                    File imageFile = new File(imageFileUri);
                                    imageFile.delete();
                                } catch (URISyntaxException e) {
                                }
                            }
                        }
                        // Every live adapter rebinds, so prepareHolder re-checks sTitlesList and
                        // the deleted title shows unticked in every instance.
                        for (FirebaseRecyclerAdapter adaptor : sAdapters) {
                            adaptor.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        sTitlesList.add(title);
                        sPriority++;
                    }
                });

            }
        }

    }

    /**
     * One suggestion row. prepareHolder sets the title, the tick state and the click handling; the
     * fields track the matching my_list entry for a ticked row.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        private TextView mTitleTextView;
        private String mItemId;
        private String mUserImageUri;
        private boolean mTicked;
        public String mTitle;
        private int mPriority;
        private DatabaseReference mFirebase;
        private ImageView mAddWishImageView;
        private ImageView mTickWishImageView;
        private PercentRelativeLayout mPercentRelativeLayout;

        public ItemHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.suggested_wish_text_view);
            mAddWishImageView = (ImageView) itemView.findViewById(R.id.add_suggested_wish_image_view);
            mTickWishImageView = (ImageView) itemView.findViewById(R.id.tick_suggested_wish_image_view);
            mPercentRelativeLayout = (PercentRelativeLayout) itemView.findViewById(R.id.suggested_wish_layout);
            mPriority = -5;
        }

        public void prepareHolder(final AppCompatActivity activity, final SuggestionsFragment suggestionsFragment, SuggestedWish suggestedWish,
                                  final String wishType, String partnerRegistrationId, String firstName, final String userId, final String coupleId) {

            mTitle = suggestedWish.getTitle();
            // The user's own list; it is read to find a ticked wish's entry and written to by push
            // when a wish is added.
            mFirebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/couples/" + coupleId + "/" + userId + "/my_list/");
            // -5 marks a priority not yet loaded. Holders are recycled, so it is reset on every
            // bind; until it is loaded, mItemId and mUserImageUri may be another row's.
            mPriority = -5;
            mTitleTextView.setText(mTitle);

            // Ticked is decided by title alone, so two suggestions with equal titles both show as
            // ticked.
            if (sTitlesList.contains(mTitle)) {
                mTicked = true;
            } else {
                mTicked = false;
            }

            if (mTicked) {
                // Finds the my_list entry with the same title to get its key, priority and image
                // URI for the delete dialog. The read is asynchronous, so a click before it
                // returns is ignored.
                mFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Scans every entry; if several share the title, the last one read
                        // supplies the key, priority and image URI.
                        for (DataSnapshot wishSnapshot : dataSnapshot.getChildren()) {
                            for (DataSnapshot fieldSnapshot : wishSnapshot.getChildren()) {
                                    if (fieldSnapshot.getKey().equals("title")) {
                                        if (((String) fieldSnapshot.getValue()).equals(mTitle)) {
                                            mItemId = wishSnapshot.getKey();
                                            // Stored as a Long, so it is unboxed to long and then
                                            // narrowed to int.
                                            mPriority = (int) (long) wishSnapshot.child("priority").getValue();
                                            mUserImageUri = (String) wishSnapshot.child("userImageUri").getValue();
                                        }
                                    }
                                }
                            }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Ticked rows show a green tick; the others show the add icon tinted in the brand
                // pink.
                mAddWishImageView.setVisibility(View.GONE);
                mTickWishImageView.setVisibility(View.VISIBLE);
                mTickWishImageView.setColorFilter(activity.getResources().getColor(R.color.green));

            } else {
                mTickWishImageView.setVisibility(View.GONE);
                mAddWishImageView.setVisibility(View.VISIBLE);
                mAddWishImageView.setColorFilter(activity.getResources().getColor(R.color.pink_brand));
            }

            mPercentRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTicked) {
                        if (mPriority == -5) {
                            return;
                        }

                        FragmentManager fm = activity.getSupportFragmentManager();
                        // The dialog gets everything onActivityResult needs; its result comes back
                        // to suggestionsFragment under REQUEST_DELETE.
                        ConfirmDeleteItemFragment confirmDeleteFragment = ConfirmDeleteItemFragment.newInstance(mItemId, mPriority, mUserImageUri, mTitle);
                        confirmDeleteFragment.setTargetFragment(suggestionsFragment, REQUEST_DELETE);
                        confirmDeleteFragment.show(fm, "ConfirmDeleteItemFrag");

                    } else {

                        // Example: with the counter at 9 an add is still allowed and written with
                        // priority 9, the counter becomes 10, and the next add shows the too-many
                        // message instead.
                        if (sPriority > 9) {
                            Snackbar.make(itemView, suggestionsFragment.getResources().getString(R.string.too_many_wishes), Snackbar.LENGTH_LONG).show();
                        } else {
                            // The row, mTicked and sTitlesList change before the write completes,
                            // so a second tap does not add the wish again.
                            mAddWishImageView.setVisibility(View.GONE);
                            mTickWishImageView.setVisibility(View.VISIBLE);

                            mTickWishImageView.setColorFilter(activity.getResources().getColor(R.color.green));

                            sTitlesList.add(mTitle);
                            mTicked = true;

                            Map<String, Object> newWish = new HashMap<String, Object>();
                            newWish.put("title", mTitle);
                            // The wish takes the counter's value before it is raised: with the
                            // counter at 3 it is written with 3 and the counter becomes 4.
                            newWish.put("priority", sPriority);
                            newWish.put("nudged", false);
                            newWish.put("uuid", "new_item");
                            newWish.put("feedback", 0);
                            newWish.put("new", true);
                            // push makes a new child with a unique key, and updateChildren writes
                            // all the fields into it.
                            mFirebase.push().updateChildren(newWish);
                            sPriority++;

                            final DatabaseReference clicksFirebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://wishlist-db.example/suggested_wishes/" + wishType + "/" + mTitle + "/clicks");

                            // Clicks are stored as a negative count, lowered in a transaction so
                            // that adds made at the same time each count.
                            clicksFirebase.runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    // A stored -4 becomes -5, giving timesAdded 5.
                                    Long clicksValue = (Long) mutableData.getValue();
                                    // When no count is stored, the data is committed unchanged
                                    // instead of being decremented.
                                    if (clicksValue == null) {
                                        return Transaction.success(mutableData);
                                    }
                                    mutableData.setValue(clicksValue - 1);
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                    // No message is shown unless the transaction committed.
                                    if (!committed) {
                                        return;
                                    }
                                    // Negating the stored count gives the positive number of times
                                    // the wish was added.
                                    Long timesAdded = 0 - (Long) dataSnapshot.getValue();
                                    // The first add uses its own message string; later adds use
                                    // the general one with the count.
                                    if (timesAdded == 1) {
                                        Snackbar.make(itemView, String.format(suggestionsFragment.getResources().getString(R.string.wish_added_first_click), timesAdded), Snackbar.LENGTH_LONG).show();
                                    } else {
                                        Snackbar.make(itemView, String.format(suggestionsFragment.getResources().getString(R.string.wish_added), timesAdded), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
