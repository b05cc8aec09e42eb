/*
 * Opens the screen for editing or creating the description of one list item, hosting a single edit
 * fragment in the standard fragment container. newIntent packs the item's ids, priority, text and
 * sender details into intent extras; onCreate reads them back and passes them on to the fragment's
 * factory.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class MyFiveDescEditActivity extends AppCompatActivity {
    private String mPartnerRegistrationId;
    private String mFirstName;
    private static final String TAG = "MyFiveDescEditAct";
    private boolean mNewTask;
    private String mDescText;
    private String mUserId;
    private String mCoupleId;
    private String mItemId;
    private int mPriority;


    /**
     * Each extra is stored under a fixed key that onCreate reads back with the same key; priority
     * is an int and new_task a boolean, the rest strings that may be null.
     */
    public static Intent newIntent(@NonNull Context context, @Nullable String partnerRegistrationId, @Nullable String firstName, boolean newTask, int priority, @Nullable String descText, @Nullable String userId, @Nullable String coupleId, @Nullable String itemId){
        Intent intent = new Intent(context, MyFiveDescEditActivity.class);
        intent.putExtra("new_task", newTask);
        intent.putExtra("desc_text_original", descText);
        intent.putExtra("user_id", userId);
        intent.putExtra("couple_id", coupleId);
        intent.putExtra("item_id", itemId);
        intent.putExtra("priority", priority);
        intent.putExtra("partner_registration_id", partnerRegistrationId);
        intent.putExtra("first_name", firstName);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Missing extras fall back to false for new_task and 0 for priority, while string extras
        // come back null.
        mNewTask = getIntent().getBooleanExtra("new_task", false);
        mDescText = getIntent().getStringExtra("desc_text_original");
        mUserId = getIntent().getStringExtra("user_id");
        mCoupleId = getIntent().getStringExtra("couple_id");
        mItemId = getIntent().getStringExtra("item_id");
        mPriority = getIntent().getIntExtra("priority", 0);
        mPartnerRegistrationId = getIntent().getStringExtra("partner_registration_id");
        mFirstName = getIntent().getStringExtra("first_name");



        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment into the
        // container, so a new one is created and added only when the container is empty, which
        // avoids stacking a second copy.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if(fragment == null) {
            fragment = MyFiveDescEditFragment.newInstance(mPartnerRegistrationId, mFirstName, mNewTask, mPriority, mDescText, mUserId, mCoupleId, mItemId);
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

    }
}
