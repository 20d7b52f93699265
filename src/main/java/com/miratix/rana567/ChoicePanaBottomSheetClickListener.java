/*
 * Handles button clicks inside a ChoicePanaGameActivity bottom sheet. It calls the activity's
 * static handler with the stored activity, the sheet the button belongs to and the clicked view,
 * so the handler acts on that exact sheet.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// ChoicePanaGameActivity
public final class ChoicePanaBottomSheetClickListener implements View.OnClickListener {
    public final ChoicePanaGameActivity activity;
    public final BottomSheetDialog dialog;
    public final int selector;

    public ChoicePanaBottomSheetClickListener(ChoicePanaGameActivity activity, BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selector 0 reaches the confirm submit handler; any other value reaches the success OK
        // handler.
        switch (selector) {
            case 0:
                ChoicePanaGameActivity.onConfirmSubmitClick(activity, dialog, v);
                break;
            default:
                ChoicePanaGameActivity.onSuccessOkClick(activity, dialog, v);
                break;
        }
    }
}
