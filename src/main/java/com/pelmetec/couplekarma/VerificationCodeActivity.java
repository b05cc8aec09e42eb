/*
 * Hosts VerificationCodeFragment and passes on the user id, first name, email address and password
 * it receives as intent extras.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class VerificationCodeActivity extends SingleFragmentActivity {

    private static final String TAG = "VerificationCodeAct";

    @Override
    protected Fragment createFragment() {
        return VerificationCodeFragment.newInstance(getIntent().getStringExtra("user_id"),
                getIntent().getStringExtra("first_name"), getIntent().getStringExtra("email_address"),
                getIntent().getStringExtra("password"));
    }

}
