/*
 * Forwards a click on a BottomSheetDialog to the confirm-submit or success-OK method of
 * DpMotorGameActivity, passing the stored sheet and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DpMotorSheetClickListener
        implements View.OnClickListener {

    public final DpMotorGameActivity activity;
    public final int index;
	public final BottomSheetDialog dialog;

    public DpMotorSheetClickListener(DpMotorGameActivity activity, BottomSheetDialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                DpMotorGameActivity.forwardConfirmSubmit(activity, dialog, v);
                return;
            // Any index other than 0 goes to forwardSuccessOk rather than the confirm-submit
            // method.
            default:
                DpMotorGameActivity.forwardSuccessOk(activity, dialog, v);
                return;
        }
    }

}
