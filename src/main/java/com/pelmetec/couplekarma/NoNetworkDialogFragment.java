/*
 * Builds an alert dialog saying the device has no network connection. OK just closes it, and the
 * other button opens the system's wireless settings. newInstance records the calling screen's tag,
 * which onCreateDialog uses only in its log line.
 */
package com.pelmetec.couplekarma;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

/**
 * Says that there is no connection. OK closes it; the other button opens the network settings.
 */
public class NoNetworkDialogFragment extends DialogFragment {

    private static final String TAG = "NoNetworkDialogFragment";
    private static final String ARG_CALLER = "arg_caller";

    /**
     * @param tag the screen that shows the dialog
     */
    public static NoNetworkDialogFragment newInstance(String tag) {
        Bundle args = new Bundle();
        args.putString(ARG_CALLER, tag);
        NoNetworkDialogFragment fragment = new NoNetworkDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i(TAG, "Shown by " + getArguments().getString(ARG_CALLER));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_network_title);
        builder.setMessage(R.string.no_network_message);
        // A null listener still closes the dialog when OK is tapped.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.network_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Started from the fragment. The dialog closes as well, and nothing is reported
                // back to the screen that showed it.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        return builder.create();
    }
}
