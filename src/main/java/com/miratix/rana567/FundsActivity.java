/*
 * Lists the funds actions and keeps the wallet balance label current. onCreate gives each row a
 * FundsClickListener carrying an index, and the static on...Click methods either finish the screen
 * or start one screen through open. onResume shows the stored balance at once, then asks the
 * server for the dashboard and, on success, shows the stored balance again after saveDashboard has
 * run.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.utils.AppDataCache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The funds menu: add fund, withdraw, bank details and the two histories, each a row that opens
 * its screen. The balance shown is the cached one, read again whenever the menu comes back, then
 * the server's, from the dashboard reloaded (and cached) as the home screen does.
 */
public class FundsActivity extends AppCompatActivity {

    /**
     * Kept as a field because onResume and its network callback both write to it after onCreate.
     */
    private TextView tvWalletBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funds);

        ((TextView) findViewById(R.id.tv_market_name)).setText("FUNDS");
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        findViewById(R.id.iv_back).setOnClickListener(new FundsClickListener(this, 0));
        findViewById(R.id.ll_add_fund).setOnClickListener(new FundsClickListener(this, 1));
        findViewById(R.id.ll_withdraw_fund).setOnClickListener(new FundsClickListener(this, 2));
        findViewById(R.id.ll_bank_details).setOnClickListener(new FundsClickListener(this, 3));
        findViewById(R.id.ll_deposit_history).setOnClickListener(new FundsClickListener(this, 4));
        findViewById(R.id.ll_withdraw_history).setOnClickListener(new FundsClickListener(this, 5));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key "wallet_balance" falls back to "0" when nothing is stored, and the token falls
        // back to an empty string, which is still sent.
        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        tvWalletBalance.setText(prefs.getString("wallet_balance", "0"));
        ApiClient.getClient().create(ApiService.class).getDashboard(prefs.getString("auth_token", ""))
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        // An error status or an empty body leaves the balance already shown in
                        // place; onFailure does the same.
                        if (!response.isSuccessful() || response.body() == null) return;
                        AppDataCache.saveDashboard(FundsActivity.this, response.body());
                        // Reads the stored value rather than the response, so the label shows
                        // whatever saveDashboard left under wallet_balance, the same key read
                        // before the request.
                        tvWalletBalance.setText(prefs.getString("wallet_balance", "0"));
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {}
                });
    }

    /**
     * Starts the given screen on top of this one without finishing it, so back returns here and
     * onResume reloads the balance.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    public static void onBackButtonClick(FundsActivity activity, View v) {
        activity.finish();
    }

    public static void onAddFundClick(FundsActivity activity, View v) {
        activity.open(WalletActivity.class);
    }

    public static void onWithdrawFundClick(FundsActivity activity, View v) {
        activity.open(WithdrawalActivity.class);
    }

    public static void onBankDetailsClick(FundsActivity activity, View v) {
        activity.open(BankDetailsActivity.class);
    }

    public static void onDepositHistoryClick(FundsActivity activity, View v) {
        activity.open(DepositHistoryActivity.class);
    }

    public static void onWithdrawHistoryClick(FundsActivity activity, View v) {
        activity.open(WithdrawalHistoryActivity.class);
    }
}
