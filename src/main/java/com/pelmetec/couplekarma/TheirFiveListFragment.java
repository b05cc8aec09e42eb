/*
 * Shows the partner's wish list for a couple as a scrolling list of tiles fed live from the
 * Firebase Realtime Database, and marks on each tile what changed since the user last acknowledged
 * it. newInstance packs the identity strings into arguments, onCreate unpacks them into fields and
 * static members, and onCreateView builds the database query, the adapter and the panel click
 * handlers. onResume attaches, and onPause detaches, the listeners that choose between the list,
 * an empty-state panel and a no-partner panel. populateViewHolder compares each item's current
 * fields with their acknowledged copies to pick labels and blinking controls; tapping those
 * controls writes the current values back as acknowledged, so the next bind shows them settled.
 * The static ItemHolder reaches the fragment only through the static context, activity and image
 * URIs set in onCreate, and through the per-item copies each bind writes into it.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the identity strings for one user, partner and couple, plus one database reference and two
 * value listeners whose attaching and detaching follow onResume and onPause.
 */
public class TheirFiveListFragment extends NotificationFilterFragment {
    private static final String TAB_FRAGMENT = "tab_fragment";
    /**
     * Also passed to NoNetworkDialogFragment.newInstance to name the screen that opened the
     * dialog.
     */
    private static final String TAG = "TheirFiveListFragment";
    /**
     * Application context shared with the static ItemHolder, which holds no fragment reference.
     * Because it is not an Activity, every activity started from it needs FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context sContext;
    /**
     * Set in onCreate by casting the host activity, so this fragment must be hosted by
     * MainActivity or onCreate throws ClassCastException. Holders use it to start the item pager
     * for a result.
     */
    private static MainActivity sMainActivity;

    private int mInt;
    private String mFirstName;
    private String mCoupleId;
    private String mUserId;
    /**
     * Filled from newInstance's partnerFirebaseId, stored under a different key, and passed on to
     * MessageActivity and the item pager.
     */
    private String mPartnerRegistrationId;
    private String mPartnerId;
    private String mPartnerFirstName;
    /**
     * Points at the partner's my_list node. The adapter query, both value listeners and every
     * acknowledgement write go through it, so it must be built in onCreateView before onResume
     * runs.
     */
    private DatabaseReference mFirebase;
    private ValueEventListener mValueEventListener;
    /**
     * Stays null until a bound item lacks a title; once created it is kept and re-attached on
     * later resumes rather than rebuilt.
     */
    private ValueEventListener mListenerForDeletableWishes;
    private FirebaseRecyclerAdapter mFirebaseRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyStateTextView;
    private TextView mNullPartnerTextView;
    /**
     * Static so ItemHolder can pass both image URIs to the item pager; a newer instance of this
     * fragment overwrites them for every holder.
     */
    private static String sDrawerUserImageUri;
    private static String sDrawerFirebaseImageUri;
    /**
     * Tapped when no partner ID is known; it shares an invitation text.
     */
    private PercentFrameLayout mNullPartnerPercentFrameLayout;
    /**
     * Opens PartnerJoinedActivity when the device is online.
     */
    private PercentFrameLayout mPartnerAlreadyJoinedPercentFrameLayout;
    /**
     * Tapped when the partner exists but has an empty list; it shares a reminder naming the
     * partner.
     */
    private PercentFrameLayout mEmptyStatePartnerPercentFrameLayout;
    /**
     * Recounted from zero on each snapshot in onResume's listener; only zero versus non-zero
     * changes what is shown.
     */
    private int mItemCount;
    /**
     * At most one of this and the empty-state layout is visible at a time; onResume's listener
     * switches them.
     */
    private LinearLayout mLinearLayoutNullPartner;
    private LinearLayout mLinearLayoutEmptyState;
    private static final String CONTEXT = "context";
    private ImageView mAddTaskImageView;

    public TheirFiveListFragment() {
    }

