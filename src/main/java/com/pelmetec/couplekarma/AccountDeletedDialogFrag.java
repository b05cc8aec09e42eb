package com.pelmetec.couplekarma;

/**
 * Tells the user that the outcome of the account deletion is mailed.
 */
public class AccountDeletedDialogFrag extends OkDialogFrag {

    public AccountDeletedDialogFrag() {
        super(R.string.account_deleted_confirm);
    }
}
