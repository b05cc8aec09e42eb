package com.pelmetec.couplekarma;

/**
 * Tells the user that the outcome of the password change is mailed.
 */
public class ChangePassConfirmDialogFrag extends OkDialogFrag {

    public ChangePassConfirmDialogFrag() {
        super(R.string.change_pass_confirm);
    }
}
