/*
 * Click listener for HalfSangamAGameActivity. It calls one of three static handlers with the
 * activity and the view, chosen by the kind given at construction.
 */
package com.miratix.rana567;

import android.view.View;

/**
 * Routes clicks to {@link HalfSangamAGameActivity}; {@code kind} selects the handler.
 */
public final class HalfSangamAClickListener implements View.OnClickListener {

    public final int kind;
    public final HalfSangamAGameActivity activity;

    public HalfSangamAClickListener(HalfSangamAGameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HalfSangamAGameActivity.onAddBidClick(activity, view);
                break;
            case 1:
                HalfSangamAGameActivity.onSubmitClick(activity, view);
                break;
            // Kind 1 submits. Every kind other than 0 and 1 reaches the back handler.
            default:
                HalfSangamAGameActivity.onBackClick(activity, view);
                break;
        }
    }
}
