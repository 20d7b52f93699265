/*
 * Dispatches clicks on GameActivity's bottom sheets to static handlers, which receive the
 * activity, the sheet the button sits in and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// GameActivity
public final class GameBottomSheetClickListener implements View.OnClickListener {
    public final GameActivity activity;
    public final BottomSheetDialog dialog;
    public final int selector;

    public GameBottomSheetClickListener(GameActivity activity, BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 0 confirms and submits, 1 closes the jodi closed sheet, and any other value closes the
        // success sheet. The sheet passed must be the one that handler expects to act on.
        switch (selector) {
            case 0:
                GameActivity.confirmAndSubmit(activity, dialog, v);
                break;
            case 1:
                GameActivity.closeJodiClosedSheet(activity, dialog, v);
                break;
            default:
                GameActivity.closeSuccessSheet(activity, dialog, v);
                break;
        }
    }
}
