/*
 * Builds a list of two-digit jodi bets from a left digit, a right digit and a points amount, then
 * confirms the list and sends it in one request. onCreate reads the market and game names from the
 * intent and the token and cached wallet from shared preferences. It then wires the views and
 * listeners and starts a dashboard fetch that refreshes the wallet and the min/max bet limits.
 * addBets validates the input, expands the two digits into nineteen combinations and appends them
 * to betList, which both the main adapter and the confirm sheet's adapter read. Submitting opens a
 * confirm sheet, joins the bets into comma-separated fields for placeBet, and shows a success
 * sheet when the server accepts them.
 */
package com.miratix.rana567;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DigitBasedJodiGameActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvMarketName;
    private TextView tvWalletBalance;

    private EditText etLeftDigit;
    private EditText etRightDigit;
    private EditText etPoints;
    private Button btnAddMore;

    private LinearLayout llTableHeader;
    private View vHeaderDivider;
    private TextView tvBidsCount;
    private TextView tvTotalPoints;
    private RecyclerView rvBets;
    private Button btnSubmit;

    /**
     * The only store of bets on this screen. The confirm sheet builds its adapter over this same
     * list, so a removal from either list view changes both, and every count and total is derived
     * from it.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    private String authToken = "";
    private String marketName = "";
    /**
     * walletBalance is the whole-number balance used for arithmetic, and walletStr is the text
     * shown. Both start from the preferences cache and are replaced by the dashboard and bet
     * responses.
     */
    private int walletBalance = 0;
    private String walletStr = "0";

    // Configurable bet limits from settings
    private int minBet = 10;
    /**
     * These defaults apply until loadWalletBalance reads the settings. addBets checks points
     * against whatever values are current at the moment Add is tapped.
     */
    private int maxBet = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_digit_based_jodi_game);

        String extraMarket = getIntent().getStringExtra("market_name");
        marketName = (extraMarket != null) ? extraMarket : "";
        String extraGame = getIntent().getStringExtra("game_name");
        String gameName = (extraGame != null) ? extraGame : "Digit Based Jodi";
        // A missing market name leaves a leading space in the title, which initViews trims before
        // display.
        final String sheetTitle = marketName + " " + gameName;

        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // An empty token means no stored login, and onSubmitClicked refuses to continue in that
        // case.
        authToken = sharedPreferences.getString("auth_token", "");
        apiService = ApiClient.getClient().create(ApiService.class);

        initViews(sheetTitle);
        setupAutoFocus();
        setupListeners();
        // The fetch is asynchronous, so the cached balance and default limits stay in effect until
        // it answers.
        loadWalletBalance();
    }

    private void initViews(String sheetTitle) {
        ivBack = findViewById(R.id.iv_back);
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        etLeftDigit = findViewById(R.id.et_left_digit);
        etRightDigit = findViewById(R.id.et_right_digit);
        etPoints = findViewById(R.id.et_points);
        btnAddMore = findViewById(R.id.btn_add_more);

        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);
        rvBets = findViewById(R.id.rv_bets);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        btnSubmit = findViewById(R.id.btn_submit);

        tvMarketName.setText(sheetTitle.trim());
        tvMarketName.setSelected(true);
        // Submit stays disabled until updateSummary sees at least one bet.
        btnSubmit.setEnabled(false);
        walletStr = sharedPreferences.getString("wallet_balance", "0");
        try {
            // The cached text is parsed as a double and truncated, so "1250.75" gives 1250 while
            // the label still shows the raw string.
            walletBalance = (int) Double.parseDouble(walletStr);
        } catch (NumberFormatException e) {
            walletBalance = 0;
        }
        tvWalletBalance.setText(walletStr.trim());

        betListAdapter = new BetListAdapter(betList, true);
        // A row's delete callback passes its adapter position straight to removeBet.
        betListAdapter.setOnDeleteListener(position -> removeBet(position));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
    }

    private void setupAutoFocus() {
        etLeftDigit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Moves focus as soon as one character is typed, so the user enters left digit, right
            // digit and points in sequence. Clearing the field gives length 0 and does not move
            // focus.
            @Override public void afterTextChanged(Editable s) { if (s.length() == 1) etRightDigit.requestFocus(); }
        });

        etRightDigit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { if (s.length() == 1) etPoints.requestFocus(); }
        });
    }

    private void setupListeners() {
        ivBack.setOnClickListener(v -> onBackPressed());
        btnAddMore.setOnClickListener(v -> addBets());
        btnSubmit.setOnClickListener(v -> onSubmitClicked());
    }

    // ==================== Add Bets ====================

    private void addBets() {
        // The keyboard is hidden first, so it is already hidden when validation stops early with a
        // field error.
        KeyboardUtils.hide(this);

        String leftStr = etLeftDigit.getText().toString().trim();
        if (TextUtils.isEmpty(leftStr)) {
            etLeftDigit.setError("Enter Left Digit (0–9)");
            etLeftDigit.requestFocus();
            return;
        }

        int leftDigit;
        try {
            leftDigit = Integer.parseInt(leftStr);
        } catch (NumberFormatException e) {
            etLeftDigit.setError("Invalid digit");
            etLeftDigit.requestFocus();
            return;
        }

        // parseInt accepts inputs such as "-1" or "12", so this range check is what limits the
        // value to a single digit. For example, "12" parses to 12 and is rejected here.
        if (leftDigit < 0 || leftDigit > 9) {
            etLeftDigit.setError("Must be 0–9");
            etLeftDigit.requestFocus();
            return;
        }

        String rightStr = etRightDigit.getText().toString().trim();
        if (TextUtils.isEmpty(rightStr)) {
            etRightDigit.setError("Enter Right Digit (0–9)");
            etRightDigit.requestFocus();
            return;
        }

        int rightDigit;
        try {
            rightDigit = Integer.parseInt(rightStr);
        } catch (NumberFormatException e) {
            etRightDigit.setError("Invalid digit");
            etRightDigit.requestFocus();
            return;
        }

        // Same single-digit rule as the left digit, applied only after the left digit has passed.
        if (rightDigit < 0 || rightDigit > 9) {
            etRightDigit.setError("Must be 0–9");
            etRightDigit.requestFocus();
            return;
        }

        String pointsStr = etPoints.getText().toString().trim();
        if (TextUtils.isEmpty(pointsStr)) {
            etPoints.setError("Enter points");
            etPoints.requestFocus();
            return;
        }

        int points;
        try {
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            etPoints.setError("Invalid points");
            etPoints.requestFocus();
            return;
        }

        // The checks run in this order: zero or negative points first, then the minimum, then the
        // maximum. With minBet 10, an entry of 5 reports "Minimum points: 10".
        if (points <= 0) {
            etPoints.setError("Points must be greater than 0");
            etPoints.requestFocus();
            return;
        }

        // Bet limit validation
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

        // Example: left 1, right 3 gives 10–19 and then 03, 23, 33 … 93, because 13 is already
        // present. That is nineteen bets in insertion order, each carrying the same points.
        List<String> newBets = generateDigitBasedJodi(leftDigit, rightDigit);
        // The size is captured before adding, so the range notification covers exactly the newly
        // appended rows.
        int startPos = betList.size();
        for (String digit : newBets) {
            // Every bet is tagged "OPEN", and submitBets lowercases the tag before sending.
            betList.add(new BetItem(digit, points, "OPEN"));
        }
        betListAdapter.notifyItemRangeInserted(startPos, newBets.size());

        // Clearing the fields fires the TextWatchers with length 0, which moves no focus. Focus is
        // then set back explicitly to the left digit for the next entry.
        etLeftDigit.setText("");
        etRightDigit.setText("");
        etPoints.setText("");
        etLeftDigit.requestFocus();

        updateSummary();
        Toast.makeText(this, newBets.size() + " bets added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Digit Based Jodi logic:
     * Combines a fixed left digit with all right digits (0-9),
     * and all left digits (0-9) with a fixed right digit.
     * Duplicates are removed.
     *
     * Example: left=1, right=3
     * Left combos: 10, 11, 12, ..., 19
     * Right combos: 03, 13, 23, 33, ..., 93
     * Combined & deduplicated.
     */
    private static List<String> generateDigitBasedJodi(int leftDigit, int rightDigit) {
        // LinkedHashSet keeps first-insertion order and drops the second copy of the left-right
        // pair, which appears in both loops. The result therefore always has exactly nineteen
        // entries for digits from 0 to 9.
        Set<String> combinations = new LinkedHashSet<>();

        // Left digit paired with all right digits: L0 to L9
        for (int i = 0; i <= 9; i++) {
            // Formatting with Locale.ENGLISH keeps ASCII digits whatever the device locale is.
            combinations.add(String.format(Locale.ENGLISH, "%d%d", leftDigit, i));
        }

        // All left digits paired with right digit: 0R to 9R
        for (int i = 0; i <= 9; i++) {
            combinations.add(String.format(Locale.ENGLISH, "%d%d", i, rightDigit));
        }

        return new ArrayList<>(combinations);
    }

    /**
     * The list is changed before the adapter is notified, and the summary is recomputed afterwards
     * so the counts match the new size.
     */
    private void removeBet(int position) {
        betList.remove(position);
        betListAdapter.notifyItemRemoved(position);
        updateSummary();
    }

    /**
     * Everything shown here is recomputed from betList, so this must run after every add or
     * remove.
     */
    private void updateSummary() {
        int count = betList.size();
        tvBidsCount.setText(String.valueOf(count));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
        btnSubmit.setEnabled(count > 0);

        // The header and divider are hidden while the list is empty.
        int visibility = (count > 0) ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(visibility);
        vHeaderDivider.setVisibility(visibility);
    }

    // ==================== Wallet ====================

    private void loadWalletBalance() {
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> resp) {
                if (resp.isSuccessful() && resp.body() != null) {
                    DashboardResponse d = resp.body();
                    // Wallet from stats
                    if (d.getData() != null && d.getData().getStats() != null) {
                        double b = d.getData().getStats().getWalletBalance();
                        // The server balance is truncated to a whole number, and walletStr is
                        // rewritten without decimals. The preferences cache gets the same text, so
                        // initViews starts from it next time.
                        walletBalance = (int) b;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    // Bet limits from settings
                    if (d.getSettings() != null) {
                        // Settings are applied in list order. Null entries and entries without a
                        // key are skipped, keys not listed in the switch are ignored, and
                        // non-numeric data leaves the previous limit unchanged because the parse
                        // exception is swallowed.
                        for (Setting s : d.getSettings()) {
                            if (s == null || s.getDataKey() == null) continue;
                            switch (s.getDataKey()) {
                                case "max_single_bet_amount":
                                    try { maxBet = Integer.parseInt(s.getData()); } catch (Exception ignored) {}
                                    break;
                                case "min_single_bet_amount":
                                    try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignored) {}
                                    break;
                                case "min_bet":
                                    // Only used while the minimum is still the default
                                    if (minBet == 10) {
                                        try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignored) {}
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {}
        });
    }

    // ==================== Submit Flow ====================

    private void onSubmitClicked() {
        // submitClick also reaches this method, so the list is checked here rather than relying on
        // the button being disabled.
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show();
            return;
        }
        if (authToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmSheet();
    }

    // ---- Confirm Bet Sheet ----
    private void showConfirmSheet() {
        // The total is computed once for the sheet's initial text. removeSheetBetItem rewrites the
        // figures after each deletion.
        int totalPts = getTotalPoints();
        BottomSheetDialog cDlg = new BottomSheetDialog(this);
        View cSheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        cDlg.setContentView(cSheet);
        // When the dialog appears, applySheetLayout expands it to full screen height.
        cDlg.setOnShowListener(d -> applySheetLayout(cDlg, d));

        TextView cMarket = cSheet.findViewById(R.id.tv_confirm_market);
        TextView cGameName = cSheet.findViewById(R.id.tv_confirm_game);
        TextView cDate = cSheet.findViewById(R.id.tv_confirm_date);
        // Each view is null-checked, so the inflated layout may omit any of these fields without a
        // crash.
        if (cMarket != null) cMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        if (cGameName != null) cGameName.setText("Digit Based Jodi");
        if (cDate != null) {
            // The date uses the device locale, giving day, short month, year and then the weekday
            // name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault());
            cDate.setText(sdf.format(new Date()));
        }

        // Game type badge
        TextView cGameType = cSheet.findViewById(R.id.tv_confirm_game_type);
        if (cGameType != null) {
            cGameType.setText("OPEN");
            cGameType.setVisibility(View.VISIBLE);
            int green = 0xFF2E7D32;
            cGameType.setTextColor(green);
            cGameType.setBackgroundResource(R.drawable.badge_open_bg);
        }

        View cBtnClose = cSheet.findViewById(R.id.btn_confirm_close);
        if (cBtnClose != null) cBtnClose.setOnClickListener(v -> cDlg.dismiss());

        RecyclerView cRv = cSheet.findViewById(R.id.rv_confirm_bets);
        // A second adapter over the same betList lets the user delete bets inside the sheet. The
        // main list is refreshed through removeSheetBetItem.
        BetListAdapter cAdapter = new BetListAdapter(betList, true);
        cAdapter.setOnDeleteListener(pos -> removeSheetBetItem(cAdapter, cDlg, pos));
        cRv.setLayoutManager(new LinearLayoutManager(this));
        cRv.setAdapter(cAdapter);

        TextView cTotalBids = cSheet.findViewById(R.id.tv_total_bids);
        TextView cTotalAmount = cSheet.findViewById(R.id.tv_total_amount);
        TextView cWalletBefore = cSheet.findViewById(R.id.tv_wallet_before);
        TextView cWalletAfter = cSheet.findViewById(R.id.tv_wallet_after);

        if (cTotalBids != null) cTotalBids.setText(String.valueOf(betList.size()));
        if (cTotalAmount != null) cTotalAmount.setText(String.valueOf(totalPts));
        if (cWalletBefore != null) cWalletBefore.setText("₹" + walletStr);
        // The projected balance is clamped at zero. For example, a wallet of 500 with 800 points
        // of bets shows ₹0.
        if (cWalletAfter != null) cWalletAfter.setText("₹" + Math.max(0, walletBalance - totalPts));

        Button cCancel = cSheet.findViewById(R.id.btn_cancel);
        Button cSubmit = cSheet.findViewById(R.id.btn_confirm_submit);
        if (cCancel != null) cCancel.setOnClickListener(v -> cDlg.dismiss());
        if (cSubmit != null) cSubmit.setOnClickListener(v -> dismissAndSubmit(cDlg, v));

        cDlg.show();
    }

    // ---- Success Sheet ----
    private void showSuccessSheet() {
        BottomSheetDialog sDlg = new BottomSheetDialog(this);
        View sSheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sDlg.setContentView(sSheet);
        // The sheet cannot be cancelled, so the only way out is OK, which also finishes the
        // activity.
        sDlg.setCancelable(false);

        TextView newBal = sSheet.findViewById(R.id.tv_new_balance);
        // Shows walletStr as last set, which is the submit response's balance when that was
        // positive.
        if (newBal != null) newBal.setText("₹" + walletStr);
        Button sOk = sSheet.findViewById(R.id.btn_success_ok);
        if (sOk != null) sOk.setOnClickListener(v -> { sDlg.dismiss(); finish(); });
        sDlg.show();
    }

    /**
     * Steps in order: remove the bet, notify the sheet adapter by position, refresh the main
     * adapter wholesale, recompute the main summary, then rewrite the sheet's totals. Both
     * adapters index the same list, so one position identifies the bet in each.
     */
    private void removeSheetBetItem(BetListAdapter cAdapter, BottomSheetDialog cDlg, int pos) {
        betList.remove(pos);
        cAdapter.notifyItemRemoved(pos);
        betListAdapter.notifyDataSetChanged();
        updateSummary();
        ((TextView) cDlg.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
        ((TextView) cDlg.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
        ((TextView) cDlg.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
        // Deleting the last bet closes the sheet, since there is nothing left to confirm.
        if (betList.isEmpty()) cDlg.dismiss();
    }

    /**
     * Setting the peek height to the full display height and the container to MATCH_PARENT, then
     * forcing STATE_EXPANDED, opens the sheet at full height instead of partly collapsed.
     */
    private void applySheetLayout(BottomSheetDialog dialog, DialogInterface d) {
        FrameLayout bottomSheet = dialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void dismissAndSubmit(BottomSheetDialog dialog, View v) {
        // The confirm sheet is closed before the request starts, so the loading indicator appears
        // over the game screen.
        dialog.dismiss();
        submitBets();
    }

    private void submitBets() {
        // Builds three parallel comma-separated strings with one entry per bet in list order. For
        // example, bets 10/50 and 11/50 give "10,11", "50,50" and "open,open".
        StringBuilder digits = new StringBuilder();
        StringBuilder points = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) { digits.append(","); points.append(","); gameTypes.append(","); }
            BetItem b = betList.get(i);
            digits.append(b.getDigit());
            points.append(b.getPoints());
            gameTypes.append(b.getGameType().toLowerCase(Locale.getDefault()));
        }

        BetRequest request = new BetRequest(digits.toString(), points.toString(), marketName, gameTypes.toString(), authToken);
        // Submit is disabled while the request is in flight, so a second tap cannot resend the
        // same bets.
        btnSubmit.setEnabled(false);
        LoadingUtils.showLoading(this);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> resp) {
                LoadingUtils.hideLoading(DigitBasedJodiGameActivity.this);
                // The button state is restored from the list, which is not cleared after
                // submission.
                btnSubmit.setEnabled(!betList.isEmpty());
                if (resp.isSuccessful() && resp.body() != null && resp.body().isSuccess()) {
                    double newBal = resp.body().getWallet();
                    // Only a positive reported balance replaces the stored one. Otherwise the
                    // earlier walletStr stays on screen and in the cache.
                    if (newBal > 0) {
                        walletBalance = (int) newBal;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    showSuccessSheet();
                } else {
                    // The server's message is preferred, with fixed text when the body or its
                    // message is missing.
                    String msg = (resp.body() != null && resp.body().getMessage() != null) ? resp.body().getMessage() : "Failed to place bets. Please try again.";
                    Toast.makeText(DigitBasedJodiGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(DigitBasedJodiGameActivity.this);
                btnSubmit.setEnabled(!betList.isEmpty());
                Toast.makeText(DigitBasedJodiGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The total is recomputed from betList on every call, so it always reflects the latest adds
     * and deletions.
     */
    private int getTotalPoints() {
        int total = 0;
        for (BetItem b : betList) total += b.getPoints();
        return total;
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void backClick(DigitBasedJodiGameActivity activity, View view) { activity.onBackPressed(); }

    /**
     * These static forwarders let a listener reach the private handlers by passing the activity
     * explicitly. Each one does nothing beyond the call it makes.
     */
    public static void addBetsClick(DigitBasedJodiGameActivity activity, View view) { activity.addBets(); }

    public static void submitClick(DigitBasedJodiGameActivity activity, View view) { activity.onSubmitClicked(); }

    /**
     * Does the same as the success sheet's OK button: it closes the dialog and finishes the
     * activity.
     */
    public static void successOkClick(DigitBasedJodiGameActivity activity, BottomSheetDialog dialog, View view) { dialog.dismiss(); activity.finish(); }

    public static void confirmSubmitClick(DigitBasedJodiGameActivity activity, BottomSheetDialog dialog, View view) { activity.dismissAndSubmit(dialog, view); }

    public static void onSheetCloseClick(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    public static void onSheetCancelClick(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    /**
     * The position must be a valid index in betList, as with removeBet.
     */
    public static void handleDeleteBet(DigitBasedJodiGameActivity activity, int position) { activity.removeBet(position); }

    /**
     * Forwards to applySheetLayout, matching the show listener set in showConfirmSheet.
     */
    public static void sheetShow(DigitBasedJodiGameActivity activity, BottomSheetDialog dialog, DialogInterface d) { activity.applySheetLayout(dialog, d); }
}
