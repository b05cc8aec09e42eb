package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

// when a partner account joins the couples account, this gets called, enables them
// to enter the partners email to create the connection of their accounts
public class PartnerJoinedActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // Both extras are passed straight through to the fragment's arguments.
        String firstName = getIntent().getStringExtra("first_name");
        String userId = getIntent().getStringExtra("user_id");
        return PartnerJoinedFragment.newInstance(firstName, userId);
    }
}
