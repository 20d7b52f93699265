/*
 * Forwards clicks on a FullSangamGameActivity bottom sheet's buttons to the activity's static
 * handlers, together with the stored activity and sheet.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// FullSangamGameActivity
public final class FullSangamBottomSheetClickListener implements View.OnClickListener {
    public final FullSangamGameActivity activity;
    public final BottomSheetDialog dialog;
    public final int selector;

    public FullSangamBottomSheetClickListener(FullSangamGameActivity activity, BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The order here is the reverse of the ChoicePana sheet listener: 0 is success OK and any
        // other value is confirm submit. Passing 0 for a confirm button would therefore run the OK
        // handler instead.
        switch (selector) {
            case 0:
                FullSangamGameActivity.successOkClick(activity, dialog, v);
                break;
            default:
                FullSangamGameActivity.confirmSubmitClick(activity, dialog, v);
                break;
        }
    }
}
