package com.pelmetec.couplekarma;

/**
 * Tells the user that a password reset email is on its way.
 */
public class ForgotPassConfirmDialogFrag extends OkDialogFrag {

    public ForgotPassConfirmDialogFrag() {
        super(R.string.forgot_pass_confirm);
    }
}
