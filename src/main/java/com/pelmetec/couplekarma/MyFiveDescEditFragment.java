/*
 * Edits or creates the description of a wish in the user's list, stored in the database at
 * couples/<coupleId>/<userId>/my_list. The factory puts the arguments into a Bundle, onCreate
 * reads them back, and onCreateView wires a text watcher that keeps the save button enabled only
 * while the text differs from the original and is at most 1000 characters. Saving an existing wish
 * updates its description, sets the activity result and finishes. Creating a wish pushes a new
 * item and then listens on the list to replace its placeholder uuid with the push key. onPause
 * detaches that listener.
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

public class MyFiveDescEditFragment extends NotificationFilterFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same key for each
     * value. The partner id and first name use literal keys instead.
     */
    private static final String ARG_DESC_TEXT = "arg_desc_text";
    private static final String ARG_NEW_TASK = "arg_new_task";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_COUPLE_ID = "arg_couple_id";
    private static final String ARG_ITEM_ID = "arg_item_id";
    private static final String ARG_PRIORITY = "arg_priority";
    private static final String TAG = "MyFiveDescEditFrag";
    /**
     * Maximum description length in characters; at 1001 characters the error is shown and save is
     * disabled, and at 1000 or fewer the error is cleared.
     */
    private static final int DESCRIPTION_CHARACTER_LIMIT = 1000;

    private ImageView mSaveChangesImageView;
    private TextInputLayout mDescTextInputLayout;
    private ImageView mCancelImageView;
    private ScrollView mScrollView;
    private ChildEventListener mChildEventListener;
    private EditText mDescEditText;

    private String mDescText;
    private boolean mNewTask;
    private String mUserId;
    private String mCoupleId;
    private int mPriority;
    private String mItemId;
    private String mPartnerRegistrationId;
    private String mFirstName;

    /**
     * Set by the text watcher: true while the field's text differs from mDescText.
     */
    private boolean mDescChanged;
    /**
     * Mirrors the enabled state of mSaveChangesImageView, so the watcher only toggles the view
     * when the state actually changes and the click handler can check it without asking the view.
     */
    private boolean mSaveChangesEnabled;
    /**
     * Starts true because the initial text comes from stored data or is empty.
     */
    private boolean mDescWithinLimit = true;


    /**
     * Creates the fragment with all values in its arguments Bundle, so they are read again in
     * onCreate whenever the fragment is created.
     */
    public static MyFiveDescEditFragment newInstance(String partnerRegistrationID, String firstName, boolean newTask, int priority, String descText, String userID, String coupleID, String itemID) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_DESC_TEXT, descText);
        args.putSerializable(ARG_NEW_TASK, newTask);
        args.putSerializable(ARG_USER_ID, userID);
        args.putSerializable(ARG_COUPLE_ID, coupleID);
        args.putSerializable(ARG_ITEM_ID, itemID);
        args.putSerializable(ARG_PRIORITY, priority);
        args.putSerializable("partner_registration_id", partnerRegistrationID);
        args.putSerializable("first_name", firstName);

        MyFiveDescEditFragment fragment = new MyFiveDescEditFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the keyboard on entry and resizes the window around it, so the scroll view can
        // still reach the bottom of a long description.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mDescText = getArguments().getString(ARG_DESC_TEXT);
        mNewTask = getArguments().getBoolean(ARG_NEW_TASK);
        mUserId = getArguments().getString(ARG_USER_ID);
        mCoupleId = getArguments().getString(ARG_COUPLE_ID);
        mItemId = getArguments().getString(ARG_ITEM_ID);
        mPriority = getArguments().getInt(ARG_PRIORITY);
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");

        // A missing description argument becomes "", so the watcher's equals checks have a
        // non-null string to compare against.
        if (mDescText == null) {
            mDescText = "";
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_five_desc_edit, container, false);

        // Find and populate views
        mSaveChangesImageView = (ImageView) view.findViewById(R.id.save_changes_image_view);
        // Save starts disabled; only the text watcher enables it after an edit.
        mSaveChangesImageView.setEnabled(false);
        mDescEditText = (EditText) view.findViewById(R.id.descriptionTextInputEditText);
        // For a new wish the field starts empty and is not filled with mDescText. Since the
        // watcher is added after this call, filling the field here does not mark the text as
        // changed.
        if (! mNewTask) {
            mDescEditText.setText(mDescText);
        }
        TextView saveChangesGreyTextView = (TextView) view.findViewById(R.id.save_changes_grey_text_view);
        if (mNewTask) {
            saveChangesGreyTextView.setText(R.string.create_wish);
        }

        mDescTextInputLayout = (TextInputLayout) view.findViewById(R.id.descriptionTextContainer);
        mCancelImageView = (ImageView) view.findViewById(R.id.cancel_image_view);
        mCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        // Tracks whether the description differs from the original and stays within the
        // character limit, enabling the save button only when both hold.
        mDescEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The two checks flip mDescChanged only on a transition. For example, if the
                // original text is "abc", typing "abcd" sets it to true, and deleting back to
                // "abc" sets it to false again.
                if (!s.toString().equals(mDescText) && !mDescChanged) {
                    mDescChanged = true;
                }
                if (s.toString().equals(mDescText) && mDescChanged) {
                    mDescChanged = false;
                }
                if (s.length() > DESCRIPTION_CHARACTER_LIMIT) {
                    mDescTextInputLayout.setError("Too many characters!");
                    // The scroll is posted so it runs after the layout has made room for the error
                    // text; scrolling right away would use the old height.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    mDescWithinLimit = false;
                    mSaveChangesEnabled = false;
                    mSaveChangesImageView.setEnabled(false);
                }

                // Back within the limit: the error is cleared, and save follows mDescChanged. For
                // example, going from 1001 characters back to 1000 with changed text enables save
                // again.
                if (s.length() <= DESCRIPTION_CHARACTER_LIMIT) {
                    mDescWithinLimit = true;

                    mDescTextInputLayout.setErrorEnabled(false);
                    if (mSaveChangesEnabled && !mDescChanged) {
                        mSaveChangesEnabled = false;
                        mSaveChangesImageView.setEnabled(false);
                    }
                    if (!mSaveChangesEnabled && mDescChanged) {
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

                // Both branches require mSaveChangesEnabled, so a tap while save is disabled does
                // nothing. A new wish is pushed only once, on the first tap.
                if (!mNewTask && mSaveChangesEnabled) {

                    // Updating an existing wish
                    DatabaseReference itemReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                            + "couples/" + mCoupleId + "/" + mUserId + "/my_list/" + mItemId);

                    // The text is trimmed before it is stored, so leading and trailing spaces are
                    // never written, although the change check compares the untrimmed text.
                    Map<String, Object> descMap = new HashMap<>();
                    descMap.put("description", mDescEditText.getText().toString().trim());

                    // The partner notification is sent only after the write succeeds. It is skipped
                    // when the partner id or first name is missing.
                    itemReference.updateChildren(descMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            // Sending notification to partner
                            if (databaseError == null && mPartnerRegistrationId != null && mFirstName != null) {
                                new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName, "update", mItemId,
                                        "nullString", "nullString", "nullString", "nullString", "nullString");
                            }

                        }
                    });
                    // The result is set and the activity finished right after the write is queued,
                    // without waiting for it to complete; the notification callback runs later.
                    returnResult();
                    getActivity().finish();

                } else if (mSaveChangesEnabled && mChildEventListener == null) {
                    // Creating a new wish

                    DatabaseReference myListReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                            + "couples/" + mCoupleId + "/" + mUserId + "/my_list/");

                    // Initial fields of a new wish. The uuid is set to the marker "new_item" so
                    // the child listener below can find this item and replace the marker with its
                    // real key.
                    Map<String, Object> newItemMap = new HashMap<>();
                    newItemMap.put("description", mDescEditText.getText().toString().trim());
                    newItemMap.put("priority", mPriority);
                    newItemMap.put("nudged", false);
                    newItemMap.put("uuid", "new_item");
                    newItemMap.put("feedback", 0);
                    newItemMap.put("new", true);
                    // push() creates a new unique child key under my_list, and the item's fields
                    // are written under that key.
                    myListReference.push().updateChildren(newItemMap);


                    // Keeping the listener in a field also blocks a second push, because the
                    // else-if branch requires mChildEventListener to be null.
                    mChildEventListener = new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            boolean uuidExists = false;
                            // The item is matched by its "uuid" child equal to the marker. The
                            // listener also receives callbacks for children that already exist, so
                            // each one is checked.
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                if (ds.getKey().equals("uuid") && ds.getValue().equals("new_item")) {
                                    uuidExists = true;
                                }
                            }
                            if (uuidExists) {
                                // The push key becomes the stored uuid, so the item carries its
                                // own key and the notification can refer to it.
                                final String uuid = dataSnapshot.getKey();
                                Map<String, Object> uuidMap = new HashMap<>();
                                uuidMap.put("uuid", uuid);
                                DatabaseReference itemReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                                        + "couples/" + mCoupleId + "/" + mUserId + "/my_list/" + uuid);
                                itemReference.updateChildren(uuidMap, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                        // Sending notification to partner
                                        if (databaseError == null && mPartnerRegistrationId != null && mFirstName != null) {
                                            new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName, "update", uuid,
                                                    "nullString", "nullString", "nullString", "nullString", "nullString");
                                        }
                                    }
                                });
                            }
                            // The activity is finished in this first callback whether or not the
                            // marker was found in this snapshot.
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
                    // The listener is attached after the push has been queued on the same
                    // reference.
                    myListReference.addChildEventListener(mChildEventListener);
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener exists only after a new wish was saved. It is removed from a reference
        // built from the same path, so it stops receiving my_list updates once the screen pauses.
        if (mChildEventListener != null) {
            DatabaseReference myListReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/"
                    + "couples/" + mCoupleId + "/" + mUserId + "/my_list/");
            myListReference.removeEventListener(mChildEventListener);
        }
    }


    /**
     * Returns the trimmed description to the calling activity under "desc_text_edited" with
     * RESULT_OK. It is used only on the update path.
     */
    public void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("desc_text_edited", mDescEditText.getText().toString().trim());
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

}
