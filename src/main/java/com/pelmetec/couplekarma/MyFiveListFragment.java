package com.pelmetec.couplekarma;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

/**
 * The user's own list, ordered by priority. A row opens that wish; the add action opens the
 * suggestions. Before any wish exists my_list holds true, which has no children, so the list is
 * empty.
 */
public class MyFiveListFragment extends NotificationFilterFragment {

    private static final String TAG = "MyFiveListFragment";

    private String mPartnerRegistrationId;
    private String mFirstName;
    private String mUserId;
    private String mCoupleId;
    private String mPartnerId;
    private String mPartnerFirstName;
    private DatabaseReference mFirebase;
    private RecyclerView mRecyclerView;
    private FirebaseRecyclerAdapter<Item, ItemHolder> mFirebaseRecyclerAdapter;

    public static MyFiveListFragment newInstance(String partnerRegistrationId, String firstName,
                                                 String userId, String coupleId, String partnerId,
                                                 String partnerFirstName) {
        Bundle args = new Bundle();
        args.putString("partner_registration_id", partnerRegistrationId);
        args.putString("first_name", firstName);
        args.putString("user_id", userId);
        args.putString("couple_id", coupleId);
        args.putString("partner_id", partnerId);
        args.putString("partner_first_name", partnerFirstName);
        MyFiveListFragment fragment = new MyFiveListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPartnerRegistrationId = getArguments().getString("partner_registration_id");
        mFirstName = getArguments().getString("first_name");
        mUserId = getArguments().getString("user_id");
        mCoupleId = getArguments().getString("couple_id");
        mPartnerId = getArguments().getString("partner_id");
        mPartnerFirstName = getArguments().getString("partner_first_name");

        mFirebase = MyDatabaseUtil.getDatabase()
                .getReferenceFromUrl(CoupleKarmaApplication.FIREBASE_NAME)
                .child("couples").child(mCoupleId).child(mUserId).child("my_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_five_list, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_five_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mFirebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Item, ItemHolder>(Item.class,
                R.layout.my_list_item_feedback, ItemHolder.class,
                mFirebase.orderByChild("priority")) {
            @Override
            protected void populateViewHolder(ItemHolder itemHolder, Item item, int position) {
                itemHolder.bindItem(MyFiveListFragment.this, item);
            }
        };
        mRecyclerView.setAdapter(mFirebaseRecyclerAdapter);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFirebaseRecyclerAdapter != null) {
            mFirebaseRecyclerAdapter.cleanup();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_five_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_wish:
                // Priorities run 0, 1, 2, ... so the count is the next wish's priority.
                ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < mFirebaseRecyclerAdapter.getItemCount(); i++) {
                    titles.add(mFirebaseRecyclerAdapter.getItem(i).getTitle());
                }
                Intent intent = SuggestionsActivity.newIntent(getActivity(),
                        mPartnerRegistrationId, mFirstName, titles.size(), mUserId, mCoupleId,
                        titles);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Made by the adapter from ItemHolder.class, so it is public and static with a View-only
     * constructor.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView mRoundedImageView;
        private ImageView mWhiteCircleImageView;
        private ImageView mCameraImageView;
        private TextView mTitleTextView;
        private TextView mUpdatedTextView;
        private ImageView mMessageImageView;
        private ImageView mBadRectangle;
        private ImageView mOkRectangle;
        private ImageView mGoodRectangle;
        private ImageView mExcellentRectangle;
        private TextView mNudgeTextView;
        private ImageView mNudgeRectangle;

        public ItemHolder(View itemView) {
            super(itemView);
            mRoundedImageView = (ImageView) itemView.findViewById(R.id.roundedImageView);
            mWhiteCircleImageView = (ImageView) itemView.findViewById(R.id.white_circle);
            mCameraImageView = (ImageView) itemView.findViewById(R.id.icon_camera);
            mTitleTextView = (TextView) itemView.findViewById(R.id.my_list_item_title);
            mUpdatedTextView = (TextView) itemView.findViewById(R.id.updated_text_view);
            mMessageImageView = (ImageView) itemView.findViewById(R.id.message_imageview);
            mBadRectangle = (ImageView) itemView.findViewById(R.id.bad_rectangle);
            mOkRectangle = (ImageView) itemView.findViewById(R.id.ok_rectangle);
            mGoodRectangle = (ImageView) itemView.findViewById(R.id.good_rectangle);
            mExcellentRectangle = (ImageView) itemView.findViewById(R.id.excellent_rectangle);
            mNudgeTextView = (TextView) itemView.findViewById(R.id.nudge_text);
            mNudgeRectangle = (ImageView) itemView.findViewById(R.id.nudge_rectangle);
        }

        /**
         * Shows the wish as its owner sees it (photo, title, the partner's rating, the nudge and
         * the message flag); a tap anywhere on the row opens it.
         */
        public void bindItem(final MyFiveListFragment fragment, final Item item) {
            // Holders are reused, so the placeholder is shown again before each load.
            mCameraImageView.setVisibility(View.VISIBLE);
            mWhiteCircleImageView.setVisibility(View.VISIBLE);
            Glide.with(fragment)
                    .load(item.getFirebaseImageUri())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            mCameraImageView.setVisibility(View.GONE);
                            mWhiteCircleImageView.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mRoundedImageView);

            mTitleTextView.setText(item.getTitle());
            mUpdatedTextView.setVisibility(View.GONE);

            int[] rectangles = {R.drawable.white_rectangle, R.drawable.white_rectangle,
                    R.drawable.white_rectangle, R.drawable.white_rectangle};
            int[] colours = {R.drawable.purple_rectangle, R.drawable.orange_rectangle,
                    R.drawable.green_rectangle, R.drawable.pink_brand_rectangle};
            // Feedback 1 to 4 is bad, ok, good, excellent; anything else leaves all four white.
            if (item.getFeedback() >= 1 && item.getFeedback() <= 4) {
                rectangles[item.getFeedback() - 1] = colours[item.getFeedback() - 1];
            }
            mBadRectangle.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                    rectangles[0]));
            mOkRectangle.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                    rectangles[1]));
            mGoodRectangle.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                    rectangles[2]));
            mExcellentRectangle.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                    rectangles[3]));

            if (item.isNudged()) {
                mNudgeTextView.setVisibility(View.VISIBLE);
                mNudgeRectangle.setVisibility(View.VISIBLE);
                mNudgeTextView.setText(R.string.nudged);
                mNudgeTextView.setTextColor(ContextCompat.getColor(fragment.getActivity(),
                        R.color.white));
                mNudgeRectangle.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                        R.drawable.nudge_rectangle_pink_brand));
            } else {
                mNudgeTextView.setVisibility(View.GONE);
                mNudgeRectangle.setVisibility(View.GONE);
            }

            mMessageImageView.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                    item.isMessageNewToOwner() ? R.drawable.icon_mail_active
                            : R.drawable.icon_mail_inactive));

            View.OnClickListener openWish = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = MyFiveDetailActivity.newIntent(fragment.getActivity(), item,
                            fragment.mPartnerRegistrationId, fragment.mFirstName,
                            fragment.mUserId, fragment.mCoupleId, fragment.mPartnerFirstName,
                            fragment.mPartnerId);
                    fragment.startActivity(intent);
                }
            };
            itemView.setOnClickListener(openWish);
            mTitleTextView.setOnClickListener(openWish);
            mRoundedImageView.setOnClickListener(openWish);
        }
    }
}
