/*
 * Base for one-button message dialogs. A subclass passes the string resource of its message to the
 * constructor, and tapping OK reports RESULT_OK with no data straight to the target fragment.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A message and OK, which sends RESULT_OK to the target fragment under its request code.
 */
public abstract class OkDialogFrag extends DialogFragment {

    /**
     * A string resource id, not text; the subclass sets it once.
     */
    private final int mMessageId;

    protected OkDialogFrag(int messageId) {
        mMessageId = messageId;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessageId);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the target's onActivityResult directly, so setTargetFragment must have set
                // a target and a request code before the dialog is shown.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });
        return builder.create();
    }
}
