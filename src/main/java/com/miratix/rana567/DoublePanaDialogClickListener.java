/*
 * Forwards a click inside a Dialog to the DoublePanaGameActivity handler that selects the open or
 * close game type, passing along the stored dialog and the clicked view.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;

public final class DoublePanaDialogClickListener
        implements View.OnClickListener {

    public final DoublePanaGameActivity activity;
    public final int index;
	public final Dialog dialog;

    public DoublePanaDialogClickListener(DoublePanaGameActivity activity, Dialog dialog, int index) {
        this.activity = activity;
        this.index = index;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                DoublePanaGameActivity.selectOpenGameType(activity, dialog, v);
                return;
            // Every index except 0 selects the close game type.
            default:
                DoublePanaGameActivity.selectCloseGameType(activity, dialog, v);
                return;
        }
    }

}
