/*
 * Hosts the password reset screen by supplying a new ForgotPasswordFragment.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class ForgotPasswordActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ForgotPasswordFragment();
    }
}
