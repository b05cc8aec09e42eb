/*
 * Supplies a new ReenterEmailFragment as this activity's fragment through the createFragment
 * override.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class ReenterEmailActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return ReenterEmailFragment.newInstance();
    }
}
