package com.pelmetec.couplekarma;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Tells the user that a code was mailed. OK closes it; change email opens ReenterEmailActivity for
 * VerificationCodeFragment's result.
 */
public class PreCodeDialogFragment extends DialogFragment {

    public static final String TAG = "PreCodeDialogFragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pre_code_message);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.change_email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // VerificationCodeFragment shows this dialog without a target fragment; it is the
                // fragment in VerificationCodeActivity's container.
                Fragment verificationCodeFragment =
                        getFragmentManager().findFragmentById(R.id.fragment_container);
                verificationCodeFragment.startActivityForResult(
                        new Intent(getActivity(), ReenterEmailActivity.class),
                        VerificationCodeFragment.REQUEST_EMAIL_AND_FIRST_NAME);
            }
        });
        return builder.create();
    }
}
