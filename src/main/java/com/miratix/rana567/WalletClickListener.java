/*
 * Routes the wallet screen's back, withdraw and add money clicks to static WalletActivity
 * handlers, passing the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// WalletActivity
public final class WalletClickListener implements View.OnClickListener {
    public final WalletActivity activity;
    public final int selector;

    public WalletClickListener(WalletActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 is back and 1 is withdraw; any other value goes to add money.
        switch (selector) {
            case 0:
                WalletActivity.onBackButtonClick(activity, v);
                break;
            case 1:
                WalletActivity.onWithdrawButtonClick(activity, v);
                break;
            default:
                WalletActivity.onAddMoneyButtonClick(activity, v);
                break;
        }
    }
}
