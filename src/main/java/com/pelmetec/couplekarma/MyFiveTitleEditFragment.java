/*
 * Edits the title of one wish in the couple's Firebase list, or creates a new wish with it, and
 * then closes the hosting activity. onCreate reads the starting title and ids that newInstance
 * packed into the arguments. onCreateView attaches a TextWatcher that keeps mTitleChanged,
 * mSaveChangesEnabled and the save icon in step, and the save click chooses the update path or the
 * create path from mNewTask. An update writes the title child, returns the title to the caller and
 * finishes. A create pushes a marked child and registers a ChildEventListener that writes the
 * child's key as its uuid; onPause detaches that listener. After a successful write, a
 * notification request is sent when the partner's registration id and the first name are both
 * known.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for writing a new wish's title or editing one. Save is enabled only while the text
 * differs from the starting text and is at most TITLE_CHARACTER_LIMIT characters long.
 */
public class MyFiveTitleEditFragment extends NotificationFilterFragment {

    private static final String ARG_TITLE_TEXT = "arg_title_text";
    private static final String ARG_NEW_TASK = "arg_new_task";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_COUPLE_ID = "arg_couple_id";
    private static final String ARG_ITEM_ID = "arg_item_id";
    private static final String ARG_PRIORITY = "arg_priority";
    private static final String TAG = "MyFiveTitleEditFrag";
    /**
     * Counted as CharSequence.length(), so a 100-character title can be saved and 101 characters
     * shows the error and turns save off.
     */
    private static final int TITLE_CHARACTER_LIMIT = 100;

    private ImageView mSaveChangesImageView;
    private TextInputLayout mTitleTextInputLayout;
    private ImageView mCancelImageView;
    private ScrollView mScrollView;
    /**
     * Set once a new wish has been pushed. It blocks a second push from another tap on save, and
     * it tells onPause that there is a listener to remove.
     */
    private ChildEventListener mChildEventListener;
    private EditText mTitleEditText;

    /**
     * The baseline the watcher compares the field against; never null after onCreate.
     */
    private String mTitleText;
    private boolean mNewTask;
    private String mUserId;
    private String mCoupleId;
    /**
     * Written as the new wish's priority child; the update path does not use it.
     */
    private int mPriority;
    /**
     * Key of the wish under my_list; only the update path uses it.
     */
    private String mItemId;
    /**
     * Unless this and mFirstName are both non-null, no notification is sent after a write.
     */
    private String mPartnerRegistrationId;
    private String mFirstName;

    /**
     * True while the field's text differs from mTitleText.
     */
    private boolean mTitleChanged;
    /**
     * Mirrors the save icon's enabled state, so the watcher flips the icon only on a real change.
     * The click handler also checks it before writing anything.
     */
    private boolean mSaveChangesEnabled;

