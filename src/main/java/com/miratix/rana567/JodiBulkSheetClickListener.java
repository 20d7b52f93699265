/*
 * Forwards a click on one of the bottom sheets of JodiBulkGameActivity to the handler for that
 * sheet: closing the limit sheet, confirming and submitting, or closing the success sheet.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class JodiBulkSheetClickListener
        implements View.OnClickListener {

    public final JodiBulkGameActivity activity;
    public final int index;
	public final BottomSheetDialog dialog;

    public JodiBulkSheetClickListener(JodiBulkGameActivity activity, BottomSheetDialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                JodiBulkGameActivity.closeLimitSheet(activity, dialog, v);
                return;
            case 1:
                JodiBulkGameActivity.confirmAndSubmit(activity, dialog, v);
                return;
            // Index 2 and any value outside 0 and 1 close the success sheet. The stored dialog
            // must be the sheet that handler expects.
            default:
                JodiBulkGameActivity.closeSuccessSheet(activity, dialog, v);
                return;
        }
    }

}
