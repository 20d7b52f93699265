package com.miratix.rana567;

import androidx.annotation.NonNull;

import com.miratix.rana567.models.DashboardResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The silent balance refresh after a confirmed payment: the dashboard's wallet balance is cached
 * as "wallet_balance" and shown. A failure leaves the shown and cached balance as they were.
 */
class WalletActivity$5 implements Callback<DashboardResponse> {
    final WalletActivity this$0;

    public WalletActivity$5(WalletActivity walletActivity) {
        this.this$0 = walletActivity;
    }

    @Override // retrofit2.Callback
    public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
        if (!response.isSuccessful() || response.body() == null) return;
        DashboardResponse dash = response.body();
        if (dash.getData() == null || dash.getData().getStats() == null) return;
        // Truncated to whole units, as the game screens cache it.
        String balance = String.valueOf((int) dash.getData().getStats().getWalletBalance());
        this$0.sharedPreferences.edit().putString("wallet_balance", balance).apply();
        this$0.runOnUiThread(new DispatchRunnable(this, balance, 2));
    }

    @Override
    public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {
    }

    public static void handleTextResult(WalletActivity$5 listener, String balance) {
        listener.this$0.currentWalletBalance = balance;
        if (listener.this$0.tvWalletBalance != null) listener.this$0.tvWalletBalance.setText(balance);
    }
}
