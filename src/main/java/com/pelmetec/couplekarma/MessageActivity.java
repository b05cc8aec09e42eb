/*
 * Opens the message screen for one item by hosting a MessageFragment. newIntent packs eight values
 * into Intent extras under string keys. onCreate reads them back with the same keys into fields
 * and passes them on to MessageFragment.newInstance. Keys in newIntent and onCreate must match
 * exactly, since a mistyped key reads back as null or false without error.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class MessageActivity extends AppCompatActivity{

    private static final String TAG = "MessageActivity";
    private String mPartnerFirstName;
    private String mUserId;
    private String mCoupleId;
    private String mItemId;
    private String mPartnerId;
    private boolean mItemBelongsToUser;
    private String mPartnerRegistrationId;
    private String mFirstName;

    /**
     * Parameters follow the same order as MessageFragment.newInstance; registrationId is stored as
     * partner_registration_id and friendFirstName as partner_first_name.
     */
    public static Intent newIntent(Context context, String registrationId, String firstName,
                                   String userId, String itemId, String coupleId, String friendFirstName,
                                   String partnerId, boolean itemBelongsToUser){
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("couple_id", coupleId);
        intent.putExtra("item_id", itemId);
        intent.putExtra("partner_first_name", friendFirstName);
        intent.putExtra("partner_id", partnerId);
        intent.putExtra("item_belongs_to_user", itemBelongsToUser);
        intent.putExtra("partner_registration_id", registrationId);
        intent.putExtra("first_name", firstName);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Intent intent = getIntent();
        mUserId = intent.getStringExtra("user_id");
        mCoupleId = intent.getStringExtra("couple_id");
        mItemId = intent.getStringExtra("item_id");
        mPartnerFirstName = intent.getStringExtra("partner_first_name");
        mPartnerId = intent.getStringExtra("partner_id");
        mPartnerRegistrationId = intent.getStringExtra("partner_registration_id");
        mFirstName = intent.getStringExtra("first_name");
        // A missing boolean extra reads as false, so the item is then treated as not belonging to
        // the user.
        mItemBelongsToUser = intent.getBooleanExtra("item_belongs_to_user", false);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        // After a rotation or other recreation the fragment manager has already restored the
        // fragment into the container, so a new one is added only on first creation, which avoids
        // a duplicate.
        if (fragment == null){
            fragment = MessageFragment.newInstance(mPartnerRegistrationId, mFirstName, mUserId, mItemId, mCoupleId,
                    mPartnerFirstName, mPartnerId, mItemBelongsToUser);
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }


    }


}
