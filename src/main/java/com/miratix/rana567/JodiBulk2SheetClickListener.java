/*
 * Forwards a click on a BottomSheetDialog to the confirm-submit or success-OK handler of
 * JodiBulk2GameActivity, passing the stored sheet and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class JodiBulk2SheetClickListener
        implements View.OnClickListener {

    public final JodiBulk2GameActivity activity;
    public final int index;
	public final BottomSheetDialog dialog;

    public JodiBulk2SheetClickListener(JodiBulk2GameActivity activity, BottomSheetDialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                JodiBulk2GameActivity.onConfirmSubmitClick(activity, dialog, v);
                return;
            // Every index other than 0 goes to the success OK handler rather than confirm-submit.
            default:
                JodiBulk2GameActivity.onSuccessOkClick(activity, dialog, v);
                return;
        }
    }

}
