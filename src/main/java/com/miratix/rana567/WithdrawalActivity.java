/*
 * Runs the withdraw-fund screen. On create it reads the cached wallet balance and user details
 * from shared preferences, fetches the min and max limits from the dashboard settings, refreshes
 * the cached default bank account, and shows a rules sheet whose text is refreshed in the
 * background. The preferences store is the shared state: refreshBankDetailsCache writes the bank
 * fields, and showBankConfirmSheet reads them later. Submitting checks the amount against the
 * loaded flag, the limits and the balance, then asks the user to confirm the bank account, and
 * only a yes sends the request. The three network calls started in onCreate run in parallel with
 * no order among them, so a submit made before the dashboard replies uses the default limits.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.Setting;
import com.miratix.rana567.models.WithdrawDetailsResponse;
import com.miratix.rana567.models.WithdrawRequest;
import com.miratix.rana567.models.WithdrawResponse;
import com.miratix.rana567.utils.LoadingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawalActivity extends AppCompatActivity {

    private static final String TAG = "WithdrawalActivity";

    private ImageView ivBack;
    private TextView tvWalletBalance;
    /**
     * Package-private so the nested helper class can clear it. Its text watcher keeps
     * currentAmount and the submit button background in step with what is typed.
     */
    EditText tvAmountDisplay;
    private TextView tvUserName;
    private TextView tvUserPhone;
    private Button btnSubmit;

    private ApiService apiService;
    private String authToken;
    SharedPreferences sharedPreferences;

    /**
     * Kept as the displayed string, which may contain commas. submitWithdraw strips them before
     * parsing, so "1,250.00" is compared as 1250.0.
     */
    private String currentWalletBalance = "0.00";
    String currentAmount = "";

    private Button selectedQuickBtn = null;

    /**
     * These defaults hold until loadWithdrawalSettings overwrites them. Both bounds are inclusive:
     * an amount of exactly 500 passes the minimum check.
     */
    private double minWithdraw = 500;
    private double maxWithdraw = 99999;
    /**
     * Set only when a cached balance string is found. Until then submitWithdraw refuses every
     * amount.
     */
    private boolean isWalletDataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        // Must run first, because initViews reads sharedPreferences and every later call uses
        // apiService and authToken.
        initApi();
        initViews();
        setupClickListeners();
        // These three requests are only enqueued here. Their replies can arrive in any order and
        // after the rules sheet below is already showing.
        loadWithdrawalSettings();
        loadWalletData();
        refreshBankDetailsCache();
        showWithdrawRulesSheet();
    }

    /** Back from BankDetailsActivity (the add-bank sheet opens it): the default account may be new. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on any return from the stopped state, not only after the bank screen. This keeps
        // the bank fields used by the confirm sheet current.
        refreshBankDetailsCache();
    }

    // ================= INIT =================

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // Falls back to an empty string when no token is stored, and that value is sent as is with
        // every request.
        authToken = sharedPreferences.getString("auth_token", "");
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        TextView tvMarketName = findViewById(R.id.tv_market_name);
        if (tvMarketName != null) {
            tvMarketName.setText("WITHDRAW FUND");
        }

        tvAmountDisplay = findViewById(R.id.tv_amount_display);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserPhone = findViewById(R.id.tv_user_phone);
        btnSubmit = findViewById(R.id.buttonSubmit);

        // Only the background drawable changes. The button stays clickable, so an empty amount is
        // still caught by submitWithdraw.
        updateSubmitButtonState(false);

        tvAmountDisplay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so an entry of only spaces counts as empty and leaves the button gray.
                currentAmount = s.toString().trim();
                updateSubmitButtonState(!currentAmount.isEmpty());
            }
        });

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Unlike loadWalletData, this accepts an empty stored string and still marks the wallet
        // data as loaded.
        String savedBalance = sharedPreferences.getString("wallet_balance", null);
        if (savedBalance != null && tvWalletBalance != null) {
            tvWalletBalance.setText(savedBalance);
            currentWalletBalance = savedBalance;
            isWalletDataLoaded = true;
        }

        // Must come after the findViewById calls, because loadUserInfo writes into tvUserName and
        // tvUserPhone.
        loadUserInfo();
    }

    // ================= CLICK LISTENERS =================

    private void setupClickListeners() {
        ivBack.setOnClickListener(this::goBack);
        btnSubmit.setOnClickListener(this::handleSubmitClick);
    }

    private void handleSubmitClick(View view) {
        submitWithdraw(view);
    }

    // ================= LOGIC: SUBMIT WITHDRAW =================

    private void submitWithdraw(View view) {
        // The checks run in a fixed order: loaded, empty, parse, minimum, maximum, balance. Only
        // the first failing check is reported.
        if (!isWalletDataLoaded) {
            showValidationBottomSheet("Please wait, loading wallet data...");
            return;
        }
        if (TextUtils.isEmpty(currentAmount)) {
            showValidationBottomSheet("Please select or enter amount");
            return;
        }
        try {
            // Example: "750" with limits 500 and 99999 and a balance of "1,000.00" passes every
            // check, since 750 is at most 1000.0, and reaches the confirm sheet.
            double amount = Double.parseDouble(currentAmount);

            if (amount < minWithdraw) {
                // The cast truncates, so a minimum of 500.5 is shown as ₹500.
                showValidationBottomSheet("Minimum withdrawal amount is ₹" + (int) minWithdraw);
                return;
            }
            if (amount > maxWithdraw) {
                showValidationBottomSheet("Maximum withdrawal amount is ₹" + (int) maxWithdraw);
                return;
            }

            // A non-numeric cached balance also throws here. It lands in the same catch and shows
            // the invalid-amount message.
            double walletBalance = Double.parseDouble(currentWalletBalance.replace(",", ""));
            if (amount > walletBalance) {
                showValidationBottomSheet("Insufficient balance. Your current balance is ₹" + currentWalletBalance);
                return;
            }

            // Nothing is sent yet; the request starts only from the confirm sheet's yes button.
            showBankConfirmSheet(amount);
        } catch (NumberFormatException e) {
            showValidationBottomSheet("Please enter valid amount");
        }
    }

    private void attemptWithdraw(double amount) {
        // Hidden again in both callbacks, before any other work.
        LoadingUtils.showLoading(WithdrawalActivity.this);

        // String.valueOf on a double always carries a decimal part, so 750 is sent as "750.0".
        WithdrawRequest request = new WithdrawRequest(String.valueOf(amount), "");

        apiService.createWithdrawRequest(authToken, request).enqueue(new Callback<WithdrawResponse>() {
            @Override
            public void onResponse(Call<WithdrawResponse> call, Response<WithdrawResponse> response) {
                LoadingUtils.hideLoading(WithdrawalActivity.this);
                // A screen the user has left can host no sheet.
                if (isFinishing() || isDestroyed()) return;

                // A non-2xx status or an empty body gets the generic message, without the server's
                // text.
                if (response.isSuccessful() && response.body() != null) {
                    WithdrawResponse res = response.body();
                    if (res.isSuccess()) {
                        // Clearing the field in resetAndShowSuccess also fires the text watcher,
                        // which sets currentAmount to empty again and turns the button gray.
                        currentAmount = "";
                        // Retrofit on Android delivers callbacks on the main thread, so this runs
                        // at once rather than being posted later.
                        runOnUiThread(() -> resetAndShowSuccess(amount));
                        // This only rereads the cached preference. No server call is made, so the
                        // shown balance stays at whatever value was cached.
                        loadWalletData();
                    } else {
                        String msg = res.getMessage() != null ? res.getMessage() : "Withdrawal failed";
                        // Matched case-insensitively on the server text. For example, "Please add
                        // Bank account" contains "bank", so the user gets the add-bank sheet with
                        // its button instead of a plain message.
                        if (msg.toLowerCase().contains("withdraw details") || msg.toLowerCase().contains("bank")) {
                            showAddBankBottomSheet(msg);
                        } else {
                            showValidationBottomSheet(msg);
                        }
                    }
                } else {
                    showValidationBottomSheet("Failed to process withdrawal");
                }
            }

            @Override
            public void onFailure(Call<WithdrawResponse> call, Throwable t) {
                LoadingUtils.hideLoading(WithdrawalActivity.this);
                // Uses the Throwable message as given, so a failure without a message reads
                // "Network error: null".
                Toast.makeText(WithdrawalActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void resetAndShowSuccess(double amount) {
        tvAmountDisplay.setText("");
        showWithdrawSuccessSheet(amount);
    }

    // ================= LOGIC: WALLET DATA =================

    final void loadWalletData() {
        // A missing or empty cached value leaves both the balance and the loaded flag unchanged.
        String cachedBalance = sharedPreferences.getString("wallet_balance", null);
        if (cachedBalance != null && !cachedBalance.isEmpty()) {
            if (tvWalletBalance != null) tvWalletBalance.setText(cachedBalance);
            currentWalletBalance = cachedBalance;
            isWalletDataLoaded = true;
        }
    }

    private void loadUserInfo() {
        String userName = sharedPreferences.getString("user_name", "User");
        // The +91 prefix is added only when a number is stored; otherwise the layout's own text
        // stays.
        String userPhone = sharedPreferences.getString("user_mobile", "");

        tvUserName.setText(userName);
        if (!TextUtils.isEmpty(userPhone)) {
            tvUserPhone.setText("+91 " + userPhone);
        }
    }

    // ================= API CALLS =================

    private void loadWithdrawalSettings() {
        // Keys are matched exactly. If a key appears twice, the later entry wins. A failed call or
        // a missing settings list silently keeps the current limits.
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse data = response.body();
                    if (data.getSettings() != null) {
                        for (Setting setting : data.getSettings()) {
                            if ("min_withdraw".equals(setting.getDataKey())) {
                                try {
                                    minWithdraw = Double.parseDouble(setting.getData());
                                } catch (NumberFormatException e) {
                                    // Invalid value: keep the current limit
                                }
                            } else if ("max_withdraw".equals(setting.getDataKey())) {
                                try {
                                    maxWithdraw = Double.parseDouble(setting.getData());
                                } catch (NumberFormatException e) {
                                    // Invalid value: keep the current limit
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Shared by the cached and fresh paths of the rules sheet. The timing row appears only when
     * both times are non-empty; for example, "10:00" and "18:00" show as "10:00 to 18:00".
     */
    final void populateWithdrawSheet(TextView tvRulesContent, TextView tvTiming,
                                      View llTiming, String popupInfo, String rulesContent,
                                      String fromTime, String toTime) {
        // Show timing if available
        if (fromTime != null && !fromTime.isEmpty() && toTime != null && !toTime.isEmpty()) {
            tvTiming.setText(fromTime + " to " + toTime);
            llTiming.setVisibility(View.VISIBLE);
        } else {
            llTiming.setVisibility(View.GONE);
        }

        // Fall back to the rules content when there is no popup info
        String content = popupInfo;
        if (content == null || content.isEmpty()) {
            content = rulesContent;
        }
        if (content != null && !content.isEmpty()) {
            tvRulesContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvRulesContent.setText("Please follow all withdrawal rules.");
        }
    }

    /**
     * Picks the first account whose default flag is 1, else the first in the list. An empty list
     * clears only the availability flag and leaves the older bank fields stored. A failed call
     * leaves the cache untouched.
     */
    private void refreshBankDetailsCache() {
        apiService.getWithdrawDetails(authToken).enqueue(new Callback<WithdrawDetailsResponse>() {
            @Override
            public void onResponse(Call<WithdrawDetailsResponse> call, Response<WithdrawDetailsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    WithdrawDetailsResponse res = response.body();

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (res.getData() != null && !res.getData().isEmpty()) {
                        WithdrawDetailsResponse.BankDetail bankDetail = null;
                        for (WithdrawDetailsResponse.BankDetail detail : res.getData()) {
                            if (detail.getDefaultAc() == 1) {
                                bankDetail = detail;
                                break;
                            }
                        }
                        if (bankDetail == null) {
                            bankDetail = res.getData().get(0);
                        }

                        editor.putString("withdraw_bank_holder_name", bankDetail.getName())
                              .putString("withdraw_bank_name", bankDetail.getBank())
                              .putString("withdraw_bank_ifsc", bankDetail.getIfsc())
                              .putString("withdraw_bank_acno", bankDetail.getAcno())
                              .putBoolean("withdraw_bank_available", true);
                    } else {
                        editor.putBoolean("withdraw_bank_available", false);
                    }
                    // apply updates the in-memory preferences at once, so a confirm sheet opened
                    // afterwards reads the new values even before the disk write ends.
                    editor.apply();
                }
            }

            @Override
            public void onFailure(Call<WithdrawDetailsResponse> call, Throwable t) {
            }
        });
    }

    // ================= UI HELPERS =================

    private void updateSubmitButtonState(boolean isEnabled) {
        // The tint is cleared first; otherwise a theme tint would color over the drawable set
        // below.
        androidx.core.view.ViewCompat.setBackgroundTintList(btnSubmit, null);
        btnSubmit.setBackgroundResource(isEnabled ? R.drawable.button_rounded_red : R.drawable.button_rounded_gray);
    }

    private void goBack(View view) {
        onBackPressed();
    }

    // ================= BOTTOM SHEETS =================

    final void showValidationBottomSheet(String message) {
        // Each call builds a new sheet, so several failures in a row stack several sheets.
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_validation, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_validation_message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        tvMessage.setText(message);
        btnOk.setOnClickListener(v -> sheet.dismiss());
        sheet.setContentView(dialogView);
        sheet.show();
    }

    final void showAddBankBottomSheet(String message) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_add_bank, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_error_message);
        Button btnOkay = dialogView.findViewById(R.id.btn_okay);
        Button btnAddBank = dialogView.findViewById(R.id.btn_add_bank);
        tvMessage.setText(message);
        btnOkay.setOnClickListener(v -> sheet.dismiss());
        // The bank screen started here, on return, triggers onRestart, which refreshes the bank
        // cache before the next confirm sheet.
        btnAddBank.setOnClickListener(v -> openAddBank(sheet, v));
        sheet.setContentView(dialogView);
        sheet.show();
    }

    private void openAddBank(BottomSheetDialog sheet, View view) {
        sheet.dismiss();
        startActivity(new Intent(this, BankDetailsActivity.class));
    }

    private void showBankConfirmSheet(double amount) {
        String holderName = sharedPreferences.getString("withdraw_bank_holder_name", "");
        String bankName = sharedPreferences.getString("withdraw_bank_name", "");
        String ifsc = sharedPreferences.getString("withdraw_bank_ifsc", "");
        String acNo = sharedPreferences.getString("withdraw_bank_acno", "");
        boolean bankAvailable = sharedPreferences.getBoolean("withdraw_bank_available", false);

        // Both the flag and a holder name are required. An empty account list sets the flag false
        // and so always ends here.
        if (!bankAvailable || holderName.isEmpty()) {
            showAddBankBottomSheet("Please add your bank account details before withdrawing.");
            return;
        }

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setCancelable(true);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_bank_confirm, null);

        if (sheet.getWindow() != null) {
            sheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((TextView) dialogView.findViewById(R.id.tv_bank_holder_name)).setText(holderName);
        ((TextView) dialogView.findViewById(R.id.tv_bank_name)).setText(bankName);
        ((TextView) dialogView.findViewById(R.id.tv_bank_ifsc)).setText(ifsc);
        ((TextView) dialogView.findViewById(R.id.tv_bank_acno)).setText(acNo);

        Button btnNo = dialogView.findViewById(R.id.btn_bank_no);
        Button btnYes = dialogView.findViewById(R.id.btn_bank_yes);

        btnNo.setOnClickListener(v -> sheet.dismiss());
        btnYes.setOnClickListener(v -> {
            sheet.dismiss();
            // The amount was checked when the sheet opened; the limits and balance are not checked
            // again before sending.
            attemptWithdraw(amount);
        });

        sheet.setContentView(dialogView);
        sheet.show();
    }

    private void showWithdrawRulesSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        // With both cancel paths off, only the understand button closes the rules sheet.
        sheet.setCancelable(false);
        sheet.setCanceledOnTouchOutside(false);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_withdraw_rules, null);

        if (sheet.getWindow() != null) {
            sheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvRulesContent = dialogView.findViewById(R.id.tv_rules_content);
        TextView tvTiming = dialogView.findViewById(R.id.tv_withdraw_timing);
        View llTiming = dialogView.findViewById(R.id.ll_timing);
        Button btnUnderstand = dialogView.findViewById(R.id.btn_understand);

        btnUnderstand.setOnClickListener(v -> sheet.dismiss());

        // Show cached data immediately
        String cachedPopupInfo = sharedPreferences.getString("withdraw_popup_info", null);
        String cachedRulesContent = sharedPreferences.getString("withdraw_rules_content", null);
        String cachedFromTime = sharedPreferences.getString("withdraw_from_time", null);
        String cachedToTime = sharedPreferences.getString("withdraw_to_time", null);

        // The times alone do not count as cached data; at least the popup info or the rules text
        // must be non-empty.
        boolean hasCachedData = (cachedPopupInfo != null && !cachedPopupInfo.isEmpty())
                || (cachedRulesContent != null && !cachedRulesContent.isEmpty());
        if (hasCachedData) {
            populateWithdrawSheet(tvRulesContent, tvTiming, llTiming,
                    cachedPopupInfo, cachedRulesContent, cachedFromTime, cachedToTime);
        } else {
            tvRulesContent.setText("Loading rules...");
            llTiming.setVisibility(View.GONE);
        }

        sheet.setContentView(dialogView);
        sheet.show();

        // Silent refresh from API in background
        apiService.getWithdrawInfo(authToken).enqueue(new Callback<WithdrawDetailsResponse>() {
            @Override
            public void onResponse(Call<WithdrawDetailsResponse> call, Response<WithdrawDetailsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    WithdrawDetailsResponse res = response.body();

                    // Save fresh data
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // An empty list writes nothing, so the cached rules and times from an earlier
                    // reply remain.
                    if (res.getData() != null && !res.getData().isEmpty()) {
                        // Only the first entry is read; any other entries in the list are ignored.
                        WithdrawDetailsResponse.BankDetail data = res.getData().get(0);
                        editor.putString("withdraw_popup_info", data.getPopupInfo())
                              .putString("withdraw_rules_content", data.getShowRules())
                              .putString("withdraw_from_time", data.getFromTime())
                              .putString("withdraw_to_time", data.getToTime());
                    }
                    editor.apply();

                    // Update UI only if no cached data was shown
                    if (!hasCachedData && res.getData() != null && !res.getData().isEmpty()) {
                        WithdrawDetailsResponse.BankDetail data = res.getData().get(0);
                        populateWithdrawSheet(tvRulesContent, tvTiming, llTiming,
                                data.getPopupInfo(), data.getShowRules(),
                                data.getFromTime(), data.getToTime());
                    } else if (!hasCachedData) {
                        tvRulesContent.setText("Please follow all withdrawal rules to ensure your requests are approved promptly.");
                    }
                } else if (!hasCachedData) {
                    tvRulesContent.setText("Please follow all withdrawal rules to ensure your requests are approved promptly.");
                }
            }

            @Override
            public void onFailure(Call<WithdrawDetailsResponse> call, Throwable t) {
                // Without this, a failed call with nothing cached would leave "Loading rules..."
                // on screen.
                if (!hasCachedData) {
                    tvRulesContent.setText("Please follow all withdrawal rules to ensure your requests are approved promptly.");
                }
            }
        });
    }

    final void showWithdrawSuccessSheet(double amount) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        // The success sheet can be closed only with its done button.
        sheet.setCancelable(false);
        sheet.setCanceledOnTouchOutside(false);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_withdraw_success, null);

        if (sheet.getWindow() != null) {
            sheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvAmount = dialogView.findViewById(R.id.tv_withdraw_success_amount);
        Button btnDone = dialogView.findViewById(R.id.btn_withdraw_success_done);

        // Whole amounts drop the decimal part: 750.0 shows as "₹750", while 750.5 shows as
        // "₹750.5".
        String amountStr = amount == Math.floor(amount) ? String.valueOf((int) amount) : String.valueOf(amount);
        tvAmount.setText("₹" + amountStr);

        btnDone.setOnClickListener(v -> sheet.dismiss());
        sheet.setContentView(dialogView);
        sheet.show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackButtonClick(WithdrawalActivity activity, View v) {
        activity.goBack(v);
    }

    public static void onSubmitButtonClick(WithdrawalActivity activity, View v) {
        activity.handleSubmitClick(v);
    }

    /**
     * This and the second-click forwarder below both just dismiss the given sheet.
     */
    public static void onSheetFirstClick(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
    }

    public static void onSheetSecondClick(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
    }

    /**
     * Dismisses the sheet before starting the bank screen, in the same way as the add-bank button.
     */
    public static void openAddBankFromSheet(WithdrawalActivity activity, BottomSheetDialog sheet, View v) {
        activity.openAddBank(sheet, v);
    }

    /**
     * The withdraw request's callback (WithdrawalActivity.attemptWithdraw). Its success step clears the
     * amount and shows the success sheet.
     */
    static class WithdrawRequestCallback {
        /**
         * Holds the activity strongly, for as long as this object lives.
         */
        final WithdrawalActivity activity;
        final double amount;

        public WithdrawRequestCallback(WithdrawalActivity activity, double amount) {
            this.activity = activity;
            this.amount = amount;
        }

        /**
         * Uses the amount argument, not the stored field. Clearing the text goes through the
         * watcher, which resets currentAmount before the success sheet appears.
         */
        public static void showWithdrawSuccess(WithdrawRequestCallback listener, double amount) {
            listener.activity.tvAmountDisplay.setText("");
            listener.activity.showWithdrawSuccessSheet(amount);
        }
    }

    /**
     * The withdraw-info callback of the rules sheet (WithdrawalActivity.showWithdrawRulesSheet). With
     * no rules cached or received, the sheet shows the general text.
     */
    static class WithdrawInfoCallback {

        /**
         * The same general text that the rules sheet shows when nothing is cached or received.
         */
        public static void updateText(TextView tvRulesContent) {
            tvRulesContent.setText("Please follow all withdrawal rules to ensure your requests are approved promptly.");
        }
    }
}
