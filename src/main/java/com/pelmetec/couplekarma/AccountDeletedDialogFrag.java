package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Tells the user that the outcome of the account deletion is mailed. OK sends RESULT_OK to the
 * target fragment under its request code.
 */
public class AccountDeletedDialogFrag extends DialogFragment {

    public static final String TAG = "AccountDeletedDialogFrag";

    public static AccountDeletedDialogFrag newInstance() {
        return new AccountDeletedDialogFrag();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.account_deleted_confirm);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });
        return builder.create();
    }
}
