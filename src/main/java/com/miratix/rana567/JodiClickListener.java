/*
 * Forwards a click on JodiGameActivity to its back, add-bet or review handler, chosen by index,
 * passing the activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

public final class JodiClickListener
        implements View.OnClickListener {

    public final JodiGameActivity activity;
    public final int index;

    public JodiClickListener(JodiGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                JodiGameActivity.onBackClicked(activity, v);
                return;
            case 1:
                JodiGameActivity.onAddBetClicked(activity, v);
                return;
            // Index 2 and every other value outside 0 and 1 go to the review handler.
            default:
                JodiGameActivity.onReviewClicked(activity, v);
                return;
        }
    }

}
