/*
 * Reports which game type was chosen in a TwoDigitPanelGameActivity dialog by passing the
 * activity, that dialog and the clicked view to a static selector method.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;

// TwoDigitPanelGameActivity
public final class TwoDigitPanelDialogClickListener implements View.OnClickListener {
    public final TwoDigitPanelGameActivity activity;
    public final Dialog dialog;
    public final int selector;

    public TwoDigitPanelDialogClickListener(TwoDigitPanelGameActivity activity, Dialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selector 0 chooses the open game type; any other value, negatives included, chooses the
        // close game type.
        switch (selector) {
            case 0:
                TwoDigitPanelGameActivity.selectOpenGameType(activity, dialog, v);
                break;
            default:
                TwoDigitPanelGameActivity.selectCloseGameType(activity, dialog, v);
                break;
        }
    }
}
