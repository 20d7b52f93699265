/*
 * Forwards a click inside a Dialog to DpMotorGameActivity to select the open or close game type,
 * passing on the stored dialog with the clicked view.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;

public final class DpMotorDialogClickListener
        implements View.OnClickListener {

    public final DpMotorGameActivity activity;
    public final int index;
	public final Dialog dialog;

    public DpMotorDialogClickListener(DpMotorGameActivity activity, Dialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                DpMotorGameActivity.forwardSelectOpen(activity, dialog, v);
                return;
            // Every index other than 0 selects close.
            default:
                DpMotorGameActivity.forwardSelectClose(activity, dialog, v);
                return;
        }
    }

}
