/*
 * Forwards a click on a TwoDigitPanelGameActivity bottom sheet either to confirmSubmitClick or to
 * dismissSuccessSheetAndFinish, passing the stored sheet and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class TwoDigitPanelSheetClickListener
        implements View.OnClickListener {

    public final TwoDigitPanelGameActivity activity;
    public final int index;
	public final BottomSheetDialog dialog;

    public TwoDigitPanelSheetClickListener(TwoDigitPanelGameActivity activity, BottomSheetDialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                TwoDigitPanelGameActivity.confirmSubmitClick(activity, dialog, v);
                return;
            // Any index other than 0 takes the dismiss-and-finish path.
            default:
                TwoDigitPanelGameActivity.dismissSuccessSheetAndFinish(activity, dialog, v);
                return;
        }
    }

}
