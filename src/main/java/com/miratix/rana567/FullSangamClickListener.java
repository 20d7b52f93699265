/*
 * Maps clicks on FullSangamGameActivity's add, submit and back controls to its static handlers,
 * passing the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// FullSangamGameActivity
public final class FullSangamClickListener implements View.OnClickListener {
    public final FullSangamGameActivity activity;
    public final int selector;

    public FullSangamClickListener(FullSangamGameActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Back is the default case here: 0 is add bet, 1 is submit, and any other value is back.
        switch (selector) {
            case 0:
                FullSangamGameActivity.addBetClick(activity, v);
                break;
            case 1:
                FullSangamGameActivity.submitClick(activity, v);
                break;
            default:
                FullSangamGameActivity.backClick(activity, v);
                break;
        }
    }
}
