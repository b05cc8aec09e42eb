/*
 * Shows an alert with the photo error text and one OK button. Pressing OK sends RESULT_OK with
 * EXTRA_RESULT set to true to the target fragment under PhotoFragment.ERROR, which PhotoFragment
 * uses to close its activity.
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

public class PhotoErrorDialog extends DialogFragment {
    public static final String TAG = "PhotoErrorDialog";

    // extras from the intent
    public static final String EXTRA_RESULT =
            "extra_result";

    public static PhotoErrorDialog newInstance() {
        return new PhotoErrorDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.error_photo_fragment);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do the sending of the info to the fragment clicked
                        sendResult(Activity.RESULT_OK, true);
                    }
                });
        return builder.create();
    }

    private void sendResult(int resultCode, boolean result) {
        // Without a target fragment the OK press only dismisses the dialog and reports nothing.
        if(getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_RESULT, result);
        // Calls the target's onActivityResult directly with PhotoFragment.ERROR and a non-null
        // intent, so the receiver's null-data check lets it through.
        getTargetFragment().onActivityResult(PhotoFragment.ERROR, resultCode, i);
    }
}
