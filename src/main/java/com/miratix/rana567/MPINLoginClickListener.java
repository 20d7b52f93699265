/*
 * Forwards a click on MPINLoginActivity to its biometric, login or forgot handler according to
 * index, passing the activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

public final class MPINLoginClickListener
        implements View.OnClickListener {

    public final MPINLoginActivity activity;
    public final int index;

    public MPINLoginClickListener(MPINLoginActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                MPINLoginActivity.onBiometricClick(activity, v);
                return;
            case 1:
                MPINLoginActivity.onLoginClick(activity, v);
                return;
            // Index 2 and any value outside 0 and 1 go to the forgot handler.
            default:
                MPINLoginActivity.onForgotClick(activity, v);
                return;
        }
    }

}
