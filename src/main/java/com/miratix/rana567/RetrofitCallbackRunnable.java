package com.miratix.rana567;

import retrofit2.Callback;

// WalletActivity, WithdrawalActivity
public final class RetrofitCallbackRunnable implements Runnable {
    public final Callback callback;
    public final double amount;
    public final int selector;

    public RetrofitCallbackRunnable(Callback callback, double amount, int selector) {
        this.selector = selector;
        this.callback = callback;
        this.amount = amount;
    }

    @Override
    public final void run() {
        // Each selector must match the callback's concrete type: 0 needs WalletActivity$4$1, 1
        // needs WalletActivity$7$1, and others need WithdrawalActivity$2. Otherwise the cast
        // throws ClassCastException.
        switch (selector) {
            case 0:
                WalletActivity$4$1.handlePaymentSuccess((WalletActivity$4$1) callback, amount);
                break;
            case 1:
                WalletActivity$7$1.handlePaymentSuccess((WalletActivity$7$1) callback, amount);
                break;
            default:
                WithdrawalActivity$2.applyAmount((WithdrawalActivity$2) callback, amount);
                break;
        }
    }
}
