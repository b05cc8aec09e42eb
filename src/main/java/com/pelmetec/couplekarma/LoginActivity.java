/*
 * Supplies a new LoginFragment as the one fragment this activity hosts.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class LoginActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }

}
