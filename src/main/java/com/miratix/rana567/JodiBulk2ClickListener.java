/*
 * Forwards a click on JodiBulk2GameActivity to its back, add-bid or submit handler, chosen by
 * index, with the activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

public final class JodiBulk2ClickListener
        implements View.OnClickListener {

    public final JodiBulk2GameActivity activity;
    public final int index;

    public JodiBulk2ClickListener(JodiBulk2GameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                JodiBulk2GameActivity.onBackClick(activity, v);
                return;
            case 1:
                JodiBulk2GameActivity.onAddBidClick(activity, v);
                return;
            // Index 2 and any other value outside 0 and 1 reach the submit handler.
            default:
                JodiBulk2GameActivity.onSubmitClick(activity, v);
                return;
        }
    }

}
