/*
 * Lets a user build a list of two-digit panel bets for one market and send them to the server in
 * one request. onCreate reads the intent extras and the stored token and wallet, binds the views,
 * then asks the dashboard endpoint for a fresh balance and for the minimum and maximum bet limits.
 * Each add validates two different digits and a points value, expands them into ten three-digit
 * numbers, and appends one BetItem per number to the shared betItems list. Submit opens a
 * full-height confirmation sheet whose adapter edits that same list. Confirming posts comma-joined
 * numbers, points and sessions, and a successful reply stores the new wallet and shows a sheet
 * whose OK button finishes the activity.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.adapters.BetListAdapter;
import com.miratix.rana567.models.BetItem;
import com.miratix.rana567.models.BetRequest;
import com.miratix.rana567.models.BetResponse;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.Setting;
import com.miratix.rana567.utils.KeyboardUtils;
import com.miratix.rana567.utils.LoadingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwoDigitPanelGameActivity extends AppCompatActivity {

    private TextView tvMarketName, tvWalletBalance, tvBidsCount, tvTotalPoints, tvSelectedGameType;
    private EditText etDigit, etPoints;
    private Button btnAddMore, btnSubmit;
    private RecyclerView rvBets;
    private LinearLayout llGameTypeSelector, llTableHeader;
    private View vHeaderDivider;

    /**
     * Backing list for both the main adapter and the confirm-sheet adapter, so a delete in either
     * one changes what submitBets sends; being final, the field always refers to the list both
     * adapters were given.
     */
    private final List<BetItem> betItems = new ArrayList<>();
    private BetListAdapter betAdapter;
    /**
     * Either "Open" or "Close"; it is stamped onto each BetItem when the bet is added, so changing
     * it later leaves earlier bets as they were.
     */
    private String selectedGameType = "Open";
    /**
     * Only the phase value "close_only" changes behaviour: it starts the selector on Close and
     * disables the Open row in the session dialog.
     */
    private String marketName, marketPhase;

    private ApiService apiService;
    private String authToken;
    /**
     * Whole-number text of walletBalance, used for display and written back to prefs;
     * walletBalance stays a double for the wallet-after arithmetic in the confirm sheet.
     */
    private String walletStr;
    private double walletBalance;

    /**
     * These defaults apply until loadWalletBalance reads the server settings, and they stay in
     * force if that call fails or sends no parsable values.
     */
    private int minBet = 10;
    private int maxBet = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_two_digit_panel_game);

        // Missing extras fall back to fixed labels and the "open" phase, so the title and the
        // dialog labels never concatenate null.
        marketName = getIntent().getStringExtra("market_name");
        if (marketName == null) marketName = "Market";
        String gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "Two Digit Panel";
        marketPhase = getIntent().getStringExtra("market_phase");
        if (marketPhase == null) marketPhase = "open";
        String titleStr = marketName + " " + gameName;

        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // An empty token is the condition onSubmitClicked checks before it refuses to open the
        // confirm sheet.
        authToken = prefs.getString("auth_token", "");
        String walletRaw = prefs.getString("wallet_balance", "0");
        // The stored wallet is shown straight away; loadWalletBalance later replaces it with the
        // server figure when the call answers.
        walletBalance = Double.parseDouble(walletRaw);
        walletStr = String.format("%.0f", walletBalance);

        apiService = ApiClient.getClient().create(ApiService.class);

        // Order matters: the views must be bound before setupGameTypeSelector writes
        // tvSelectedGameType and before updateSummary sets the counts, the header visibility and
        // the submit button's enabled state.
        bindViews(titleStr);
        setupGameTypeSelector();
        setupListeners();
        updateSummary();
        // Runs asynchronously, so any bet added before it answers is checked against the default
        // limits.
        loadWalletBalance();
    }

    private void bindViews(String titleStr) {
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        llGameTypeSelector = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType = findViewById(R.id.tv_selected_game_type);
        etDigit = findViewById(R.id.et_digit);
        etPoints = findViewById(R.id.et_points);
        btnAddMore = findViewById(R.id.btn_add_more);
        btnSubmit = findViewById(R.id.btn_submit);
        rvBets = findViewById(R.id.rv_bets);
        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);

        tvMarketName.setText(titleStr.trim());
        // TextView marquee scrolling only runs while the view is selected, so this lets a long
        // title scroll when the layout sets marquee ellipsizing.
        tvMarketName.setSelected(true);
        tvWalletBalance.setText(walletStr.trim());

        betAdapter = new BetListAdapter(betItems, true);
        // Deletes from the main list go through removeBet, which also refreshes the summary.
        betAdapter.setOnDeleteListener(this::removeBet);
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betAdapter);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    private void setupGameTypeSelector() {
        // Any other phase, including the "open" fallback, starts on Open.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "Close";
            tvSelectedGameType.setText("Close");
        } else {
            selectedGameType = "Open";
            tvSelectedGameType.setText("Open");
        }
        llGameTypeSelector.setOnClickListener(v -> showGameTypeDialog());
    }

    private void setupListeners() {
        btnAddMore.setOnClickListener(v -> addBids());
        btnSubmit.setOnClickListener(v -> onSubmitClicked());
    }

    // ── Add Bids ────────────────────────────────────────────────────────────

    private void addBids() {
        KeyboardUtils.hide(this);

        // 1. Validate Digit: exactly two different digits
        String digitStr = etDigit.getText().toString().trim();
        // After trimming, any input that is not exactly two characters is rejected; for example,
        // "2" and "255" both fail here.
        if (digitStr.length() != 2) {
            etDigit.setError("Enter exactly 2 digits");
            return;
        }
        // Subtracting '0' turns a digit character into its value, so '7' becomes 7.
        int d0 = digitStr.charAt(0) - '0';
        int d1 = digitStr.charAt(1) - '0';
        if (d0 == d1) {
            etDigit.setError("Both digits must be different");
            return;
        }

        // 2. Validate Points
        String pointsStr = etPoints.getText().toString().trim();
        if (TextUtils.isEmpty(pointsStr)) {
            etPoints.setError("Enter points");
            etPoints.requestFocus();
            return;
        }
        // The checks run in order and stop at the first failure, focusing the points field: not a
        // number, not positive, below minBet, then above maxBet. With the default limits, 5 fails
        // as below 10 and 20000 fails as above 10000.
        int points;
        try {
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            etPoints.setError("Invalid points");
            etPoints.requestFocus();
            return;
        }
        if (points <= 0) {
            etPoints.setError("Points must be > 0");
            etPoints.requestFocus();
            return;
        }
        if (points < minBet) {
            etPoints.setError("Minimum points: " + minBet);
            etPoints.requestFocus();
            return;
        }
        if (points > maxBet) {
            etPoints.setError("Maximum points: " + maxBet);
            etPoints.requestFocus();
            return;
        }

        // 3. Generate pana permutations and add as individual BetItems
        List<String> panas = generatePanel(d0, d1);
        if (panas.isEmpty()) {
            Toast.makeText(this, "No valid pana numbers for this input", Toast.LENGTH_SHORT).show();
            return;
        }

        for (String pana : panas) {
            betItems.add(new BetItem(pana, points, selectedGameType));
        }

        // All rows are refreshed because up to ten are appended at once; updateSummary then
        // refreshes the count, the total, the header and the submit button.
        betAdapter.notifyDataSetChanged();
        updateSummary();
        // The inputs are cleared only after a successful add, so a rejected entry stays on screen
        // for correction.
        etDigit.setText("");
        etPoints.setText("");

        Toast.makeText(this, panas.size() + " bids added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Generates ten three-digit pana numbers from two digits, sorted.
     * Example: digits 5,2 → 502, 512, ..., 592
     *          digits 2,5 → 225, 250, 251, 253, ..., 259
     */
    private List<String> generatePanel(int d1, int d2) {
        List<String> result = new ArrayList<>();
        if (d2 <= d1) {
            // First digit, any middle digit, second digit
            for (int d = 0; d <= 9; d++) {
                result.add(String.format(Locale.ENGLISH, "%d%d%d", d1, d, d2));
            }
        } else {
            // Both digits first, any last digit; the first digit doubled instead of repeated at the end
            for (int d = 0; d <= 9; d++) {
                // When the loop reaches the first digit, the number d1 d2 d1 is replaced by d1 d1
                // d2; for digits 2 and 5 the value 252 becomes 225, and the list still holds ten
                // entries.
                if (d == d1) {
                    result.add(String.format(Locale.ENGLISH, "%d%d%d", d1, d1, d2));
                } else {
                    result.add(String.format(Locale.ENGLISH, "%d%d%d", d1, d2, d));
                }
            }
        }
        // Every entry has three characters, so the string sort matches numeric order; for digits 2
        // and 5 this moves 225 ahead of the 25x entries.
        Collections.sort(result);
        return result;
    }

    // ── Remove Bet ──────────────────────────────────────────────────────────

    private void removeBet(int position) {
        betItems.remove(position);
        // The range notify rebinds every row from the removed index on, so each row's stored
        // position shifts down. Deleting index 2 of ten items rebinds the items now at 2 through
        // 8, and a later delete on those rows removes the right bet.
        betAdapter.notifyItemRemoved(position);
        betAdapter.notifyItemRangeChanged(position, betItems.size());
        updateSummary();
    }

    // ── Confirm Bottom Sheet ────────────────────────────────────────────────

    private void onSubmitClicked() {
        // Both checks only show a toast and keep the screen open; with an empty token, no request
        // is sent at all.
        if (betItems.isEmpty()) {
            Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show();
            return;
        }
        if (authToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmSheet();
    }

    private void showConfirmSheet() {
        // The total when the sheet opens, used for the amount and the wallet-after figures below;
        // a delete inside the sheet sets them again.
        int totalAmount = getTotalPoints();
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(sheet);

        // Transparent dialog background
        if (dialog.getWindow() != null) {
            // Clearing both the window and the sheet container backgrounds leaves only the
            // inflated layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }

        // Expand bottom sheet to full screen height
        FrameLayout bottomSheet = dialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackground(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the screen height, MATCH_PARENT layout height and
            // STATE_EXPANDED together make the sheet open at full height instead of a partial
            // peek.
            behavior.setPeekHeight(screenHeight);
            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // Current date
        String currentDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                .format(new Date()).toUpperCase(Locale.getDefault());

        // Populate header
        TextView tvMarket = sheet.findViewById(R.id.tv_confirm_market);
        if (tvMarket != null) tvMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        TextView tvGame = sheet.findViewById(R.id.tv_confirm_game);
        if (tvGame != null) tvGame.setText("Two Digit Panel");
        TextView tvDate = sheet.findViewById(R.id.tv_confirm_date);
        if (tvDate != null) tvDate.setText(currentDate);

        // Populate game type badge
        TextView tvGameType = sheet.findViewById(R.id.tv_confirm_game_type);
        if (tvGameType != null) {
            tvGameType.setVisibility(View.VISIBLE);
            tvGameType.setText(selectedGameType.toUpperCase(Locale.getDefault()));
            tvGameType.setBackgroundResource(
                    "Open".equals(selectedGameType) ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
        }

        // Close button
        TextView btnClose = sheet.findViewById(R.id.btn_confirm_close);
        if (btnClose != null) btnClose.setOnClickListener(v -> hideConfirmSheet(dialog, v));

        // Bets RecyclerView
        RecyclerView rvConfirmBets = sheet.findViewById(R.id.rv_confirm_bets);
        // Built over the same betItems list as the main adapter, so rows deleted here also
        // disappear from the main screen and from the request after confirming.
        BetListAdapter confirmAdapter = new BetListAdapter(betItems, true);
        confirmAdapter.setOnDeleteListener(pos -> {
            betItems.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            confirmAdapter.notifyItemRangeChanged(pos, betItems.size());
            // The main adapter is not told which row went, so it rebinds every row.
            betAdapter.notifyDataSetChanged();
            updateSummary();
            // The sheet's totals follow the list too.
            ((TextView) sheet.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betItems.size()));
            ((TextView) sheet.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
            ((TextView) sheet.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, (long)(walletBalance - getTotalPoints())));
            // Deleting the last bet closes the sheet; updateSummary above has already disabled the
            // main submit button by then.
            if (betItems.isEmpty()) dialog.dismiss();
        });
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        // Summary values
        TextView tvTotalBids = sheet.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheet.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheet.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter = sheet.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betItems.size()));
        tvTotalAmount.setText(String.valueOf(totalAmount));
        tvWalletBefore.setText("₹" + walletStr);
        // The value is clamped at zero and cast to long, which drops any fraction: a balance of
        // 500 with 700 in bets shows ₹0, and 500.75 with 100 in bets shows ₹400.
        tvWalletAfter.setText("₹" + Math.max(0, (long)(walletBalance - totalAmount)));

        // Cancel / Submit buttons
        Button btnCancel = sheet.findViewById(R.id.btn_cancel);
        Button btnConfirmSubmit = sheet.findViewById(R.id.btn_confirm_submit);
        // Cancel and the close button only dismiss the sheet, and the bets stay in the list for
        // further editing.
        btnCancel.setOnClickListener(v -> hideConfirmSheet(dialog, v));
        btnConfirmSubmit.setOnClickListener(v -> confirmAndSubmit(dialog, v));

        dialog.show();
    }

    private void hideConfirmSheet(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    private void confirmAndSubmit(BottomSheetDialog dialog, View v) {
        // The sheet is dismissed before the request starts, and submitBets reads betItems as it
        // stands after any deletes made in the sheet.
        dialog.dismiss();
        submitBets();
    }

    // ── Success Bottom Sheet ─────────────────────────────────────────────────

    private void showSuccessSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(sheet);
        // The sheet is not cancelable, so back presses and outside taps do nothing; only OK
        // leaves, and it finishes the activity.
        dialog.setCancelable(false);

        TextView tvNewBalance = sheet.findViewById(R.id.tv_new_balance);
        // walletStr already holds the server balance here when submitBets received a non-negative
        // one; otherwise it shows the earlier figure.
        if (tvNewBalance != null) tvNewBalance.setText("₹" + walletStr);

        Button btnOk = sheet.findViewById(R.id.btn_success_ok);
        if (btnOk != null) btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    // ── Submit bets to server ───────────────────────────────────────────────

    private void submitBets() {
        LoadingUtils.showLoading(this);
        // The submit button stays disabled for the life of the request; both callbacks re-enable
        // it and hide the loader.
        btnSubmit.setEnabled(false);

        // Builds three parallel comma-joined lists in which index i of each belongs to the same
        // bet. Bets 250 and 251 at 10 points on Open give "250,251", "10,10" and "Open,Open".
        StringBuilder nums = new StringBuilder();
        StringBuilder pts = new StringBuilder();
        StringBuilder slots = new StringBuilder();
        for (int si = 0; si < betItems.size(); si++) {
            if (si > 0) { nums.append(","); pts.append(","); slots.append(","); }
            BetItem bet = betItems.get(si);
            nums.append(bet.getDigit());
            pts.append(bet.getPoints());
            slots.append(bet.getGameType());
        }

        BetRequest request = new BetRequest(
                nums.toString(), pts.toString(), marketName, slots.toString(), authToken);

        // The token is placed in the request body and is also passed as the first placeBet
        // argument.
        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(TwoDigitPanelGameActivity.this);
                btnSubmit.setEnabled(true);
                // Success needs an HTTP success code, a non-null body and the body's own success
                // flag; any other outcome shows the server message or a fixed fallback, and the
                // bets stay listed for another try.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    double newBalance = response.body().getWallet();
                    // The wallet value from the server replaces the balance, zero included (all
                    // of it spent); a negative one keeps the previous balance on screen and in
                    // prefs.
                    if (newBalance >= 0) {
                        walletBalance = newBalance;
                        walletStr = String.format(Locale.ENGLISH, "%.0f", walletBalance);
                        tvWalletBalance.setText(walletStr);
                        getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE)
                                .edit()
                                .putString("wallet_balance", walletStr)
                                .apply();
                    }
                    // betItems is not cleared here; the success sheet's OK button finishes the
                    // activity instead.
                    showSuccessSheet();
                } else {
                    String msg = (response.body() != null && response.body().getMessage() != null)
                            ? response.body().getMessage()
                            : "Failed to place bets. Please try again.";
                    Toast.makeText(TwoDigitPanelGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(TwoDigitPanelGameActivity.this);
                btnSubmit.setEnabled(true);
                // A network failure shows the throwable's message and keeps the list.
                Toast.makeText(TwoDigitPanelGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Game Type Dialog ────────────────────────────────────────────────────

    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 88% of the screen width, truncated to an int, so a 1080-pixel screen
            // gives 950.
            int dialogWidth = (int)(getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(dialogWidth,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Open counts as running for every phase except "close_only".
        boolean openRunning = !"close_only".equals(marketPhase);

        // Open option
        LinearLayout llOpen = view.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle = view.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle = view.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck = view.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(marketName + " Open");

        if (openRunning) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            // The chosen session applies only to bets added afterwards.
            llOpen.setOnClickListener(v -> selectOpenGameType(this, dialog, v));
        } else {
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(Color.WHITE);
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000));
            llOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            // No listener is set in this branch, and setClickable(false) leaves the Open row
            // inert.
            llOpen.setClickable(false);
        }

        // Close option
        LinearLayout llClose = view.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = view.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle = view.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSubtitle.setText("Bid running for Close");
        // Close is always offered as running and selectable, whatever the phase.
        llClose.setOnClickListener(v -> selectCloseGameType(this, dialog, v));

        // Close button
        TextView tvDialogClose = view.findViewById(R.id.btn_dialog_close);
        if (tvDialogClose != null) tvDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private void updateSummary() {
        tvBidsCount.setText(String.valueOf(betItems.size()));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
        // Submit is enabled only while there are bets, and the table header and its divider are
        // shown only then.
        btnSubmit.setEnabled(!betItems.isEmpty());

        // Show/hide table header based on bets
        boolean hasBets = !betItems.isEmpty();
        llTableHeader.setVisibility(hasBets ? View.VISIBLE : View.GONE);
        vHeaderDivider.setVisibility(hasBets ? View.VISIBLE : View.GONE);
    }

    private int getTotalPoints() {
        int sum = 0;
        // Recomputed from the list on every call rather than cached, so it matches the current
        // bets after each add or delete.
        for (BetItem item : betItems) sum += item.getPoints();
        return sum;
    }

    private void loadWalletBalance() {
        // Sends the stored token; onFailure does nothing, which leaves the prefs balance and the
        // default limits in place.
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse.DashboardData data = response.body().getData();
                    // The balance is replaced only when the body carries data with stats, and it
                    // is then read from getBalance on the body.
                    if (data != null && data.getStats() != null) {
                        walletBalance = response.body().getBalance();
                        walletStr = String.format(Locale.ENGLISH, "%.0f", walletBalance);
                        tvWalletBalance.setText(walletStr);
                        getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE)
                                .edit()
                                .putString("wallet_balance", walletStr)
                                .apply();
                    }
                    // Settings are read even when no balance was applied, and a value that fails
                    // to parse is skipped, leaving the previous limit.
                    if (response.body().getSettings() != null) {
                        for (Setting setting : response.body().getSettings()) {
                            if (setting != null && setting.getDataKey() != null) {
                                switch (setting.getDataKey()) {
                                    case "min_single_bet_amount":
                                        try { minBet = Integer.parseInt(setting.getData()); } catch (Exception ignored) {}
                                        break;
                                    case "max_single_bet_amount":
                                        try { maxBet = Integer.parseInt(setting.getData()); } catch (Exception ignored) {}
                                        break;
                                    // min_bet takes effect only while minBet still holds the
                                    // default 10, and a later min_single_bet_amount overrides it.
                                    // So min_single_bet_amount 20 followed by min_bet 5 leaves 20,
                                    // and min_bet 5 followed by min_single_bet_amount 20 also ends
                                    // at 20.
                                    case "min_bet":
                                        if (minBet == 10) {
                                            try { minBet = Integer.parseInt(setting.getData()); } catch (Exception ignored) {}
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {}
        });
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onGameTypeSelectorClick(TwoDigitPanelGameActivity activity, View v) { activity.showGameTypeDialog(); }

    public static void onAddBidsClick(TwoDigitPanelGameActivity activity, View v) { activity.addBids(); }

    public static void onSubmitClick(TwoDigitPanelGameActivity activity, View v) { activity.onSubmitClicked(); }

    public static void onBackClick(TwoDigitPanelGameActivity activity, View v) { activity.onBackPressed(); }

    /**
     * Sets the session for later bets, updates the selector label and closes the dialog; the Open
     * row's listener calls it.
     */
    public static void selectOpenGameType(TwoDigitPanelGameActivity activity, Dialog dialog, View v) { activity.selectedGameType = "Open"; activity.tvSelectedGameType.setText("Open"); dialog.dismiss(); }

    /**
     * Does the same for Close; the Close row's listener calls it.
     */
    public static void selectCloseGameType(TwoDigitPanelGameActivity activity, Dialog dialog, View v) { activity.selectedGameType = "Close"; activity.tvSelectedGameType.setText("Close"); dialog.dismiss(); }

    public static void confirmSubmitClick(TwoDigitPanelGameActivity activity, BottomSheetDialog dialog, View v) { activity.confirmAndSubmit(dialog, v); }

    /**
     * Repeats the steps of the success sheet's OK button.
     */
    public static void dismissSuccessSheetAndFinish(TwoDigitPanelGameActivity activity, BottomSheetDialog dialog, View v) { dialog.dismiss(); activity.finish(); }

    /**
     * Goes through removeBet, so the main adapter and the summary are updated together.
     */
    public static void handleDeleteBet(TwoDigitPanelGameActivity activity, int position) { activity.removeBet(position); }
}
