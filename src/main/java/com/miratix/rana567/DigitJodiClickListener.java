/*
 * Turns clicks into calls on three static handlers of DigitBasedJodiGameActivity, passing along
 * the activity and the clicked view. The integer fixed at construction chooses the handler, so one
 * class can serve several buttons.
 */
package com.miratix.rana567;

import android.view.View;

/**
 * Routes clicks to {@link DigitBasedJodiGameActivity}; {@code kind} selects the handler.
 */
public final class DigitJodiClickListener implements View.OnClickListener {

    public final int kind;
    public final DigitBasedJodiGameActivity activity;

    public DigitJodiClickListener(DigitBasedJodiGameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DigitBasedJodiGameActivity.backClick(activity, view);
                break;
            case 1:
                DigitBasedJodiGameActivity.addBetsClick(activity, view);
                break;
            // Any kind other than 0 or 1, negative values included, reaches the submit handler.
            default:
                DigitBasedJodiGameActivity.submitClick(activity, view);
                break;
        }
    }
}
