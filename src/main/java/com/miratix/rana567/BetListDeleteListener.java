/*
 * Forwards a bet list row's delete callback to a static handler on one of four game screens, so
 * one listener class serves them all. The constructor fixes the screen, its list adapter, three
 * text views, an amount, a bottom sheet and a selector. onDelete adds only the row position and
 * passes everything on unchanged. The selector picks both the handler and the type the screen is
 * cast to.
 */
package com.miratix.rana567;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.adapters.BetListAdapter;

// GameActivity, JodiBulkGameActivity, JodiGameActivity, SinglePanaGameActivity
public final class BetListDeleteListener implements BetListAdapter.OnDeleteListener {
    public final TextView firstView;
    public final TextView secondView;
    public final TextView thirdView;
    public final BetListAdapter adapter;
    public final AppCompatActivity activity;
    public final BottomSheetDialog dialog;
    public final double amount;
    /**
     * Chooses the target screen: 0 is GameActivity, 1 is JodiBulkGameActivity, 2 is
     * JodiGameActivity, and any other value, negatives included, is SinglePanaGameActivity.
     */
    public final int selector;

    public BetListDeleteListener(AppCompatActivity activity, BetListAdapter adapter, TextView firstView, TextView secondView, TextView thirdView, double amount, BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.adapter = adapter;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.amount = amount;
        this.dialog = dialog;
    }

    @Override
    public final void onDelete(int position) {
        // The stored activity must be an instance of the type this selector names. For example,
        // selector 2 paired with a GameActivity makes the cast throw ClassCastException before any
        // handler runs.
        switch (selector) {
            case 0:
                GameActivity.removeConfirmBet((GameActivity) activity, adapter, firstView, secondView, thirdView, amount, dialog, position);
                break;
            case 1:
                JodiBulkGameActivity.onBetDelete((JodiBulkGameActivity) activity, adapter, firstView, secondView, thirdView, amount, dialog, position);
                break;
            case 2:
                JodiGameActivity.onBetDelete((JodiGameActivity) activity, adapter, firstView, secondView, thirdView, amount, dialog, position);
                break;
            default:
                SinglePanaGameActivity.onBetDelete((SinglePanaGameActivity) activity, adapter, firstView, secondView, thirdView, amount, dialog, position);
                break;
        }
    }
}
