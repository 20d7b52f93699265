/*
 * Routes clicks inside a plain Dialog to one of two DoublePanaBulkGameActivity handlers. Each
 * handler gets the activity, the dialog and the view. Kind 0 chooses the open handler and every
 * other kind the close handler.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;

/**
 * Routes dialog clicks to {@link DoublePanaBulkGameActivity}; {@code kind} selects the handler.
 */
public final class DoublePanaBulkDialogClickListener implements View.OnClickListener {

    public final int kind;
    public final DoublePanaBulkGameActivity activity;
    /**
     * Passed on so the handler can act on the dialog that produced the click.
     */
    public final Dialog dialog;

    public DoublePanaBulkDialogClickListener(DoublePanaBulkGameActivity activity, Dialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DoublePanaBulkGameActivity.selectOpenGameType(activity, dialog, view);
                break;
            default:
                DoublePanaBulkGameActivity.selectCloseGameType(activity, dialog, view);
                break;
        }
    }
}
