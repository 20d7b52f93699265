/*
 * Collects two-digit Jodi bets with point amounts into one in-memory list, then submits them all
 * in a single request. Each bet is checked against stored minimum and maximum limits before it is
 * added. A full-height confirm sheet checks the total against the stored wallet balance and lets
 * the user delete entries before submitting. The main adapter and the confirm adapter wrap the
 * same betList, so any add or delete must notify both views and call updateBottomBar. On a
 * successful response the new balance is saved to preferences, the list is cleared, and a success
 * sheet closes the screen.
 */
package com.miratix.rana567;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.adapters.BetListAdapter;
import com.miratix.rana567.models.BetItem;
import com.miratix.rana567.models.BetRequest;
import com.miratix.rana567.models.BetResponse;
import com.miratix.rana567.models.Game;
import com.miratix.rana567.models.Market;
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

public class JodiGameActivity extends AppCompatActivity {

    // ── Views ────────────────────────────────────────────────────────────────
    private ImageButton ivBack;
    private TextView tvMarketName, tvWalletBalance;
    private EditText etBetNumber, etBetAmount;
    private Button btnAddMore, btnSubmit;
    private LinearLayout llTableHeader, llBottomBar;
    private View vHeaderDivider;
    private TextView tvBidsCount, tvPointsTotal;
    private RecyclerView rvBets;

    // ── State ────────────────────────────────────────────────────────────────
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;
    private SharedPreferences sharedPreferences;

    private Market selectedMarket;
    private Game selectedGame;
    /**
     * Tagged on every BetItem, shown as the badge on the confirm sheet, and sent lowercased in the
     * request.
     */
    private static final String GAME_TYPE = "CLOSE";

