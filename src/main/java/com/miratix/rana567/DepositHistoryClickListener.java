/*
 * Routes the deposit history screen's back, previous and next button clicks to static
 * DepositHistoryActivity handlers, each given the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// DepositHistoryActivity
public final class DepositHistoryClickListener implements View.OnClickListener {
    public final DepositHistoryActivity activity;
    public final int selector;

    public DepositHistoryClickListener(DepositHistoryActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 is back and 1 is previous; any other value goes to next.
        switch (selector) {
            case 0:
                DepositHistoryActivity.onBackButtonClick(activity, v);
                break;
            case 1:
                DepositHistoryActivity.onPrevButtonClick(activity, v);
                break;
            default:
                DepositHistoryActivity.onNextButtonClick(activity, v);
                break;
        }
    }
}
