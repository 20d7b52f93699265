/*
 * Forwards clicks from a WithdrawalActivity bottom sheet to static handlers that take only the
 * sheet and the clicked view; no activity is stored.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// WithdrawalActivity
public final class WithdrawalBottomSheetClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final int selector;

    public WithdrawalBottomSheetClickListener(BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selector 0 runs the first sheet handler; any other value runs the second.
        switch (selector) {
            case 0:
                WithdrawalActivity.onSheetFirstClick(dialog, v);
                break;
            default:
                WithdrawalActivity.onSheetSecondClick(dialog, v);
                break;
        }
    }
}
