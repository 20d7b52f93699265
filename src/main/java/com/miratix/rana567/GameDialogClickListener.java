/*
 * Reports a session choice from a GameActivity dialog by calling a static selector method with the
 * activity, that dialog and the clicked view.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;

// GameActivity
public final class GameDialogClickListener implements View.OnClickListener {
    public final GameActivity activity;
    public final Dialog dialog;
    public final int selector;

    public GameDialogClickListener(GameActivity activity, Dialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selector 0 picks the open session; any other value picks the close session.
        switch (selector) {
            case 0:
                GameActivity.selectOpenSession(activity, dialog, v);
                break;
            default:
                GameActivity.selectCloseSession(activity, dialog, v);
                break;
        }
    }
}
