/*
 * Shows one photo and lets its owner ask to replace it. onCreateView hides the button row when the
 * photo is not the user's, then loads the image with Glide. It tries the user URI first and the
 * Firebase URI on failure, or only the Firebase URI when the user URI is null. If the last load
 * attempted fails, PhotoErrorDialog is shown with this fragment as target, and its OK comes back
 * here as ERROR and finishes the activity. Cancel and tapping the image close without a result;
 * change photo sets a positive result first.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PhotoFragment extends NotificationFilterFragment {
    private static final String TAG = "PhotoFragment";

    private boolean mPhotoBelongsToUser;
    private String mUserImageUri;
    private String mFirebaseImageUri;

    // buttons on the xml layout
    private ImageView mPhotoImageView;
    private LinearLayout mButtons;
    private ImageView mCancelButton;
    private ImageView mChangePhotoButton;

    // result codes
    public static final int ERROR = 1;

    /**
     * The three values are read back in onCreate under the same keys, so they come from the
     * arguments again if the fragment is recreated.
     */
    public static PhotoFragment newInstance(boolean photoForUser, String userImageUri,
                                            String firebaseImageUri) {
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("user_photo", photoForUser);
        bundle.putString("user_image_uri", userImageUri);
        bundle.putString("firebase_image_uri", firebaseImageUri);
        photoFragment.setArguments(bundle);
        return photoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoBelongsToUser = getArguments().getBoolean("user_photo");
        mUserImageUri = getArguments().getString("user_image_uri");
        mFirebaseImageUri = getArguments().getString("firebase_image_uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo, container, false);
        mPhotoImageView = (ImageView) v.findViewById(R.id.photo_image_view);
        mButtons = (LinearLayout) v.findViewById(R.id.buttons);
        mCancelButton = (ImageView) v.findViewById(R.id.cancel_image_view);
        mChangePhotoButton = (ImageView) v.findViewById(R.id.change_photo_image_view);

        // if the photo isn't the user's, then hide the buttons
        if(!mPhotoBelongsToUser) {
            // GONE removes the cancel and change photo buttons from the layout, so a photo that is
            // not the user's offers no change action.
            mButtons.setVisibility(View.GONE);
        }

        // set the onClickListener for cancel button to cancel (close the activity)
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED,
                // which it can tell apart from a change request.
                getActivity().finish();
            }
        });

        // change photo button returns the decision to change the image and closes the activity
        mChangePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so it is the one delivered to the caller:
                // RESULT_OK with new_image_decision true.
                returnResult(true);
                getActivity().finish();
            }
        });

        // if the user doesnt have a url, load firebase image
        if(mUserImageUri==null) {
            // With no user URI there is nothing to fall back from, so the Firebase URI is tried
            // alone and its failure goes straight to the error dialog.
            Glide.with(this)
                    .load(mFirebaseImageUri)
                    .centerCrop()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            FragmentManager fm = getFragmentManager();
                            PhotoErrorDialog photoErrorDialog = PhotoErrorDialog.newInstance();
                            photoErrorDialog.setTargetFragment(PhotoFragment.this, ERROR);
                            photoErrorDialog.show(fm, "PhotoErrorDialog");
                            // Returning false from onException lets Glide continue its normal
                            // failure handling on the target after the dialog is shown.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                GlideDrawable resource, String model, Target<GlideDrawable> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into the
                            // ImageView itself.
                            return false;
                        }
                    })
                    .into(mPhotoImageView);
        }
        // otherwise, attempt to use the user url, and if it fails then use firebase one
        else {
            Glide.with(this)
                    .load(mUserImageUri)
                    .centerCrop()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // attempt to get the firebase image url instead
                            Glide.with(PhotoFragment.this)
                                    .load(mFirebaseImageUri)
                                    .centerCrop()
                                    .skipMemoryCache(true)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                                   boolean isFirstResource) {
                                            FragmentManager fm = getFragmentManager();
                                            PhotoErrorDialog photoErrorDialog = PhotoErrorDialog.newInstance();
                                            photoErrorDialog.setTargetFragment(PhotoFragment.this, ERROR);
                                            photoErrorDialog.show(fm, "PhotoErrorDialog");
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(
                                                GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                boolean isFromMemoryCache, boolean isFirstResource) {
                                            return false;
                                        }
                            })
                                    .into(mPhotoImageView);
                            // Returns false after starting the fallback load, the same as the
                            // other failure handlers.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                GlideDrawable resource, String model, Target<GlideDrawable> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mPhotoImageView);
        }

        // when the image is clicked, just return and end activity
        mPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image closes the viewer the same way as cancel, with no result set.
                getActivity().finish();
            }
        });


        return v;

    }

    // send results back to activity
    public void returnResult(boolean changeImage) {
        // Puts RESULT_OK and new_image_decision on the host activity; the caller receives it only
        // once the activity finishes, which the change button does right after.
        Intent intent = new Intent();
        intent.putExtra("new_image_decision", changeImage);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if result code is not ok, exit
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // check if data is null, if so exit (dont do anything)
        if(data == null) {
            // A null intent is ignored; PhotoErrorDialog always attaches one, so its OK press
            // still reaches the ERROR branch.
            return;
        }

        // if error photo dialog, then finish the activity
        else if (requestCode==ERROR) {
            // ERROR with RESULT_OK closes the viewer without calling returnResult.
            getActivity().finish();
        }
    }

}
