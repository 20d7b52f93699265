/*
 * Lets a plain Dialog in ChoicePanaGameActivity report which game type was picked, passing the
 * activity, that dialog and the clicked view to a static selector method.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;

// ChoicePanaGameActivity
public final class ChoicePanaDialogClickListener implements View.OnClickListener {
    public final ChoicePanaGameActivity activity;
    public final Dialog dialog;
    public final int selector;

    public ChoicePanaDialogClickListener(ChoicePanaGameActivity activity, Dialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selector 0 chooses the open game type; any other value chooses the close game type.
        switch (selector) {
            case 0:
                ChoicePanaGameActivity.selectOpenGameType(activity, dialog, v);
                break;
            default:
                ChoicePanaGameActivity.selectCloseGameType(activity, dialog, v);
                break;
        }
    }
}
