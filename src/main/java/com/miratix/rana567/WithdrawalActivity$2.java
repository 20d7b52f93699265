package com.miratix.rana567;

/**
 * The withdraw request's callback (WithdrawalActivity.attemptWithdraw). Its success step clears the
 * amount and shows the success sheet.
 */
class WithdrawalActivity$2 {
    final WithdrawalActivity this$0;
    final double val$amount;

    public WithdrawalActivity$2(WithdrawalActivity withdrawalActivity, double d) {
        this.this$0 = withdrawalActivity;
        this.val$amount = d;
    }

    public static void applyAmount(WithdrawalActivity$2 listener, double amount) {
        listener.this$0.tvAmountDisplay.setText("");
        listener.this$0.showWithdrawSuccessSheet(amount);
    }
}
