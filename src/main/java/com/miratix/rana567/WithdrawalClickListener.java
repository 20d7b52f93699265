/*
 * Routes the withdrawal screen's back and submit clicks to static WithdrawalActivity handlers,
 * with the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// WithdrawalActivity
public final class WithdrawalClickListener implements View.OnClickListener {
    public final WithdrawalActivity activity;
    public final int selector;

    public WithdrawalClickListener(WithdrawalActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 is back; any other value, negatives included, reaches submit.
        switch (selector) {
            case 0:
                WithdrawalActivity.onBackButtonClick(activity, v);
                break;
            default:
                WithdrawalActivity.onSubmitButtonClick(activity, v);
                break;
        }
    }
}
