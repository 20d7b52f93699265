/*
 * Forwards a click on a TriplePanaGameActivity bottom sheet to its confirm-submit or success-OK
 * handler, passing the stored sheet and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class TriplePanaSheetClickListener
        implements View.OnClickListener {

    public final TriplePanaGameActivity activity;
    public final int index;
	public final BottomSheetDialog dialog;

    public TriplePanaSheetClickListener(TriplePanaGameActivity activity, BottomSheetDialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                TriplePanaGameActivity.onConfirmSubmitClick(activity, dialog, v);
                return;
            // Any index other than 0 goes to success OK instead of confirm-submit.
            default:
                TriplePanaGameActivity.onSuccessOkClick(activity, dialog, v);
                return;
        }
    }

}
