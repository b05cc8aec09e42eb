/*
 * Shows the detail screen for one item on the partner's list, as seen by the other member of the
 * couple, and lets the viewer respond to it. newInstance packs the item and the couple and partner
 * identifiers into the arguments, onCreate reads them back and builds a database reference to the
 * partner's copy of the item, and onCreateView wires the views and fills them from the Item. The
 * nudge, message and feedback indicators blink while the partner's value differs from its
 * acknowledged value. Tapping a blinking indicator writes the acknowledged value both to the
 * database reference and to the in-memory Item, so the two stay in step.
 */
package com.pelmetec.couplekarma;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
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
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment that renders a partner's item read-only and records acknowledgements of nudges, new
 * messages and feedback back to the partner's database entry.
 */
public class TheirFiveDetailFragment extends NotificationFilterFragment {

    private static final String TAG = "MyFiveDetailFragment";

    /**
     * Bundle key under which newInstance stores the serialized Item and onCreate reads it back;
     * both sides must use the same key.
     */
    private static final String ARG_ITEM = "arg_item";

    /**
     * Item being shown, deserialized from the arguments in onCreate; its acknowledged fields are
     * changed locally whenever the matching database field is written, so later redraws see the
     * new value without a reload.
     */
    private Item mItem;

    private ImageView mCameraImageView;
    private ImageView mRoundedImageView;
    private ImageView mWhiteCircleImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private ImageView mBadRectangle;
    private ImageView mOkRectangle;
    private ImageView mGoodRectangle;
    private ImageView mExcellentRectangle;
    /**
     * Points at this item's node inside the partner's list; every acknowledgement write in this
     * class goes through updateChildren on it, so only the named fields change.
     */
    private DatabaseReference mFirebase;

    /**
     * Working copies of the item's title and description, taken in onCreateView and normalised by
     * setTitleTextView and setDescriptionTextView.
     */
    private String mTitleString;
    private String mDescriptionString;
    private static final int REQUEST_TITLE = 0;
    private static final int REQUEST_DESCRIPTION = 1;
    private String mCoupleId;
    private String mPartnerFirstName;
    private String mPartnerId;
    private String mFirstName;
    private String mUserId;
    private ImageView mNudgeRectangle;
    private TextView mNudgeTextView;
    private ImageView mMessageImageView;
    private String mPartnerRegistrationId;
    private TextView mUpdatedTextView;

