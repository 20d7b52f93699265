/*
 * Click listener for views inside a bottom sheet. It passes the activity, the sheet dialog and the
 * clicked view to one of two static handlers of DigitBasedJodiGameActivity. The kind given at
 * construction chooses the handler.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Routes bottom sheet clicks to {@link DigitBasedJodiGameActivity}; {@code kind} selects the handler.
 */
public final class DigitJodiSheetClickListener implements View.OnClickListener {

    public final int kind;
    public final DigitBasedJodiGameActivity activity;
    /**
     * Kept so the chosen handler receives the same sheet that owns the clicked view.
     */
    public final BottomSheetDialog dialog;

    public DigitJodiSheetClickListener(DigitBasedJodiGameActivity activity, BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DigitBasedJodiGameActivity.successOkClick(activity, dialog, view);
                break;
            // Every kind except 0 goes to the confirm-submit handler.
            default:
                DigitBasedJodiGameActivity.confirmSubmitClick(activity, dialog, view);
                break;
        }
    }
}
