package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Hosts MyFiveDetailFragment for one wish of the user's own list.
 */
public class MyFiveDetailActivity extends SingleFragmentActivity {

    private static final String TAG = "MyFiveDetailActivity";
    private static final String EXTRA_ITEM = "extra_item";

    public static Intent newIntent(Context context, Item item, String partnerRegistrationId,
                                   String firstName, String userId, String coupleId,
                                   String partnerFirstName, String partnerId) {
        Intent intent = new Intent(context, MyFiveDetailActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(CoupleKarmaApplication.PARTNER_REGISTRATION_ID, partnerRegistrationId);
        intent.putExtra(CoupleKarmaApplication.FIRST_NAME, firstName);
        intent.putExtra(CoupleKarmaApplication.USER_ID, userId);
        intent.putExtra(CoupleKarmaApplication.COUPLE_ID, coupleId);
        intent.putExtra(CoupleKarmaApplication.PARTNER_FIRST_NAME, partnerFirstName);
        intent.putExtra(CoupleKarmaApplication.PARTNER_ID, partnerId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        return MyFiveDetailFragment.newInstance(
                (Item) intent.getSerializableExtra(EXTRA_ITEM),
                intent.getStringExtra(CoupleKarmaApplication.PARTNER_REGISTRATION_ID),
                intent.getStringExtra(CoupleKarmaApplication.FIRST_NAME),
                intent.getStringExtra(CoupleKarmaApplication.USER_ID),
                intent.getStringExtra(CoupleKarmaApplication.COUPLE_ID),
                intent.getStringExtra(CoupleKarmaApplication.PARTNER_FIRST_NAME),
                intent.getStringExtra(CoupleKarmaApplication.PARTNER_ID));
    }
}
