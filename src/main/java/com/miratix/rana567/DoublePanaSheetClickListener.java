/*
 * Forwards a click on a BottomSheetDialog opened by DoublePanaGameActivity to its confirm handler
 * or its success OK handler, passing the stored sheet and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DoublePanaSheetClickListener
        implements View.OnClickListener {

    public final DoublePanaGameActivity activity;
    public final int index;
	/**
	 * The sheet the button belongs to. Each handler receives it alongside the view, so one
	 * listener instance is bound to one sheet.
	 */
	public final BottomSheetDialog dialog;

    public DoublePanaSheetClickListener(DoublePanaGameActivity activity, BottomSheetDialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 0 confirms and any other value runs the success OK handler. An unexpected index therefore
        // never confirms.
        switch (index) {
            case 0:
                DoublePanaGameActivity.onConfirmClick(activity, dialog, v);
                return;
            default:
                DoublePanaGameActivity.onSuccessOkClick(activity, dialog, v);
                return;
        }
    }

}
