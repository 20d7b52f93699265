/*
 * Forwards a click on a DpMotorGameActivity screen to one of four static forwarding methods,
 * chosen by index: back, game type, add bets or submit.
 */
package com.miratix.rana567;

import android.view.View;

public final class DpMotorClickListener
        implements View.OnClickListener {

    public final DpMotorGameActivity activity;
    public final int index;

    public DpMotorClickListener(DpMotorGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                DpMotorGameActivity.forwardBackClick(activity, v);
                return;
            case 1:
                DpMotorGameActivity.forwardGameTypeClick(activity, v);
                return;
            case 2:
                DpMotorGameActivity.forwardAddBetsClick(activity, v);
                return;
            // Index 3 and any value outside 0 to 2 reach the submit handler.
            default:
                DpMotorGameActivity.forwardSubmitClick(activity, v);
                return;
        }
    }

}
