package com.pelmetec.couplekarma;

/**
 * Tells the user that the join request went to the partner.
 */
public class JoinAccountsDialogFrag extends OkDialogFrag {

    public static final String TAG = "JoinAccountsDialogFrag";

    public static JoinAccountsDialogFrag newInstance() {
        return new JoinAccountsDialogFrag();
    }

    public JoinAccountsDialogFrag() {
        super(R.string.join_accounts_sent);
    }
}
