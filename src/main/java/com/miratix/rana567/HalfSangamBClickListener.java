/*
 * Click listener for HalfSangamBGameActivity. The kind given at construction picks one of three
 * static handlers, and each receives the activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

/**
 * Routes clicks to {@link HalfSangamBGameActivity}; {@code kind} selects the handler.
 */
public final class HalfSangamBClickListener implements View.OnClickListener {

    public final int kind;
    public final HalfSangamBGameActivity activity;

    public HalfSangamBClickListener(HalfSangamBGameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HalfSangamBGameActivity.onAddBidClick(activity, view);
                break;
            case 1:
                HalfSangamBGameActivity.onSubmitClick(activity, view);
                break;
            // Kind 1 submits. Any other kind besides 0 goes to the back handler.
            default:
                HalfSangamBGameActivity.onBackClick(activity, view);
                break;
        }
    }
}
