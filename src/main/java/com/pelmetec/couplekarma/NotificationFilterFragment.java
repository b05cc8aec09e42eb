package com.pelmetec.couplekarma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

/**
 * While the fragment is started, it answers MyFbMessagingService's ordered broadcast before
 * NotificationShowReceiver (whose manifest priority is -999) and cancels the result, so no
 * notification shows over an open screen.
 */
public abstract class NotificationFilterFragment extends Fragment {

    private static final String TAG = "NotificationFilterFrag";

    private BroadcastReceiver mOnShowNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setResultCode(Activity.RESULT_CANCELED);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Above the manifest receiver's -999, and above 0, which is what Robolectric gives
        // manifest receivers whatever their priority.
        IntentFilter filter = new IntentFilter(MyFbMessagingService.ACTION_SHOW_NOTIFICATION);
        filter.setPriority(1);
        getActivity().registerReceiver(mOnShowNotification, filter,
                Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mOnShowNotification);
    }
}
