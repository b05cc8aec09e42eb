/*
 * Shows one item of the user's own list and edits it in place: title, description, image, a
 * four-level feedback choice and a nudge flag. onCreate unpacks the arguments from newInstance
 * into the item copy mItem and two references: mFirebase for the item's database node and
 * mStorageReference for its uploaded image. Each edit updates mItem, repaints the matching view
 * and writes the changed fields to mFirebase. When both the partner's registration id and the
 * user's first name are known, it also starts a NotificationAsyncTask. Edits made in other screens
 * return through onActivityResult, keyed by the REQUEST_ constants; picking a photo copies it to
 * the cache, records that local URI, uploads it and stores its download URL.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Must be created through newInstance, because onCreate reads its arguments and the deserialized
 * item without any null checks.
 */
public class MyFiveDetailFragment extends NotificationFilterFragment {

    /**
     * Log tag for the warnings written when an image upload fails in uploadImage.
     */
    private static final String TAG = "MyFiveDetailFragment";

    /**
     * Request codes passed to startActivityForResult. onActivityResult tests each one in its own
     * if, so the values must stay distinct. REQUEST_DELETE comes from the confirm dialog via
     * setTargetFragment and REQUEST_ITEM_IMAGE from the gallery picker.
     * REQUEST_NEW_ITEM_IMAGE_DECISION comes from PhotoActivity, and REQUEST_TITLE and
     * REQUEST_DESCRIPTION come from the two edit activities.
     */
    public static final int REQUEST_DELETE = 1;
    public static final int REQUEST_DESCRIPTION = 4;
    public static final int REQUEST_NEW_ITEM_IMAGE_DECISION = 5;
    public static final int REQUEST_TITLE = 3;
    public static final int REQUEST_ITEM_IMAGE = 6;

    private ImageView mBadRectangle;
    private ImageView mCameraImageView;
    private String mCoupleId;
    private String mDescriptionString;
    private TextView mDescriptionTextView;
    private ImageView mExcellentRectangle;
    private ImageView mGoodRectangle;
    private ImageView mMessageImageView;
    private ImageView mNudgeRectangle;
    private TextView mNudgeTextView;
    private ImageView mOkRectangle;
    private String mPartnerRegistrationId;
    private String mPartnerFirstName;
    private String mPartnerId;
    private String mFirstName;
    private ImageView mRoundedImageView;
    private ImageView mWhiteCircleImageView;
    /**
     * Working copy of the item, deserialized from the arguments. Its setters are kept in step with
     * what is written to mFirebase, and later clicks read it, for example the feedback buttons
     * comparing against getFeedback().
     */
    private Item mItem;
    /**
     * Points at couples/<couple>/<user>/my_list/<item uuid>. Every field change for this item goes
     * through it with updateChildren, and removeValue deletes the node.
     */
    private DatabaseReference mFirebase;
    /**
     * Storage path is couple id, then item uuid: one object per item. A new upload replaces the
     * previous image there, and deletion removes it.
     */
    private StorageReference mStorageReference;
    /**
     * Parsed once in onCreate from the item and not reassigned afterwards. onResume only checks
     * whether both are null to decide whether the white circle opens the picker.
     */
    private Uri mFirebaseImageUri;
    private Uri mUserImageUri;
    private TextView mTitleTextView;
    private String mTitleString;
    /**
     * Latest upload started by uploadImage, kept so a confirmed delete can cancel it. Null until
     * the first upload.
     */
    private UploadTask mUploadTask;
    private TextView mUpdatedTextView;
    private String mUserId;

    /**
     * Bundle key for the serialized Item. The other arguments use literal keys that must match
     * between newInstance and onCreate.
     */
    private static final String ARG_ITEM = "arg_item";

