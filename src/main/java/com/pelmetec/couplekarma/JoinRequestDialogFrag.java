/*
 * Asks the user whether to join the account of the person who invited them and hands the answer to
 * the hosting activity. newInstance puts the inviter's first name and user id in the arguments.
 * onCreateDialog reads them back, casts the activity to AccountJoiner, and wires the positive
 * button to joinAccount and the negative one to cancelJoin. Any activity that shows this dialog
 * must implement AccountJoiner, or the cast throws when the dialog is built.
 */
package com.pelmetec.couplekarma;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class JoinRequestDialogFrag extends DialogFragment {

    interface AccountJoiner {
        void joinAccount(String inviterName, String inviterUserId);
        void cancelJoin();
    }

    private String mInviterName;
    private String mInviterUserId;
    private AccountJoiner mAccountJoiner;
    public static final String TAG = "JoinRequestDialogFrag";


    public static JoinRequestDialogFrag newInstance(String firstName, String userId){
        JoinRequestDialogFrag f = new JoinRequestDialogFrag();

        Bundle args = new Bundle();
        args.putString("first_name", firstName);
        args.putString("user_id", userId);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Stored with putString but read with getSerializable; a String is Serializable, so the
        // cast returns the same value.
        mInviterName = (String) getArguments().getSerializable("first_name");
        mInviterUserId = (String) getArguments().getSerializable("user_id");
        mAccountJoiner = (AccountJoiner) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.join_accounts_question_mark));
        // The join_accounts_confirm resource must be a format string whose first placeholder takes
        // the inviter's name.
        builder.setMessage(String.format(getResources().getString(R.string.join_accounts_confirm), mInviterName));
        builder.setPositiveButton(getResources().getString(R.string.join_accounts), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mAccountJoiner.joinAccount(mInviterName, mInviterUserId);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no_join), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAccountJoiner.cancelJoin();
            }
        });

        return builder.create();
    }
}