    /**
     * Factory that must be used instead of the constructor, because onCreate reads every value
     * from the arguments Bundle and would fail without it.
     */
    public static TheirFiveDetailFragment newInstance(String partnerRegistrationId, String firstName,
                                                      String userId, Item item, String coupleId, String partnerFirstName,
                                                      String partnerId) {
        // The string keys used here are the ones onCreate looks up; renaming one side without the
        // other leaves the field null.
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putSerializable(ARG_ITEM, item);
        args.putString("couple_id", coupleId);
        args.putString("partner_first_name", partnerFirstName);
        args.putString("partner_id", partnerId);
        args.putSerializable("partner_registration_id", partnerRegistrationId);
        args.putSerializable("first_name", firstName);

        TheirFiveDetailFragment fragment = new TheirFiveDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String DIALOG_PHOTO = "dialog_photo";

    /**
     * Restores every value newInstance stored, then derives the database reference, which depends
     * on the item, the couple id and the partner id all being present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mUserId = getArguments().getString("user_id");
        mItem = (Item) getArguments().getSerializable(ARG_ITEM);
        mCoupleId = getArguments().getString("couple_id");
        mPartnerFirstName = getArguments().getString("partner_first_name");
        mPartnerId = getArguments().getString("partner_id");
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");

        // The reference is built from the couple id, then the partner id, then the partner's list,
        // then the item's uuid, so it addresses the partner's own record of this item rather than
        // the viewer's; mItem must already be read because its uuid is the last path segment.
        mFirebase = MyDatabaseUtil.getDatabase()
                .getReferenceFromUrl("https://sample-project.firebaseio.example/couples/" +
                        mCoupleId + "/" + mPartnerId + "/my_list").child(mItem.getUuid());
    }

    /**
     * Inflates the layout, starts the photo load, fills title and description, wires the photo and
     * message clicks and paints the feedback rectangles. Nudge and message state are applied later
     * in onResume, which always follows this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_their_five_detail, container, false);

        // The camera icon and the white circle act as placeholders over the photo area and stay
        // visible until Glide reports a loaded image.
        mCameraImageView = (ImageView) v.findViewById(R.id.icon_camera);
        mRoundedImageView = (ImageView) v.findViewById(R.id.roundedImageView);
        mWhiteCircleImageView = (ImageView) v.findViewById(R.id.white_circle);

        // display image
        Glide.with(this)
                .load(mItem.getFirebaseImageUri())
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false lets Glide run its normal failure handling; the placeholders
                    // are left visible, so a failed or missing photo still shows the camera icon.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    // Hides both placeholders once a drawable is available; returning false lets
                    // Glide still put the drawable into mRoundedImageView itself.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                            target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mCameraImageView.setVisibility(View.GONE);
                        mWhiteCircleImageView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(mRoundedImageView);

        // Opens the full photo only when the item has an image URI; otherwise it shows a Snackbar
        // with the partner's first name formatted into the no-photo message.
        mRoundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.getFirebaseImageUri() != null) {
                    Intent i = PhotoActivity.newIntent(getActivity(),
                            false, null, mItem.getFirebaseImageUri());
                    startActivity(i);
                } else {
                    Snackbar.make(view,
                            String.format(getResources().getString(R.string.no_photo), mPartnerFirstName),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // The view must be assigned before setTitleTextView runs, because that method writes to it
        // directly.
        mTitleTextView = (TextView) v.findViewById(R.id.my_list_item_title);
        mTitleString = mItem.getTitle();
        // ScrollingMovementMethod on the next line lets long titles scroll inside the fixed-size
        // TextView instead of being cut off.
        setTitleTextView();
        mTitleTextView.setMovementMethod(new ScrollingMovementMethod());

        // Same pattern as the title: assign the view, normalise and show the text, then allow
        // scrolling.
        mDescriptionTextView = (TextView) v.findViewById(R.id.my_five_detail_description);
        mDescriptionString = mItem.getDescription();
        setDescriptionTextView();
        mDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());

        mUpdatedTextView = (TextView) v.findViewById(R.id.updated_text_view);

        // The four feedback rectangles are painted once by setFeebackButtons at the end of this
        // method, not on resume.
        mBadRectangle = (ImageView) v.findViewById(R.id.bad_rectangle);
        mOkRectangle = (ImageView) v.findViewById(R.id.ok_rectangle);
        mGoodRectangle = (ImageView) v.findViewById(R.id.good_rectangle);
        mExcellentRectangle = (ImageView) v.findViewById(R.id.excellent_rectangle);

        mNudgeTextView = (TextView) v.findViewById(R.id.nudge_text);
        mNudgeRectangle = (ImageView) v.findViewById(R.id.nudge_rectangle);

        mMessageImageView = (ImageView) v.findViewById(R.id.message_imageview);
        // Initial click handler for the message icon; setMessageButton replaces it on every resume
        // with one that matches the item's new-message state.
        mMessageImageView.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     Intent i = MessageActivity.newIntent(getActivity(),
                                                             mPartnerRegistrationId, mFirstName, mUserId,
                                                             mItem.getUuid(), mCoupleId, mPartnerFirstName,
                                                             mPartnerId, false);
                                                     // FLAG_ACTIVITY_NEW_TASK is added before launch; the
                                                     // same flag is used by every message launch in this
                                                     // class.
                                                     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                     startActivity(i);
                                                 }
                                             });
        // Runs last, after all four rectangle views have been looked up, since it paints each of
        // them.
        setFeebackButtons();

        return v;
    }

    /**
     * Re-applies message and nudge state each time the screen returns to the foreground, so a
     * value changed in the in-memory Item since the last resume is reflected in the icons and
     * click handlers.
     */
    @Override
    public void onResume() {
        super.onResume();
        setMessageButton();
        setNudgeButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the title when it has at least one character; an empty or null title is stored in the
     * Item as null and the TextView is cleared, so "" and null end up treated the same.
     */
    public void setTitleTextView() {

        // check if title was entered, if so display
        if (mTitleString != null && mTitleString.length() > 0) {
            mTitleTextView.setText(mTitleString);
            // add title to my five item
            mItem.setTitle(mTitleString);
        } else {
            mItem.setTitle(null);
            mTitleTextView.setText(null);
        }
    }


    /**
     * Same rule as setTitleTextView, except that a missing description shows a fallback message
     * naming the partner instead of leaving the view empty.
     */
    public void setDescriptionTextView() {
        // check if description was entered, if so display
        if (mDescriptionString != null && mDescriptionString.length() > 0) {
            mDescriptionTextView.setText(mDescriptionString);
            // add description to my five item
            mItem.setDescription(mDescriptionString);
        } else {
            // Example: a description of "" sets the Item's description to null and shows the
            // partner_no_description text with mPartnerFirstName filled in.
            mItem.setDescription(null);
            mDescriptionTextView.setText(String.format(getResources()
                    .getString(R.string.partner_no_description), mPartnerFirstName));
        }
    }

    /**
     * Paints the nudge button pink with white text when the item is nudged and white with light
     * grey text when it is not, then makes it blink if the nudge is not yet acknowledged.
     */
    public void setNudgeButton() {
        // The two-argument getColor taking a Theme only exists from API 23, so up to API 22
        // (LOLLIPOP_MR1) the one-argument resource calls are used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (mItem.isNudged()) {
                mNudgeTextView.setText(R.string.nudged);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.white));
                mNudgeRectangle.setImageDrawable(getResources()
                        .getDrawable(R.drawable.nudge_rectangle_pink_brand));
            } else {
                mNudgeTextView.setText(R.string.no_nudge);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.grey_light));
                mNudgeRectangle.setImageDrawable(getResources()
                        .getDrawable(R.drawable.nudge_rectangle_white));
            }
        } else {
            // API 23 and above: the same drawing, passing a null theme to the theme-aware resource
            // calls.
            if (mItem.isNudged()) {
                mNudgeTextView.setText(R.string.nudged);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.white, null));
                mNudgeRectangle.setImageDrawable(getResources()
                        .getDrawable(R.drawable.nudge_rectangle_pink_brand, null));
            } else {
                mNudgeTextView.setText(R.string.no_nudge);
                mNudgeTextView.setTextColor(getResources().getColor(R.color.grey_light, null));
                mNudgeRectangle.setImageDrawable(getResources().getDrawable(R.drawable.nudge_rectangle_white,
                        null));
            }
        }

        // Blinks whenever the nudged flag and its acknowledgement disagree, in either direction;
        // for example nudged true and acknowledged false blinks, and so does nudged false and
        // acknowledged true.
        if (mItem.isNudged() != mItem.isAcknowledgedNudge()) {
            // Fades from full to zero opacity over 500 ms, then reverses back, repeating forever,
            // so one visible blink takes one second; it only stops when clearAnimation is called.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            mNudgeRectangle.startAnimation(anim);
            // The nudge value is captured now, so a tap acknowledges the state that was on screen
            // when this method ran.
            final boolean newValue = mItem.isNudged();
            // Tapping stops the blink, records the captured value in the Item and writes it as
            // acknowledgedNudge to the partner's item node; on the next resume the two flags match
            // and no blink is started.
            mNudgeRectangle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    view.clearAnimation();
                    Map<String, Object> update = new HashMap<String, Object>();
                    update.put("acknowledgedNudge", newValue);
                    mItem.setAcknowledgedNudge(newValue);
                    mFirebase.updateChildren(update);
                }
            });
        }
    }

    /**
     * Chooses the mail icon and click behaviour from the item's messageNewToPartner flag. The API
     * branches differ only in which getDrawable overload they call, because the theme overload is
     * not used at or below API 21.
     */
    public void setMessageButton() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // A new message shows the active icon and makes it blink until tapped.
            if (mItem.isMessageNewToPartner()) {
                mMessageImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail_active));
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                mMessageImageView.startAnimation(anim);
                // The item is captured here so the click handler builds its intent from this
                // item's uuid.
                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Order matters here: the flag is cleared in the database and in the Item
                        // before MessageActivity opens, so returning to this screen shows the
                        // inactive icon.
                        view.clearAnimation();

                        // update My Five item
                        Map<String, Object> update = new HashMap<String, Object>();
                        // Only this single field is sent through updateChildren, leaving the rest
                        // of the partner's item untouched.
                        update.put("messageNewToPartner", false);
                        mFirebase.updateChildren(update);
                        mItem.setMessageNewToPartner(false);

                        Intent i = MessageActivity.newIntent(getActivity(), mPartnerRegistrationId, mFirstName,
                                mUserId, itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId, false);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(i);
                    }
                });
            } else {
                // No new message: the inactive icon is shown and the tap only opens
                // MessageActivity, without writing anything.
                mMessageImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail_inactive));
                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Intent i = MessageActivity.newIntent(getActivity(), mPartnerRegistrationId, mFirstName,
                                mUserId, itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId, false);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(i);
                    }
                });
            }
        } else {
            // API 22 and above: identical logic to the branch above, using getDrawable with a null
            // theme.
            if (mItem.isMessageNewToPartner()) {
                mMessageImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail_active, null));
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                mMessageImageView.startAnimation(anim);
                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        view.clearAnimation();

                        // update My Five item
                        Map<String, Object> update = new HashMap<String, Object>();
                        update.put("messageNewToPartner", false);
                        mFirebase.updateChildren(update);
                        mItem.setMessageNewToPartner(false);

                        Intent i = MessageActivity.newIntent(getActivity(), mPartnerRegistrationId, mFirstName,
                                mUserId, itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId, false);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(i);
                    }
                });
            } else {
                // Inactive case for newer APIs; the click handler only launches MessageActivity.
                mMessageImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail_inactive, null));
                final Item itemToChange = mItem;
                mMessageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Intent i = MessageActivity.newIntent(getActivity(), mPartnerRegistrationId, mFirstName,
                                mUserId, itemToChange.getUuid(), mCoupleId, mPartnerFirstName, mPartnerId, false);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Paints the four feedback rectangles from the item's feedback value and makes the coloured
     * one blink if that value has not been acknowledged. Values 1 to 4 colour the bad, ok, good or
     * excellent rectangle in purple, orange, green or pink and set the other three to white.
     */
    public void setFeebackButtons() {
        // Stays null unless a feedback value from 1 to 4 differs from its acknowledged value; null
        // means no blink and no click handler are added.
        ImageView rectangleYetAcknowledged = null;
        // Up to API 21 the one-argument getDrawable is used; above that the theme overload with
        // null is used. The cases are otherwise identical.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // Example: feedback 3 with acknowledged feedback 1 paints the good rectangle green,
            // the rest white, and picks the good rectangle to blink.
            switch (mItem.getFeedback()) {
                case 1:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.purple_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mBadRectangle;
                    break;
                case 2:
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.orange_rectangle));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mOkRectangle;
                    break;
                case 3:
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.green_rectangle));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mGoodRectangle;
                    break;
                case 4:
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.pink_brand_rectangle));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mExcellentRectangle;
                    break;
                // Any value outside 1 to 4, such as 0, paints all four rectangles white and
                // selects none to blink.
                default:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle));
            }
        } else {
            // Same mapping as the branch above, using the theme-aware getDrawable.
            switch (mItem.getFeedback()) {
                case 1:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.purple_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle,
                            null));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mBadRectangle;
                    break;
                case 2:
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.orange_rectangle, null));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle,
                            null));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mOkRectangle;
                    break;
                case 3:
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.green_rectangle, null));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle,
                            null));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mGoodRectangle;
                    break;
                case 4:
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.pink_brand_rectangle, null));
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    if (mItem.getFeedback() != mItem.getAcknowledgedFeedback())
                        rectangleYetAcknowledged = mExcellentRectangle;
                    break;
                default:
                    mBadRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mOkRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mGoodRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
                    mExcellentRectangle.setImageDrawable(getResources().getDrawable(R.drawable.white_rectangle, null));
            }
        }

        // fade rectangleYetAcknowledged
        if (rectangleYetAcknowledged != null && mItem.getFeedback() != mItem.getAcknowledgedFeedback()) {
            // Same blink as the nudge and message icons: 500 ms fade out and back, repeating until
            // the rectangle is tapped.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            rectangleYetAcknowledged.startAnimation(anim);
            // The feedback value is captured now, so the tap acknowledges exactly the value that
            // was shown.
            final int newValue = mItem.getFeedback();
            final Item itemToChange = mItem;

            // Only the blinking rectangle gets this handler; tapping it stops the blink and stores
            // the captured feedback as the acknowledged value.
            rectangleYetAcknowledged.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.clearAnimation();
                    Map<String, Object> update = new HashMap<String, Object>();
                    // Written as acknowledgedFeedback to the Item and to the partner's item node.
                    // Continuing the example, a tap writes 3, and the next time the rectangles are
                    // painted feedback equals its acknowledgement, so none blinks.
                    update.put("acknowledgedFeedback", newValue);
                    mItem.setAcknowledgedFeedback(newValue);
                    mFirebase.updateChildren(update);
                }
            });
        }
    }
}
