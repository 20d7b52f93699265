/*
 * Forwards clicks on GameActivity's back, add bet, submit and session picker controls to its
 * static handlers, with the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

public final class GameClickListener implements View.OnClickListener {
    public final GameActivity activity;
    public final int selector;

    public GameClickListener(GameActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Selectors 0, 1 and 2 select back, add bet and submit; every other value reaches the
        // session picker handler.
        switch (selector) {
            case 0:
                GameActivity.onBackClicked(activity, v);
                break;
            case 1:
                GameActivity.onAddBetClicked(activity, v);
                break;
            case 2:
                GameActivity.onSubmitClicked(activity, v);
                break;
            default:
                GameActivity.onSessionPickerClicked(activity, v);
                break;
        }
    }
}
