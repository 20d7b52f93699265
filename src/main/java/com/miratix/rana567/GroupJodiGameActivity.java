/*
 * Builds a list of two-digit bets from one entered pair and a point amount, shows them for review
 * in a bottom sheet, and sends them to the server in one request. onCreate reads the market and
 * game names from the intent and the auth token from shared preferences, then starts a dashboard
 * request that refreshes the wallet balance and the bet limits. addBets turns each entered pair
 * into eight bets through generateGroupJodi and appends them to betList, which both the on-screen
 * adapter and the confirm sheet's adapter read. Confirming in the sheet calls submitBets, and on
 * success a sheet that cannot be cancelled closes the activity.
 */
package com.miratix.rana567;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupJodiGameActivity extends AppCompatActivity {

    private TextView tvMarketName, tvWalletBalance;
    private EditText etDigit, etPoints;
    private Button btnAddMore, btnSubmit;
    private RecyclerView rvBets;
    private LinearLayout llTableHeader;
    private View vHeaderDivider;
    private TextView tvBidsCount, tvTotalPoints;

    /**
     * The single list behind betAdapter and the confirm sheet's adapter. Every add or delete
     * changes this list in place, so both lists on screen and getTotalPoints always see the same
     * bets.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betAdapter;

    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    /**
     * Stays empty when no token was saved, and onSubmitClicked refuses to open the confirm sheet
     * in that case.
     */
    private String authToken = "";
    private String marketName = "";
    private String gameName = "Group Jodi";
    /**
     * walletBalance is the whole-number value used for balance checks, while walletStr is the text
     * shown and saved, so the two can differ by rounding.
     */
    private int walletBalance = 0;
    private String walletStr = "0";
    /**
     * Defaults used until the dashboard response supplies limits. A user who adds bets before that
     * response arrives is checked against these values.
     */
    private int minBet = 10;
    private int maxBet = 10000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_group_jodi_game);

        // A missing extra becomes an empty string so the header text and the confirm sheet never
        // show "null".
        marketName = getIntent().getStringExtra("market_name");
        if (marketName == null) marketName = "";

        String passedName = getIntent().getStringExtra("game_name");
        // The default game label is replaced only by a non-empty extra.
        if (passedName != null && !passedName.isEmpty()) gameName = passedName;

        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");

        apiService = ApiClient.getClient().create(ApiService.class);

        // initViews must run before setupListeners because the listeners attach to the views found
        // there. loadWalletBalance runs last because its callback writes to tvWalletBalance.
        initViews();
        setupListeners();
        loadWalletBalance();
    }

    private void initViews() {
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        etDigit = findViewById(R.id.et_digit);
        etPoints = findViewById(R.id.et_points);
        btnAddMore = findViewById(R.id.btn_add_more);
        rvBets = findViewById(R.id.rv_bets);
        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        btnSubmit = findViewById(R.id.btn_submit);

        // Market + Game label shown together
        tvMarketName.setText((marketName + " " + gameName).trim());
        tvMarketName.setSelected(true);

        // Shows the last saved balance until the dashboard reply arrives. Parsing through Double
        // accepts text such as "250.75", giving 250. Unparsable text gives 0, which makes every
        // add fail the balance check.
        walletStr = sharedPreferences.getString("wallet_balance", "0");
        try { walletBalance = (int) Double.parseDouble(walletStr); }
        catch (NumberFormatException e) { walletBalance = 0; }

        tvWalletBalance.setText(walletStr.trim());

        betAdapter = new BetListAdapter(betList, true);
        // Deletes go through handleDeleteBet, which also refreshes the header visibility and the
        // summary totals.
        betAdapter.setOnDeleteListener(position -> GroupJodiGameActivity.handleDeleteBet(this, position));

        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betAdapter);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    private void setupListeners() {
        btnAddMore.setOnClickListener(v -> addBets());
        btnSubmit.setOnClickListener(v -> onSubmitClicked());
    }

    // ─── Add Bets ─────────────────────────────────────────────────────────

    private void addBets() {
        KeyboardUtils.hide(this);

        String digit = etDigit.getText().toString().trim();

        // Group Jodi = exactly 2 digits (00-99)
        if (TextUtils.isEmpty(digit) || digit.length() != 2 || !digit.matches("\\d{2}")) {
            etDigit.setError("Enter exactly 2 digits (00–99)");
            etDigit.requestFocus();
            return;
        }

        String pointsStr = etPoints.getText().toString().trim();
        if (TextUtils.isEmpty(pointsStr)) { etPoints.setError("Enter points"); etPoints.requestFocus(); return; }

        int points;
        // parseInt rejects decimals and values beyond int range, so "12.5" gets the "Invalid
        // points" error.
        try { points = Integer.parseInt(pointsStr); }
        catch (NumberFormatException e) { etPoints.setError("Invalid points"); etPoints.requestFocus(); return; }

        // Checked before the limits so that zero or negative input gets its own message whatever
        // minBet is.
        if (points <= 0) { etPoints.setError("Points must be > 0"); etPoints.requestFocus(); return; }
        if (points < minBet) { etPoints.setError("Minimum points: " + minBet); etPoints.requestFocus(); return; }
        if (points > maxBet) { etPoints.setError("Maximum points: " + maxBet); etPoints.requestFocus(); return; }

        // Generate all cross-pairs between both digit groups, in both orders
        List<String> pairs = generateGroupJodi(digit);

        // An empty list means both digits fall in the same group, for example "05", "16" or "44".
        if (pairs.isEmpty()) {
            etDigit.setError("Both digits are in the same pair — try e.g. 04, 12, 37");
            etDigit.requestFocus();
            return;
        }

        // Balance check for the full batch
        int totalNew = pairs.size() * points;
        if (getTotalPoints() + totalNew > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        for (String pair : pairs) {
            // Every generated bet is tagged "OPEN", which matches the badge set in the confirm
            // sheet.
            betList.add(new BetItem(pair, points, "OPEN"));
        }
        // A full refresh is used because up to eight rows are appended at once.
        betAdapter.notifyDataSetChanged();
        updateHeaderVisibility();
        etDigit.setText("");
        etPoints.setText("");
        updateSummary();
        Toast.makeText(this, pairs.size() + " bets added", Toast.LENGTH_SHORT).show();
    }

    // ─── Group Jodi Pair Generator ─────────────────────────────────────────

    /**
     * Each digit d belongs to the group {d % 5, d % 5 + 5}.
     * Returns every (first group × second group) pair followed by every
     * (second group × first group) pair: 8 two-digit strings. Empty if both
     * digits belong to the same group (e.g. both are in {0,5} or both in {1,6}).
     */
    private static List<String> generateGroupJodi(String twoDigits) {
        // The caller has already checked for exactly two ASCII digits, so d1 and d2 are each 0–9.
        int d1 = twoDigits.charAt(0) - '0';
        int d2 = twoDigits.charAt(1) - '0';

        int[] tensGroup  = getDiffPair(d1);
        int[] unitsGroup = getDiffPair(d2);

        // If both digits are in the same Group Jodi pair → invalid
        if (tensGroup[0] == unitsGroup[0]) return new ArrayList<>();

        List<String> result = new ArrayList<>();
        // Example for "37": the groups are {3,8} and {2,7}. This loop gives 32, 37, 82, 87, and
        // the next gives 23, 28, 73, 78.
        for (int t : tensGroup)
            for (int u : unitsGroup)
                result.add(String.format(Locale.ENGLISH, "%d%d", t, u));
        for (int t : unitsGroup)
            for (int u : tensGroup)
                result.add(String.format(Locale.ENGLISH, "%d%d", t, u));
        return result;
    }

    /** Returns the two-digit Group Jodi pair for a single digit (mod 5 rule). */
    private static int[] getDiffPair(int n) {
        // n in 0–9 gives mod in 0–4, and the pair is {mod, mod+5}. For example, 8 gives {3,8}.
        int mod = n % 5;
        return new int[]{mod, mod + 5};
    }

    // ─── Submit ───────────────────────────────────────────────────────────

    private void onSubmitClicked() {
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

    private void showConfirmSheet() {
        // Only the first display of the sheet uses this value. After a delete inside the sheet,
        // the totals are recomputed from betList.
        int total = getTotalPoints();

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(sheetView);
        // When the sheet is shown, onConfirmSheetShow stretches it to full screen height and
        // expands it.
        sheet.setOnShowListener(dialog -> GroupJodiGameActivity.onConfirmSheetShow(this, sheet, dialog));

        TextView tvConfirmMarket  = sheetView.findViewById(R.id.tv_confirm_market);
        TextView tvConfirmGame    = sheetView.findViewById(R.id.tv_confirm_game);
        TextView tvConfirmDate    = sheetView.findViewById(R.id.tv_confirm_date);
        TextView tvConfirmGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        TextView btnConfirmClose  = sheetView.findViewById(R.id.btn_confirm_close);

        // Day, short month and four-digit year, upper-cased in the device locale.
        String currentDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                .format(new Date()).toUpperCase(Locale.getDefault());

        // Each view is null-checked so the sheet still works if its layout lacks a given field.
        if (tvConfirmMarket   != null) tvConfirmMarket.setText(marketName);
        if (tvConfirmGame     != null) tvConfirmGame.setText(gameName);
        if (tvConfirmDate     != null) tvConfirmDate.setText(currentDate);
        if (tvConfirmGameType != null) {
            tvConfirmGameType.setText("OPEN");
            tvConfirmGameType.setBackgroundResource(R.drawable.badge_open_bg);
        }

        if (btnConfirmClose != null) btnConfirmClose.setOnClickListener(v -> sheet.dismiss());

        RecyclerView rvConfirmBets = sheetView.findViewById(R.id.rv_confirm_bets);
        // Shares betList with the main adapter. A delete here therefore also removes the bet from
        // the main screen, which is why betAdapter is refreshed as well.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(position -> {
            if (position >= 0 && position < betList.size()) {
                betList.remove(position);
                confirmAdapter.notifyItemRemoved(position);
                confirmAdapter.notifyItemRangeChanged(position, betList.size());
                betAdapter.notifyDataSetChanged();
                // Each removal rewrites the sheet's bid count, total and wallet-after values from
                // the updated betList. The wallet-after figure is clamped at zero.
                updateSummary();
                ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
                ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
                ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
                // Closes the sheet once the last bet is removed, so an empty batch cannot be
                // confirmed.
                if (betList.isEmpty()) sheet.dismiss();
            }
        });
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        TextView tvTotalBids    = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount  = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheetView.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter  = sheetView.findViewById(R.id.tv_wallet_after);

        if (tvTotalBids    != null) tvTotalBids.setText(String.valueOf(betList.size()));
        if (tvTotalAmount  != null) tvTotalAmount.setText(String.valueOf(total));
        if (tvWalletBefore != null) tvWalletBefore.setText("₹" + walletStr);
        // Clamped so that a total larger than the balance shows ₹0 rather than a negative figure.
        if (tvWalletAfter  != null) tvWalletAfter.setText("₹" + Math.max(0, walletBalance - total));

        Button btnCancel = sheetView.findViewById(R.id.btn_cancel);
        Button btnConfirmSubmit = sheetView.findViewById(R.id.btn_confirm_submit);
        if (btnCancel != null) btnCancel.setOnClickListener(v -> sheet.dismiss());
        if (btnConfirmSubmit != null) btnConfirmSubmit.setOnClickListener(v -> {
            // The sheet is dismissed before the request starts so the loading indicator is not
            // hidden behind it.
            sheet.dismiss();
            submitBets();
        });

        sheet.show();
    }

    private void submitBets() {
        // Builds three comma-separated strings whose i-th entries describe the same bet. For
        // example, bets 32/20 and 37/20 give "32,37", "20,20" and "OPEN,OPEN".
        StringBuilder numbers  = new StringBuilder();
        StringBuilder points   = new StringBuilder();
        StringBuilder bidTypes = new StringBuilder();

        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) { numbers.append(","); points.append(","); bidTypes.append(","); }
            BetItem bet = betList.get(i);
            numbers.append(bet.getDigit());
            points.append(bet.getPoints());
            bidTypes.append(bet.getGameType());
        }

        // The token is passed both inside the request body and as a separate argument to placeBet.
        BetRequest request = new BetRequest(numbers.toString(), points.toString(),
                marketName, bidTypes.toString(), authToken);

        LoadingUtils.showLoading(this);
        // Submit stays disabled while the request is in flight to block repeat taps. Both
        // callbacks enable it again.
        btnSubmit.setEnabled(false);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(GroupJodiGameActivity.this);
                btnSubmit.setEnabled(true);
                // Success needs an HTTP success code, a body and the body's own success flag.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    double walletDouble = response.body().getWallet();
                    if (walletDouble > 0) {
                        walletBalance = (int) walletDouble;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        // Saving the new balance lets other screens that read wallet_balance show
                        // the updated amount.
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    // The success sheet's OK button finishes the activity.
                    showSuccessSheet();
                } else {
                    String message = "Failed to place bets. Please try again.";
                    if (response.body() != null && response.body().getMessage() != null)
                        message = response.body().getMessage();
                    Toast.makeText(GroupJodiGameActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(GroupJodiGameActivity.this);
                btnSubmit.setEnabled(true);
                // Network failures leave betList untouched, so the user can retry with the same
                // bets.
                Toast.makeText(GroupJodiGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSuccessSheet() {
        BottomSheetDialog successSheet = new BottomSheetDialog(this);
        View successView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        successSheet.setContentView(successView);
        // Back and outside taps are ignored, so OK, which finishes the activity, is the only way
        // out.
        successSheet.setCancelable(false);
        TextView tvNewBalance = successView.findViewById(R.id.tv_new_balance);
        if (tvNewBalance != null) tvNewBalance.setText("₹" + walletStr);
        Button btnSuccessOk = successView.findViewById(R.id.btn_success_ok);
        if (btnSuccessOk != null) btnSuccessOk.setOnClickListener(v -> {
            successSheet.dismiss();
            finish();
        });
        successSheet.show();
    }

    // ─── Helpers ──────────────────────────────────────────────────────────

    private void updateHeaderVisibility() {
        // The table header, its divider and the submit button all follow whether the list is
        // empty.
        int visibility = betList.isEmpty() ? View.GONE : View.VISIBLE;
        llTableHeader.setVisibility(visibility);
        vHeaderDivider.setVisibility(visibility);
        btnSubmit.setEnabled(!betList.isEmpty());
    }

    private void updateSummary() {
        tvBidsCount.setText(String.valueOf(betList.size()));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
    }

    private int getTotalPoints() {
        int total = 0;
        // The sum of every listed bet's points. Both the balance check and the sheet totals use
        // it.
        for (BetItem b : betList) total += b.getPoints();
        return total;
    }

    private void loadWalletBalance() {
        // Runs asynchronously, so the balance and limits update only when the reply arrives.
        apiService.getDashboard(authToken)
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<DashboardResponse> call,
                                           @NonNull Response<DashboardResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            DashboardResponse d = response.body();
                            if (d.getData() != null && d.getData().getStats() != null) {
                                // The balance comes from the stats wallet balance. The display
                                // rounds with %.0f while walletBalance truncates, so 99.6 shows
                                // "100" but checks against 99.
                                double b = d.getData().getStats().getWalletBalance();
                                walletBalance = (int) b;
                                walletStr = String.format(Locale.ENGLISH, "%.0f", b);
                                tvWalletBalance.setText(walletStr);
                                sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                            }
                            if (d.getSettings() != null) {
                                for (Setting s : d.getSettings()) {
                                    // Null settings and settings without a key are skipped.
                                    if (s == null || s.getDataKey() == null) continue;
                                    switch (s.getDataKey()) {
                                        case "min_bet":
                                            // min_bet applies only while minBet still holds its
                                            // default of 10. As a result, min_single_bet_amount
                                            // wins in either order unless it is itself 10. Parse
                                            // failures leave the current value unchanged.
                                            if (minBet == 10) try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignored) {}
                                            break;
                                        case "min_single_bet_amount":
                                            try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignored) {}
                                            break;
                                        case "max_single_bet_amount":
                                            try { maxBet = Integer.parseInt(s.getData()); } catch (Exception ignored) {}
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

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onAddMoreClick(GroupJodiGameActivity activity, View view) { activity.addBets(); }

    /**
     * These static methods forward to the instance methods, with the same effect as the lambdas
     * set in setupListeners and showConfirmSheet.
     */
    public static void onSubmitButtonClick(GroupJodiGameActivity activity, View view) { activity.onSubmitClicked(); }

    public static void onBackClick(GroupJodiGameActivity activity, View view) { activity.onBackPressed(); }

    public static void onConfirmSubmitClick(GroupJodiGameActivity activity, BottomSheetDialog sheet, View v) { sheet.dismiss(); activity.submitBets(); }

    public static void onSuccessOkClick(GroupJodiGameActivity activity, BottomSheetDialog successSheet, View v) { successSheet.dismiss(); activity.finish(); }

    public static void onSheetCloseClick(BottomSheetDialog sheet, View v) { sheet.dismiss(); }

    public static void onSheetCancelClick(BottomSheetDialog sheet, View v) { sheet.dismiss(); }

    /**
     * The bounds check ignores stale positions. notifyItemRangeChanged rebinds the rows after the
     * removed one so their positions stay current.
     */
    public static void handleDeleteBet(GroupJodiGameActivity activity, int position) {
        if (position >= 0 && position < activity.betList.size()) {
            activity.betList.remove(position);
            activity.betAdapter.notifyItemRemoved(position);
            activity.betAdapter.notifyItemRangeChanged(position, activity.betList.size());
            activity.updateHeaderVisibility();
            activity.updateSummary();
        }
    }

    /**
     * Setting the peek height to the screen height and the container to MATCH_PARENT makes the
     * sheet open fully expanded. Nothing happens if the container view is not found.
     */
    public static void onConfirmSheetShow(GroupJodiGameActivity activity, BottomSheetDialog sheet, DialogInterface dialog) {
        FrameLayout bottomSheet = sheet.findViewById(
                com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(activity.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
