/*
 * Hosts the title-editing fragment for a wish in the single-container layout. newIntent packs the
 * caller's values into extras, onCreate reads them back, and passes them to
 * MyFiveTitleEditFragment.newInstance when no fragment exists yet.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class MyFiveTitleEditActivity extends AppCompatActivity {

    private static final String TAG = "MyFiveTitleEditAct";

    private String mTitleText;
    private boolean mNewTask;
    private String mUserId;
    private String mCoupleId;
    private int mPriority;
    private String mItemId;
    private String mPartnerRegistrationId;
    private String mFirstName;

    /**
     * Builds the launch intent. The extra keys here must match the getters in onCreate.
     */
    public static Intent newIntent(Context packageContext, String partnerRegistrationId, String firstName, boolean newTask, int priority, String titleText, String userID, String coupleID, String itemID) {
        Intent intent = new Intent(packageContext, MyFiveTitleEditActivity.class);
        intent.putExtra("new_task", newTask);
        intent.putExtra("title_text_original", titleText);
        intent.putExtra("user_id", userID);
        intent.putExtra("couple_id", coupleID);
        intent.putExtra("item_id", itemID);
        intent.putExtra("priority", priority);
        intent.putExtra("partner_registration_id", partnerRegistrationId);
        intent.putExtra("first_name", firstName);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // Missing extras become false and 0 for the primitive fields, and null for the strings.
        mNewTask = getIntent().getBooleanExtra("new_task", false);
        mTitleText = getIntent().getStringExtra("title_text_original");
        mUserId = getIntent().getStringExtra("user_id");
        mCoupleId = getIntent().getStringExtra("couple_id");
        mItemId = getIntent().getStringExtra("item_id");
        mPriority = getIntent().getIntExtra("priority", 0);
        mPartnerRegistrationId = getIntent().getStringExtra("partner_registration_id");
        mFirstName = getIntent().getStringExtra("first_name");

        // After a recreation, the fragment manager restores the earlier fragment in the container
        // with its own arguments, so the extras are only used the first time the fragment is
        // created.
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);

        // Checking if the fragment already exists in which case it needs to be retrieved, not created new
        if (fragment == null) {
            fragment = MyFiveTitleEditFragment.newInstance(mPartnerRegistrationId, mFirstName, mNewTask, mPriority, mTitleText, mUserId, mCoupleId, mItemId);
            manager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

}
