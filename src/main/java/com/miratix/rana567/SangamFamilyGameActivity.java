/*
 * Builds a batch of full-sangam bets from an open pana and a close pana, with each addition
 * expanded to every pairing of the two panel families at one stake, then confirms the batch and
 * sends it in one request. betList is the single source of truth: the main list adapter, the
 * confirmation sheet's adapter and the bottom bar all read it, so every change is followed by an
 * adapter notify and updateBottomBar. Bet limits and the wallet balance are read once from shared
 * preferences, checked on every addition and checked again before confirming. After a successful
 * submit the wallet the server returns replaces the cached balance.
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
import com.miratix.rana567.models.Game;
import com.miratix.rana567.models.Market;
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

/**
 * Sangam family: the Panel Group screen's idea applied to a full sangam. An open pana and a close
 * pana are each expanded into their panel family (PanelGroupGameActivity.generatePanaGroup: every
 * digit kept or swapped for its pair 0↔5, 1↔6, 2↔7, 3↔8, 4↔9), and every open member paired with
 * every close member becomes one full sangam bet "open-close" at the same points (the format of
 * the Full Sangam screen). For example 123 and 150 give 8 × 6 = 48 bets. Like every sangam it is a
 * CLOSE bet of a main market, placed while the open session runs.
 */
public class SangamFamilyGameActivity extends AppCompatActivity {

    /**
     * Every bet is tagged with this value; it drives the confirm sheet's badge and is lowercased
     * to "close" in the request.
     */
    private static final String GAME_TYPE = "CLOSE";

    // ── Views ────────────────────────────────────────────────────────────────
    private ImageButton ivBack;
    private TextView tvMarketName, tvWalletBalance;
    private EditText etOpenPana, etClosePana, etBetAmount;
    private Button btnAddMore;
    private LinearLayout llTableHeader;
    private View vHeaderDivider;
    private RecyclerView rvBets;
    private TextView tvTotalBids, tvTotalPoints;
    private Button btnSubmit;