    // ── API ──────────────────────────────────────────────────────────────────
    private ApiService apiService;
    private String authToken;
    /**
     * These defaults stay in force when the stored limits are missing or do not parse as whole
     * numbers.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setContentView(R.layout.activity_jodi_game);

        // The order matters: initViews builds the header from the intent extras, initApi writes
        // into tvWalletBalance, and setupRecyclerView needs rvBets from initViews.
        getIntentData();
        initViews();
        initApi();
        setupRecyclerView();
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    private void getIntentData() {
        // Either extra may be null. Later code then falls back to "Jodi", "MARKET" or an empty
        // market name.
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        selectedGame = (Game) getIntent().getSerializableExtra("game");
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        etBetNumber = findViewById(R.id.et_bet_number);
        etBetAmount = findViewById(R.id.et_bet_amount);
        btnAddMore = findViewById(R.id.btn_add_more);
        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);
        rvBets = findViewById(R.id.rv_bets);
        llBottomBar = findViewById(R.id.ll_bottom_bar);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvPointsTotal = findViewById(R.id.tv_points_total);
        btnSubmit = findViewById(R.id.btn_submit);

        // Set market + game name in header
        if (selectedMarket != null) {
            String gameName = (selectedGame != null) ? selectedGame.getName() : "Jodi";
            // Trimming drops stray outer spaces, so a market "Kalyan" with no game gives "Kalyan
            // Jodi" and not a padded string.
            tvMarketName.setText((selectedMarket.getName() + " " + gameName).trim());
            tvMarketName.setSelected(true);
        }

        ivBack.setOnClickListener(v -> onBackPressed());

        btnAddMore.setOnClickListener(v -> addBet());

        btnSubmit.setOnClickListener(v -> showConfirmSheet());

        // Submit disabled until first bet
        btnSubmit.setEnabled(false);
    }

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");
        // The minimum falls back first to the "min_bet" key, then to "1". If only min_bet = "10"
        // is stored, minBetAmount becomes 10. A value like "10.5" fails Integer.parseInt and
        // leaves the field default in place.
        String minStr = sharedPreferences.getString("min_single_bet_amount",
                sharedPreferences.getString("min_bet", "1"));
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
        try { minBetAmount = Integer.parseInt(minStr); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxStr); } catch (Exception ignored) {}
        // Shows the stored string as is, trimmed. Unlike showConfirmSheet, nothing is parsed here.
        tvWalletBalance.setText(sharedPreferences.getString("wallet_balance", "0").trim());
    }

    private void setupRecyclerView() {
        betListAdapter = new BetListAdapter(betList, true);
        // The listener gets an adapter position, which handleDeleteBet uses directly as an index
        // into betList.
        betListAdapter.setOnDeleteListener(position -> handleDeleteBet(this, position));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    // ── Add bet ───────────────────────────────────────────────────────────────

    private void addBet() {
        // The keyboard is hidden before validation, so it closes even when an error is shown.
        KeyboardUtils.hide(this);
        String jodi = etBetNumber.getText().toString().trim();
        String amtStr = etBetAmount.getText().toString().trim();

        if (TextUtils.isEmpty(jodi)) {
            etBetNumber.setError("Enter 2-digit Jodi number (00–99)");
            etBetNumber.requestFocus();
            return;
        }
        // Java's \d matches only ASCII 0-9 and matches() needs the whole string, so "05" passes
        // while "5" and "123" are rejected.
        if (!jodi.matches("\\d{2}")) {
            etBetNumber.setError("Jodi must be exactly 2 digits (00–99)");
            etBetNumber.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(amtStr)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }

        int amt;
        try {
            // Decimals such as "2.5" and values beyond int range land in the catch. A negative
            // like "-5" parses and is then refused by the minimum check when the minimum is
            // positive.
            amt = Integer.parseInt(amtStr);
        } catch (NumberFormatException e) {
            etBetAmount.setError("Enter a valid number");
            etBetAmount.requestFocus();
            return;
        }

        // Both bounds are inclusive: with the defaults, 1 and 100000 are accepted and 0 or 100001
        // are not.
        if (amt < minBetAmount) {
            etBetAmount.setError("Minimum is ₹" + minBetAmount);
            etBetAmount.requestFocus();
            return;
        }
        if (amt > maxBetAmount) {
            etBetAmount.setError("Maximum is ₹" + maxBetAmount);
            etBetAmount.requestFocus();
            return;
        }

        // There is no duplicate check, so adding "12" twice creates two separate entries that are
        // submitted separately.
        betList.add(new BetItem(jodi, amt, GAME_TYPE));
        betListAdapter.notifyItemInserted(betList.size() - 1);

        // Clear inputs & keep focus on number field
        etBetNumber.setText("");
        etBetAmount.setText("");
        etBetNumber.requestFocus();

        // Without this call, the count, total and Submit state would not reflect the new entry.
        updateBottomBar();
    }

    // ── Bottom bar / summary ──────────────────────────────────────────────────

    private void updateBottomBar() {
        // The totals are recomputed from the whole list rather than kept as a running sum, so they
        // stay correct after deletes from either adapter.
        int count = betList.size();
        int total = 0;
        for (BetItem b : betList) total += b.getPoints();

        tvBidsCount.setText(String.valueOf(count));
        tvPointsTotal.setText(String.valueOf(total));
        // Submit is enabled only while at least one bet exists. The header and divider are hidden
        // when the list is empty, and the divider is null-checked because it may be absent.
        btnSubmit.setEnabled(count > 0);

        int vis = count > 0 ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(vis);
        if (vHeaderDivider != null) vHeaderDivider.setVisibility(vis);
    }

    // ── Confirm bottom sheet ──────────────────────────────────────────────────

    private void showConfirmSheet() {
        // This repeats the disabled-button rule for any caller such as onReviewClicked.
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet first", Toast.LENGTH_SHORT).show();
            return;
        }

        int totalPoints = 0;
        for (BetItem b : betList) totalPoints += b.getPoints();

        String walletStr = sharedPreferences.getString("wallet_balance", "0");
        int walletBalance = 0;
        // Commas are stripped and the paise dropped, so "1,250.50" parses as 1250. A value that
        // does not parse leaves the balance at 0, so every bet list is then refused as over balance.
        try { walletBalance = (int) Double.parseDouble(walletStr.replace(",", "")); } catch (Exception ignored) {}

        // The integer balance is compared, so a stored "100.90" allows a total of 100 but refuses
        // 101.
        if (totalPoints > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // The sheet is inflated with no parent; the dialog supplies its container through
        // setContentView.
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(sheet);
        // Set sheet height to fill screen on show
        dialog.setOnShowListener(d -> JodiGameActivity.onConfirmSheetShown(this, dialog, d));

        String marketName = selectedMarket != null ? selectedMarket.getName() : "MARKET";
        String gameName = selectedGame != null ? selectedGame.getName() : "Jodi";
        // Uses the device locale, giving day, short month, year and full weekday name.
        String date = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        // Header
        TextView tvConfirmMarket = sheet.findViewById(R.id.tv_confirm_market);
        TextView tvConfirmGame = sheet.findViewById(R.id.tv_confirm_game);
        TextView tvConfirmDate = sheet.findViewById(R.id.tv_confirm_date);
        // Header views are optional here, but the summary views and both buttons below are used
        // without null checks, so the layout must contain them.
        if (tvConfirmMarket != null) tvConfirmMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        if (tvConfirmGame != null) tvConfirmGame.setText(gameName);
        if (tvConfirmDate != null) tvConfirmDate.setText(date);
        TextView tvBadge = sheet.findViewById(R.id.tv_confirm_game_type);
        if (tvBadge != null) {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(GAME_TYPE);
            tvBadge.setBackgroundResource(R.drawable.badge_close_bg);
        }
        TextView tvClose = sheet.findViewById(R.id.btn_confirm_close);
        if (tvClose != null) tvClose.setOnClickListener(v -> dialog.dismiss());

        // Summary rows
        TextView tvTotalBids = sheet.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheet.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheet.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter = sheet.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalPoints));
        // "Before" shows the raw stored string, while "after" is the whole-number result. For
        // example, "1,250.50" with 200 points shows ₹1,250.50 and then ₹1050.
        tvWalletBefore.setText("₹" + walletStr);
        tvWalletAfter.setText("₹" + (walletBalance - totalPoints));

        // Bets list
        RecyclerView rvConfirm = sheet.findViewById(R.id.rv_confirm_bets);
        // This wraps the same betList as the main adapter, so a delete here also changes the main
        // screen; onBetDelete notifies both.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        // The balance is captured once as the sheet opens, so later deletes recompute "after" from
        // that value rather than rereading preferences.
        double walletBeforeBets = walletBalance;
        confirmAdapter.setOnDeleteListener(position -> JodiGameActivity.onBetDelete(
                this, confirmAdapter, tvTotalBids, tvTotalAmount, tvWalletAfter, walletBeforeBets, dialog, position));
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        // Buttons
        Button btnCancel = sheet.findViewById(R.id.btn_cancel);
        Button btnConfirm = sheet.findViewById(R.id.btn_confirm_submit);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // The sheet is dismissed before the request starts, so the loading indicator is not
            // hidden behind it.
            dialog.dismiss();
            submitAllBets();
        });

        if (dialog.getWindow() != null) {
            // The window is made 56dp shorter than the screen. For example, at density 3 on a
            // 2400px screen, 168px is left free and the sheet window is 2232px tall.
            int leaveTop = (int) (56 * getResources().getDisplayMetrics().density);
            int sheetHeight = getResources().getDisplayMetrics().heightPixels - leaveTop;
            dialog.getWindow().setLayout(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    sheetHeight
            );
        }
        dialog.show();
    }

    // ── Success bottom sheet ──────────────────────────────────────────────────

    private void showSuccessSheet(String balance) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(sheet);
        // The sheet cannot be cancelled, so only OK closes it, and OK also finishes the activity.
        dialog.setCancelable(false);

        ((TextView) sheet.findViewById(R.id.tv_new_balance)).setText("₹" + balance);
        sheet.findViewById(R.id.btn_success_ok).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    // ── Submit ────────────────────────────────────────────────────────────────

    private void submitAllBets() {
        // The loading indicator is hidden in both onResponse and onFailure, so every outcome
        // clears it.
        LoadingUtils.showLoading(this);
        String marketName = selectedMarket != null ? selectedMarket.getName() : "";
        StringBuilder digits = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();

        // This builds three parallel comma-separated strings in list order. For example, bets
        // 12/50 and 07/20 give "12,07", "50,20" and "close,close".
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) {
                digits.append(",");
                amounts.append(",");
                gameTypes.append(",");
            }
            BetItem bet = betList.get(i);
            digits.append(bet.getDigit());
            amounts.append(bet.getPoints());
            gameTypes.append(bet.getGameType().toLowerCase(Locale.getDefault()));
        }

        BetRequest request = new BetRequest(
                digits.toString(),
                amounts.toString(),
                marketName,
                gameTypes.toString(),
                authToken
        );

        // The token goes both as the call argument and inside the request body.
        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(Call<BetResponse> call, Response<BetResponse> response) {
                LoadingUtils.hideLoading(JodiGameActivity.this);
                // The list is cleared only when the HTTP call succeeds, the body is present and
                // isSuccess is true. Otherwise the bets stay so the user can retry.
                if (response.isSuccessful() && response.body() != null) {
                    BetResponse res = response.body();
                    if (res.isSuccess()) {
                        // ENGLISH locale keeps ASCII digits with no grouping. %.0f rounds half-up,
                        // so 1049.6 becomes "1050", and that string replaces the stored balance.
                        String newBalance = String.format(Locale.ENGLISH, "%.0f", res.getWallet());
                        sharedPreferences.edit().putString("wallet_balance", newBalance).apply();
                        tvWalletBalance.setText(newBalance);
                        // The sheet is shown before the list is cleared, and both happen in this
                        // same callback on the main thread.
                        showSuccessSheet(newBalance);
                        // Clear list
                        betList.clear();
                        betListAdapter.notifyDataSetChanged();
                        updateBottomBar();
                    } else {
                        // The server's own error text is shown as is.
                        Toast.makeText(JodiGameActivity.this, res.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(JodiGameActivity.this, "Failed to place bets. Try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BetResponse> call, Throwable t) {
                LoadingUtils.hideLoading(JodiGameActivity.this);
                // The throwable message is appended to the toast, so it may read "null" when the
                // throwable has no message.
                Toast.makeText(JodiGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackClicked(JodiGameActivity activity, View v) { activity.onBackPressed(); }

    public static void onAddBetClicked(JodiGameActivity activity, View v) { activity.addBet(); }

    public static void onReviewClicked(JodiGameActivity activity, View v) { activity.showConfirmSheet(); }

    public static void onSuccessOkClicked(JodiGameActivity activity, BottomSheetDialog dialog, View v) { dialog.dismiss(); activity.finish(); }

    public static void onConfirmSubmitClicked(JodiGameActivity activity, BottomSheetDialog dialog, View v) { dialog.dismiss(); activity.submitAllBets(); }

    public static void onSheetCloseClick(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    public static void onSheetCancelClick(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    /**
     * The position must be a valid index into betList. After removing it, only that row is
     * notified, then the totals and Submit state are recomputed.
     */
    public static void handleDeleteBet(JodiGameActivity activity, int position) {
        activity.betList.remove(position); activity.betListAdapter.notifyItemRemoved(position); activity.updateBottomBar();
    }

