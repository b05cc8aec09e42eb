package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

/**
 * Screen whose single fragment is the change-password form.
 */
public class ChangePasswordActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }

}