    /**
     * Packs everything the fragment needs into its arguments so they survive recreation by the
     * framework; onCreate reads the same keys back. The partner registration id and first name are
     * stored with putSerializable but read with getString, which returns them because the stored
     * objects are Strings.
     */
    public static MyFiveDetailFragment newInstance(Item item, String partnerRegId, String
            firstName, String userId, String coupleId, String partnerFirstName, String partnerId) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, item);
        args.putString("user_id", userId);
        args.putString("couple_id", coupleId);
        args.putString("partner_first_name", partnerFirstName);
        args.putString("partner_id", partnerId);
        args.putSerializable("partner_registration_id", partnerRegId);
        args.putSerializable("first_name", firstName);
        MyFiveDetailFragment fragment = new MyFiveDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mItem = (Item)getArguments().getSerializable(ARG_ITEM);
        mUserId = getArguments().getString("user_id");
        mCoupleId = getArguments().getString("couple_id");
        mPartnerFirstName = getArguments().getString("partner_first_name");
        mPartnerId = getArguments().getString("partner_id");
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");

        // The storage reference is per item: bucket root, then couple id, then the item's uuid.
        // uploadImage writes there and both delete branches remove it.
        String storageUrl = "gs://your-project-id.appspot.com";
        mStorageReference = FirebaseStorage.getInstance().getReferenceFromUrl
                (storageUrl).child(mCoupleId).child(mItem.getUuid());

        // Both image URIs are optional. A null string leaves the field null, which onResume treats
        // as no image at creation time.
        if (mItem.getUserImageUri() != null){
            mUserImageUri = Uri.parse(mItem.getUserImageUri());
        }

        if (mItem.getFirebaseImageUri() != null){
            mFirebaseImageUri = Uri.parse(mItem.getFirebaseImageUri());
        }


        // Item node path couples/<coupleId>/<userId>/my_list/<uuid>. The my_list node one level up
        // is what the delete path reads and rewrites.
        mFirebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://your-project-id" +
                ".firebaseio.com/couples/" + mCoupleId + "/" + mUserId + "/my_list").child(mItem
                .getUuid());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu that holds menu_delete_item. setHasOptionsMenu(true) in onCreate is
        // what makes this callback run.
        inflater.inflate(R.menu.my_five_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Delete removes nothing here. It shows ConfirmDeleteItemFragment with this fragment as
        // target under REQUEST_DELETE. Removal happens in onActivityResult only when the result
        // extra extra_result is true. Any other menu item goes to the superclass.
        switch (item.getItemId()){
            case R.id.menu_delete_item:
                FragmentManager fm = getFragmentManager();
                ConfirmDeleteItemFragment cdif = ConfirmDeleteItemFragment.newInstance
                        (mItem.getUuid(), mItem.getPriority(), mItem.getUserImageUri(), mItem
                                .getTitle());
                cdif.setTargetFragment(MyFiveDetailFragment.this, REQUEST_DELETE);
                cdif.show(fm, "ConfirmDeleteItemFrag");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // When the item had neither a local nor an uploaded image at creation, tapping the white
        // circle opens the gallery picker. Once any image loads, the Glide listeners hide the
        // circle.
        if (mUserImageUri == null && mFirebaseImageUri == null){
            mWhiteCircleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhoto();
                }
            });
        }

        // Runs after onCreateView, so the listener set here replaces the message-button listener
        // from onCreateView. The icon reflects the current messageNewToOwner state each time the
        // fragment resumes.
        setMessageButton();

    }

    /**
     * Builds the layout, starts the image load and wires every control. The listeners read mItem
     * and the string fields at click time, not at setup time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_five_detail, container, false);

        mCameraImageView = (ImageView) v.findViewById(R.id.icon_camera);
        mRoundedImageView = (ImageView) v.findViewById(R.id.roundedImageView);
        mWhiteCircleImageView = (ImageView) v.findViewById(R.id.white_circle);

        // Image loading tries two sources in order: first the local copy at userImageUri, and only
        // if that load fails, the uploaded copy at firebaseImageUri with the memory cache skipped.
        // Returning false from every callback lets Glide still put the result or error into
        // mRoundedImageView itself.
        Glide.with(MyFiveDetailFragment.this)
                .load(mItem.getUserImageUri())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable>
                            target, boolean isFirstResource) {

                        // Fallback load, used for example when the local cache file no longer
                        // exists, so only the download URL can supply the picture.
                        Glide.with(MyFiveDetailFragment.this)
                                .load(mItem.getFirebaseImageUri())
                                .skipMemoryCache(true)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String
                                            model, Target<GlideDrawable> target, boolean
                                                                           isFromMemoryCache, boolean
                                                                           isFirstResource) {

                                        // A loaded image replaces the camera icon and white
                                        // circle, and the image itself becomes the tap target that
                                        // opens PhotoActivity.
                                        mCameraImageView.setVisibility(View.GONE);
                                        mWhiteCircleImageView.setVisibility(View.GONE);

                                        mRoundedImageView.setOnClickListener(new View
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Passes null as the local URI because on this path
                                                // the local load failed. PhotoActivity answers under
                                                // REQUEST_NEW_ITEM_IMAGE_DECISION, whose boolean
                                                // extra decides whether to pick a new photo.
                                                Intent intent = PhotoActivity.newIntent
                                                        (MyFiveDetailFragment.this
                                                        .getActivity(), true, null, mItem
                                                        .getFirebaseImageUri());
                                                startActivityForResult(intent,
                                                        REQUEST_NEW_ITEM_IMAGE_DECISION);
                                            }
                                        });
                                        return false;
                                    }
                                })
                                .into(mRoundedImageView);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mCameraImageView.setVisibility(View.GONE);
                        mWhiteCircleImageView.setVisibility(View.GONE);
                        mRoundedImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both URIs are read from mItem at click time, so the values set
                                // later in onActivityResult or uploadImage are the ones passed.
                                Intent intent = PhotoActivity.newIntent(MyFiveDetailFragment.this
                                        .getActivity(), true, mItem.getUserImageUri(), mItem
                                        .getFirebaseImageUri());
                                startActivityForResult(intent, REQUEST_NEW_ITEM_IMAGE_DECISION);
                            }
                        });
                        return false;
                    }

                })
                .into(mRoundedImageView);

        // Title and description each go through a setter that treats null and empty alike, so an
        // empty string in the item shows as no text and is stored on mItem as null.
        mTitleTextView = (TextView)v.findViewById(R.id.my_list_item_title);
        mTitleString = mItem.getTitle();
        setTitleTextView();

        // ScrollingMovementMethod lets long text scroll inside the view's fixed size, while a tap
        // still opens the editor.
        mTitleTextView.setMovementMethod(new ScrollingMovementMethod());

        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the current mTitleString, which onActivityResult updates, so
                // reopening it shows the latest edit rather than the original title. The result
                // returns under REQUEST_TITLE in the extra title_text_edited.
                Intent intent = MyFiveTitleEditActivity.newIntent(getActivity(),
                        mPartnerRegistrationId, mFirstName, false, 0,
                        mTitleString, mUserId, mCoupleId, mItem.getUuid());
                startActivityForResult(intent, REQUEST_TITLE);
            }
        });

        mDescriptionTextView = (TextView)v.findViewById(R.id.my_five_detail_description);
        mDescriptionString = mItem.getDescription();
        setDescriptionTextView();
        mDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        mDescriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the title: the current mDescriptionString goes in, and the
                // edited text returns under REQUEST_DESCRIPTION in desc_text_edited.
                Intent intent = MyFiveDescEditActivity.newIntent(getActivity(),
                        mPartnerRegistrationId, mFirstName, false, 0,
                        mDescriptionString, mUserId, mCoupleId, mItem.getUuid());
                    startActivityForResult(intent, REQUEST_DESCRIPTION);
            }
        });

        mUpdatedTextView = (TextView)v.findViewById(R.id.updated_text_view);

        mBadRectangle = (ImageView)v.findViewById(R.id.bad_rectangle);
        mOkRectangle = (ImageView)v.findViewById(R.id.ok_rectangle);
        mGoodRectangle = (ImageView)v.findViewById(R.id.good_rectangle);
        mExcellentRectangle = (ImageView)v.findViewById(R.id.excellent_rectangle);
        mNudgeTextView = (TextView)v.findViewById(R.id.nudge_text);
        mNudgeRectangle = (ImageView)v.findViewById(R.id.nudge_rectangle);
        // Both painters use the views found just above and read their state from mItem. Calling
        // them before those findViewById lines would reach null fields.
        setNudgeButton();
        setFeebackButtons();

        mMessageImageView = (ImageView)v.findViewById(R.id.message_imageview);
        // Interim listener. onResume's setMessageButton replaces it with one that also handles the
        // unread-message state.
        mMessageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MessageActivity.newIntent(getActivity(), mPartnerRegistrationId,
                        mFirstName, mUserId, mItem.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId,
                        true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Feedback runs from 1 to 4, one button each, bad to excellent. Tapping the level already
        // selected does nothing. Otherwise the notification is sent first, while mItem still holds
        // the old level, so it carries both old and new as strings: moving from 2 to 1 sends "2"
        // and "1". Then mItem, the button colours and the database field are updated.
        mBadRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItem.getFeedback() != 1){
                    if (mPartnerRegistrationId != null && mFirstName != null) {
                        new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                                "update", mItem.getUuid(), "nullString",
                                Integer.toString(mItem.getFeedback()), Integer.toString(1),
                                "nullString", "nullString");
                    }
                    // The map holds only the feedback key, so updateChildren leaves the item's
                    // other fields untouched.
                    Map<String, Object> feedbackMap = new HashMap<String, Object>();
                    mItem.setFeedback(1);
                    setFeebackButtons();
                    feedbackMap.put("feedback", 1);
                    mFirebase.updateChildren(feedbackMap);
                }
            }
        });

        mOkRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the bad button, for level 2.
                if (mItem.getFeedback() != 2){
                    if (mPartnerRegistrationId != null && mFirstName != null) {
                        new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                                "update", mItem.getUuid(), "nullString",
                                Integer.toString(mItem.getFeedback()), Integer.toString(2),
                                "nullString", "nullString");
                    }

                    Map<String, Object> feedbackMap = new HashMap<String, Object>();
                    mItem.setFeedback(2);
                    setFeebackButtons();
                    feedbackMap.put("feedback", 2);
                    mFirebase.updateChildren(feedbackMap);
                }
            }
        });

        mGoodRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the bad button, for level 3.
                if (mItem.getFeedback() != 3){
                    if (mPartnerRegistrationId != null && mFirstName != null) {
                        new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                                "update", mItem.getUuid(), "nullString",
                                Integer.toString(mItem.getFeedback()), Integer.toString(3),
                                "nullString", "nullString");
                    }

                    Map<String, Object> feedbackMap = new HashMap<String, Object>();
                    mItem.setFeedback(3);
                    setFeebackButtons();
                    feedbackMap.put("feedback", 3);
                    mFirebase.updateChildren(feedbackMap);
                }
            }
        });

        mExcellentRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the bad button, for level 4.
                if (mItem.getFeedback() != 4){
                    if (mPartnerRegistrationId != null && mFirstName != null) {
                        new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                                "update", mItem.getUuid(), "nullString",
                                Integer.toString(mItem.getFeedback()), Integer.toString(4),
                                "nullString", "nullString");
                    }

                    Map<String, Object> feedbackMap = new HashMap<String, Object>();
                    mItem.setFeedback(4);
                    setFeebackButtons();
                    feedbackMap.put("feedback", 4);
                    mFirebase.updateChildren(feedbackMap);
                }
            }
        });

        // Nudge is a toggle. Each tap flips mItem's flag, puts "nudged" or "unnudged" in the fifth
        // notification argument, writes the new value, then repaints the control. Nothing compares
        // against a previous value, so every tap writes.
        mNudgeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> feedbackMap = new HashMap<String, Object>();
                if (mItem.isNudged() == true) {
                    mItem.setNudged(false);
                    feedbackMap.put("nudged", false);
                    if (mPartnerRegistrationId != null && mFirstName != null) {
                        new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                                "update", mItem.getUuid(), "unnudged",
                                "nullString", "nullString", "nullString", "nullString");
                    }

                } else {
                    mItem.setNudged(true);
                    feedbackMap.put("nudged", true);
                    if (mPartnerRegistrationId != null && mFirstName != null) {
                        new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                                "update", mItem.getUuid(), "nudged",
                                "nullString", "nullString", "nullString", "nullString");
                    }
                }
                mFirebase.updateChildren(feedbackMap);
                setNudgeButton();
            }
        });

        return v;
    }

    /**
     * Handles results from every child screen by request code. Since the codes differ, at most one
     * branch matches per call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){

        // Cancelled or data-less results are ignored for every request code, including a cancelled
        // delete confirmation.
        if (resultCode != Activity.RESULT_OK){
            return;
        }

        if (intent == null){
            return;
        }

        // A picked image is copied into the app's cache directory, so the item keeps a file URI to
        // the copy rather than the picker's content URI. createTempFile with a null suffix adds a
        // random part and .tmp, giving names such as couplekarma<segment><digits>.tmp.
        if (requestCode == REQUEST_ITEM_IMAGE){
            Uri sourceUri = intent.getData();
            String filename = sourceUri.getLastPathSegment();

            Uri newUri = null;
            File newFile = null;

            try {
                newFile = File.createTempFile("couplekarma" + filename, null, getActivity().getCacheDir());
                newUri = Uri.parse(newFile.toURI().toString());
            } catch (IOException e) {
                // If the cache file can't be created, nothing is recorded or uploaded and the user
                // only sees the problem snackbar.
                Snackbar.make(getView(), getResources().getString(R.string.problem), Snackbar
                        .LENGTH_LONG).show();
                return;
            }

            InputStream in = null;
            OutputStream out = null;

            try {
                in = getActivity().getContentResolver().openInputStream(sourceUri);
                out = new FileOutputStream(newFile);

                // Copies in 1024-byte chunks until read returns -1. A failed read or write nulls
                // newUri, so the partial file is never recorded or uploaded.
                byte[] buf = new byte[1024];
                int len;
                while((len = in.read(buf)) != -1){
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                Snackbar.make(getView(), getResources().getString(R.string.problem), Snackbar
                        .LENGTH_LONG).show();
                newUri = null;
            } finally {
                // Each stream is closed in its own try, so a failure closing one still closes the
                // other. A close failure only shows a snackbar and does not stop the update.
                if (in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        Snackbar.make(getView(), getResources().getString(R.string
                                .problem), Snackbar.LENGTH_LONG).show();
                    }
                }

                if (out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        Snackbar.make(getView(), getResources().getString(R.string
                                .problem), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
            // newUri is non-null only when the cache file was created and the copy completed.
            if (newUri != null) {
                // The database is updated before the upload begins: userImageUri becomes the local
                // file, firebaseImageUri is removed by writing null, and currentlyUploading is
                // set. uploadImage runs from the completion callback, so the upload starts only
                // after this write is acknowledged, whether or not it reported an error.
                Map<String, Object> updateMap = new HashMap<String, Object>();
                updateMap.put("userImageUri", newUri.toString());
                updateMap.put("firebaseImageUri", null);
                updateMap.put("currentlyUploading", true);

                // Copied into a final local so the anonymous completion listener can capture it.
                final Uri finalNewUri = newUri;
                mFirebase.updateChildren(updateMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference
                            databaseReference) {

                        uploadImage(finalNewUri);

                    }
                });
                // The local item mirrors the written fields, so an image tap passes the new local
                // URI and no earlier download URL.
                mItem.setUserImageUri(newUri.toString());
                mItem.setFirebaseImageUri(null);

                // Shows the new local copy right away without waiting for the upload. The listener
                // works like the one in onCreateView.
                Glide.with(MyFiveDetailFragment.this)
                        .load(newUri.toString())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String
                                    model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean
                                    isFirstResource) {
                                mCameraImageView.setVisibility(View.GONE);
                                mWhiteCircleImageView.setVisibility(View.GONE);
                                mRoundedImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = PhotoActivity.newIntent
                                                (MyFiveDetailFragment.this.getActivity(),
                                                        true, mItem.getUserImageUri(), mItem
                                                                .getFirebaseImageUri());
                                        startActivityForResult(intent,
                                                REQUEST_NEW_ITEM_IMAGE_DECISION);
                                    }
                                });
                                return false;
                            }
                        })
                        .into(mRoundedImageView);
            }

        }
        // PhotoActivity's answer. A true new_image_decision opens the picker, whose result comes
        // back here under REQUEST_ITEM_IMAGE.
        if (requestCode == REQUEST_NEW_ITEM_IMAGE_DECISION) {
            boolean selectNewImage = intent.getBooleanExtra("new_image_decision", false);
            if (selectNewImage){
                selectPhoto();
            }
        }

        // A missing extra yields null, which setTitleTextView shows as empty text. Nothing in this
        // branch writes the title to the database.
        if (requestCode == REQUEST_TITLE){
            mTitleString = intent.getStringExtra("title_text_edited");
            setTitleTextView();
        }

        // Same handling as the title. A missing extra clears the description view and mItem's
        // description.
        if (requestCode == REQUEST_DESCRIPTION){
            mDescriptionString = intent.getStringExtra("desc_text_edited");
            setDescriptionTextView();
        }
        if (requestCode == REQUEST_DELETE){

            // A confirmed delete stops any upload still running. uploadImage's existence check
            // covers an upload that completes anyway.
            if (mUploadTask != null && intent.getBooleanExtra("extra_result", false)){
                mUploadTask.cancel();
            }
            boolean deleted = intent.getBooleanExtra("extra_result", false);
            if (deleted) {
                // The partner is told about the deletion before the database work starts, with the
                // item's uuid and "delete".
                if (mPartnerRegistrationId != null && mFirstName != null) {
                    new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                            "delete", mItem.getUuid(), "nullString",
                            "nullString", "nullString", "nullString", "nullString");
                }

                // Reads the whole list once to close the gap left by the deleted item: each
                // sibling whose priority is greater moves down by one. Deleting priority 2 from 1,
                // 2, 3, 4 writes 2 to the item that had 3 and 3 to the one that had 4. The deleted
                // item is skipped because its priority is not greater than itself.
                MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://your-project-id.firebaseio.com/couples/" +
                        mCoupleId + "/" + mUserId + "/my_list").addListenerForSingleValueEvent(new
                                                                                               ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Counts every child of my_list, including the item being deleted, because
                        // its node still exists when this snapshot is read.
                        int snapshotCount = 0;
                        for (DataSnapshot ds : dataSnapshot.getChildren()){
                            for (DataSnapshot innerChild : ds.getChildren()){
                                if (innerChild.getKey().equals("priority")){
                                    // The priority is cast to Long, the type the database client
                                    // returns for whole numbers.
                                    if ((Long)innerChild.getValue() > mItem.getPriority()){
                                        long newPriority = (Long)innerChild.getValue() - 1;
                                        Map<String, Object> priorityUpdate = new HashMap<String, Object>();
                                        priorityUpdate.put("priority", newPriority);

                                        MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://your-project-id" +
                                                ".firebaseio.com/couples/" + mCoupleId + "/" + mUserId + "/my_list/" + ds.getKey())
                                                .updateChildren(priorityUpdate);
                                    }
                                }
                            }
                            snapshotCount += 1;
                        }
                        // A count of 1 means this item is the list's only entry. In that case the
                        // list node is overwritten with true instead of removing the item alone,
                        // so the user's node keeps a my_list child. The database drops a node once
                        // its last child is removed. With more entries, only this item's node is
                        // removed.
                        if (snapshotCount == 1) {
                            DatabaseReference coupleRef =
                                    MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://your-project-id" +
                                            ".firebaseio.com/couples/" + mCoupleId + "/" + mUserId);

                            Map<String, Object> coupleUpdateMap = new HashMap<String, Object>();
                            coupleUpdateMap.put("my_list", true);
                            coupleRef.updateChildren(coupleUpdateMap);

                            // Delete all chat messages
                            MyDatabaseUtil.getDatabase().getReferenceFromUrl
                                    ("https://your-project-id.firebaseio.com/messages/" +
                                            mCoupleId + "/" + mItem.getUuid()).removeValue();

                            // Removes the uploaded image at couple/uuid. Both listeners are empty,
                            // so a failed delete, for example when nothing was ever uploaded, is
                            // ignored.
                            Task<Void> deleteTask = mStorageReference.delete();
                            deleteTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                }
                            });

                            deleteTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                }
                            });

                            // The local copy is deleted through java.net.URI because the picker
                            // branch stores the cache file's file: URI string. An unparsable
                            // string leaves the file in place.
                            if (mItem.getUserImageUri() != null) {
                                try {
                                    java.net.URI currentFileUri = new java.net.URI(mItem.getUserImageUri());
                                    File currentFile = new File(currentFileUri);
                                    currentFile.delete();
                                } catch (URISyntaxException e) {
                                    // Leave the local copy if its URI can't be parsed
                                }
                            }
                        } else {
                            // Other items remain, so only this item's node is removed. The loop
                            // above has already sent the priority updates for the later items.
                            mFirebase.removeValue();

                            // Delete all chat messages
                            MyDatabaseUtil.getDatabase().getReferenceFromUrl
                                    ("https://your-project-id.firebaseio.com/messages/" +
                                            mCoupleId + "/" + mItem.getUuid()).removeValue();

                            // Same storage and local-file cleanup as the single-item branch.
                            Task<Void> deleteTask = mStorageReference.delete();
                            deleteTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                }
                            });

                            deleteTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                }
                            });

                            if (mItem.getUserImageUri() != null) {
                                try {
                                    java.net.URI currentFileUri = new java.net.URI(mItem.getUserImageUri());
                                    File currentFile = new File(currentFileUri);
                                    currentFile.delete();
                                } catch (URISyntaxException e) {
                                    // Leave the local copy if its URI can't be parsed
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Finishes the host activity right after registering the read. The listener runs
                // later and uses only fields and database references, not the activity.
                getActivity().finish();
            }
        }
    }

    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    /**
     * Uploads the file at newUri to this item's storage path, then chains a request for its
     * download URL, so the URL is fetched only after a successful upload. Before the URL is
     * written, the item's node is read once. If the item was deleted during the upload, the
     * freshly uploaded image is removed instead.
     */
    public void uploadImage(Uri newUri){

        // putFile replaces whatever image was stored at this path before.
        mUploadTask = mStorageReference.putFile(newUri);

        mUploadTask.continueWithTask(new Continuation<UploadTask
                .TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // A failed upload fails the chain, so the URL of an earlier image at this path is
                // never saved as the new one.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "then() image upload failed.");
                    throw task.getException();
                }

                return mStorageReference.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull final Task<Uri> task) {
                if (task.isSuccessful()){
                    final Uri downloadUrl = task.getResult();

                    // The existence check matters because updateChildren on a removed path would
                    // write firebaseImageUri and currentlyUploading back as a new, partial item
                    // node.
                    mFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                Map<String, Object> updateMap = new HashMap<String, Object>();
                                updateMap.put("firebaseImageUri", downloadUrl.toString());
                                updateMap.put("currentlyUploading", false);
                                mFirebase.updateChildren(updateMap);

                                // Keeps mItem in step, so the next image tap passes the download
                                // URL to PhotoActivity.
                                mItem.setFirebaseImageUri(downloadUrl.toString());

                                // The partner is notified only after the download URL has been
                                // written, with "update" and the item's uuid.
                                if (mPartnerRegistrationId != null && mFirstName != null) {
                                    new NotificationAsyncTask().execute(mPartnerRegistrationId, mFirstName,
                                            "update", mItem.getUuid(), "nullString",
                                            "nullString", "nullString", "nullString", "nullString");
                                }
                            } else {
                                // Item no longer exists, so drop the uploaded image.
                                mStorageReference.delete();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                } else {
                    Log.w(TAG, "onComplete() image upload failed");

                    // On failure only the uploading flag is cleared; userImageUri still points at
                    // the local copy. The item may have been deleted meanwhile, so the flag is
                    // written only while its node exists.
                    mFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                Map<String, Object> updateMap = new HashMap<String, Object>();
                                updateMap.put("currentlyUploading", false);
                                mFirebase.updateChildren(updateMap);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        });


    }

    /**
     * Shows mTitleString and copies it into mItem. Null and the empty string both clear the view
     * and store null on mItem, so an edit that returns "" leaves the title blank. Only the local
     * copy and the view change here.
     */
    public void setTitleTextView(){
        if (mTitleString != null && mTitleString.length() > 0){
            mTitleTextView.setText(mTitleString);
            mItem.setTitle(mTitleString);
        } else {
            mItem.setTitle(null);
            mTitleTextView.setText(null);
        }
    }

    /**
     * Same rule as the title: a non-empty description is shown and stored on mItem, while null or
     * "" clears both.
     */
    public void setDescriptionTextView(){
        if (mDescriptionString != null && mDescriptionString.length() > 0){
            mDescriptionTextView.setText(mDescriptionString);
            mItem.setDescription(mDescriptionString);
        } else {
            mItem.setDescription(null);
            mDescriptionTextView.setText(null);
        }
    }

    /**
     * Paints the nudge control from mItem.isNudged(): when nudged, a pink shape with white
     * un_nudge text; otherwise a white shape with light grey nudge text. The split on API level is
     * needed because the getColor overload that takes a Theme exists only from API 23, so API 22
     * and below use the one-argument forms.
     */
    public void setNudgeButton(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (mItem.isNudged()) {
                mNudgeTextView.setText(R.string.un_nudge);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.white));
                mNudgeRectangle.setImageDrawable(getResources().getDrawable
                        (R.drawable.nudge_rectangle_pink_brand));
            } else {
                mNudgeTextView.setText(R.string.nudge);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.grey_light));
                mNudgeRectangle.setImageDrawable(getResources().getDrawable
                        (R.drawable.nudge_rectangle_white));
            }
        } else {
            if (mItem.isNudged()) {
                mNudgeTextView.setText(R.string.un_nudge);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.white, null));
                mNudgeRectangle.setImageDrawable(getResources().getDrawable
                        (R.drawable.nudge_rectangle_pink_brand, null));
            } else {
                mNudgeTextView.setText(R.string.nudge);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.grey_light, null));
                mNudgeRectangle.setImageDrawable(getResources().getDrawable
                        (R.drawable.nudge_rectangle_white, null));
            }
        }
    }

    /**
     * Repaints the message icon and replaces its click listener. When messageNewToOwner is set,
     * the active icon blinks: alpha 1 to 0 over 500 ms, reversing and repeating until tapped. A
     * tap stops the blinking, clears the flag in the database and in mItem, and opens
     * MessageActivity. Otherwise the inactive icon just opens MessageActivity.
     */
    public void setMessageButton(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            if (mItem.isMessageNewToOwner()) {
                mMessageImageView.setImageDrawable(getResources().getDrawable
                        (R.drawable.icon_mail_active));
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                mMessageImageView.startAnimation(anim);

                // Captures the item when the listener is set; its uuid is what MessageActivity
                // receives.
                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.clearAnimation();

                        Map<String, Object> messageUpdate = new HashMap<String, Object>();
                        messageUpdate.put("messageNewToOwner", false);
                        mFirebase.updateChildren(messageUpdate);
                        mItem.setMessageNewToOwner(false);

                        Intent intent = MessageActivity.newIntent(getActivity(),
                                mPartnerRegistrationId, mFirstName, mUserId,
                                itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId,
                                true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                mMessageImageView.setImageDrawable(getResources().getDrawable
                        (R.drawable.icon_mail_inactive));

                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = MessageActivity.newIntent(getActivity(),
                                mPartnerRegistrationId, mFirstName, mUserId,
                                itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId,
                                true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                });
            }
        } else {
            // Same two states as the branch above, using the getDrawable overload that takes a
            // Theme, available from API 21.
            if (mItem.isMessageNewToOwner()) {
                mMessageImageView.setImageDrawable(getResources().getDrawable
                        (R.drawable.icon_mail_active, null));
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                mMessageImageView.startAnimation(anim);

                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.clearAnimation();

                        Map<String, Object> messageUpdate = new HashMap<String, Object>();
                        messageUpdate.put("messageNewToOwner", false);
                        mFirebase.updateChildren(messageUpdate);
                        mItem.setMessageNewToOwner(false);

                        Intent intent = MessageActivity.newIntent(getActivity(),
                                mPartnerRegistrationId, mFirstName, mUserId,
                                itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId,
                                true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                mMessageImageView.setImageDrawable(getResources().getDrawable
                        (R.drawable.icon_mail_inactive, null));

                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = MessageActivity.newIntent(getActivity(),
                                mPartnerRegistrationId, mFirstName, mUserId,
                                itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId,
                                true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Highlights the selected feedback level and whitens the other three: 1 purple on bad, 2
     * orange on ok, 3 green on good, 4 pink on excellent. Any other value, such as 0, leaves all
     * four white.
     */
    public void setFeebackButtons(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            int feedback = mItem.getFeedback();
            switch (feedback) {
                case 1:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .purple_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    break;
                case 2:
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .orange_rectangle));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    break;
                case 3:
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .green_rectangle));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    break;
                case 4:
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .pink_brand_rectangle));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    break;
                default:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle));
            }
        } else {
            // Same mapping as above, using the getDrawable overload that takes a Theme.
            int feedback = mItem.getFeedback();
            switch (feedback) {
                case 1:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .purple_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    break;
                case 2:
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .orange_rectangle, null));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    break;
                case 3:
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .green_rectangle, null));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    break;
                case 4:
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .pink_brand_rectangle, null));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    break;
                default:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable
                            .white_rectangle, null));
            }
        }
    }

    /**
     * Opens the system picker over external images. The chosen image's content URI comes back
     * under REQUEST_ITEM_IMAGE and is copied to the cache in onActivityResult.
     */
    private void selectPhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ITEM_IMAGE);
    }
}