    /**
     * The keys written here must match the ones onCreate reads; note that partnerFirebaseId lands
     * under partner_registration_id. Strings go in through putSerializable and come back through
     * getString, which works because String is Serializable.
     */
    public static TheirFiveListFragment newInstance (String partnerFirebaseId, String userFirstName,
                                                         String userId, String coupleId, String partnerId,
                                                         String partnerFirstName, String userImageUri,
                                                         String firebaseImageUri) {

        Bundle args = new Bundle();
        args.putSerializable("user_id", userId);
        args.putSerializable("couple_id", coupleId);
        args.putSerializable("partner_id", partnerId);
        args.putSerializable("partner_first_name", partnerFirstName);
        args.putSerializable("user_image_uri", userImageUri);
        args.putSerializable("firebase_image_uri", firebaseImageUri);
        args.putSerializable("partner_registration_id", partnerFirebaseId);
        args.putSerializable("first_name", userFirstName);
        TheirFiveListFragment fragment = new TheirFiveListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the host call onCreateOptionsMenu, which here adds nothing beyond the superclass.
        setHasOptionsMenu(true);
        // getArguments() is null unless the fragment was created through newInstance or restored
        // with its arguments, and then this call throws NullPointerException.
        mUserId = getArguments().getString("user_id");
        mCoupleId = getArguments().getString("couple_id");
        mPartnerId = getArguments().getString("partner_id");
        mPartnerFirstName = getArguments().getString("partner_first_name");
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");
        sDrawerUserImageUri = getArguments().getString("user_image_uri");
        sDrawerFirebaseImageUri = getArguments().getString("firebase_image_uri");

        // The application context outlives this fragment, so the static holder code can keep using
        // it after the activity changes.
        sContext = getActivity().getApplicationContext();
        sMainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View theirFiveListFragmentView
                = inflater.inflate(R.layout.fragment_their_five_list, container, false);

        mEmptyStateTextView = (TextView) theirFiveListFragmentView
                .findViewById(R.id.empty_state_text_view);

        mNullPartnerTextView = (TextView) theirFiveListFragmentView
                .findViewById(R.id.null_partner_text_view);

        mNullPartnerPercentFrameLayout = (PercentFrameLayout) theirFiveListFragmentView
                .findViewById(R.id.null_partner_percent_frame_layout);

        mEmptyStatePartnerPercentFrameLayout = (PercentFrameLayout) theirFiveListFragmentView
                .findViewById(R.id.partner_empty_state_percent_frame_layout);

        mPartnerAlreadyJoinedPercentFrameLayout = (PercentFrameLayout) theirFiveListFragmentView
                .findViewById(R.id.partner_joined_percent_frame_layout);

        mLinearLayoutNullPartner = (LinearLayout) theirFiveListFragmentView
                .findViewById(R.id.their_list_null_partner_layout);

        mLinearLayoutEmptyState = (LinearLayout) theirFiveListFragmentView
                .findViewById(R.id.their_list_empty_state_layout);

        // Capitalises only the first letter, e.g. "sam" becomes "Sam". With no name known the
        // generic "your partner" text is used instead.
        final String personYourAreTalkingToFirstName = TextUtils.isEmpty(mPartnerFirstName)
                ? getString(R.string.your_partner) : mPartnerFirstName.substring(0,1).toUpperCase() +
                mPartnerFirstName.substring(1);

        // Captured as final so the empty-state click listener below can format its reminder with
        // it.
        final Resources res = getResources();

        String emailHtml = "<!DOCTYPE html><html><body><p> Hi " + personYourAreTalkingToFirstName
                + ".</p> <p>I'd like us to try out a fun new couples app called Couple Karma. Here's the link:</p><a href=\"https://play.google.com/store/apps/details?id=com.pelmetec.couplekarma&hl=en&utm_source=global_co&utm_medium=prtnr&utm_content=Mar2515&utm_campaign=PartBadge&pcampaignid=MKT-Other-global-all-co-prtnr-py-PartBadge-Mar2515-1\" target=\"_blank\">Couple Karma</a><p>Thanks!</p></body></html>";

        // Only the no-partner panel uses this listener. The panel is visible when onResume's
        // listener finds an empty list and no partner ID.
        mNullPartnerPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ShareCompat builds a text/plain share and wraps it in a chooser titled
                // send_reminder_via, so the user can send the invitation through any app that
                // accepts plain text.
                Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain")
                        .setSubject(getString(R.string.null_partner_reminder_title))
                        .setText("Hey.\n\nI'd like us to try out a fun new couples app called Couple Karma.\n\nIt's out now on Android, so head over to Google Play and have a look.\n\nRemember the name: \n\nCouple Karma")
                        .setChooserTitle(R.string.send_reminder_via)
                        .createChooserIntent();
                startActivity(intent);

            }
        });

        mPartnerAlreadyJoinedPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first; while offline it shows the no-network dialog instead
                // of opening the next screen.
                if (!NetworkChecker.isNetworkAvailableAndConnected(getActivity())) {
                    NoNetworkDialogFragment networkDialog =
                            NoNetworkDialogFragment.newInstance(TAG);
                    networkDialog.show(getFragmentManager(),"NoNetworkDialogFragment");
                } else {
                    Intent notifyPartnerIntent = new Intent(getActivity(),
                            PartnerJoinedActivity.class);
                    // Passes the user's own first name and ID, not the partner's.
                    notifyPartnerIntent.putExtra("first_name",mFirstName);
                    notifyPartnerIntent.putExtra("user_id",mUserId);
                    startActivity(notifyPartnerIntent);
                }
            }
        });

        mEmptyStatePartnerPercentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capitalised partner name fills the placeholder in
                // empty_state_partner_reminder_text, falling back to the your_partner text when no
                // name is known.
                Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain")
                        .setSubject(getString(R.string.empty_state_partner_reminder_title))
                        .setText(String.format(res.getString
                                (R.string.empty_state_partner_reminder_text),personYourAreTalkingToFirstName))
                        .setChooserTitle(R.string.send_reminder_via)
                        .createChooserIntent();
                startActivity(intent);
            }
        });

        // Targets couples/<coupleId>/<partnerId>/my_list, which is the partner's list rather than
        // the user's own. Both IDs are joined by plain string concatenation.
        mFirebase = MyDatabaseUtil.getDatabase().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/couples/"
                + mCoupleId + "/" + mPartnerId + "/my_list");

        mRecyclerView = (RecyclerView) theirFiveListFragmentView
                .findViewById(R.id.my_five_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Listens to the query ordered by each child's priority field, so a lower priority value
        // sits higher in the list. The adapter maps each child onto Item, builds an ItemHolder
        // from my_list_item_feedback and hands both to populateViewHolder.
        mFirebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Item, ItemHolder>(Item.class,
                R.layout.my_list_item_feedback, ItemHolder.class,
                mFirebase.orderByChild("priority")) {

            @Override
            protected void populateViewHolder(final ItemHolder itemHolder,
                                              final Item itemToChange, int i) {

                // Only titled items are drawn. An untitled child goes to the else branch, which
                // sets up cleanup of the list instead of binding views.
                if (itemToChange.getTitle() != null) {
                    // Loads the item's photo into the round image. The listener only toggles the
                    // camera placeholder; returning false from both callbacks lets Glide go on
                    // with its own default handling of the result.
                    Glide.with(TheirFiveListFragment.this)
                            .load(itemToChange.getFirebaseImageUri())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target,
                                                           boolean isFirstResource) {
                                    // The load failed or there is no image URI, so the camera icon
                                    // over a white circle stands in as the placeholder.
                                    itemHolder.mCameraImageView.setVisibility(View.VISIBLE);
                                    itemHolder.mWhiteCircleImageView.setVisibility(View.VISIBLE);

                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable,
                                                               String model,
                                                               Target<GlideDrawable> target,
                                                               boolean isFromMemoryCache, boolean isFirstResource) {
                                    // The image arrived, so the placeholder is hidden and any
                                    // animation left on the round image is stopped.
                                    itemHolder.mCameraImageView.setVisibility(View.GONE);
                                    itemHolder.mWhiteCircleImageView.setVisibility(View.GONE);
                                    itemHolder.mRoundedImageView.clearAnimation();

                                    return false;
                                }
                            })
                            .into(itemHolder.mRoundedImageView);

                    // The stored title is shown as it is; unlike the name fields, it is not
                    // capitalised.
                    itemHolder.mTitleTextView.setText(itemToChange.getTitle());

                    boolean updated;
                    boolean movedDown;
                    boolean movedUp;

                    // The item counts as updated when its title differs from the acknowledged
                    // title, or when a non-null description or image URI differs from its
                    // acknowledged copy; a null description or image counts as unchanged. Example:
                    // title "Dinner" with acknowledgedTitle "Lunch" gives updated = true. A
                    // missing acknowledgedTitle also gives true, because equals(null) is false.
                    if(itemToChange.getTitle().equals(itemToChange.getAcknowledgedTitle())
                            && (itemToChange.getDescription() == null ||
                            itemToChange.getDescription().equals(
                                    itemToChange.getAcknowledgedDescription()))

                            &&  (itemToChange.getFirebaseImageUri() == null ||
                            itemToChange.getFirebaseImageUri().equals(
                                    itemToChange.getAcknowledgedFirebaseImageUri())))
                    {
                        updated = false;
                    } else {
                        updated = true;
                    }

                    // The list sorts by ascending priority, so a value smaller than the
                    // acknowledged one means the tile moved up. Example: priority 1 against
                    // acknowledged 3 gives movedUp true and movedDown false; equal values make
                    // both false.
                    if (itemToChange.getPriority() < itemToChange.getAcknowledgedPriority()){
                        movedUp = true;
                    } else {
                        movedUp = false;
                    }

                    if (itemToChange.getPriority() > itemToChange.getAcknowledgedPriority()){
                        movedDown = true;
                    } else {
                        movedDown = false;
                    }

                    // The label takes the first match in this order: new, updated and moved up,
                    // updated and moved down, updated, moved up, moved down. An item that is both
                    // new and moved shows only the new label.
                    if(itemToChange.isNew()) {
                        itemHolder.mUpdatedTextView.setText(getResources().getText(R.string.new_text));
                        itemHolder.mUpdatedTextView.setTextSize(16);

                    } else if(updated && movedUp) {
                        itemHolder.mUpdatedTextView.setText(getResources().getText
                                (R.string.updated_and_moved_up));
                        itemHolder.mUpdatedTextView.setTextSize(16);

                    } else if(updated && movedDown) {
                        itemHolder.mUpdatedTextView.setText(getResources().getText
                                (R.string.updated_and_moved_down));
                        itemHolder.mUpdatedTextView.setTextSize(16);

                    } else if(updated) {
                        itemHolder.mUpdatedTextView.setText(getResources().getText(R.string.updated));
                        itemHolder.mUpdatedTextView.setTextSize(16);

                    } else if(movedUp) {
                        itemHolder.mUpdatedTextView.setText(getResources().getText
                                (R.string.moved_up));
                        itemHolder.mUpdatedTextView.setTextSize(16);

                    } else if(movedDown) {
                        itemHolder.mUpdatedTextView.setText(getResources().getText
                                (R.string.moved_down));
                        itemHolder.mUpdatedTextView.setTextSize(16);

                    } else {
                        // Nothing changed, so the label is emptied and its padding and text size
                        // are set to zero, leaving it no room in the tile.
                        itemHolder.mUpdatedTextView.setText("");
                        itemHolder.mUpdatedTextView.setPadding(0,0,0,0);
                        itemHolder.mUpdatedTextView.setTextSize(0);
                    }

                    // Resources.getColor(int, Theme) exists only from API 23, so API 22 and below
                    // use the one-argument getColor and getDrawable. Both branches draw the same
                    // nudge state.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        //version for API 22 and below
                        if (itemToChange.isNudged()) {
                            // A nudged item shows a white nudged label on a pink rectangle;
                            // otherwise both views are hidden.
                            itemHolder.mNudgeTextView.setVisibility(View.VISIBLE);
                            itemHolder.mNudgeRectangle.setVisibility(View.VISIBLE);
                            itemHolder.mNudgeTextView.setText(R.string.nudged);
                            itemHolder.mNudgeTextView.setTextColor(getResources().getColor(R.color.white));
                            itemHolder.mNudgeRectangle.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.nudge_rectangle_pink_brand));
                        } else {
                            itemHolder.mNudgeTextView.setVisibility(View.GONE);
                            itemHolder.mNudgeRectangle.setVisibility(View.GONE);
                        }
                    } else {
                        //version for API 23 and above
                        if (itemToChange.isNudged()) {
                            itemHolder.mNudgeTextView.setVisibility(View.VISIBLE);
                            itemHolder.mNudgeRectangle.setVisibility(View.VISIBLE);
                            itemHolder.mNudgeTextView.setText(R.string.nudged);
                            itemHolder.mNudgeTextView.setTextColor(getResources().getColor
                                    (R.color.white,null));
                            itemHolder.mNudgeRectangle.setImageDrawable(getResources().getDrawable
                                    (R.drawable.nudge_rectangle_pink_brand,null));
                        } else {
                            itemHolder.mNudgeTextView.setVisibility(View.GONE);
                            itemHolder.mNudgeRectangle.setVisibility(View.GONE);
                        }
                    }

                    // A nudge state that differs from acknowledgedNudge makes the rectangle blink
                    // until it is tapped. If the nudge was just withdrawn, the rectangle hidden
                    // above is shown again with a grey no_nudge label on white. Example: isNudged
                    // false and acknowledgedNudge true give a blinking grey no_nudge tile.
                    if (itemToChange.isNudged() !=
                            itemToChange.isAcknowledgedNudge()) {

                        //version for API 22 and below
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (!itemToChange.isNudged()) {
                                // There was a nudge, but now it's gone.
                                itemHolder.mNudgeTextView.setVisibility(View.VISIBLE);
                                itemHolder.mNudgeRectangle.setVisibility(View.VISIBLE);
                                itemHolder.mNudgeTextView.setText(R.string.no_nudge);
                                itemHolder.mNudgeTextView.setTextColor(getResources().getColor
                                        (R.color.grey_light));
                                itemHolder.mNudgeRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.nudge_rectangle_white));
                            }
                        } else { //version for API 23 and above
                            if (!itemToChange.isNudged()) {
                                // There was a nudge, but now it's gone.
                                itemHolder.mNudgeTextView.setVisibility(View.VISIBLE);
                                itemHolder.mNudgeRectangle.setVisibility(View.VISIBLE);
                                itemHolder.mNudgeTextView.setText(R.string.no_nudge);
                                itemHolder.mNudgeTextView.setTextColor(getResources().getColor
                                        (R.color.grey_light, null));
                                itemHolder.mNudgeRectangle.setImageDrawable(getResources().getDrawable
                                        (R.drawable.nudge_rectangle_white, null));
                            }
                        }
                        // Fades from fully opaque to transparent over 500 ms, then back, with
                        // infinite repeats, so the blink cycle lasts one second until
                        // clearAnimation is called.
                        Animation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(500);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setRepeatCount(Animation.INFINITE);
                        animation.setRepeatMode(Animation.REVERSE);
                        itemHolder.mNudgeRectangle.startAnimation(animation);

                        // Captured so the tap stores the nudge state seen at bind time. After that
                        // write, the next bind finds isNudged equal to acknowledgedNudge and takes
                        // the else branch, which stops the blink.
                        final boolean newValue = itemToChange.isNudged();

                        itemHolder.mNudgeRectangle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stops the blink at once, without waiting for the database write
                                // to come back and the row to be rebound.
                                view.clearAnimation();

                                Map<String, Object> changes = new HashMap<String, Object>();
                                changes.put("acknowledgedNudge", newValue);
                                // updateChildren writes only acknowledgedNudge under the item's
                                // UUID key and leaves its other fields as they are.
                                mFirebase.child(itemToChange.getUuid()).updateChildren(changes);
                            }
                        });
                    } else {
                        // A recycled holder may still blink, and answer taps, for its previous item.
                        itemHolder.mNudgeRectangle.clearAnimation();
                        itemHolder.mNudgeRectangle.setOnClickListener(null);
                    }

                    // Splits at API 21 because the two-argument Resources.getDrawable(int, Theme)
                    // first appeared there; apart from that call, the two branches match.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        if(itemToChange.isMessageNewToPartner()) {
                            //if there's a new message waiting, have a pulsating letter on the tile
                            itemHolder.mMessageImageView.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.icon_mail_active));
                            Animation animation = new AlphaAnimation(1.0f, 0.0f);
                            animation.setDuration(500);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setRepeatMode(Animation.REVERSE);
                            itemHolder.mMessageImageView.startAnimation(animation);

                            // A tap first clears messageNewToPartner in the database and then
                            // opens the message screen. The cleared flag makes the next bind show
                            // the inactive icon.
                            itemHolder.mMessageImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    view.clearAnimation();
                                    Map<String, Object> changes = new HashMap<String, Object>();
                                    changes.put("messageNewToPartner", false);
                                    mFirebase.child(itemToChange.getUuid()).updateChildren(changes);

                                    // Started from the application context, which has no task of
                                    // its own, so FLAG_ACTIVITY_NEW_TASK is added or Android
                                    // rejects the launch.
                                    Intent intent = MessageActivity.newIntent(sContext,
                                            mPartnerRegistrationId,
                                            mFirstName, mUserId, itemToChange.getUuid(), mCoupleId,
                                            mPartnerFirstName, mPartnerId, false);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sContext.startActivity(intent);
                                }
                            });
                        } else {
                            // With no pending message the icon is static and a tap only opens the
                            // thread. This listener replaces the one set in ItemHolder's
                            // constructor, which opens the same screen using the holder's copies
                            // of the IDs.
                            itemHolder.mMessageImageView.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.icon_mail_inactive));

                            itemHolder.mMessageImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = MessageActivity.newIntent(sContext,
                                            mPartnerRegistrationId,
                                            mFirstName, mUserId, itemToChange.getUuid(), mCoupleId,
                                            mPartnerFirstName, mPartnerId, false);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sContext.startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // Same behaviour as the branch above, using the theme-aware getDrawable
                        // with a null theme.
                        if(itemToChange.isMessageNewToPartner()) {
                            //if there's a new message waiting, have a pulsating letter on the tile
                            itemHolder.mMessageImageView.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.icon_mail_active,null));
                            Animation animation = new AlphaAnimation(1.0f, 0.0f);
                            animation.setDuration(500);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setRepeatMode(Animation.REVERSE);
                            itemHolder.mMessageImageView.startAnimation(animation);

                            itemHolder.mMessageImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    view.clearAnimation();
                                    Map<String, Object> changes = new HashMap<String, Object>();
                                    changes.put("messageNewToPartner", false);
                                    mFirebase.child(itemToChange.getUuid()).updateChildren(changes);

                                    Intent intent = MessageActivity.newIntent(sContext,
                                            mPartnerRegistrationId,
                                            mFirstName, mUserId, itemToChange.getUuid(), mCoupleId,
                                            mPartnerFirstName, mPartnerId, false);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sContext.startActivity(intent);
                                }
                            });
                        } else {
                            itemHolder.mMessageImageView.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.icon_mail_inactive,null));

                            itemHolder.mMessageImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = MessageActivity.newIntent(sContext,
                                            mPartnerRegistrationId,
                                            mFirstName, mUserId, itemToChange.getUuid(), mCoupleId,
                                            mPartnerFirstName, mPartnerId, false);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sContext.startActivity(intent);
                                }
                            });
                        }
                    }
                    // The feedback switch sets this to the one rectangle that should blink, or to
                    // null when there is nothing to acknowledge.
                    ImageView feedbackImageViewAnimated;
                    // A recycled holder may still blink, and answer taps, for its previous item.
                    for (ImageView rectangle : new ImageView[] {itemHolder.mBadRectangle,
                            itemHolder.mOkRectangle, itemHolder.mGoodRectangle,
                            itemHolder.mExcellentRectangle}) {
                        rectangle.clearAnimation();
                        rectangle.setOnClickListener(null);
                    }

                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        // Feedback 1 to 4 colours the bad, ok, good or excellent rectangle purple,
                        // orange, green or pink and whitens the other three; any other value, such
                        // as 0, whitens all four. Example: feedback 3 with acknowledgedFeedback 1
                        // colours the good rectangle green and marks it to blink.
                        switch (itemToChange.getFeedback()) {
                            case 1:
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.purple_rectangle));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                // Only the coloured rectangle can blink, and only while the rating
                                // differs from the acknowledged one.
                                if (itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mBadRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            case 2:
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.orange_rectangle));
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                if(itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mOkRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            case 3:
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.green_rectangle));
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                if(itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mGoodRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            case 4:
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.pink_brand_rectangle));
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                if(itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mExcellentRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            // A value outside 1 to 4 counts as no rating: nothing is coloured and
                            // there is nothing to acknowledge.
                            default:
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle));
                                feedbackImageViewAnimated = null;
                                break;
                        }
                    } else { //for API 22 and above
                        // Same mapping as the branch above, using the theme-aware getDrawable with
                        // a null theme.
                        switch (itemToChange.getFeedback()) {
                            case 1:
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.purple_rectangle,null));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                if (itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mBadRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            case 2:
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.orange_rectangle,null));
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                if(itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mOkRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            case 3:
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.green_rectangle,null));
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                if(itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mGoodRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            case 4:
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.pink_brand_rectangle,null));
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                if(itemToChange.getFeedback() !=itemToChange.getAcknowledgedFeedback()) {
                                    feedbackImageViewAnimated = itemHolder.mExcellentRectangle;
                                } else {
                                    feedbackImageViewAnimated = null;
                                }
                                break;
                            default:
                                itemHolder.mBadRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mOkRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mGoodRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                itemHolder.mExcellentRectangle.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.white_rectangle,null));
                                feedbackImageViewAnimated = null;
                                break;
                        }
                    }

                    // Uses the same 500 ms fade as the nudge and message icons. The tap stores the
                    // rating shown, so the next bind finds feedback equal to acknowledgedFeedback
                    // and leaves the rectangle steady.
                    if(feedbackImageViewAnimated != null) {

                        Animation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(500);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setRepeatCount(Animation.INFINITE);
                        animation.setRepeatMode(Animation.REVERSE);

                        feedbackImageViewAnimated.startAnimation(animation);

                        // Captured at bind time so a later change to the item can't alter what
                        // this tap acknowledges.
                        final int newValue = itemToChange.getFeedback();

                        feedbackImageViewAnimated.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stops the blink immediately; the database write that follows
                                // settles it for later binds.
                                view.clearAnimation();

                                Map<String, Object> feedback = new HashMap<String, Object>();
                                feedback.put("acknowledgedFeedback", newValue);
                                // Writes only acknowledgedFeedback; the rating itself stays as the
                                // partner set it.
                                mFirebase.child(itemToChange.getUuid()).updateChildren(feedback);
                            }
                        });
                    }

                    // The holder's own click handlers, set once in its constructor, read these
                    // fields. They are refreshed on every titled bind so a recycled holder acts on
                    // its current item.
                    itemHolder.mItem = itemToChange;
                    itemHolder.mItemholderFirebase =  mFirebase;
                    itemHolder.mItemHolderUserId = mUserId;
                    itemHolder.mItemHolderCoupleId = mCoupleId;
                    itemHolder.mItemHolderPartnerId = mPartnerId;
                    itemHolder.mPartnerFirstName = mPartnerFirstName;
                    itemHolder.mPartnerRegistrationId = mPartnerRegistrationId;
                    itemHolder.mFirstName = mFirstName;

                } else if (mListenerForDeletableWishes == null) { //Check if there are deletable wishes remaining
                    // Reached only when a bound item has no title. The listener rescans the
                    // partner's whole list on every change and treats any child without a "title"
                    // field as deletable, so one serves every such row; onPause removes it and
                    // onResume adds it again.
                    mListenerForDeletableWishes = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            List<String> itemsToDelete = new ArrayList<>();

                            // Counts every child of my_list and marks a child for removal when
                            // none of its fields is keyed title. Example: five children, two of
                            // them without a title, leave 5 - 2 = 3 titled, so only those two are
                            // removed.
                            int deletableWishesForUser = 0;
                            for (DataSnapshot items: dataSnapshot.getChildren()) {
                                deletableWishesForUser++;

                                // items without a title are deleted
                                boolean deleteItem = true;
                                for (DataSnapshot field: items.getChildren()) {
                                    if (field.getKey().equals("title")) {
                                        deleteItem = false;
                                    }
                                }
                                if (deleteItem) {
                                    itemsToDelete.add(items.getKey());
                                }
                            }
                            // The difference is the number of titled children and can't be
                            // negative, so these two branches cover every snapshot; an empty
                            // snapshot also gives 0 and takes the second branch.
                            if ((deletableWishesForUser - itemsToDelete.size()) > 0) {
                                for (String itemToDelete : itemsToDelete) {
                                    mFirebase.child(itemToDelete).removeValue();
                                }
                            } else if ((deletableWishesForUser - itemsToDelete.size()) == 0) {
                                //no titled wishes left, so the whole list is replaced by a flag
                                mFirebase.setValue(true);
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    };
                    // Attached directly here, because onResume only re-attaches a listener that
                    // already exists.
                    mFirebase.addValueEventListener(mListenerForDeletableWishes);
                }
            }
        };
        // Binding starts once the adapter's query delivers children; until then the list is empty.
        mRecyclerView.setAdapter(mFirebaseRecyclerAdapter);

        return theirFiveListFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both panels start hidden, so neither shows before the first snapshot decides which one,
        // if any, to display.
        mLinearLayoutEmptyState.setVisibility(View.GONE);
        mLinearLayoutNullPartner.setVisibility(View.GONE);

        // Rebuilt on each resume and removed in onPause, so while the fragment is resumed one
        // instance is attached.
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reset first because this field is recounted on every change, not only the first.
                mItemCount = 0;

                for (DataSnapshot data: dataSnapshot.getChildren()) {
                    mItemCount++;
                }
                if (mItemCount >0) {
                    mLinearLayoutEmptyState.setVisibility(View.GONE);
                    mLinearLayoutNullPartner.setVisibility(View.GONE);
                    // A non-empty partner list is taken to mean the partner has joined, and that
                    // is stored as partner_joined in the default shared preferences.
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("partner_joined",true)
                            .apply();
                }

                if (mItemCount==0) {

                    Resources res = getResources();
                    // An empty name also falls back to the your_partner text, not only a null one.
                    String partnerName = TextUtils.isEmpty(mPartnerFirstName)
                            ? res.getString(R.string.your_partner) : mPartnerFirstName.substring(0,1).toUpperCase() +
                            mPartnerFirstName.substring(1);

                    // A known partner ID with an empty list means the couple is paired but the
                    // partner has added nothing, so the empty-state panel shows. With no partner
                    // ID, the invitation panel shows instead.
                    if (mPartnerId != null) {
                        //There is a valid partner ID
                        mLinearLayoutNullPartner.setVisibility(View.GONE);
                        mLinearLayoutEmptyState.setVisibility(View.VISIBLE);

                        // When the name is null, partnerName already holds the your_partner text,
                        // so both branches give the same message.
                        if (mPartnerFirstName != null) {
                            mEmptyStateTextView.setText(String.format
                                    (res.getString(R.string.their_list_empty_state),partnerName));
                        } else {
                            mEmptyStateTextView.setText(String.format
                                    (res.getString(R.string.their_list_empty_state),
                                            res.getString(R.string.your_partner)));
                        }
                    } else {
                        //show null partner screen
                        mLinearLayoutNullPartner.setVisibility(View.VISIBLE);
                        mLinearLayoutEmptyState.setVisibility(View.GONE);

                        // Same name fallback as the empty-state case, using the
                        // their_list_null_partner format.
                        if (mPartnerFirstName != null) {
                            mNullPartnerTextView.setText(String.format
                                    (res.getString(R.string.their_list_null_partner),partnerName));
                        } else {
                            mNullPartnerTextView.setText(String.format
                                    (res.getString(R.string.their_list_null_partner),
                                            res.getString(R.string.your_partner)));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Each listener receives its own first snapshot of my_list, so their attach order doesn't
        // change what either sees.
        mFirebase.addValueEventListener(mValueEventListener);
        // Null until the adapter has bound an untitled item; after that it is re-attached on every
        // resume.
        if (mListenerForDeletableWishes != null) {
            mFirebase.addValueEventListener(mListenerForDeletableWishes);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Detaching while paused stops panel updates and automatic deletions when the fragment
        // isn't visible; the adapter keeps its own listener until onDestroy.
        mFirebase.removeEventListener(mValueEventListener);
        if (mListenerForDeletableWishes != null) {
            mFirebase.removeEventListener(mListenerForDeletableWishes);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the adapter's database listener so it no longer receives updates for a destroyed
        // fragment.
        mFirebaseRecyclerAdapter.cleanup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Public and static so the adapter can build it from the row view alone. It reaches fragment
     * state only through the static fields and the copies populateViewHolder writes into it.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Null until the first bind, and every click handler below dereferences it, so the
         * handlers rely on a bind having happened.
         */
        private Item mItem;
        public ImageView mRoundedImageView;
        public ImageView mWhiteCircleImageView;
        public ImageView mCameraImageView;
        private TextView mTitleTextView;
        private TextView mUpdatedTextView;
        private ImageView mMessageImageView;
        private ImageView mBadRectangle;
        private ImageView mOkRectangle;
        private ImageView mGoodRectangle;
        private ImageView mExcellentRectangle;
        private TextView mNudgeTextView;
        private ImageView mNudgeRectangle;
        /**
         * The same reference as the fragment's mFirebase, copied in on each bind; the holder's
         * acknowledgement writes go through it.
         */
        private DatabaseReference mItemholderFirebase;
        private String mItemHolderUserId;
        private String mItemHolderCoupleId;
        private String mItemHolderPartnerId;
        private String mPartnerFirstName;
        private String mPartnerRegistrationId;
        private String mFirstName;

        public ItemHolder(View customListItemView) {
            super(customListItemView);
            mRoundedImageView = (ImageView) customListItemView.findViewById(R.id.roundedImageView);
            mWhiteCircleImageView = (ImageView)
                    customListItemView.findViewById(R.id.white_circle);

            mCameraImageView = (ImageView)
                    customListItemView.findViewById(R.id.icon_camera);

            // With an image, a tap marks the trimmed URI as acknowledged and opens the photo in
            // PhotoActivity; without one, it shows a Snackbar naming the partner.
            mRoundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mItem.getFirebaseImageUri() != null) {

                        Map<String, Object> changes = new HashMap<String, Object>();
                        changes.put("acknowledgedFirebaseImageUri", mItem.
                                getFirebaseImageUri().trim());
                        mItemholderFirebase.child(mItem.getUuid()).updateChildren(changes);

                        Intent intentPhotoActivityView = PhotoActivity.newIntent(sContext, false,
                                null,mItem.getFirebaseImageUri());

                        // Needed because sContext is the application context, not an Activity.
                        intentPhotoActivityView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sContext.startActivity(intentPhotoActivityView);

                    } else {
                        // no_photo is formatted with the partner's first name exactly as stored,
                        // not capitalised.
                        Snackbar.make(view,String.format
                                (sContext.getResources().getString(R.string.no_photo),
                                                mPartnerFirstName),Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            });
            mTitleTextView = (TextView) customListItemView.findViewById(R.id.my_list_item_title);
            // Acknowledges everything the tile compares on bind: it clears new and copies title,
            // description, priority and image URI into their acknowledged fields, so the next bind
            // shows no change label. It then opens the item pager through MainActivity with
            // request code 6, so MainActivity's onActivityResult receives the result.
            mTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Map<String, Object> changes = new HashMap<String, Object>();
                    changes.put("new", false);

                    changes.put("acknowledgedTitle", mItem.getTitle().trim());
                    // A null description is skipped rather than trimmed, since trimming null would
                    // throw; the bind logic already treats a null description as unchanged.
                    if (mItem.getDescription()!= null) {
                        changes.put("acknowledgedDescription",
                                mItem.getDescription().trim());
                    }
                    changes.put("acknowledgedPriority", mItem.getPriority());
                    changes.put("acknowledgedFirebaseImageUri",
                            mItem.getFirebaseImageUri());
                    mItemholderFirebase.child(mItem.getUuid()).updateChildren(changes);

                    Intent intent = TheirItemPagerActivity.
                            newIntent(sContext, mPartnerRegistrationId, mFirstName, mItemHolderUserId,
                                    mItem, mItemHolderCoupleId, mItemHolderPartnerId, mPartnerFirstName,
                                    sDrawerUserImageUri, sDrawerFirebaseImageUri);
                    sMainActivity.startActivityForResult(intent, 6);
                }
            });
            mUpdatedTextView = (TextView) customListItemView.findViewById(R.id.updated_text_view);
            // Tapping the change label acknowledges the item and opens the pager exactly as a tap
            // on the title does.
            mUpdatedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Map<String, Object> changes = new HashMap<String, Object>();
                    changes.put("new", false);
                    changes.put("acknowledgedTitle", mItem.getTitle().trim());
                    if (mItem.getDescription()!= null) {
                        changes.put("acknowledgedDescription",
                                mItem.getDescription().trim());
                    }
                    changes.put("acknowledgedPriority", mItem.getPriority());
                    changes.put("acknowledgedFirebaseImageUri",
                            mItem.getFirebaseImageUri());
                    mItemholderFirebase.child(mItem.getUuid()).updateChildren(changes);

                    Intent intent = TheirItemPagerActivity.
                            newIntent(sContext, mPartnerRegistrationId, mFirstName, mItemHolderUserId,
                                    mItem, mItemHolderCoupleId, mItemHolderPartnerId,
                                    mPartnerFirstName, sDrawerUserImageUri, sDrawerFirebaseImageUri);
                    sMainActivity.startActivityForResult(intent, 6);
                }
            });

            // Default handler for the message icon; populateViewHolder replaces it on every titled
            // bind.
            mMessageImageView = (ImageView) customListItemView.findViewById(R.id.message_imageview);
            mMessageImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = MessageActivity.newIntent(sContext,
                            mPartnerRegistrationId,
                            mFirstName, mItemHolderUserId, mItem.getUuid(), mItemHolderCoupleId,
                            mPartnerFirstName, mItemHolderPartnerId, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sContext.startActivity(intent);
                }
            });

            // Found here without listeners; populateViewHolder attaches a listener only to the
            // rectangle that needs acknowledging.
            mBadRectangle = (ImageView) customListItemView.findViewById(R.id.bad_rectangle);
            mOkRectangle = (ImageView) customListItemView.findViewById(R.id.ok_rectangle);
            mGoodRectangle = (ImageView) customListItemView.findViewById(R.id.good_rectangle);
            mExcellentRectangle = (ImageView) customListItemView.findViewById(R.id.excellent_rectangle);
            mNudgeTextView = (TextView) customListItemView.findViewById(R.id.nudge_text);
            // Its click listener is likewise set or cleared per bind, depending on whether the
            // nudge state is unacknowledged.
            mNudgeRectangle = (ImageView) customListItemView.findViewById(R.id.nudge_rectangle);
        }
    }
}
