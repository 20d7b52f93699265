/*
 * Routes clicks in a Material bottom sheet to one of two DoublePanaBulkGameActivity handlers. The
 * activity, the sheet and the view are all passed along, so each handler knows which sheet to act
 * on. Kind 0 is the post-success handler; any other kind confirms and submits.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Routes bottom sheet clicks to {@link DoublePanaBulkGameActivity}; {@code kind} selects the handler.
 */
public final class DoublePanaBulkSheetClickListener implements View.OnClickListener {

    public final int kind;
    public final DoublePanaBulkGameActivity activity;
    public final BottomSheetDialog dialog;

    public DoublePanaBulkSheetClickListener(DoublePanaBulkGameActivity activity, BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DoublePanaBulkGameActivity.finishAfterSuccess(activity, dialog, view);
                break;
            // Any kind other than 0, negatives included, confirms and submits.
            default:
                DoublePanaBulkGameActivity.confirmAndSubmit(activity, dialog, view);
                break;
        }
    }
}
