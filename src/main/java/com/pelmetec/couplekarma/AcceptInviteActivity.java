package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class AcceptInviteActivity extends SingleFragmentActivity {
    /**
     * Creates and returns the fragment that will be displayed.
     *
     * @return the fragment to be displayed.
     */
    @Override
    protected Fragment createFragment() {
        // These extra keys must match the ones AcceptInviteFragment.newInstance stores and
        // onCreate reads back.
        return AcceptInviteFragment.newInstance(getIntent().getStringExtra("user_id"),
                getIntent().getStringExtra("first_name"),
                getIntent().getStringExtra("email_address"));
    }
}
