/*
 * Shows a yes/no dialog about an invitation from the named person and reports the choice back to a
 * target fragment. newInstance stores the name in the arguments, and onCreateDialog reads it back
 * to build the message. Both buttons call sendResult, which delivers an Intent through the target
 * fragment's onActivityResult. The caller must set a target fragment before showing the dialog, or
 * the choice is silently dropped.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class InvitePickerFragment extends DialogFragment {

    public static final String TAG = "InvitePickerFragment";
    /**
     * Key of the boolean extra in the result Intent: true for Accept, false for Reject.
     */
    public static final String EXTRA_RESULT = "extra_result";
    private static final String ARG_NAME = "arg_name";

    public static InvitePickerFragment newInstance(String name) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_NAME, name);

        InvitePickerFragment fragment = new InvitePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = (String) getArguments().getSerializable(ARG_NAME);
        // Capitalizes only the first letter, e.g. "abc" becomes "Abc"; the name must be non-null
        // and at least one character long.
        name = name.substring(0, 1).toUpperCase() + name.substring(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Accept invitation?");
        builder.setMessage("You have been invited to join Couple Karma by: \n\n" +
                name + "\n\nWould you like to accept their invitation?");
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(Activity.RESULT_OK, true);
            }
        });
        builder.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reject also reports RESULT_OK, so the receiver must read EXTRA_RESULT, not the
                // result code, to tell the two choices apart.
                sendResult(Activity.RESULT_OK, false);
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    private void sendResult(int resultCode, boolean doJoin) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_RESULT, doJoin);

        // The request code is always 0, so the target cannot tell this result apart from another
        // that also uses code 0 by the code alone.
        getTargetFragment()
                .onActivityResult(0, resultCode, i);
    }

}
