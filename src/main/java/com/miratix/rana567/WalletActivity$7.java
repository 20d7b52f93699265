package com.miratix.rana567;

import android.widget.Toast;

import com.miratix.rana567.models.ZiropgStatusRequest;

/**
 * One status check per run. The callback reposts this runnable until a final status arrives or the
 * cap is reached.
 */
class WalletActivity$7 implements Runnable {
    final WalletActivity this$0;
    final String val$orderId;

    public WalletActivity$7(WalletActivity walletActivity, String str) {
        this.this$0 = walletActivity;
        this.val$orderId = str;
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
        ZiropgStatusRequest req = new ZiropgStatusRequest(val$orderId);

        this$0.apiService.check777PayStatus(this$0.authToken, req).enqueue(new WalletActivity$7$1(this));
    }
}
