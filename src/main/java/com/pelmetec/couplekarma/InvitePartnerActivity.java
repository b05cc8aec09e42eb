/*
 * Single-fragment host that passes the user_id and first_name intent extras into
 * InvitePartnerFragment.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class InvitePartnerActivity extends SingleFragmentActivity {


    @Override
    protected Fragment createFragment(){

        return InvitePartnerFragment.newInstance(getIntent().getStringExtra("user_id"),
                getIntent().getStringExtra("first_name"));
    }

}
