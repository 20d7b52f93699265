/*
 * Routes clicks in a HalfSangamAGameActivity bottom sheet to one of two static handlers, passing
 * the activity, the sheet and the view. Kind 0 is the OK handler and any other kind is confirm.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Routes bottom sheet clicks to {@link HalfSangamAGameActivity}; {@code kind} selects the handler.
 */
public final class HalfSangamASheetClickListener implements View.OnClickListener {

    public final int kind;
    public final HalfSangamAGameActivity activity;
    /**
     * Handed to the handler so it can act on the sheet whose button was pressed.
     */
    public final BottomSheetDialog dialog;

    public HalfSangamASheetClickListener(HalfSangamAGameActivity activity, BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HalfSangamAGameActivity.onSheetOkClick(activity, dialog, view);
                break;
            // Every kind except 0, including negatives, runs the confirm handler.
            default:
                HalfSangamAGameActivity.onSheetConfirmClick(activity, dialog, view);
                break;
        }
    }
}
