/*
 * Lets a user pile points onto single digits 0–9 and place them as one batch of bets for an open
 * or close session. onCreate reads the market, game, phase and optional market time from the
 * intent, loads cached bet limits from shared preferences, wires the views, then asks the
 * dashboard API for fresher limits. Each valid digit tap adds the typed points to that digit, and
 * updateBottomBar sums the per-digit arrays. Submit turns the digits that have points into
 * BetItems, checks them against the cached wallet balance in a confirmation sheet, and submitBets
 * joins them into comma-separated fields for one placeBet call. A successful reply stores the new
 * balance, shows a success sheet, resets the grid and closes the screen.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.miratix.rana567.models.Game;
import com.miratix.rana567.models.Market;
import com.miratix.rana567.models.Setting;
import com.miratix.rana567.utils.KeyboardUtils;
import com.miratix.rana567.utils.LoadingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single Digit Bulk Game
 * 
 * User types points in the input field, then taps digits (0-9).
 * Each tap adds the typed points to that digit's total.
 * Submit places one bet per digit with accumulated points.
 */
public class SingleDigitBulkGameActivity extends AppCompatActivity {

    private TextView tvMarketName, tvWalletBalance;
    private TextView tvBidsCount, tvPointsTotal, tvSelectedSession;
    private EditText etPoints;
    private Button btnSubmit;
    private LinearLayout llSessionPicker;

    private Market market;
    private Game game;
    /**
     * Either "OPEN" or "CLOSE", written only by setupSessionPicker and the picker dialog; every
     * BetItem built on submit takes this one value, so all bets in a batch share a session.
     */
    private String selectedSession = "OPEN";
    /**
     * Only the value "close_only" is ever tested; a missing extra is replaced with "open" in
     * onCreate.
     */
    private String marketPhase;
    private String marketTime; // Market time passed in the intent, if any
    /**
     * Read once in onCreate and an empty string when nothing is stored; it is passed to placeBet
     * both as its own argument and inside the BetRequest.
     */
    private String authToken;
    private SharedPreferences sharedPreferences;
    private ApiService apiService;

    // Digit buttons and their badge views
    private final Button[] digitButtons = new Button[10];
    /**
     * Index i holds the badge for digit i, matching digitButtons and digitPoints.
     */
    private final TextView[] badges = new TextView[10];

