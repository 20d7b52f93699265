/*
 * Forwards a click on TriplePanaGameActivity to its back, add-bet, submit or game-type-selector
 * handler, chosen by index, passing the activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

public final class TriplePanaClickListener
        implements View.OnClickListener {

    public final TriplePanaGameActivity activity;
    public final int index;

    public TriplePanaClickListener(TriplePanaGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                TriplePanaGameActivity.onBackClick(activity, v);
                return;
            case 1:
                TriplePanaGameActivity.onAddBetClick(activity, v);
                return;
            case 2:
                TriplePanaGameActivity.onSubmitClick(activity, v);
                return;
            // Index 3 and any value outside 0 to 2 open the game type selector. In the DoublePana
            // listener the default adds a bid instead.
            default:
                TriplePanaGameActivity.onGameTypeSelectorClick(activity, v);
                return;
        }
    }

}
