/*
 * Sends a click on the ForgotMPINActivity screen to its verify-OTP or resend-OTP handler,
 * depending on index.
 */
package com.miratix.rana567;

import android.view.View;

public final class ForgotMPINClickListener
        implements View.OnClickListener {

    public final ForgotMPINActivity activity;
    public final int index;

    public ForgotMPINClickListener(ForgotMPINActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                ForgotMPINActivity.verifyOtpClick(activity, v);
                return;
            // Every index except 0 triggers the resend handler.
            default:
                ForgotMPINActivity.resendOtpClick(activity, v);
                return;
        }
    }

}
