package com.miratix.rana567;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.miratix.rana567.models.PaymentStatusResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class WalletActivity$7$1 implements Callback<PaymentStatusResponse> {
    final WalletActivity$7 this$1;

    public WalletActivity$7$1(WalletActivity$7 walletActivity$7) {
        this.this$1 = walletActivity$7;
    }

    @Override // retrofit2.Callback
    public void onResponse(@NonNull Call<PaymentStatusResponse> call, @NonNull Response<PaymentStatusResponse> response) {
        // HTTP errors and empty bodies are retried the same way as a pending status. Each retry
        // counts toward the 20-attempt cap.
        if (!response.isSuccessful() || response.body() == null) {
            scheduleNextPoll();
            return;
        }

        PaymentStatusResponse data = response.body();
        String status = data.getTxn_status();

        // "success" and "failed" end the loop by not rescheduling; any other value, including
        // null, keeps polling.
        if ("success".equalsIgnoreCase(status)) {
            double amount = data.getAmount();
            this$1.this$0.runOnUiThread(() -> handlePaymentSuccess(this, amount));
        } else if ("failed".equalsIgnoreCase(status)) {
            if (this$1.this$0.isActivityAlive()) {
                Toast.makeText(this$1.this$0, "Payment failed or was declined. Please try again.", Toast.LENGTH_LONG).show();
            }
        } else {
            scheduleNextPoll();
        }
    }

    @Override
    public void onFailure(@NonNull Call<PaymentStatusResponse> call, @NonNull Throwable t) {
        scheduleNextPoll();
    }

    private void scheduleNextPoll() {
        // Reposts whatever runnable the field holds now. If a newer loop has replaced it, this
        // continues the newer loop.
        this$1.this$0.statusPollHandler.postDelayed(this$1.this$0.statusPollRunnable, 3000L);
    }

    public static void handlePaymentSuccess(WalletActivity$7$1 listener, double amount) {
        listener.onPaymentSuccess(amount);
    }

    /**
     * The balance refresh is requested even when the screen is gone. The toast then uses the
     * application context, which outlives the activity.
     */
    private void onPaymentSuccess(double amount) {
        this$1.this$0.loadWalletDataSilently();
        if (this$1.this$0.isActivityAlive()) {
            this$1.this$0.showPaymentSuccessSheet(amount);
        } else {
            String amtStr = amount > 0
                    ? (amount == Math.floor(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount))
                    : "";
            String msg = amtStr.isEmpty()
                    ? "Payment successful! Wallet balance updated."
                    : "✓ Payment of ₹" + amtStr + " successful! Wallet balance updated.";
            Toast.makeText(this$1.this$0.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
