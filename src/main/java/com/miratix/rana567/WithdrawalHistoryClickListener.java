/*
 * Forwards clicks on the withdrawal history screen's back, previous and next buttons to static
 * WithdrawalHistoryActivity handlers, with the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// WithdrawalHistoryActivity
public final class WithdrawalHistoryClickListener implements View.OnClickListener {
    public final WithdrawalHistoryActivity activity;
    public final int selector;

    public WithdrawalHistoryClickListener(WithdrawalHistoryActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 is back and 1 is previous; any other value reaches next.
        switch (selector) {
            case 0:
                WithdrawalHistoryActivity.onBackButtonClick(activity, v);
                break;
            case 1:
                WithdrawalHistoryActivity.onPrevButtonClick(activity, v);
                break;
            default:
                WithdrawalHistoryActivity.onNextButtonClick(activity, v);
                break;
        }
    }
}
