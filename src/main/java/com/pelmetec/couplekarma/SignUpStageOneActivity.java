/*
 * Hosts SignUpStageOneFragment by returning a new instance from createFragment.
 */
package com.pelmetec.couplekarma;

import android.support.v4.app.Fragment;

public class SignUpStageOneActivity extends SingleFragmentActivity{

    @Override
    protected Fragment createFragment() {
        return new SignUpStageOneFragment();
    }
}
