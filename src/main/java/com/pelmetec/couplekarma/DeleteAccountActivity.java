/*
 * Hosts the account deletion screen. createFragment reads the user, partner and couple ids and the
 * partner-deleted flag from the launching Intent's string extras and hands them to
 * DeleteAccountFragment.newInstance. An extra that is absent comes through as null.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class DeleteAccountActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        String thisUserId = getIntent().getStringExtra(CoupleKarmaApplication.USER_ID);
        String thisPartnerId = getIntent().getStringExtra(CoupleKarmaApplication.PARTNER_ID);
        String thisCoupleId = getIntent().getStringExtra(CoupleKarmaApplication.COUPLE_ID);
        String thisPartnerDeletedString = getIntent().getStringExtra(CoupleKarmaApplication.PARTNER_DELETED_ACCOUNT);

        return DeleteAccountFragment.newInstance(thisUserId, thisPartnerId, thisCoupleId,
                thisPartnerDeletedString);
    }
}
