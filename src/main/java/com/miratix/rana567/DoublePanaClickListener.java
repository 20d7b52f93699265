/*
 * Forwards a click on a DoublePanaGameActivity screen to one of four static handlers, chosen by
 * index, passing the activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

public final class DoublePanaClickListener
        implements View.OnClickListener {

    public final DoublePanaGameActivity activity;
    public final int index;

    public DoublePanaClickListener(DoublePanaGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                DoublePanaGameActivity.onBackClick(activity, v);
                return;
            case 1:
                DoublePanaGameActivity.onGameTypeClick(activity, v);
                return;
            case 2:
                DoublePanaGameActivity.onSubmitClick(activity, v);
                return;
            // Index 3 and any other unmatched value, including negatives, go to the add-bid
            // handler.
            default:
                DoublePanaGameActivity.onAddBidClick(activity, v);
                return;
        }
    }

}