    /**
     * Handles a delete from the confirm sheet. The confirm adapter gets a precise removal, while
     * the main adapter is fully refreshed because its rows shift too. Then both the bottom bar and
     * the sheet totals are recomputed. For example, a balance of 500 with 150 points left shows
     * ₹350.
     */
    public static void onBetDelete(JodiGameActivity activity, BetListAdapter adapter, TextView tvTotalBids, TextView tvTotalAmount,
                                   TextView tvWalletAfter, double walletBeforeBets, BottomSheetDialog dialog, int position) {
        activity.betList.remove(position);
        adapter.notifyItemRemoved(position);
        // Sync with main list
        activity.betListAdapter.notifyDataSetChanged();
        activity.updateBottomBar();
        // Recalculate totals
        int newTotal = 0;
        for (BetItem b : activity.betList) newTotal += b.getPoints();
        tvTotalBids.setText(String.valueOf(activity.betList.size()));
        tvTotalAmount.setText(String.valueOf(newTotal));
        tvWalletAfter.setText("₹" + (int) (walletBeforeBets - newTotal));
        // Close sheet when no bets remain
        if (activity.betList.isEmpty()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs when the confirm sheet appears. It clears the container background so the layout's own
     * background shows. It sets the peek to the full screen height with collapsing skipped, makes
     * the container MATCH_PARENT and forces the expanded state. If the container is not found, the
     * window size set in showConfirmSheet is the only sizing applied.
     */
    public static void onConfirmSheetShown(JodiGameActivity activity, BottomSheetDialog dialog, DialogInterface d) {
        FrameLayout bottomSheet = dialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(activity.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(params);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
