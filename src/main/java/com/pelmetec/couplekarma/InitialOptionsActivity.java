package com.pelmetec.couplekarma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The launcher screen. Hosts InitialOptionsFragment, which routes a signed-in user on. It closes
 * when SignUpStageOneFragment broadcasts "finish_activity" after a successful sign-up.
 */
public class InitialOptionsActivity extends SingleFragmentActivity {

    private BroadcastReceiver mFinishActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mFinishActivityReceiver, new IntentFilter("finish_activity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishActivityReceiver);
    }

    @Override
    protected Fragment createFragment() {
        return new InitialOptionsFragment();
    }
}