    /**
     * Everything goes into the arguments, so the fragment can be recreated from them alone.
     * titleText may be null for a new wish. The partner registration id and the first name use
     * literal keys that onCreate reads back.
     */
    public static MyFiveTitleEditFragment newInstance(String partnerRegistrationID, String firstName, boolean newTask, int priority, String titleText, String userID, String coupleID, String itemID) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_TITLE_TEXT, titleText);
        // The autoboxed Boolean and Integer stored here are the objects that getBoolean and getInt
        // return in onCreate.
        args.putSerializable(ARG_NEW_TASK, newTask);
        args.putSerializable(ARG_USER_ID, userID);
        args.putSerializable(ARG_COUPLE_ID, coupleID);
        args.putSerializable(ARG_ITEM_ID, itemID);
        args.putSerializable(ARG_PRIORITY, priority);
        args.putSerializable("partner_registration_id", partnerRegistrationID);
        args.putSerializable("first_name", firstName);

        MyFiveTitleEditFragment fragment = new MyFiveTitleEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the keyboard on entry and resizes the window around it, so the field and its error
        // stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mTitleText = getArguments().getString(ARG_TITLE_TEXT);
        mNewTask = getArguments().getBoolean(ARG_NEW_TASK);
        mUserId = getArguments().getString(ARG_USER_ID);
        mCoupleId = getArguments().getString(ARG_COUPLE_ID);
        mItemId = getArguments().getString(ARG_ITEM_ID);
        // Falls back to 0 if the key is missing.
        mPriority = getArguments().getInt(ARG_PRIORITY);
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");

        // A new wish has no title yet; with "" an empty field counts as unchanged.
        if (mTitleText == null) {
            mTitleText = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_five_title_edit, container, false);

        mSaveChangesImageView = (ImageView) view.findViewById(R.id.save_changes_image_view);
        // Starts disabled and only the watcher enables it, so an untouched field can't be saved.
        mSaveChangesImageView.setEnabled(false);
        mTitleEditText = (EditText) view.findViewById(R.id.titleTextInputEditText);
        // This runs before the watcher is attached, so filling the field with the existing title
        // does not count as a change.
        if (! mNewTask) {
            mTitleEditText.setText(mTitleText);
        }
        TextView saveChangesGreyTextView = (TextView) view.findViewById(R.id.save_changes_grey_text_view);
        if (mNewTask) {
            saveChangesGreyTextView.setText(R.string.create_wish);
        }

        mTitleTextInputLayout = (TextInputLayout) view.findViewById(R.id.titleTextContainer);
        mCancelImageView = (ImageView) view.findViewById(R.id.cancel_image_view);
        mCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling setResult, so the caller gets the activity's default
                // RESULT_CANCELED.
                getActivity().finish();
            }
        });

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        // Save is enabled only while the title differs from the original and is within the limit.
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with a starting title "Dinner", typing "Dinners" sets mTitleChanged,
                // and deleting the final s clears it again.
                if (!s.toString().equals(mTitleText) && !mTitleChanged) {
                    mTitleChanged = true;
                }
                if (s.toString().equals(mTitleText) && mTitleChanged) {
                    mTitleChanged = false;
                }
                // Over the limit, save goes off whatever mTitleChanged says.
                if (s.length() > TITLE_CHARACTER_LIMIT) {
                    mTitleTextInputLayout.setError("Too many characters!");
                    // Posted to the view's queue, so the scroll to the bottom runs after the error
                    // text has joined the layout and brings it into view.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    mSaveChangesEnabled = false;
                    mSaveChangesImageView.setEnabled(false);
                }

                // Back within the limit, save follows mTitleChanged. Example: 101 characters, then
                // one deleted while the text still differs from the start, turns save back on.
                if (s.length() <= TITLE_CHARACTER_LIMIT) {
                    mTitleTextInputLayout.setErrorEnabled(false);
                    if (mSaveChangesEnabled && !mTitleChanged) {
                        mSaveChangesEnabled = false;
                        mSaveChangesImageView.setEnabled(false);
                    }
                    if (!mSaveChangesEnabled && mTitleChanged) {
                        mSaveChangesEnabled = true;
                        mSaveChangesImageView.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSaveChangesImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Update path: an existing wish whose title changed and is within the limit.
                if (!mNewTask && mSaveChangesEnabled) {

                    // Updating an existing wish: only its title child is written.
                    DatabaseReference itemReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                            + "couples/" + mCoupleId + "/" + mUserId + "/my_list/" + mItemId);

                    Map<String, Object> titleMap = new HashMap<>();
                    // Trimmed here and in returnResult, so the stored title and the returned title
                    // match.
                    titleMap.put("title", mTitleEditText.getText().toString().trim());

                    // The write is asynchronous. The result is returned and the activity finished
                    // without waiting for it, and the completion listener only sends the
                    // notification.
                    itemReference.updateChildren(titleMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null && mPartnerRegistrationId != null && mFirstName != null) {
                                // Nine strings in the order NotificationAsyncTask expects, with
                                // "nullString" in the unused places.
                                new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName, "update", mItemId,
                                        "nullString", "nullString", "nullString", "nullString", "nullString");
                            }
                        }
                    });
                    returnResult();
                    getActivity().finish();

                } else if (mSaveChangesEnabled && mChildEventListener == null) {
                    // Creating a new wish

                    DatabaseReference myListReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                            + "couples/" + mCoupleId + "/" + mUserId + "/my_list/");

                    // "new_item" in uuid marks the pushed child until its own key is written there.
                    Map<String, Object> newItemMap = new HashMap<>();
                    // The new wish starts not nudged, with feedback 0 and flagged as new, at the
                    // priority it was opened with.
                    newItemMap.put("title", mTitleEditText.getText().toString().trim());
                    newItemMap.put("priority", mPriority);
                    newItemMap.put("nudged", false);
                    newItemMap.put("uuid", "new_item");
                    newItemMap.put("feedback", 0);
                    newItemMap.put("new", true);
                    // push() generates a fresh key for the child. The listener below is attached
                    // only after this write has been started.
                    myListReference.push().updateChildren(newItemMap);

                    // onChildAdded also runs for every child already in my_list; any child still
                    // carrying the marker gets its own key written as uuid.
                    mChildEventListener = new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            boolean uuidExists = false;
                            // A child with no uuid field, or with any other uuid, leaves
                            // uuidExists false.
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                if (ds.getKey().equals("uuid") && ds.getValue().equals("new_item")) {
                                    uuidExists = true;
                                }
                            }
                            if (uuidExists) {
                                // After this write the child's uuid equals its key and no longer
                                // matches the marker, so it is not picked up again.
                                final String uuid = dataSnapshot.getKey();
                                Map<String, Object> uuidMap = new HashMap<>();
                                uuidMap.put("uuid", uuid);
                                DatabaseReference itemReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                                        + "couples/" + mCoupleId + "/" + mUserId + "/my_list/" + uuid);
                                itemReference.updateChildren(uuidMap, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError == null && mPartnerRegistrationId != null && mFirstName != null) {
                                            new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName, "update", uuid,
                                                    "nullString", "nullString", "nullString", "nullString", "nullString");
                                        }
                                    }
                                });
                            }
                            // Runs on the first onChildAdded call, whichever child it reports. The
                            // listener stays registered until onPause removes it.
                            getActivity().finish();
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {}

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                        @Override
                        public void onCancelled(DatabaseError databaseError) {}
                    };
                    myListReference.addChildEventListener(mChildEventListener);
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The path is rebuilt here because only the listener is kept in a field. This detaches it
        // when the screen pauses, for example once finish() takes effect.
        if (mChildEventListener != null) {
            DatabaseReference myListReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                    + "couples/" + mCoupleId + "/" + mUserId + "/my_list/");
            myListReference.removeEventListener(mChildEventListener);
        }
    }

    /**
     * Sends the trimmed title back as "title_text_edited" with RESULT_OK. Only the update path
     * calls this.
     */
    public void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(CoupleKarmaApplication.TITLE_TEXT_EDITED, mTitleEditText.getText().toString().trim());
        // Set before the caller calls finish(), so the result reaches the activity that started
        // this one.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

}
