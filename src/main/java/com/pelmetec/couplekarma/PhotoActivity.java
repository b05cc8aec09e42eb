/*
 * Opens a photo viewer. newIntent packs whether the photo is the user's plus the user and Firebase
 * image URIs as extras. onCreate reads them back, with the ownership flag defaulting to false, and
 * hands them to a new PhotoFragment in R.id.fragment_container.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class PhotoActivity extends AppCompatActivity {
    private static final String TAG = "PhotoActivity";

    private boolean mPhotoBelongsToUser;
    String mUserImageUri;
    String mFireBaseImageUri;

    public static Intent newIntent(Context packageContext, boolean userImage,
                                   String userImageUri, String fireBaseImageUri) {
        Intent intent = new Intent(packageContext, PhotoActivity.class);
        intent.putExtra("user_photo", userImage);
        intent.putExtra("user_image_uri", userImageUri);
        intent.putExtra("firebase_image_uri", fireBaseImageUri);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        mPhotoBelongsToUser = getIntent().getBooleanExtra("user_photo", false);
        mUserImageUri = getIntent().getStringExtra("user_image_uri");
        mFireBaseImageUri = getIntent().getStringExtra("firebase_image_uri");

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // Adds the fragment only when the container is empty; after recreation the fragment
        // manager restores the earlier PhotoFragment, and adding another would stack two.
        if (fragment == null) {
            fragment = PhotoFragment.newInstance(mPhotoBelongsToUser, mUserImageUri, mFireBaseImageUri);
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

    }

}
