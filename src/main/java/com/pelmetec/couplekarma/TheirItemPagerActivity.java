/*
 * Opens the detail screen for one item of the partner's list. newIntent packs the ids, the names
 * and the item into the intent's extras. createFragment unpacks them into TheirFiveDetailFragment;
 * SingleFragmentActivity calls it only when the container is empty.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Hosts TheirFiveDetailFragment for the one item of the partner's list that was tapped.
 */
public class TheirItemPagerActivity extends SingleFragmentActivity {

    private static final String TAG = "TheirItemPagerActivity";
    /**
     * Private key for the item; the other extras use the shared keys from CoupleKarmaApplication.
     */
    private static final String EXTRA_ITEM = "extra_item";

    /**
     * The list passes the drawer image uris too; this screen has no drawer and does not keep
     * them.
     */
    public static Intent newIntent(Context context, String partnerRegistrationId,
                                   String firstName, String userId, Item item, String coupleId,
                                   String partnerId, String partnerFirstName,
                                   String userImageUri, String firebaseImageUri) {
        Intent intent = new Intent(context, TheirItemPagerActivity.class);
        intent.putExtra(CoupleKarmaApplication.PARTNER_REGISTRATION_ID, partnerRegistrationId);
        intent.putExtra(CoupleKarmaApplication.FIRST_NAME, firstName);
        intent.putExtra(CoupleKarmaApplication.USER_ID, userId);
        // Stored as a Serializable and cast back to Item in createFragment.
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(CoupleKarmaApplication.COUPLE_ID, coupleId);
        intent.putExtra(CoupleKarmaApplication.PARTNER_ID, partnerId);
        intent.putExtra(CoupleKarmaApplication.PARTNER_FIRST_NAME, partnerFirstName);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // An extra that is missing from the intent reaches the fragment as null.
        return TheirFiveDetailFragment.newInstance(
                intent.getStringExtra(CoupleKarmaApplication.PARTNER_REGISTRATION_ID),
                intent.getStringExtra(CoupleKarmaApplication.FIRST_NAME),
                intent.getStringExtra(CoupleKarmaApplication.USER_ID),
                (Item) intent.getSerializableExtra(EXTRA_ITEM),
                intent.getStringExtra(CoupleKarmaApplication.COUPLE_ID),
                intent.getStringExtra(CoupleKarmaApplication.PARTNER_FIRST_NAME),
                intent.getStringExtra(CoupleKarmaApplication.PARTNER_ID));
    }
}