    // ── State ────────────────────────────────────────────────────────────────
    private Market selectedMarket;
    /**
     * Passed by reference to both adapters, so every change must be followed by a notify on each
     * adapter that is showing it.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;

    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    private String authToken;

    /**
     * Kept as defaults whenever the stored limit is missing or cannot be parsed.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;
    /**
     * Whole part of the cached balance, used in every check; for example a stored "1,250.75" gives
     * 1250.
     */
    private int walletBalance = 0;
    /**
     * The raw stored text, used wherever the balance is displayed rather than compared.
     */
    private String walletStr = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_sangam_family_game);
        // May be null; marketName and the submit code fall back when it is.
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        initViews();
        initApi();
        setupRecyclerView();
        // Called once on the empty list so the table header and divider start hidden and submit
        // starts disabled.
        updateBottomBar();
    }

    private void initViews() {
        ivBack        = findViewById(R.id.iv_back);
        tvMarketName  = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        etOpenPana    = findViewById(R.id.et_open_pana);
        etClosePana   = findViewById(R.id.et_close_pana);
        etBetAmount   = findViewById(R.id.et_bet_amount);
        btnAddMore    = findViewById(R.id.btn_add_more);
        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);
        rvBets        = findViewById(R.id.rv_bets);
        tvTotalBids   = findViewById(R.id.tv_total_bids);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        btnSubmit     = findViewById(R.id.btn_submit);

        // Trimmed so that an empty market or game name leaves no stray space.
        tvMarketName.setText((marketName() + " " + gameName()).trim());
        tvMarketName.setSelected(true);

        ivBack.setOnClickListener(v -> onBackPressed());
        btnAddMore.setOnClickListener(v -> addBetFamily());
        btnSubmit.setOnClickListener(v -> showConfirmSheet());
    }

    private void initApi() {
        apiService      = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken       = sharedPreferences.getString("auth_token", "");
        // Each limit is parsed in its own try, so a bad value resets only that limit to its
        // default.
        try { minBetAmount = Integer.parseInt(sharedPreferences.getString("min_single_bet_amount", "1")); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(sharedPreferences.getString("max_single_bet_amount", "100000")); } catch (Exception ignored) {}
        walletStr = sharedPreferences.getString("wallet_balance", "0");
        // Commas are removed first because Double.parseDouble rejects grouping separators, and the
        // cast then drops the fraction.
        try { walletBalance = (int) Double.parseDouble(walletStr.replace(",", "")); } catch (Exception ignored) {}
        // Shows the stored text as it is, not the parsed number.
        tvWalletBalance.setText(walletStr.trim());
    }

    private String marketName() {
        return selectedMarket != null ? selectedMarket.getName() : "Market";
    }

    private String gameName() {
        // Read from the intent on every call; a missing game falls back to the default label.
        Game game = (Game) getIntent().getSerializableExtra("game");
        return game != null ? game.getName() : "Sangam Family";
    }

    /** Every "open-close" pair of the two panel families, in order. */
    static List<String> generateSangamFamily(String openPana, String closePana) {
        List<String> result = new ArrayList<>();
        // The outer loop runs over the open family and the inner one over the close family, giving
        // every open × close pairing once; the close family is regenerated for each open member.
        for (String open : PanelGroupGameActivity.generatePanaGroup(openPana))
            for (String close : PanelGroupGameActivity.generatePanaGroup(closePana))
                result.add(open + "-" + close);
        // The final order comes from this comparator, not from the loops.
        Collections.sort(result, new SangamSortComparator(3));
        return result;
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Add bet (expand to all family members)
    // ────────────────────────────────────────────────────────────────────────

    private void addBetFamily() {
        KeyboardUtils.hide(this);
        String open = etOpenPana.getText().toString().trim();
        String close = etClosePana.getText().toString().trim();
        String amountStr = etBetAmount.getText().toString().trim();

        // The pattern requires exactly three ASCII digits: "12", "1234" and "12a" are rejected,
        // while a leading zero as in "007" is accepted.
        if (!open.matches("\\d{3}")) {
            etOpenPana.setError("Enter a 3 digit open pana");
            etOpenPana.requestFocus();
            return;
        }
        if (!close.matches("\\d{3}")) {
            etClosePana.setError("Enter a 3 digit close pana");
            etClosePana.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(amountStr)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }
        int amount;
        // Integer.parseInt also rejects values beyond the int range, so "99999999999" is reported
        // as invalid instead of wrapping around.
        try { amount = Integer.parseInt(amountStr); }
        catch (NumberFormatException e) {
            etBetAmount.setError("Enter a valid number");
            etBetAmount.requestFocus();
            return;
        }
        // The minimum and maximum apply to each bet, not to the family's total; a stake of 10
        // passes a maximum of 100 even though 48 bets cost 480.
        if (amount < minBetAmount) {
            etBetAmount.setError("Minimum is ₹" + minBetAmount);
            etBetAmount.requestFocus();
            return;
        }
        if (amount > maxBetAmount) {
            etBetAmount.setError("Maximum is ₹" + maxBetAmount);
            etBetAmount.requestFocus();
            return;
        }

        List<String> family = generateSangamFamily(open, close);
        // The balance has to cover the listed bets plus the whole family, which is sent together.
        int alreadyBooked = 0;
        for (BetItem b : betList) alreadyBooked += b.getPoints();
        // Example: balance 500 with 100 already listed, a stake of 10 and a 48-member family gives
        // 100 + 480 = 580 > 500, so nothing is added.
        if (alreadyBooked + amount * family.size() > walletBalance) {
            etBetAmount.setError("Insufficient wallet balance");
            etBetAmount.requestFocus();
            return;
        }

        // Taken before the loop so the range insert below covers exactly the new rows.
        int startPos = betList.size();
        for (String sangam : family) {
            // Sangams already in the list are added again as separate bets; nothing merges
            // repeats.
            betList.add(new BetItem(sangam, amount, GAME_TYPE));
        }
        betListAdapter.notifyItemRangeInserted(startPos, family.size());
        Toast.makeText(this, family.size() + " sangams added", Toast.LENGTH_SHORT).show();

        // The fields are cleared only after a successful addition, so a rejected entry stays
        // visible for correction.
        etOpenPana.setText("");
        etClosePana.setText("");
        etBetAmount.setText("");
        etOpenPana.requestFocus();
        updateBottomBar();
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Confirmation sheet
    // ────────────────────────────────────────────────────────────────────────

    private void showConfirmSheet() {
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet first", Toast.LENGTH_SHORT).show();
            return;
        }
        int total = 0;
        // Summed afresh from the list, since deletions may have changed it since the last
        // addition.
        for (BetItem b : betList) total += b.getPoints();
        if (total > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(sheetView);
        sheet.setOnShowListener(new GameSheetShowListener(this, sheet, 12));

        ((TextView) sheetView.findViewById(R.id.tv_confirm_market)).setText(marketName().toUpperCase(Locale.getDefault()));
        ((TextView) sheetView.findViewById(R.id.tv_confirm_game)).setText(gameName());
        ((TextView) sheetView.findViewById(R.id.tv_confirm_date)).setText(
                new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date()));
        TextView tvGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        tvGameType.setVisibility(View.VISIBLE);
        tvGameType.setText(GAME_TYPE);
        tvGameType.setBackgroundResource(R.drawable.badge_close_bg);
        sheetView.findViewById(R.id.btn_confirm_close).setOnClickListener(v -> sheet.dismiss());

        TextView tvSheetBids = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvSheetAmount = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvWalletAfter = sheetView.findViewById(R.id.tv_wallet_after);
        RecyclerView rvConfirm = sheetView.findViewById(R.id.rv_confirm_bets);
        // A second adapter over the same list, with deletion enabled inside the sheet.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(pos -> {
            // Both adapters show betList; the sheet's totals and the bottom bar follow it.
            betList.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            // The main list gets a full refresh because only the sheet's adapter is told which row
            // went away.
            betListAdapter.notifyDataSetChanged();
            updateBottomBar();
            int newTotal = 0;
            for (BetItem b : betList) newTotal += b.getPoints();
            tvSheetBids.setText(String.valueOf(betList.size()));
            tvSheetAmount.setText(String.valueOf(newTotal));
            // The displayed remainder is clamped at zero; for example balance 500 and a total of
            // 600 shows ₹0.
            tvWalletAfter.setText("₹" + Math.max(0, walletBalance - newTotal));
            // Deleting the last bet closes the sheet, since there is nothing left to confirm.
            if (betList.isEmpty()) sheet.dismiss();
        });
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        tvSheetBids.setText(String.valueOf(betList.size()));
        tvSheetAmount.setText(String.valueOf(total));
        ((TextView) sheetView.findViewById(R.id.tv_wallet_before)).setText("₹" + walletStr);
        tvWalletAfter.setText("₹" + Math.max(0, walletBalance - total));

        sheetView.findViewById(R.id.btn_cancel).setOnClickListener(v -> sheet.dismiss());
        sheetView.findViewById(R.id.btn_confirm_submit).setOnClickListener(v -> {
            // The sheet is closed before the request starts, so only the loading overlay remains
            // on screen while it runs.
            sheet.dismiss();
            submitAllBets();
        });
        sheet.show();
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Success + API
    // ────────────────────────────────────────────────────────────────────────

    private void showSuccessSheet(String newWallet) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(sheetView);
        // Not cancelable, so the only way out is OK, which also closes this screen.
        sheet.setCancelable(false);
        ((TextView) sheetView.findViewById(R.id.tv_new_balance)).setText("₹" + newWallet);
        sheetView.findViewById(R.id.btn_success_ok).setOnClickListener(v -> {
            sheet.dismiss();
            finish();
        });
        sheet.show();
    }

    private void submitAllBets() {
        LoadingUtils.showLoading(this);
        // Builds three parallel comma-joined lists with one entry per bet at the same index; two
        // bets give for example digits "123-150,128-150", points "10,10" and types "close,close".
        StringBuilder digits    = new StringBuilder();
        StringBuilder points    = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) { digits.append(","); points.append(","); gameTypes.append(","); }
            BetItem b = betList.get(i);
            digits.append(b.getDigit());
            points.append(b.getPoints());
            gameTypes.append(b.getGameType().toLowerCase(Locale.getDefault()));
        }
        // A null market is sent as an empty name.
        String market = selectedMarket != null ? selectedMarket.getName() : "";
        BetRequest request = new BetRequest(digits.toString(), points.toString(),
                market, gameTypes.toString(), authToken);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(SangamFamilyGameActivity.this);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // Formatted with no decimals and an English locale so the stored text has no
                    // grouping or local digits and parses again in initApi.
                    String newWallet = String.format(Locale.ENGLISH, "%.0f", response.body().getWallet());
                    sharedPreferences.edit().putString("wallet_balance", newWallet).apply();
                    tvWalletBalance.setText(newWallet);
                    // The sheet is shown first and the list is cleared underneath it, so the main
                    // screen is already empty when OK finishes it.
                    showSuccessSheet(newWallet);
                    betList.clear();
                    betListAdapter.notifyDataSetChanged();
                    updateBottomBar();
                } else {
                    String msg = (response.body() != null)
                            ? response.body().getErrorMessage() : "Failed to place bets";
                    Toast.makeText(SangamFamilyGameActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(SangamFamilyGameActivity.this);
                Toast.makeText(SangamFamilyGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Bet list helpers
    // ────────────────────────────────────────────────────────────────────────

    private void setupRecyclerView() {
        betListAdapter = new BetListAdapter(betList, true);
        betListAdapter.setOnDeleteListener(new GameActionListener(this, 20));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    /**
     * Recomputed from betList on every call rather than kept as running totals, so it cannot drift
     * from the list.
     */
    private void updateBottomBar() {
        int totalBids = betList.size();
        int totalPts  = 0;
        for (BetItem b : betList) totalPts += b.getPoints();
        tvTotalBids.setText(String.valueOf(totalBids));
        tvTotalPoints.setText(String.valueOf(totalPts));
        // Submit, the table header and its divider are available only while at least one bet is
        // listed.
        btnSubmit.setEnabled(totalBids > 0);
        vHeaderDivider.setVisibility(totalBids > 0 ? View.VISIBLE : View.GONE);
        llTableHeader.setVisibility(totalBids > 0 ? View.VISIBLE : View.GONE);
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void handleDeleteBet(SangamFamilyGameActivity a, int position) {
        // Removes the row and tells only the main adapter, then refreshes the totals.
        a.betList.remove(position);
        a.betListAdapter.notifyItemRemoved(position);
        a.updateBottomBar();
    }

    /** Opens the confirm sheet fully expanded. */
    static void onConfirmSheetShow(SangamFamilyGameActivity a, BottomSheetDialog sheet, DialogInterface dialog) {
        // Material's own container view inside BottomSheetDialog; if it is not found, the sheet
        // opens with its default behaviour.
        FrameLayout bs = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bs != null) {
            // Transparent so that only the inflated layout's own background is drawn.
            bs.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bs);
            // Skipping the collapsed state, a peek as tall as the screen and a full-height
            // container together open the sheet fully expanded, and dragging it down dismisses it
            // instead of stopping halfway.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bs.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bs.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Orders the family's "open-close" sangams: plain string order, open pana first. */
    static int compareEntries(String o1, String o2) {
        // Plain string order; since every pana has three digits, this sorts by the open pana and
        // then by the close one, for example "123-150" before "123-600" before "128-150".
        return o1.compareTo(o2);
    }
}
