/*
 * Forwards a click on JodiBulkGameActivity either to its back handler or to the method that opens
 * the confirm sheet.
 */
package com.miratix.rana567;

import android.view.View;

public final class JodiBulkClickListener
        implements View.OnClickListener {

    public final JodiBulkGameActivity activity;
    public final int index;

    public JodiBulkClickListener(JodiBulkGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                JodiBulkGameActivity.goBack(activity, v);
                return;
            // Any index other than 0 opens the confirm sheet.
            default:
                JodiBulkGameActivity.openConfirmSheet(activity, v);
                return;
        }
    }

}
