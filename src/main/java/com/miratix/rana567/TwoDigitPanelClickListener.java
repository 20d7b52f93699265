/*
 * Forwards a click on TwoDigitPanelGameActivity to its game-type-selector, add-bids, submit or
 * back handler, chosen by index, passing the activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

public final class TwoDigitPanelClickListener
        implements View.OnClickListener {

    public final TwoDigitPanelGameActivity activity;
    public final int index;

    public TwoDigitPanelClickListener(TwoDigitPanelGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                TwoDigitPanelGameActivity.onGameTypeSelectorClick(activity, v);
                return;
            case 1:
                TwoDigitPanelGameActivity.onAddBidsClick(activity, v);
                return;
            case 2:
                TwoDigitPanelGameActivity.onSubmitClick(activity, v);
                return;
            // Back is the default here, so index 3 and any value outside 0 to 2 go through
            // onBackClick.
            default:
                TwoDigitPanelGameActivity.onBackClick(activity, v);
                return;
        }
    }

}
