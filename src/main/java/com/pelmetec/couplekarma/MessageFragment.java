/*
 * Shows the message thread for one list item of a couple, lets the user post a new message, and
 * flags the item so the other side can see something new arrived. newInstance packs the ids into
 * arguments, and onCreateView unpacks them before building the database path
 * messages/<coupleId>/<itemId>, which both the live listener and the list adapter read. Sending
 * pushes a message under that path, then on success starts a push notification to the partner.
 * onPause clears this side's unread flag on the item, and onDestroy detaches the listeners that
 * onCreateView attached.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.percent.PercentFrameLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends NotificationFilterFragment {

    private static final String TAG = "MessageFragment";

    /**
     * Upper bound on message length checked by the text watcher; the send button is enabled only
     * for 1 to 500 characters, so a 501-character draft shows an error and cannot be sent.
     */
    private static final int MESSAGE_CHARACTER_LIMIT = 500;

    @Nullable
    private String mUserId;
    @Nullable
    private String mPartnerId;
    @Nullable
    private String mCoupleId;
    @Nullable
    private String mItemId;
    @Nullable
    private String mPartnerFirstName;
    /**
     * True when the list item is owned by the current user; this picks which person's my_list
     * entry gets the unread flag set on send and cleared on pause.
     */
    private boolean mItemBelongsToUser;
    private String mPartnerRegistrationId;
    private String mFirstName;

    @Nullable
    private RecyclerView mRecyclerView;

    @Nullable
    private FirebaseRecyclerAdapter mFirebaseRecyclerAdapter;
    @Nullable
    private DatabaseReference mDatabaseReference;

    private ValueEventListener mValueEventListener;
    private PercentFrameLayout mPercentFrameLayoutSend;
    private ImageView mSendImageView;
    private ImageView mCancelImageView;
    private TextInputLayout mMessageTextInputLayout;
    private EditText mMessageEditText;
    private MessageScrollView mMessageScrollView;

    /**
     * Every value is stored under a fixed key that onCreateView reads back with the same key, so a
     * key renamed here must be renamed there too; a null id ends up as the text "null" inside the
     * database paths.
     */
    public static MessageFragment newInstance(@Nullable String partnerRegistrationId, @Nullable String firstName, @Nullable String userId, @Nullable String itemId, @Nullable String coupleId, @Nullable String partnerFirstName, @Nullable String partnerId, boolean itemBelongsToUser){
        Bundle args = new Bundle();
        args.putSerializable("user_id", userId);
        args.putSerializable("item_id", itemId);
        args.putSerializable("couple_id", coupleId);
        args.putSerializable("partner_first_name", partnerFirstName);
        args.putSerializable("partner_id", partnerId);
        args.putSerializable("item_belongs_to_user", itemBelongsToUser);
        args.putSerializable("partner_registration_id", partnerRegistrationId);
        args.putSerializable("first_name", firstName);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        mUserId = getArguments().getString("user_id");
        mItemId = getArguments().getString("item_id");
        mCoupleId = getArguments().getString("couple_id");
        mPartnerFirstName = getArguments().getString("partner_first_name");
        mPartnerId = getArguments().getString("partner_id");
        mItemBelongsToUser = getArguments().getBoolean("item_belongs_to_user");
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");

        // Every listener and query in this fragment hangs off this one reference, so mCoupleId and
        // mItemId must be read from the arguments before this line.
        mDatabaseReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/messages/" + mCoupleId + "/" + mItemId);
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Keeps the keyboard hidden once the thread already has messages, so an existing
                // conversation opens for reading rather than typing.
                if(dataSnapshot.hasChildren()){
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                }
                // The adapter is created after this listener is attached, so an early callback can
                // arrive while it is still null.
                if(mFirebaseRecyclerAdapter != null) {
                    mFirebaseRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        mDatabaseReference.addValueEventListener(mValueEventListener);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.message_recycler_view);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Rows come sorted ascending by reverseCreationDate; since that value is 1 minus the send
        // time, the newest message sorts first.
        mFirebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Message, MessageHolder>(Message.class, R.layout.message, MessageHolder.class, mDatabaseReference.orderByChild("reverseCreationDate")) {
            @Override
            protected void populateViewHolder(MessageHolder viewHolder, Message message, int position) {
                viewHolder.mMessageTextView.setText(message.getMessageText());
                Date messageDate = new Date(message.getCreationDateLong());
                Date now = new Date();
                // Shows only the time for messages sent today and only the date for older ones,
                // both in the short locale format.
                String date = DateUtils.formatSameDayTime(message.getCreationDateLong(), now.getTime(), SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).toString();
                // Own messages are labelled with the "me" string and aligned right, partner
                // messages carry the partner's first name and align left; a message with no
                // senderId gets neither label nor alignment set.
                if(message.getSenderId() != null){
                    if(message.getSenderId() != null && message.getSenderId().equals(mUserId)){
                        viewHolder.mSenderDateTextView.setText(getResources().getString(R.string.me) + ", " + date);
                        viewHolder.mSenderDateTextView.setGravity(Gravity.RIGHT);
                        viewHolder.mMessageTextView.setGravity(Gravity.RIGHT);
                    } else if(message.getSenderId() != null && !message.getSenderId().equals(mUserId)){
                        viewHolder.mSenderDateTextView.setText(mPartnerFirstName + ", " + date);
                        viewHolder.mSenderDateTextView.setGravity(Gravity.LEFT);
                        viewHolder.mMessageTextView.setGravity(Gravity.LEFT);
                    }
                }

            }
        };

        mSendImageView = (ImageView) view.findViewById(R.id.send_image_view);
        // Starts disabled because the box is empty; only the text watcher turns it on.
        mSendImageView.setEnabled(false);
        mMessageTextInputLayout = (TextInputLayout) view.findViewById(R.id.message_text_container);
        mMessageScrollView = (MessageScrollView) view.findViewById(R.id.message_scroll_view);
        mMessageEditText = (EditText) view.findViewById(R.id.message_text_input_edit_text);
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The three checks split the length into 1 to 500 (enabled, error cleared), over
                // 500 (error, disabled) and 0 (disabled, error cleared).
                if(s.length()>0 && s.length()<= MESSAGE_CHARACTER_LIMIT){
                    mSendImageView.setEnabled(true);
                    mMessageTextInputLayout.setErrorEnabled(false);
                }

                if(s.length()> MESSAGE_CHARACTER_LIMIT){
                    mMessageTextInputLayout.setError("Too many characters!");
                    // Scrolling is posted so it runs after the error text has been laid out,
                    // keeping the new error line in view.
                    mMessageScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageScrollView.fullScroll(MessageScrollView.FOCUS_DOWN);
                        }
                    });

                    mSendImageView.setEnabled(false);
                }
                if(s.length()==0){
                    mSendImageView.setEnabled(false);
                    mMessageTextInputLayout.setErrorEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mSendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending is refused while offline, with a snackbar instead of a queued write.
                if(NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                    if(mMessageEditText.getText().toString().length()<1) {
                        Snackbar.make(v, getResources().getString(R.string.no_text), Snackbar.LENGTH_LONG).show();
                    } else {
                        Map<String, Object> messageMap = new HashMap<>();
                        messageMap.put("messageText", mMessageEditText.getText().toString());
                        messageMap.put("senderId", mUserId);
                        messageMap.put("creationDate", new Date().getTime());
                        // Stores 1 minus the time in milliseconds, so a later message gets a
                        // smaller value; for example times 1000 and 2000 give -999 and -1999, and
                        // ascending order puts the 2000 message first.
                        messageMap.put("reverseCreationDate", (1 - new Date().getTime()));

                        // push() makes a new unique child key, so each send adds a message and
                        // never overwrites one.
                        mDatabaseReference.push().updateChildren(messageMap, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                // The partner is notified only when the message was stored and both
                                // their registration id and the sender's first name are known. The
                                // trailing arguments are passed as the literal "nullString".
                                if(databaseError == null && mPartnerRegistrationId != null && mFirstName != null) {
                                    NotificationAsyncTask notificationAsyncTask = new NotificationAsyncTask();
                                    notificationAsyncTask.execute(
                                            mPartnerRegistrationId,
                                            mFirstName,
                                            "message",
                                            mItemId,
                                            "nullString",
                                            "nullString",
                                            "nullString",
                                            "nullString",
                                            "nullString");
                                }
                            }
                        });

                        // When the user owns the item, the flag goes on the user's own my_list
                        // entry as messageNewToPartner; otherwise it goes on the partner's entry
                        // as messageNewToOwner. The write does not wait for the message write to
                        // finish.
                        if (mItemBelongsToUser) {
                            DatabaseReference databaseReferenceOwner = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + mCoupleId + "/" + mUserId + "/my_list/" + mItemId);
                            Map<String, Object> taskMap = new HashMap<>();
                            taskMap.put("messageNewToPartner", true);
                            databaseReferenceOwner.updateChildren(taskMap);

                        } else if (!mItemBelongsToUser) {
                            DatabaseReference databaseReferencePartner = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + mCoupleId + "/" + mPartnerId + "/my_list/" + mItemId);
                            Map<String, Object> taskMap = new HashMap<>();
                            taskMap.put("messageNewToOwner", true);
                            databaseReferencePartner.updateChildren(taskMap);
                        }

                        View editTextView = getActivity().getCurrentFocus();
                        if (editTextView != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
                        }
                        // Clearing the text fires the text watcher with length 0, which disables
                        // the send button again.
                        mMessageEditText.setText("");
                    }
                } else {
                    Snackbar.make(v, getResources().getString(R.string.no_offline_messaging), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        mCancelImageView = (ImageView) view.findViewById(R.id.cancel_image_view);
        mCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        // Attached last, after every view and listener is set up, so the list binds rows only once
        // setup is complete.
        mRecyclerView.setAdapter(mFirebaseRecyclerAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Depends on onCreateView having set both the adapter and the reference; cleanup stops the
        // adapter's own database listening, and the value listener is removed from the same
        // reference it was added to.
        super.onDestroy();
        mFirebaseRecyclerAdapter.cleanup();
        mDatabaseReference.removeEventListener(mValueEventListener);
    }

    @Override
    public void onPause() {
        // Reads this side's unread flag once when the screen is left and writes false only if it
        // is currently true, which avoids a write when nothing is unread.
        super.onPause();
        DatabaseReference databaseReference;
            if (mItemBelongsToUser) {
                databaseReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + mCoupleId + "/" + mUserId +"/my_list/" + mItemId +"/messageNewToOwner");

            } else {

                databaseReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + mCoupleId + "/" + mPartnerId +"/my_list/" + mItemId +"/messageNewToPartner");
            }

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing value gives null and is skipped before the cast to boolean.
                if(dataSnapshot.getValue() != null && (boolean) dataSnapshot.getValue()) {
                    if (mItemBelongsToUser) {
                        DatabaseReference databaseReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + mCoupleId + "/" + mUserId +"/my_list/" + mItemId +"/messageNewToOwner");
                        databaseReference.setValue(false);

                    } else {

                        DatabaseReference databaseReference = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://app-database.example/couples/" + mCoupleId + "/" + mPartnerId +"/my_list/" + mItemId +"/messageNewToPartner");
                        databaseReference.setValue(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });




    }

    /**
     * Looks up the row's views once when the row is inflated so that populateViewHolder can set
     * text and gravity without searching again.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {

        private TextView mMessageTextView;
        private TextView mSenderDateTextView;
        private RelativeLayout mTextAreaRelativeLayout;

        public MessageHolder(View itemView) {
            super(itemView);
            mMessageTextView = (TextView) itemView.findViewById(R.id.message_text_view);
            mSenderDateTextView = (TextView) itemView.findViewById(R.id.sender_date_text_view);
            mTextAreaRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.text_relative_layout);
        }
    }
}
