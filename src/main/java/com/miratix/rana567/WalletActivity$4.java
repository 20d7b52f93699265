package com.miratix.rana567;

import android.widget.Toast;

import com.miratix.rana567.models.ZiropgStatusRequest;

/**
 * The twin of WalletActivity$7 for the collect and UPI returns: one ziropg status check per run.
 * The callback reposts this runnable until a final status arrives or the cap is reached.
 */
class WalletActivity$4 implements Runnable {
    final WalletActivity this$0;
    final String val$paymentId;

    public WalletActivity$4(WalletActivity walletActivity, String str) {
        this.this$0 = walletActivity;
        this.val$paymentId = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Give up after 20 polling attempts
        if (this$0.statusPollCount >= 20) {
            if (this$0.isActivityAlive()) {
                Toast.makeText(this$0, "Payment verification timed out. Please check your wallet balance.", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Counted before the request, so failed network calls also use up attempts.
        this$0.statusPollCount++;
        ZiropgStatusRequest req = new ZiropgStatusRequest(val$paymentId);

        this$0.apiService.checkZiropgPaymentStatus(this$0.authToken, req).enqueue(new WalletActivity$4$1(this));
    }
}
