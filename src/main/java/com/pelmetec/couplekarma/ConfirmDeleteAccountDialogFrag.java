/*
 * Shows a confirm-or-cancel dialog before deleting the account and, on confirmation, calls
 * deleteAccount on the hosting activity.
 */
package com.pelmetec.couplekarma;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ConfirmDeleteAccountDialogFrag extends DialogFragment {

    public static final String TAG = "ConfirmDeleteAccountDialogFrag";

    private AccountDeleter mAccountDeleter;

    public static ConfirmDeleteAccountDialogFrag newInstance() {

        return new ConfirmDeleteAccountDialogFrag();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The hosting activity must implement AccountDeleter, or this cast throws when the dialog
        // is built.
        mAccountDeleter = (AccountDeleter) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.delete_account_question_mark));
        builder.setMessage(getResources().getString(R.string.delete_account_confirm));
        builder.setPositiveButton(getResources().getString(R.string.delete_account),
                                  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The string "false" is passed as it stands; its meaning is up to the activity's
                // implementation.
                mAccountDeleter.deleteAccount("false");
            }
        });
        // Cancel has no action of its own; the dialog just closes.
        builder.setNegativeButton(getResources().getString(R.string.cancel_delete),
                                  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        return builder.create();
    }

    /**
     * Package-private callback the activity implements, so this dialog reports to its activity
     * rather than to a target fragment.
     */
    interface AccountDeleter {

        void deleteAccount(String confirmed);
    }
}