    // Accumulated data: digit -> total points
    private final int[] digitPoints = new int[10];
    /**
     * Parallel to digitPoints: 1 for each digit that has points, which feeds the bid count on the
     * bottom bar.
     */
    private final int[] digitBids = new int[10];
    /**
     * These limits start at 1 and 10000, are overwritten from preferences in onCreate and again by
     * loadBetLimits; onDigitClicked checks each tap's points against them, not the accumulated
     * total.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_single_digit_bulk_game);

        // Both extras may be absent; every later use checks market and game for null and falls
        // back to fixed names.
        market = (Market) getIntent().getSerializableExtra("market");
        game = (Game) getIntent().getSerializableExtra("game");
        marketPhase = getIntent().getStringExtra("market_phase");
        if (marketPhase == null) marketPhase = "open";

        // Market time, if one was passed
        marketTime = getIntent().getStringExtra("market_time");

        // The same preferences hold the wallet balance and the bet limits that loadBetLimits
        // refreshes.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");

        // Read min single bet amount with fallback to min_bet
        String minSingle = sharedPreferences.getString("min_single_bet_amount", null);
        // Fallback chain is min_single_bet_amount, then min_bet, then "1"; for example, with no
        // min_single value and min_bet "10", the minimum becomes 10.
        if (minSingle == null || minSingle.isEmpty()) minSingle = sharedPreferences.getString("min_bet", "1");
        String maxSingle = sharedPreferences.getString("max_single_bet_amount", "100000");
        // A value that fails to parse leaves the field at its initial 1 or 10000.
        try { minBetAmount = Integer.parseInt(minSingle); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxSingle); } catch (Exception ignored) {}

        apiService = ApiClient.getClient().create(ApiService.class);

        // Order matters: marketTime must be read before bindViews tests it, and setupSessionPicker
        // must follow bindViews because it writes tvSelectedSession. updateBottomBar starts with
        // submit disabled, and loadBetLimits runs last and asynchronously, so taps made before its
        // reply use the cached limits.
        bindViews();
        setupToolbar();
        setupSessionPicker();
        setupDigitButtons();
        updateBottomBar();
        
        // Fetch bet limits from the dashboard API
        loadBetLimits();
    }

    private void bindViews() {
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvPointsTotal = findViewById(R.id.tv_points_total);
        llSessionPicker = findViewById(R.id.ll_session_picker);
        tvSelectedSession = findViewById(R.id.tv_selected_session);
        etPoints = findViewById(R.id.et_points);
        btnSubmit = findViewById(R.id.btn_submit);

        int[] buttonIds = {
            R.id.btn_digit_0, R.id.btn_digit_1, R.id.btn_digit_2, R.id.btn_digit_3, R.id.btn_digit_4,
            R.id.btn_digit_5, R.id.btn_digit_6, R.id.btn_digit_7, R.id.btn_digit_8, R.id.btn_digit_9
        };
        int[] badgeIds = {
            R.id.badge_0, R.id.badge_1, R.id.badge_2, R.id.badge_3, R.id.badge_4,
            R.id.badge_5, R.id.badge_6, R.id.badge_7, R.id.badge_8, R.id.badge_9
        };

        // Position i in both id arrays is digit i; the click handlers, badges and resetAll all
        // depend on this shared indexing.
        for (int i = 0; i < 10; i++) {
            digitButtons[i] = findViewById(buttonIds[i]);
            badges[i] = findViewById(badgeIds[i]);
            digitButtons[i].setBackgroundTintList(null); // Clear programmatic tint that overrides drawable selectors
        }

        btnSubmit.setOnClickListener(v -> onSubmitClicked());

        // Hide the game type column when a market time was passed
        // The column is hidden only for a non-empty market time. This is the same condition that
        // decides which BetRequest constructor submitBets uses.
        if (marketTime != null && !marketTime.isEmpty()) {
            View gameTypeColHeader = findViewById(R.id.ll_game_type_col);
            gameTypeColHeader.setVisibility(View.GONE);
        }
    }

    // ─────────────────────── Toolbar ───────────────────────

    private void setupToolbar() {
        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finish());

        // The balance is the stored string, trimmed; it is refreshed on screen only after a
        // successful bet.
        String balance = sharedPreferences.getString("wallet_balance", "0");
        tvWalletBalance.setText(balance.trim());

        // The title is set only when a market was passed; the game name falls back to "Single
        // Digit Bulk".
        if (market != null) {
            String gameName = game != null ? game.getName() : "Single Digit Bulk";
            String title = (market.getName() + " " + gameName).trim();
            tvMarketName.setText(title);
            // Selecting the TextView is what lets it scroll when its layout uses marquee
            // ellipsizing.
            tvMarketName.setSelected(true);
        }
    }

    // ─────────────────────── Session Picker ───────────────────────

    private void setupSessionPicker() {
        // In the close-only phase the session is forced to CLOSE before the user opens the picker,
        // so a batch cannot go out as OPEN.
        if ("close_only".equals(marketPhase)) {
            selectedSession = "CLOSE";
            tvSelectedSession.setText("CLOSE");
        }
        llSessionPicker.setOnClickListener(v -> showSessionPickerDialog());
    }

    /**
     * Builds a new dialog on every tap; the open option is live only when the phase allows it,
     * while the close option is always selectable.
     */
    private void showSessionPickerDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View sheet = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(sheet);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is 88% of screen width; on a 1080px-wide screen that is 950px after the
            // int cast drops the fraction.
            dialog.getWindow().setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.88),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        String marketName = market != null ? market.getName() : "Market";

        // Open is allowed for any phase except "close_only", including the "open" default.
        boolean openAllowed = !"close_only".equals(marketPhase);

        LinearLayout llOptionOpen = sheet.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle = sheet.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle = sheet.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck = sheet.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(marketName + " Open");
        if (openAllowed) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOptionOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            // Each choice writes both selectedSession and the label so the two stay in step.
            llOptionOpen.setOnClickListener(v -> {
                selectedSession = "OPEN";
                tvSelectedSession.setText("OPEN");
                dialog.dismiss();
            });
        } else {
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(Color.WHITE);
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000));
            llOptionOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            // No click listener is attached in this branch, so tapping the disabled open row does
            // nothing.
            llOptionOpen.setClickable(false);
        }

        LinearLayout llOptionClose = sheet.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = sheet.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle = sheet.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSubtitle.setText("Bid running for Close");
        llOptionClose.setOnClickListener(v -> {
            selectedSession = "CLOSE";
            tvSelectedSession.setText("CLOSE");
            dialog.dismiss();
        });

        TextView btnDialogClose = sheet.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // ─────────────────────── Digit Buttons ───────────────────────

    private void setupDigitButtons() {
        for (int i = 0; i < 10; i++) {
            // A final copy of i is captured so each lambda reports its own digit rather than the
            // loop variable.
            final int digit = i;
            digitButtons[i].setOnClickListener(v -> onDigitClicked(digit));
        }
    }

    /**
     * Validates the typed points in order (empty, not a number, not positive, below min, above
     * max); each failure shows an error on the field and returns without touching any totals.
     */
    private void onDigitClicked(int digit) {
        // Hide the keyboard
        KeyboardUtils.hide(this);

        String pointsStr = etPoints.getText().toString().trim();
        if (pointsStr.isEmpty()) {
            etPoints.setError("Enter points first");
            etPoints.requestFocus();
            return;
        }

        int points;
        try {
            // Text that is not an integer, or one beyond int range, lands in the catch below.
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            etPoints.setError("Invalid points");
            etPoints.requestFocus();
            return;
        }

        if (points <= 0) {
            etPoints.setError("Points must be greater than 0");
            etPoints.requestFocus();
            return;
        }

        // ── Validate min / max bet limits ──
        if (points < minBetAmount) {
            etPoints.setError("Minimum: " + minBetAmount);
            etPoints.requestFocus();
            return;
        }
        if (points > maxBetAmount) {
            etPoints.setError("Maximum: " + maxBetAmount);
            etPoints.requestFocus();
            return;
        }

        // Accumulate points for this digit
        digitPoints[digit] += points;
        // One bid per digit, however often it is tapped, as the confirm sheet lists it.
        digitBids[digit] = 1;

        // Update badge
        badges[digit].setText(String.valueOf(digitPoints[digit]));
        badges[digit].setVisibility(View.VISIBLE);

        // Mark button as selected
        digitButtons[digit].setBackgroundResource(R.drawable.digit_btn_selected);
        // The tint is cleared again after the new background, as in bindViews, so the selected
        // drawable shows as drawn.
        digitButtons[digit].setBackgroundTintList(null);

        updateBottomBar();
    }

    /**
     * totalBids counts digits with points, so it is at most 10, while totalPoints adds every
     * digit's total; submit is enabled only when at least one digit has points.
     */
    private void updateBottomBar() {
        int totalBids = 0, totalPoints = 0;
        for (int i = 0; i < 10; i++) {
            totalBids += digitBids[i];
            totalPoints += digitPoints[i];
        }
        tvBidsCount.setText(String.valueOf(totalBids));
        tvPointsTotal.setText(String.valueOf(totalPoints));
        btnSubmit.setEnabled(totalBids > 0);
    }

    // ─────────────────────── Submit ───────────────────────

    private void onSubmitClicked() {
        // Build bet list from accumulated data
        List<BetItem> bets = new ArrayList<>();
        // Digits are scanned from 0 to 9, so the bet list is in ascending digit order and holds
        // only digits with a positive total.
        for (int i = 0; i < 10; i++) {
            if (digitPoints[i] > 0) {
                bets.add(new BetItem(String.valueOf(i), digitPoints[i], selectedSession));
            }
        }

        // Reaching submit with nothing accumulated only shows a toast.
        if (bets.isEmpty()) {
            Toast.makeText(this, "Please select at least one digit", Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmSheet(bets);
    }

    // ─────────────────────── Confirm Bottom Sheet ───────────────────────

    private void showConfirmSheet(List<BetItem> bets) {
        int totalPts = 0;
        // The sum is taken from the bet list, which matches the bottom-bar total at this point.
        for (BetItem b : bets) totalPts += b.getPoints();

        String walletBalance = sharedPreferences.getString("wallet_balance", "0");
        int balInt = 0;
        // Commas are stripped and the paise dropped, so "1,250.50" becomes 1250. A value that does
        // not parse leaves balInt at 0, which makes any bet fail the balance check below.
        try { balInt = (int) Double.parseDouble(walletBalance.replace(",", "")); } catch (Exception ignored) {}

        // The check uses the cached balance, not a fresh server value; for example, 300 points
        // against 1250 passes.
        if (totalPts > balInt) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        bottomSheetDialog.setContentView(sheetView);
        // The show listener expands the sheet to full height through onConfirmSheetShown once its
        // views exist.
        bottomSheetDialog.setOnShowListener(d -> SingleDigitBulkGameActivity.onConfirmSheetShown(this, bottomSheetDialog, d));

        // ── Header ──
        String marketName = market != null ? market.getName() : "MARKET";
        String gameName = game != null ? game.getName() : "Single Digit Bulk";
        // The pattern gives day, short month name, year and weekday, in the device locale.
        String today = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        ((TextView) sheetView.findViewById(R.id.tv_confirm_market)).setText(marketName.toUpperCase(Locale.getDefault()));
        ((TextView) sheetView.findViewById(R.id.tv_confirm_game)).setText(gameName);
        ((TextView) sheetView.findViewById(R.id.tv_confirm_date)).setText(today);

        TextView tvBadge = sheetView.findViewById(R.id.tv_confirm_game_type);
        tvBadge.setVisibility(View.VISIBLE);
        tvBadge.setText(selectedSession);
        // Any session other than OPEN gets the close badge background.
        tvBadge.setBackgroundResource("OPEN".equals(selectedSession) ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);

        sheetView.findViewById(R.id.btn_confirm_close).setOnClickListener(v -> bottomSheetDialog.dismiss());

        // ── Summary ──
        TextView tvTotalBids = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheetView.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter = sheetView.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(bets.size()));
        tvTotalAmount.setText(String.valueOf(totalPts));
        tvWalletBefore.setText("₹" + walletBalance);
        // Balance after is the whole-rupee balance minus the total; 1250 - 300 shows "₹950".
        tvWalletAfter.setText("₹" + (balInt - totalPts));

        // ── Bets list ──
        RecyclerView rvBets = sheetView.findViewById(R.id.rv_confirm_bets);
        BetListAdapter adapter = new BetListAdapter(bets, true);

        // balInt is reassigned inside the try, so it is not effectively final; this copy is what
        // the delete lambda can capture.
        final int balanceBefore = balInt;
        // Deleting mutates the same list that the submit button later sends, so removed bets are
        // not placed; the main screen's digit totals and badges are left unchanged.
        adapter.setOnDeleteListener(pos -> {
            // Remove the bet and refresh the summary
            bets.remove(pos);
            adapter.notifyItemRemoved(pos);
            int remainingPts = 0;
            for (BetItem b : bets) remainingPts += b.getPoints();
            tvTotalBids.setText(String.valueOf(bets.size()));
            tvTotalAmount.setText(String.valueOf(remainingPts));
            tvWalletAfter.setText("₹" + (balanceBefore - remainingPts));
            // Deleting the last bet closes the sheet, as there is nothing left to submit.
            if (bets.isEmpty()) {
                bottomSheetDialog.dismiss();
            }
        });

        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(adapter);

        // ── Buttons ──
        sheetView.findViewById(R.id.btn_cancel).setOnClickListener(v -> bottomSheetDialog.dismiss());
        // The sheet is dismissed before the request starts; submitBets gets the list after any
        // deletions.
        sheetView.findViewById(R.id.btn_confirm_submit).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            submitBets(bets);
        });

        // Size the sheet to the screen height minus 56dp
        if (bottomSheetDialog.getWindow() != null) {
            // The height is screen height minus 56dp; on a 2400px screen at density 3 the offset
            // is 168px, giving 2232px.
            int screenH = getResources().getDisplayMetrics().heightPixels;
            int headerOffset = (int) (56 * getResources().getDisplayMetrics().density);
            bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenH - headerOffset);
        }

        bottomSheetDialog.show();
    }

    // ─────────────────────── API Call ───────────────────────

    private void submitBets(List<BetItem> bets) {
        // The loading overlay shown here is hidden in both Retrofit callbacks.
        LoadingUtils.showLoading(this);

        String marketName = market != null ? market.getName() : "";
        StringBuilder digits = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        StringBuilder sessions = new StringBuilder();

        // Builds three parallel comma lists: digit 2 with 100 and digit 7 with 50, both OPEN, give
        // "2,7", "100,50" and "open,open".
        for (int i = 0; i < bets.size(); i++) {
            if (i > 0) { digits.append(","); amounts.append(","); sessions.append(","); }
            BetItem bet = bets.get(i);
            digits.append(bet.getDigit());
            amounts.append(bet.getPoints());
            sessions.append(bet.getGameType().toLowerCase(Locale.getDefault()));
        }

        // Include the market time only when one was passed
        BetRequest request;
        // The constructor that takes the market time is used only when a non-empty time came in
        // the intent, the same test that hides the game type column.
        if (marketTime != null && !marketTime.isEmpty()) {
            request = new BetRequest(digits.toString(), amounts.toString(), marketName, sessions.toString(), authToken, marketTime);
        } else {
            request = new BetRequest(digits.toString(), amounts.toString(), marketName, sessions.toString(), authToken);
        }

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(SingleDigitBulkGameActivity.this);

                // Success needs an HTTP success code, a parsed body and the body's own success
                // flag; anything else goes to the error toast.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The wallet is formatted with no decimals and an English locale so the digits
                    // are ASCII; %.0f rounds half up, so 950.6 becomes "951".
                    String newBalance = String.format(Locale.ENGLISH, "%.0f", response.body().getWallet());
                    sharedPreferences.edit().putString("wallet_balance", newBalance).apply();
                    tvWalletBalance.setText(newBalance);
                    showSuccessSheet(newBalance);
                } else {
                    // An HTTP error usually leaves body() null, giving the fixed message; a parsed
                    // but unsuccessful body supplies its own error text.
                    String error = (response.body() != null) ? response.body().getErrorMessage() : "Failed to place bets";
                    Toast.makeText(SingleDigitBulkGameActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                // Network failure keeps the digit totals, so the user can submit again.
                LoadingUtils.hideLoading(SingleDigitBulkGameActivity.this);
                Toast.makeText(SingleDigitBulkGameActivity.this, "Network error. Try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The sheet cannot be cancelled, so OK is the only way out; it resets the grid and closes the
     * screen.
     */
    private void showSuccessSheet(String newBalance) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(view);
        sheet.setCancelable(false); // Prevent dismissal by tapping outside

        TextView tvBalance = view.findViewById(R.id.tv_new_balance);
        tvBalance.setText("₹" + newBalance);

        view.findViewById(R.id.btn_success_ok).setOnClickListener(v -> {
            sheet.dismiss();
            resetAll();
            finish();
        });

        sheet.show();
    }

    /**
     * Clears both per-digit arrays, hides and empties every badge, restores the unselected
     * background, empties the points field, and lets updateBottomBar zero the totals and disable
     * submit.
     */
    private void resetAll() {
        for (int i = 0; i < 10; i++) {
            digitPoints[i] = 0;
            digitBids[i] = 0;
            badges[i].setVisibility(View.GONE);
            badges[i].setText("");
            digitButtons[i].setBackgroundResource(R.drawable.digit_btn_unselected);
            digitButtons[i].setBackgroundTintList(null);
        }
        etPoints.setText("");
        updateBottomBar();
    }

    /**
     * Fetch min_bet, min_single_bet_amount, and max_single_bet_amount from dashboard API.
     * Updates minBetAmount and maxBetAmount and persists to SharedPreferences.
     */
    private void loadBetLimits() {
        // Runs asynchronously; the reply overwrites the in-memory limits and persists the new
        // values, so later screens start from them.
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse dashboard = response.body();
                    if (dashboard.getData() != null && dashboard.getData().getData() != null) {
                        List<Setting> settings = dashboard.getData().getData();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        boolean hasMinSingle = false;
                        // -1 marks that no usable min_bet was seen; it is applied only when
                        // positive and no min_single_bet_amount came back.
                        int fallbackMinBet = -1;
                        for (Setting s : settings) {
                            String key = s.getDataKey();
                            String value = s.getData();
                            // Empty or missing values are skipped, and values that fail to parse
                            // are ignored, keeping the current limit.
                            if (value == null || value.isEmpty()) continue;
                            if ("min_single_bet_amount".equals(key)) {
                                try {
                                    minBetAmount = Integer.parseInt(value);
                                    editor.putString("min_single_bet_amount", value);
                                    hasMinSingle = true;
                                } catch (NumberFormatException ignored) {}
                            } else if ("max_single_bet_amount".equals(key)) {
                                try {
                                    maxBetAmount = Integer.parseInt(value);
                                    editor.putString("max_single_bet_amount", value);
                                } catch (NumberFormatException ignored) {}
                            } else if ("min_bet".equals(key)) {
                                try {
                                    fallbackMinBet = Integer.parseInt(value);
                                    editor.putString("min_bet", value);
                                } catch (NumberFormatException ignored) {}
                            }
                        }
                        // Fallback: if min_single_bet_amount not in dashboard, use min_bet
                        if (!hasMinSingle && fallbackMinBet > 0) {
                            minBetAmount = fallbackMinBet;
                        }
                        // All parsed values are written together in one asynchronous apply.
                        editor.apply();
                    }
                }
            }

            // On failure the limits read in onCreate stay in force.
            @Override
            public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {
                // Keep the current limits on failure
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleSuccessOkClick(SingleDigitBulkGameActivity activity, BottomSheetDialog sheet, View v) { sheet.dismiss(); activity.resetAll(); activity.finish(); }

    /**
     * Finds the bottom sheet container, makes its background transparent so the inflated layout's
     * own background shows, and sets a peek height of the full screen plus skipCollapsed so the
     * sheet opens and stays fully expanded rather than half-height.
     */
    public static void onConfirmSheetShown(SingleDigitBulkGameActivity activity, BottomSheetDialog bottomSheetDialog, DialogInterface d) {
        // Expand the sheet to full height once shown
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(activity.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            // The container height is also set to match its parent, so the expanded sheet fills
            // the space the dialog window was given.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(params);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
