/*
 * Forwards a click on a JodiGameActivity bottom sheet to its success-OK or confirm-submit handler,
 * with the stored sheet and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class JodiSheetClickListener
        implements View.OnClickListener {

    public final JodiGameActivity activity;
    public final int index;
	public final BottomSheetDialog dialog;

    public JodiSheetClickListener(JodiGameActivity activity, BottomSheetDialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Here 0 means success OK and any other index confirms the submit, the reverse of the
        // JodiBulk2 sheet listener.
        switch (index) {
            case 0:
                JodiGameActivity.onSuccessOkClicked(activity, dialog, v);
                return;
            default:
                JodiGameActivity.onConfirmSubmitClicked(activity, dialog, v);
                return;
        }
    }

}
