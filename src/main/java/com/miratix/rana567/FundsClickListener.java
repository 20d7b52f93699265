/*
 * Forwards six funds screen actions to static FundsActivity handlers, one listener instance per
 * control. Each call carries the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// FundsActivity
public final class FundsClickListener implements View.OnClickListener {
    public final FundsActivity activity;
    public final int selector;

    public FundsClickListener(FundsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 is back, 1 add fund, 2 withdraw fund, 3 bank details and 4 deposit history. Any other
        // value reaches the withdraw history handler.
        switch (selector) {
            case 0:
                FundsActivity.onBackButtonClick(activity, v);
                break;
            case 1:
                FundsActivity.onAddFundClick(activity, v);
                break;
            case 2:
                FundsActivity.onWithdrawFundClick(activity, v);
                break;
            case 3:
                FundsActivity.onBankDetailsClick(activity, v);
                break;
            case 4:
                FundsActivity.onDepositHistoryClick(activity, v);
                break;
            default:
                FundsActivity.onWithdrawHistoryClick(activity, v);
                break;
        }
    }
}
