package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

/**
 * The launcher screen. Hosts InitialOptionsFragment, which routes a signed-in user on.
 */
public class InitialOptionsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new InitialOptionsFragment();
    }
}
