/*
 * Supplies a new LegalsFragment as the one fragment this activity hosts.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class LegalsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new LegalsFragment();
    }

}
