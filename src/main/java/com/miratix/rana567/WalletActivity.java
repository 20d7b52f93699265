package com.miratix.rana567;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.GatewayLimitResponse;
import com.miratix.rana567.models.GatewayPaymentRequest;
import com.miratix.rana567.models.GatewayPaymentResponse;
import com.miratix.rana567.models.PaymentStatusResponse;
import com.miratix.rana567.models.WithdrawRequest;
import com.miratix.rana567.models.WithdrawResponse;
import com.miratix.rana567.models.ZiropgStatusRequest;
import com.miratix.rana567.utils.LoadingUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletActivity extends AppCompatActivity {

    private static final String TAG = "WalletActivity";
    /**
     * Caps the status checks per polling run; at 3000 ms between runs that is about a minute of
     * checks, plus request time.
     */
    private static final int MAX_POLL_ATTEMPTS = 20;

    ApiService apiService;
    String authToken;
    SharedPreferences sharedPreferences;

    /**
     * Mirrors the balance text last put on screen, from the cache or from a dashboard refresh; it
     * stays "0.00" until one of those sets it.
     */
    String currentWalletBalance = "0.00";

    private ImageView ivBack;
    TextView tvWalletBalance;
    private EditText tvAmountDisplay;
    private TextView tvUserName;
    private TextView tvUserPhone;
    private GridLayout gridQuickAmounts;
    private Button btnWithdraw;
    private Button btnAddMoney;
    private RecyclerView rvTransactions;

    /**
     * The trimmed text of the amount field, kept in sync by the TextWatcher;
     * validateAndStartDeposit reads this rather than the view.
     */
    private String currentAmount = "";
    private Button selectedQuickBtn = null;
    private String[] quickDepositAmounts;

    /**
     * Set by startPaymentWithGateway from the gateway response and read again in onActivityResult,
     * so the id must outlive the trip to the external app or WebView.
     */
    private String currentPaymentId = "";
    private String currentGatewayType = "";
    /**
     * Shared by PaymentStatusPoll and Pay777StatusPoll; only the start methods reset it to 0, and
     * each run increments it.
     */
    int statusPollCount = 0;
    Runnable statusPollRunnable;
    /**
     * Created on the main thread in a field initializer, so posted poll runs and the Toasts they
     * show run on the UI thread.
     */
    final Handler statusPollHandler = new Handler();

    /**
     * Tell onActivityResult which path returned: the UPI intent or the WebView screen.
     */
    private static final int UPI_PAYMENT_REQUEST_CODE = 1001;
    private static final int WEBVIEW_PAYMENT_REQUEST_CODE = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // Order matters: initApi must fill sharedPreferences and apiService before initViews,
        // loadQuickDepositAmounts and loadWalletData read them.
        initApi();
        initViews();
        setupClickListeners();
        loadQuickDepositAmounts();
        loadWalletData();
    }

    /**
     * The token is read once here; every later request in this screen reuses the same value.
     */
    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        TextView tvMarketName = findViewById(R.id.tv_market_name);
        if (tvMarketName != null) tvMarketName.setText("ADD FUND");

        tvAmountDisplay = findViewById(R.id.tv_amount_display);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserPhone = findViewById(R.id.tv_user_phone);
        gridQuickAmounts = findViewById(R.id.gridQuickAmounts);
        btnWithdraw = findViewById(R.id.buttonWithdraw);
        btnAddMoney = findViewById(R.id.buttonAddMoney);
        rvTransactions = findViewById(R.id.recyclerViewTransactions);

        // The add-money button starts gray because the amount field is empty at creation.
        updateAddCashButtonState(false);

        // Every edit, typed or set by a quick button, updates currentAmount and the button color.
        // The quick-button highlight is cleared only when the field becomes empty, so a typed
        // value can leave a quick button highlighted.
        tvAmountDisplay.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                currentAmount = s.toString().trim();
                updateAddCashButtonState(!currentAmount.isEmpty());
                if (currentAmount.isEmpty() && selectedQuickBtn != null) {
                    applyQuickBtnStyle(selectedQuickBtn, false);
                    selectedQuickBtn = null;
                }
            }
        });

        rvTransactions.setLayoutManager(new LinearLayoutManager(this));

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Shows the cached balance right away; loadWalletData repeats this and also copies the
        // value into currentWalletBalance.
        String saved = sharedPreferences.getString("wallet_balance", null);
        if (saved != null && tvWalletBalance != null) tvWalletBalance.setText(saved);

        loadUserInfo();
    }

    private void setupClickListeners() {
        ivBack.setOnClickListener(v -> goBack(v));
        btnWithdraw.setOnClickListener(v -> startWithdrawFlow(v));
        btnAddMoney.setOnClickListener(v -> validateAndStartDeposit(v));
    }

    private void loadUserInfo() {
        String name = sharedPreferences.getString("user_name", "@User");
        String number = sharedPreferences.getString("user_number", "+91 XXXXXXXXXX");
        if (!name.startsWith("@")) name = "@" + name;
        tvUserName.setText(name);
        tvUserPhone.setText(number);
    }

    /**
     * Reads only the local cache, with no network call; a missing or empty cache leaves both the
     * view and currentWalletBalance unchanged.
     */
    private void loadWalletData() {
        String cached = sharedPreferences.getString("wallet_balance", null);
        if (cached != null && !cached.isEmpty()) {
            if (tvWalletBalance != null) tvWalletBalance.setText(cached);
            currentWalletBalance = cached;
        }
    }

    /**
     * Fetches the dashboard in the background; BalanceRefreshCallback updates the cache and view
     * only on a usable response.
     */
    final void loadWalletDataSilently() {
        apiService.getDashboard(authToken).enqueue(new BalanceRefreshCallback(this));
    }

    /**
     * The amounts come from a comma-separated preference with a six-amount default; an empty
     * stored value leaves the grid as the layout defines it.
     */
    private void loadQuickDepositAmounts() {
        String saved = sharedPreferences.getString("quick_deposit_amounts", "100,500,1000,2000,5000,10000");
        if (saved == null || saved.isEmpty()) return;
        quickDepositAmounts = saved.split(",");
        createQuickAmountButtons();
    }

    /**
     * Rebuilds the grid from scratch and forgets the selected button, because the old button
     * objects are removed.
     */
    private void createQuickAmountButtons() {
        if (quickDepositAmounts == null || quickDepositAmounts.length == 0) return;
        gridQuickAmounts.removeAllViews();
        selectedQuickBtn = null;

        for (String amount : quickDepositAmounts) {
            Button btn = new Button(this);
            String amountStr = amount.trim();
            btn.setText("₹" + amountStr);

            // Width 0 with column weight 1 makes the buttons in a row share its width equally. The
            // margins and padding below are raw pixels, not dp.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.setMargins(8, 8, 8, 8);
            btn.setLayoutParams(params);

            applyQuickBtnStyle(btn, false);

            btn.setPadding(16, 24, 16, 24);
            btn.setTextSize(14);
            btn.setAllCaps(false);

            // Captures the trimmed string, so " 500" from the preference is entered as "500".
            btn.setOnClickListener(v -> {
                onQuickAmountClick(this, btn, amountStr, v);
            });

            gridQuickAmounts.addView(btn);
        }
    }

    public static void onQuickAmountClick(WalletActivity activity, Button btn, String amountStr, View v) {
        activity.selectQuickAmount(btn, amountStr, v);
    }

    /**
     * Only one quick button is highlighted at a time: the previous one is reset before the new one
     * is styled.
     */
    private void selectQuickAmount(Button btn, String amountStr, View v) {
        if (selectedQuickBtn != null && selectedQuickBtn != btn) {
            applyQuickBtnStyle(selectedQuickBtn, false);
        }
        selectedQuickBtn = btn;
        applyQuickBtnStyle(btn, true);
        // setText fires the TextWatcher, which updates currentAmount and turns the add-money
        // button red. The cursor is then moved to the end of the text.
        tvAmountDisplay.setText(amountStr);
        tvAmountDisplay.setSelection(tvAmountDisplay.getText().length());
    }

    /**
     * A new GradientDrawable is built on each call so buttons never share one background. Sizes
     * are scaled by density, so 12 becomes 12 dp of corner radius and the unselected border is 1
     * dp wide.
     */
    private void applyQuickBtnStyle(Button btn, boolean selected) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(12 * density);

        if (selected) {
            shape.setColor(Color.parseColor("#E53935"));
            shape.setStroke(0, 0);
            btn.setTextColor(Color.WHITE);
        } else {
            shape.setColor(Color.WHITE);
            shape.setStroke((int) (1 * density), Color.parseColor("#E53935"));
            btn.setTextColor(Color.parseColor("#E53935"));
        }
        btn.setBackground(shape);
    }

    /**
     * The tint is cleared so the chosen drawable shows unaltered. The button only changes color
     * and stays clickable; empty input is caught in validateAndStartDeposit.
     */
    private void updateAddCashButtonState(boolean enabled) {
        ViewCompat.setBackgroundTintList(btnAddMoney, null);
        btnAddMoney.setBackgroundResource(enabled ? R.drawable.button_rounded_red : R.drawable.button_rounded_gray);
    }

    public static void onBackButtonClick(WalletActivity activity, View v) {
        activity.goBack(v);
    }

    private void goBack(View v) {
        onBackPressed();
    }

    public static void onWithdrawButtonClick(WalletActivity activity, View v) {
        activity.startWithdrawFlow(v);
    }

    private void startWithdrawFlow(View v) {
        attemptWithdraw();
    }

    /**
     * The amount is typed into a plain EditText inside an AlertDialog; nothing is sent until the
     * positive button passes validation.
     */
    private void attemptWithdraw() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Withdraw Money");

        final EditText input = new EditText(this);
        input.setHint("Enter amount (₹)");
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(input);

        // AlertDialog dismisses itself after a positive click, so an invalid amount shows a Toast
        // and closes the dialog; the user must reopen it.
        builder.setPositiveButton("Withdraw", (dialog, which) -> {
            onWithdrawConfirmed(this, input, dialog, which);
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    public static void onWithdrawConfirmed(WalletActivity activity, EditText input, DialogInterface dialog, int which) {
        activity.validateWithdrawAmount(input, dialog, which);
    }

    /**
     * Checks run in order: empty, not a number, not positive, below 100. For example "abc" gives
     * the invalid-amount Toast, "0" the greater-than-0 Toast, "50" the minimum Toast, and "150"
     * goes on to performWithdraw.
     */
    private void validateWithdrawAmount(EditText input, DialogInterface dialog, int which) {
        String amount = input.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            return;
        }
        double withdrawAmount;
        try {
            withdrawAmount = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter valid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        if (withdrawAmount <= 0) {
            Toast.makeText(this, "Amount must be greater than 0", Toast.LENGTH_SHORT).show();
            return;
        }
        if (withdrawAmount < 100) {
            Toast.makeText(this, "Minimum withdrawal amount is ₹100", Toast.LENGTH_SHORT).show();
            return;
        }
        performWithdraw(withdrawAmount);
    }

    private void performWithdraw(double amount) {
        LoadingUtils.showLoading(this);
        // String.valueOf on a double always includes a decimal part, so 150 is sent as "150.0".
        WithdrawRequest request = new WithdrawRequest(String.valueOf(amount), "");
        apiService.createWithdrawRequest(authToken, request).enqueue(new Callback<WithdrawResponse>() {
            @Override
            public void onResponse(@NonNull Call<WithdrawResponse> call, @NonNull Response<WithdrawResponse> response) {
                LoadingUtils.hideLoading(WalletActivity.this);
                if (response.isSuccessful() && response.body() != null) {
                    WithdrawResponse data = response.body();
                    if (data.isSuccess()) {
                        Toast.makeText(WalletActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                        // On success the balance is reloaded from the local cache only, without a
                        // dashboard request.
                        loadWalletData();
                    } else {
                        Toast.makeText(WalletActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(WalletActivity.this, "Withdrawal request failed", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<WithdrawResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(WalletActivity.this);
                Toast.makeText(WalletActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void onAddMoneyButtonClick(WalletActivity activity, View v) {
        activity.validateAndStartDeposit(v);
    }

    /**
     * The deposit bounds come from stored preferences, defaulting to 10 and 50000. An amount
     * outside them opens the validation sheet, and a value inside them starts the gateway lookup.
     */
    private void validateAndStartDeposit(View v) {
        if (TextUtils.isEmpty(currentAmount)) {
            Toast.makeText(this, "Please select or enter amount", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            double amount = Double.parseDouble(currentAmount);
            double minAmount = 10;
            double maxAmount = 50000;
            // Each bound is assigned as soon as it parses. If the minimum parses but the maximum
            // does not, the stored minimum is kept with the default maximum of 50000.
            try {
                String minStr = sharedPreferences.getString("min_deposit_amount", "10");
                String maxStr = sharedPreferences.getString("max_deposit_amount", "50000");
                minAmount = Double.parseDouble(minStr);
                maxAmount = Double.parseDouble(maxStr);
            } catch (NumberFormatException ignored) { }

            // Both bounds are inclusive: with the defaults, 10 and 50000 pass, while 9.99 or 50001
            // open the sheet.
            if (amount < minAmount || amount > maxAmount) {
                showDepositValidationSheet(minAmount, maxAmount);
                return;
            }
            initiateGatewayPayment(amount);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter valid amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A successful limits response decides the gateway, or rejects the amount with a Toast. A
     * failed call or unusable response falls back to "rupeetechnew" rather than stopping the
     * deposit.
     */
    private void initiateGatewayPayment(double amount) {
        LoadingUtils.showLoading(this);
        apiService.getGatewayLimit(authToken).enqueue(new Callback<GatewayLimitResponse>() {
            @Override
            public void onResponse(@NonNull Call<GatewayLimitResponse> call, @NonNull Response<GatewayLimitResponse> response) {
                LoadingUtils.hideLoading(WalletActivity.this); // ✅ Always hide

                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    GatewayLimitResponse limits = response.body();
                    // A null result means no gateway takes this amount. The message shows the
                    // amount cut to whole rupees, so 99.9 appears as ₹99.
                    String selectedGateway = limits.selectGatewayForAmount(amount);
                    if (selectedGateway == null) {
                        String range = limits.getValidRangeDescription();
                        String msg = range.isEmpty()
                                ? "Payment amount ₹" + (long) amount + " is not supported. Please contact support."
                                : "Payment amount ₹" + (long) amount + " is outside the allowed range (" + range + ").";
                        Toast.makeText(WalletActivity.this, msg, Toast.LENGTH_LONG).show();
                        return;
                    }
                    startPaymentWithGateway(amount, selectedGateway);
                } else {
                    startPaymentWithGateway(amount, "rupeetechnew");
                }
            }

            @Override
            public void onFailure(@NonNull Call<GatewayLimitResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(WalletActivity.this); // ✅ Always hide
                startPaymentWithGateway(amount, "rupeetechnew");
            }
        });
    }

    /**
     * Records the gateway type, then shows the loader again because the limits callback already
     * hid it.
     */
    private void startPaymentWithGateway(double amount, String gatewayType) {
        currentGatewayType = gatewayType;
        LoadingUtils.showLoading(WalletActivity.this);

        GatewayPaymentRequest request = new GatewayPaymentRequest(amount);
        apiService.startGatewayPayment(authToken, gatewayType, request)
                .enqueue(new Callback<GatewayPaymentResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<GatewayPaymentResponse> call, @NonNull Response<GatewayPaymentResponse> response) {
                        LoadingUtils.hideLoading(WalletActivity.this); // ✅ Always hide

                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            GatewayPaymentResponse data = response.body();
                            // A missing id becomes "", which the polling start methods treat as
                            // nothing to poll.
                            currentPaymentId = data.getPaymentId() != null ? data.getPaymentId() : "";

                            // For a collect request the user approves it in their UPI app outside
                            // this screen, so polling starts at once instead of opening anything.
                            if (data.isCollect()) {
                                String msg = data.getMessage() != null ? data.getMessage() : "Payment request sent to your UPI app. Please approve it.";
                                Toast.makeText(WalletActivity.this, msg, Toast.LENGTH_LONG).show();
                                startStatusPolling(currentPaymentId);
                                return;
                            }

                            String paymentUrl = data.getPayment_url();
                            if (paymentUrl != null && (paymentUrl.startsWith("https://") || paymentUrl.startsWith("http://"))) {
                                openPaymentWebView(paymentUrl, currentPaymentId);
                            } else {
                                openUpiIntent(paymentUrl, currentPaymentId);
                            }
                        } else {
                            String msg = "Payment failed. Please try again.";
                            if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                msg = response.body().getMessage();
                            }
                            Toast.makeText(WalletActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GatewayPaymentResponse> call, @NonNull Throwable t) {
                        LoadingUtils.hideLoading(WalletActivity.this); // ✅ Always hide
                        Toast.makeText(WalletActivity.this, "Payment failed. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void openUpiIntent(String upiUrl, String paymentId) {
        if (upiUrl == null || !upiUrl.startsWith("upi://")) return;

        Intent upiIntent = new Intent(Intent.ACTION_VIEW);
        upiIntent.setData(Uri.parse(upiUrl));

        // Both branches below launch the same intent; the list only decides whether a Toast is
        // shown and what happens on ActivityNotFoundException.
        List<ResolveInfo> resolveInfoList = getPackageManager()
                .queryIntentActivities(upiIntent, PackageManager.MATCH_ALL);

        if (!resolveInfoList.isEmpty()) {
            try {
                startActivityForResult(upiIntent, UPI_PAYMENT_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // no app found
            }
        } else {
            try {
                startActivityForResult(upiIntent, UPI_PAYMENT_REQUEST_CODE);
                Toast.makeText(this, "Opening UPI app for payment...", Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No UPI app found. Please install Google Pay, PhonePe, Paytm or any UPI app.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The WebView screen receives the URL, payment id and a fixed title. Its return is handled in
     * onActivityResult under WEBVIEW_PAYMENT_REQUEST_CODE.
     */
    private void openPaymentWebView(String paymentUrl, String paymentId) {
        Intent intent = new Intent(this, PaymentWebViewActivity.class);
        intent.putExtra("payment_url", paymentUrl);
        intent.putExtra("payment_id", paymentId);
        intent.putExtra("payment_title", "Add Money");
        startActivityForResult(intent, WEBVIEW_PAYMENT_REQUEST_CODE);
    }

    /**
     * Cancels any waiting poll of either kind, resets the shared counter and schedules the first
     * check after 3000 ms.
     */
    private void startStatusPolling(final String paymentId) {
        if (paymentId == null || paymentId.isEmpty()) return;
        if (statusPollRunnable != null) statusPollHandler.removeCallbacks(statusPollRunnable);
        statusPollCount = 0;

        statusPollRunnable = new PaymentStatusPoll(this, paymentId);
        statusPollHandler.postDelayed(statusPollRunnable, 3000L);
    }

    /**
     * Same setup as startStatusPolling but with Pay777StatusPoll, which calls check777PayStatus.
     * Starting one kind cancels a pending run of the other.
     */
    private void start777PayStatusPolling(final String orderId) {
        if (orderId == null || orderId.isEmpty()) return;
        if (statusPollRunnable != null) statusPollHandler.removeCallbacks(statusPollRunnable);
        statusPollCount = 0;

        statusPollRunnable = new Pay777StatusPoll(this, orderId);
        statusPollHandler.postDelayed(statusPollRunnable, 3000L);
    }

    /**
     * Returns early when the activity is finishing or destroyed, because a dialog cannot attach to
     * a dead window.
     */
    final void showPaymentSuccessSheet(double amount) {
        if (!isActivityAlive()) return;

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_payment_success, null);

        TextView tvAmount = sheetView.findViewById(R.id.tv_success_amount);
        if (amount > 0) {
            // Whole amounts drop the decimals and others keep two, so 500.0 shows "+ ₹500" and
            // 99.5 shows "+ ₹99.50". String.format uses the default locale.
            String amtStr = (amount == Math.floor(amount))
                    ? String.valueOf((long) amount)
                    : String.format("%.2f", amount);
            tvAmount.setText("+ ₹" + amtStr);
        } else {
            tvAmount.setVisibility(View.GONE);
        }

        Button btnDone = sheetView.findViewById(R.id.btn_success_done);
        btnDone.setAllCaps(false);

        btnDone.setOnClickListener(v -> dismissSuccessSheet(sheet, v));

        sheet.setCancelable(true);
        sheet.setContentView(sheetView);

        try {
            sheet.show();
        } catch (WindowManager.BadTokenException e) {
            // Activity destroyed just as the sheet tried to show — safe to ignore
        }
    }

    public static void dismissSuccessSheet(BottomSheetDialog sheet, View v) {
        closeSuccessSheet(sheet, v);
    }

    private static void closeSuccessSheet(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
    }

    /**
     * The bounds use the same format as the success sheet, so the defaults read "₹10 - ₹50000" and
     * a bound of 10.5 reads "₹10.50".
     */
    private void showDepositValidationSheet(double minAmount, double maxAmount) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_deposit_validation, null);

        String minStr = minAmount == Math.floor(minAmount)
                ? String.valueOf((long) minAmount)
                : String.format("%.2f", minAmount);
        String maxStr = maxAmount == Math.floor(maxAmount)
                ? String.valueOf((long) maxAmount)
                : String.format("%.2f", maxAmount);

        TextView tvMessage = sheetView.findViewById(R.id.tv_validation_message);
        tvMessage.setText("Deposit amount must be between ₹" + minStr + " - ₹" + maxStr);

        Button btnOk = sheetView.findViewById(R.id.btn_validation_ok);
        btnOk.setAllCaps(false);

        btnOk.setOnClickListener(v -> dismissValidationSheet(sheet, v));

        sheet.setContentView(sheetView);
        sheet.show();
    }

    public static void dismissValidationSheet(BottomSheetDialog sheet, View v) {
        closeValidationSheet(sheet, v);
    }

    private static void closeValidationSheet(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
    }

    /**
     * Polling uses currentPaymentId as saved before leaving the screen, not any id found in the
     * returned Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The WebView return starts 777Pay polling whatever resultCode is, so a cancelled page is
        // still checked.
        if (requestCode == WEBVIEW_PAYMENT_REQUEST_CODE) {
            // User returned from WebView — start polling with the stored paymentId
            start777PayStatusPolling(currentPaymentId);
            return;
        }

        // A null result Intent starts no polling. Of the extras read here, only "Status" changes
        // behavior.
        if (requestCode == UPI_PAYMENT_REQUEST_CODE && data != null) {
            String response = data.getStringExtra("response");
            String status = data.getStringExtra("Status");
            String txnId = data.getStringExtra("txnId");
            String approvalRefNo = data.getStringExtra("txnRef");

            // Every status except FAILURE, including a missing one, leads to the same ziropg
            // polling, since the UPI app's report is not taken as final.
            if ("SUCCESS".equalsIgnoreCase(status)) {
                startStatusPolling(currentPaymentId);
            } else if ("FAILURE".equalsIgnoreCase(status)) {
                // No polling after a reported failure
            } else if ("SUBMITTED".equalsIgnoreCase(status)) {
                startStatusPolling(currentPaymentId);
            } else {
                startStatusPolling(currentPaymentId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Guards UI work started from network callbacks and posted runnables that may run after the
     * user has left the screen.
     */
    final boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * The twin of Pay777StatusPoll for the collect and UPI returns: one ziropg status check per run.
     * The callback reposts this runnable until a final status arrives or the cap is reached.
     */
    static class PaymentStatusPoll implements Runnable {
        final WalletActivity activity;
        final String paymentId;

        public PaymentStatusPoll(WalletActivity activity, String paymentId) {
            this.activity = activity;
            this.paymentId = paymentId;
        }

        @Override
        public void run() {
            // Give up after 20 polling attempts
            if (activity.statusPollCount >= MAX_POLL_ATTEMPTS) {
                if (activity.isActivityAlive()) {
                    Toast.makeText(activity, "Payment verification timed out. Please check your wallet balance.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            // The count is raised before the request, so the cap allows 20 requests; the 21st run
            // only shows the timeout Toast and schedules nothing.
            activity.statusPollCount++;
            ZiropgStatusRequest req = new ZiropgStatusRequest(paymentId);

            activity.apiService.checkZiropgPaymentStatus(activity.authToken, req).enqueue(new PaymentStatusCallback(this));
        }
    }

    /**
     * Reads the ziropg status reply and decides the next step: stop with success, stop with a
     * failure Toast, or schedule another run.
     */
    static class PaymentStatusCallback implements Callback<PaymentStatusResponse> {
        final PaymentStatusPoll poll;

        public PaymentStatusCallback(PaymentStatusPoll poll) {
            this.poll = poll;
        }

        @Override
        public void onResponse(@NonNull Call<PaymentStatusResponse> call, @NonNull Response<PaymentStatusResponse> response) {
            // HTTP errors and empty bodies count as "not final yet" and lead to another check, not
            // to a failure message.
            if (!response.isSuccessful() || response.body() == null) {
                scheduleNextPoll();
                return;
            }

            PaymentStatusResponse data = response.body();
            String status = data.getTxn_status();

            // Status matching ignores case. Any status other than success or failed, including
            // null, keeps polling until the cap.
            if ("success".equalsIgnoreCase(status)) {
                double amount = data.getAmount();
                // Success handling is moved to the UI thread, where the sheet and Toast are shown.
                poll.activity.runOnUiThread(() -> handlePaymentSuccess(this, amount));
            } else if ("failed".equalsIgnoreCase(status)) {
                if (poll.activity.isActivityAlive()) {
                    Toast.makeText(poll.activity, "Payment failed or was declined. Please try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                scheduleNextPoll();
            }
        }

        @Override
        public void onFailure(@NonNull Call<PaymentStatusResponse> call, @NonNull Throwable t) {
            scheduleNextPoll();
        }

        /**
         * Posts the activity's current runnable rather than this callback's own poll. If a newer
         * polling run has started, a late reply from the old run schedules the newer runnable.
         */
        private void scheduleNextPoll() {
            poll.activity.statusPollHandler.postDelayed(poll.activity.statusPollRunnable, 3000L);
        }

        public static void handlePaymentSuccess(PaymentStatusCallback listener, double amount) {
            listener.onPaymentSuccess(amount);
        }

        /**
         * The balance refresh starts first either way. When the screen is gone, an
         * application-context Toast replaces the sheet, and the amount follows the success sheet's
         * rule: 500.0 becomes "500" and a zero or negative amount is left out.
         */
        private void onPaymentSuccess(double amount) {
            poll.activity.loadWalletDataSilently();
            if (poll.activity.isActivityAlive()) {
                poll.activity.showPaymentSuccessSheet(amount);
            } else {
                String amtStr = amount > 0
                        ? (amount == Math.floor(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount))
                        : "";
                String msg = amtStr.isEmpty()
                        ? "Payment successful! Wallet balance updated."
                        : "✓ Payment of ₹" + amtStr + " successful! Wallet balance updated.";
                Toast.makeText(poll.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The silent balance refresh after a confirmed payment: the dashboard's wallet balance is cached
     * as "wallet_balance" and shown. A failure leaves the shown and cached balance as they were.
     */
    static class BalanceRefreshCallback implements Callback<DashboardResponse> {
        final WalletActivity activity;

        public BalanceRefreshCallback(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
            // A missing body, data or stats object returns with no change to the cache or view.
            if (!response.isSuccessful() || response.body() == null) return;
            DashboardResponse dash = response.body();
            if (dash.getData() == null || dash.getData().getStats() == null) return;
            // Truncated to whole units, as the game screens cache it.
            String balance = String.valueOf((int) dash.getData().getStats().getWalletBalance());
            // The truncated balance is written to the shared preference that initViews and
            // loadWalletData read on this screen.
            activity.sharedPreferences.edit().putString("wallet_balance", balance).apply();
            activity.runOnUiThread(new DispatchRunnable(this, balance, 2));
        }

        @Override
        public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {
        }

        /**
         * Updates the balance field and the mirrored currentWalletBalance; the null check covers a
         * layout without the balance view.
         */
        public static void showBalance(BalanceRefreshCallback listener, String balance) {
            listener.activity.currentWalletBalance = balance;
            if (listener.activity.tvWalletBalance != null) listener.activity.tvWalletBalance.setText(balance);
        }
    }

    /**
     * Works like PaymentStatusPoll and uses the same shared counter and cap, but checks the order
     * through check777PayStatus with a ZiropgStatusRequest built from the order id.
     */
    static class Pay777StatusPoll implements Runnable {
        final WalletActivity activity;
        final String orderId;

        public Pay777StatusPoll(WalletActivity activity, String orderId) {
            this.activity = activity;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            // Give up after 20 polling attempts
            if (activity.statusPollCount >= MAX_POLL_ATTEMPTS) {
                if (activity.isActivityAlive()) {
                    Toast.makeText(activity, "Payment verification timed out. Please check your wallet balance.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Raised before the request, as in PaymentStatusPoll, so the same cap of 20 requests
            // applies.
            activity.statusPollCount++;
            ZiropgStatusRequest req = new ZiropgStatusRequest(orderId);

            activity.apiService.check777PayStatus(activity.authToken, req).enqueue(new Pay777StatusCallback(this));
        }
    }

    /**
     * Handles 777Pay replies with the same rules as PaymentStatusCallback: success shows the
     * sheet, failed shows a Toast, and everything else retries.
     */
    static class Pay777StatusCallback implements Callback<PaymentStatusResponse> {
        final Pay777StatusPoll poll;

        public Pay777StatusCallback(Pay777StatusPoll poll) {
            this.poll = poll;
        }

        @Override
        public void onResponse(@NonNull Call<PaymentStatusResponse> call, @NonNull Response<PaymentStatusResponse> response) {
            if (!response.isSuccessful() || response.body() == null) {
                scheduleNextPoll();
                return;
            }

            PaymentStatusResponse data = response.body();
            String status = data.getTxn_status();

            // Case is ignored here too. A status that is neither success nor failed, or a null
            // one, schedules another check.
            if ("success".equalsIgnoreCase(status)) {
                double amount = data.getAmount();
                poll.activity.runOnUiThread(() -> handlePaymentSuccess(this, amount));
            } else if ("failed".equalsIgnoreCase(status)) {
                if (poll.activity.isActivityAlive()) {
                    Toast.makeText(poll.activity, "Payment failed or was declined. Please try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                scheduleNextPoll();
            }
        }

        @Override
        public void onFailure(@NonNull Call<PaymentStatusResponse> call, @NonNull Throwable t) {
            scheduleNextPoll();
        }

        /**
         * Like the ziropg callback, this reposts whichever runnable the activity currently holds,
         * 3000 ms later.
         */
        private void scheduleNextPoll() {
            poll.activity.statusPollHandler.postDelayed(poll.activity.statusPollRunnable, 3000L);
        }

        public static void handlePaymentSuccess(Pay777StatusCallback listener, double amount) {
            listener.onPaymentSuccess(amount);
        }

        /**
         * Starts the dashboard refresh, then shows the sheet if the activity is alive. Otherwise
         * it shows a Toast on the application context, with the amount formatted as in the success
         * sheet.
         */
        private void onPaymentSuccess(double amount) {
            poll.activity.loadWalletDataSilently();
            if (poll.activity.isActivityAlive()) {
                poll.activity.showPaymentSuccessSheet(amount);
            } else {
                String amtStr = amount > 0
                        ? (amount == Math.floor(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount))
                        : "";
                String msg = amtStr.isEmpty()
                        ? "Payment successful! Wallet balance updated."
                        : "✓ Payment of ₹" + amtStr + " successful! Wallet balance updated.";
                Toast.makeText(poll.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
