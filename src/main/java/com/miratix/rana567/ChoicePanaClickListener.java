/*
 * Dispatches clicks on the main ChoicePanaGameActivity controls to the activity's static handlers.
 * There is one listener instance per control, with the selector fixed at construction.
 */
package com.miratix.rana567;

import android.view.View;

// ChoicePanaGameActivity
public final class ChoicePanaClickListener implements View.OnClickListener {
    public final ChoicePanaGameActivity activity;
    public final int selector;

    public ChoicePanaClickListener(ChoicePanaGameActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 is back, 1 is game type and 2 is add bids. Every other value, negatives included,
        // falls through to submit, so an unexpected selector still submits.
        switch (selector) {
            case 0:
                ChoicePanaGameActivity.onBackClick(activity, v);
                break;
            case 1:
                ChoicePanaGameActivity.onGameTypeClick(activity, v);
                break;
            case 2:
                ChoicePanaGameActivity.onAddBidsClick(activity, v);
                break;
            default:
                ChoicePanaGameActivity.onSubmitClick(activity, v);
                break;
        }
    }
}
