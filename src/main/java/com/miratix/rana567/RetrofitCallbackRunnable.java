/*
 * Carries a Retrofit callback and an amount so the callback's success step can be run later as a
 * Runnable. run casts the callback to the type the selector names and calls that type's static
 * success method with the amount.
 */
package com.miratix.rana567;

import retrofit2.Callback;

// WalletActivity, WithdrawalActivity
public final class RetrofitCallbackRunnable implements Runnable {
    /**
     * Stored as the raw Callback type, so the compiler cannot check that it matches the selector;
     * only the cast in run does.
     */
    public final Callback callback;
    /**
     * Passed as-is to whichever success method the selector picks.
     */
    public final double amount;
    public final int selector;

    public RetrofitCallbackRunnable(Callback callback, double amount, int selector) {
        this.selector = selector;
        this.callback = callback;
        this.amount = amount;
    }

    @Override
    public final void run() {
        // Each selector must match the callback's concrete type: 0 needs WalletActivity.PaymentStatusCallback, 1
        // needs WalletActivity.Pay777StatusCallback, and others need WithdrawalActivity.WithdrawRequestCallback. Otherwise the cast
        // throws ClassCastException.
        switch (selector) {
            case 0:
                WalletActivity.PaymentStatusCallback.handlePaymentSuccess((WalletActivity.PaymentStatusCallback) callback, amount);
                break;
            case 1:
                WalletActivity.Pay777StatusCallback.handlePaymentSuccess((WalletActivity.Pay777StatusCallback) callback, amount);
                break;
            default:
                WithdrawalActivity.WithdrawRequestCallback.showWithdrawSuccess((WithdrawalActivity.WithdrawRequestCallback) callback, amount);
                break;
        }
    }
}
