/*
 * Lets the user build a list of red-bracket bets on one market and send them to the server in a
 * single request. Each add appends all ten pairs from the chosen bracket set at one point amount,
 * after checking the amount against the per-bet limits and the wallet balance. betList is the
 * shared state: the main list adapter, the summary views, the confirm sheet and the request
 * builder all read it. onCreate binds the views and shows the cached balance, then a dashboard
 * call replaces the balance and bet limits when it answers. Submitting opens a confirm sheet, then
 * calls placeBet; on success a sheet whose OK button finishes the activity is shown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * All state lives in instance fields, and savedInstanceState is only passed to super, so betList
 * starts empty each time the activity is created.
 */
public class RedBracketGameActivity extends AppCompatActivity {

    // ── Bracket combinations ──────────────────────────────
    private static final String[] FULL_BRACKET = {"00","11","22","33","44","55","66","77","88","99"};
    /**
     * In each entry the second digit is the first plus five, modulo ten (0 with 5, then 5 with 0,
     * 6 with 1). FULL_BRACKET repeats one digit. Both arrays hold ten entries, and the balance
     * check in addBets relies on that count.
     */
    private static final String[] HALF_BRACKET = {"05","16","27","38","49","50","61","72","83","94"};

    // ── Views ─────────────────────────────────────────────
    private ImageView    ivBack;
    private TextView     tvMarketName;
    private TextView     tvWalletBalance;
    private RadioGroup   rgBracketType;
    private RadioButton  rbHalfBracket;
    private RadioButton  rbFullBracket;
    private EditText     etRedBracket;
    private EditText     etPoints;
    private Button       btnAddMore;
    private RecyclerView rvBets;
    private TextView     tvBidsCount;
    private TextView     tvTotalPoints;
    private Button       btnSubmit;
    private LinearLayout llTableHeader;
    private View         vHeaderDivider;

    // ── Data ──────────────────────────────────────────────
    private BetListAdapter     betListAdapter;
    private final List<BetItem> betList = new ArrayList<>();
    private String             marketName;
    private String             gameName;
    private String             authToken;
    private int                walletBalance = 0;
    /**
     * Text form of the balance used in the header and the sheets. After a dashboard or bet
     * response it is rewritten from the truncated integer, so "120.50" becomes "120".
     */
    private String             walletStr     = "0";
    /**
     * These defaults hold until loadWalletBalance reads the server settings. The value 10 is also
     * what the "min_bet" case compares against.
     */
    private int                minBet         = 10;
    private int                maxBet         = 10000;

    // ── API / Prefs ───────────────────────────────────────
    private SharedPreferences sharedPreferences;
    private ApiService        apiService;

    // ─────────────────────────────────────────────────────
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_red_bracket_game);

        // ── Intent extras ─────────────────────────────────
        marketName = getIntent().getStringExtra("market_name");
        gameName   = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "Red Bracket";
        // A null market name leaves a leading space, which initViews trims away. With no market
        // and the default game the text is " Red Bracket", shown as "Red Bracket".
        final String fullTitle = (marketName != null ? marketName : "") + " " + gameName;

        // ── Auth ──────────────────────────────────────────
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // onSubmitClicked blocks submission on an empty token, but loadWalletBalance still sends
        // it.
        authToken         = sharedPreferences.getString("auth_token", "");

        // ── API ───────────────────────────────────────────
        apiService = ApiClient.getClient().create(ApiService.class);

        // Views must be bound before the listeners are attached and before loadWalletBalance's
        // callback writes to tvWalletBalance.
        initViews(fullTitle);
        setupListeners();
        loadWalletBalance();
    }

    // ─────────────────────────────────────────────────────
    private void initViews(String title) {
        ivBack          = findViewById(R.id.iv_back);
        tvMarketName    = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        rgBracketType   = findViewById(R.id.rg_bracket_type);
        rbHalfBracket   = findViewById(R.id.rb_half_bracket);
        rbFullBracket   = findViewById(R.id.rb_full_bracket);
        etRedBracket    = findViewById(R.id.et_red_bracket);
        etPoints        = findViewById(R.id.et_points);
        btnAddMore      = findViewById(R.id.btn_add_more);
        rvBets          = findViewById(R.id.rv_bets);
        tvBidsCount     = findViewById(R.id.tv_bids_count);
        tvTotalPoints   = findViewById(R.id.tv_total_points);
        btnSubmit       = findViewById(R.id.btn_submit);
        llTableHeader   = findViewById(R.id.ll_table_header);
        vHeaderDivider  = findViewById(R.id.v_header_divider);

        tvMarketName.setText(title.trim());
        // A TextView runs marquee scrolling only while it is selected, so this starts scrolling
        // for long titles when the layout asks for marquee.
        tvMarketName.setSelected(true);

        // Default: Full Bracket selected, RecyclerView empty at start
        rbFullBracket.setChecked(true);
        // Submit stays disabled until updateSummary sees at least one bet.
        btnSubmit.setEnabled(false);

        // Shows the balance stored from an earlier session straight away, before the dashboard
        // reply arrives.
        walletStr = sharedPreferences.getString("wallet_balance", "0");
        // The paise of a stored balance such as "120.50" are dropped.
        try { walletBalance = (int) Double.parseDouble(walletStr); } catch (NumberFormatException ignore) { walletBalance = 0; }
        tvWalletBalance.setText(walletStr.trim());

        betListAdapter = new BetListAdapter(betList, true);
        // Deletes from the main list go through the static handleDeleteBet. It removes the row,
        // notifies this adapter of that one position and refreshes the summary.
        betListAdapter.setOnDeleteListener(pos -> handleDeleteBet(this, pos));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
    }

    // ─────────────────────────────────────────────────────
    private void setupListeners() {
        ivBack.setOnClickListener(v -> onBackPressed());
        btnAddMore.setOnClickListener(v -> addBets());
        btnSubmit.setOnClickListener(v -> onSubmitClicked());
    }

    // ─────────────────────────────────────────────────────
    private void addBets() {
        // The keyboard is closed whether or not the checks below pass.
        KeyboardUtils.hide(this);
        String ptsStr = etPoints.getText().toString().trim();

        if (TextUtils.isEmpty(ptsStr)) {
            etPoints.setError("Enter points");
            etPoints.requestFocus();
            return;
        }
        final int points;
        // Integer.parseInt also throws for digits beyond the int range, so "99999999999" falls
        // into the "Invalid points" branch.
        try { points = Integer.parseInt(ptsStr); }
        catch (NumberFormatException e) { etPoints.setError("Invalid points"); etPoints.requestFocus(); return; }
        // Zero and negative amounts are rejected here, so server limits of zero or less cannot let
        // them through.
        if (points <= 0) {
            etPoints.setError("Points must be greater than 0");
            etPoints.requestFocus();
            return;
        }
        if (points < minBet) {
            etPoints.setError("Minimum points per bet: " + minBet);
            etPoints.requestFocus();
            return;
        }
        if (points > maxBet) {
            etPoints.setError("Maximum points per bet: " + maxBet);
            etPoints.requestFocus();
            return;
        }
        // Each add appends ten bets at this amount (both bracket arrays have ten entries), so the
        // batch costs ten times the points, on top of the bets already listed: 50 points with
        // nothing listed needs a balance of at least 500.
        if (getTotalPoints() + points * 10 > walletBalance) {
            etPoints.setError("Insufficient balance (need ₹" + (getTotalPoints() + points * 10) + ")");
            etPoints.requestFocus();
            return;
        }

        // The radio choice is read at add time. Switching brackets later does not change bets
        // already in the list.
        String[] digits = rbFullBracket.isChecked() ? FULL_BRACKET : HALF_BRACKET;
        // Bets are appended at the end, so the old size is where the ten new rows start, and only
        // those rows are animated in.
        int startPos    = betList.size();
        for (String digit : digits) {
            // Every red-bracket bet is typed "OPEN", which submitBets sends in lowercase.
            betList.add(new BetItem(digit, points, "OPEN"));
        }
        betListAdapter.notifyItemRangeInserted(startPos, digits.length);

        etPoints.setText("");
        etRedBracket.setText("");
        // Recomputed after each add so the count, total and Submit state follow the list.
        updateSummary();
    }

    // ─────────────────────────────────────────────────────
    private void updateSummary() {
        // Everything here is derived from betList, so calling it after any add or delete keeps the
        // count, the total and the header in step.
        int count = betList.size();
        tvBidsCount.setText(String.valueOf(count));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
        btnSubmit.setEnabled(count > 0);
        // The table header and its divider are hidden while the list is empty.
        int vis = count > 0 ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(vis);
        vHeaderDivider.setVisibility(vis);
    }

    // ─────────────────────────────────────────────────────
    private void onSubmitClicked() {
        // Submit is already disabled when the list is empty, and this check keeps the rule if the
        // button state drifts.
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a missing token is caught here. An expired one is left for the server response to
        // report.
        if (authToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmSheet();
    }

    // ─────────────────────────────────────────────────────
    private void showConfirmSheet() {
        // Captured once for the footer. Deletes inside the sheet recompute the total themselves.
        int    total   = getTotalPoints();
        // Formats the current day as day, short month name, year and weekday name, in the device
        // locale.
        String dateStr = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(sheetView);
        // The container's behavior and layout params are changed once the dialog shows. It is
        // fully expanded and made to skip the collapsed state so it never rests half-open. It is
        // stretched to full height, and its background is made transparent so the inflated
        // layout's own background is what appears.
        sheet.setOnShowListener(d -> {
            FrameLayout bsFrame = ((BottomSheetDialog) d).findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bsFrame != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bsFrame);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                ViewGroup.LayoutParams lp = bsFrame.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bsFrame.setLayoutParams(lp);
                bsFrame.setBackgroundResource(android.R.color.transparent);
            }
        });
        // Set market / game / date
        TextView tvMarket = sheetView.findViewById(R.id.tv_confirm_market);
        // Each optional header view is null-checked, so a layout without it still opens. The
        // market name is upper-cased, with "MARKET" when none was passed.
        if (tvMarket != null) tvMarket.setText(marketName != null ? marketName.toUpperCase(Locale.getDefault()) : "MARKET");
        TextView tvGame = sheetView.findViewById(R.id.tv_confirm_game);
        if (tvGame != null) tvGame.setText(gameName);
        TextView tvDate = sheetView.findViewById(R.id.tv_confirm_date);
        if (tvDate != null) tvDate.setText(dateStr);

        // Set game type chip → always OPEN for Red Bracket
        TextView tvGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        if (tvGameType != null) {
            tvGameType.setVisibility(View.VISIBLE);
            tvGameType.setText("OPEN");
            tvGameType.setBackgroundResource(R.drawable.badge_open_bg);
        }

        // Close button (card header)
        TextView btnClose = sheetView.findViewById(R.id.btn_confirm_close);
        if (btnClose != null) btnClose.setOnClickListener(v -> sheet.dismiss());

        // Confirm bet list
        RecyclerView rvConfirm = sheetView.findViewById(R.id.rv_confirm_bets);
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        // This adapter is given betList as well, so a delete here edits the bets that will be
        // submitted and refreshes the main summary and the sheet's totals. The sheet closes once
        // nothing is left, so an empty list cannot be confirmed.
        confirmAdapter.setOnDeleteListener(pos -> {
            // betList is removed from first, then both adapters are told. The main RecyclerView is
            // attached to betListAdapter, not this one, so that list is refreshed in full.
            betList.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            betListAdapter.notifyDataSetChanged();
            updateSummary();
            ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
            ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
            ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
            if (betList.isEmpty()) sheet.dismiss();
        });
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        // Footer wallet rows
        TextView tvTotalBids   = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheetView.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter  = sheetView.findViewById(R.id.tv_wallet_after);
        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(total));
        tvWalletBefore.setText("₹" + walletStr);
        // The projected balance is floored at zero. A balance of 300 with a 500 total shows ₹0.
        tvWalletAfter.setText("₹" + Math.max(0, walletBalance - total));

        Button btnCancel        = sheetView.findViewById(R.id.btn_cancel);
        Button btnConfirmSubmit = sheetView.findViewById(R.id.btn_confirm_submit);
        btnCancel.setOnClickListener(v -> sheet.dismiss());
        // The sheet closes before the request starts. The bets stay in betList, so a failed
        // request leaves them ready to submit again.
        btnConfirmSubmit.setOnClickListener(v -> {
            sheet.dismiss();
            submitBets();
        });

        sheet.show();
    }

    // ─────────────────────────────────────────────────────
    private void showSuccessSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(sheetView);
        // The sheet cannot be dismissed by back or an outside tap, so OK, which also finishes the
        // activity, is the way out.
        sheet.setCancelable(false);

        TextView tvNewBalance = sheetView.findViewById(R.id.tv_new_balance);
        // Shows walletStr as it stands after the bet response. If the server sent no positive
        // wallet, that is the balance from before the bet.
        if (tvNewBalance != null) tvNewBalance.setText("₹" + walletStr);

        Button btnOk = sheetView.findViewById(R.id.btn_success_ok);
        if (btnOk != null) btnOk.setOnClickListener(v -> {
            sheet.dismiss();
            finish();
        });

        sheet.show();
    }

    // ─────────────────────────────────────────────────────
    private void submitBets() {
        // Builds three comma-joined strings whose positions line up. Bets 00 and 11 at 50 points
        // give "00,11", "50,50" and "open,open".
        StringBuilder numbers = new StringBuilder();
        StringBuilder points  = new StringBuilder();
        StringBuilder types   = new StringBuilder();
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) { numbers.append(","); points.append(","); types.append(","); }
            BetItem bet = betList.get(i);
            numbers.append(bet.getDigit());
            points.append(bet.getPoints());
            types.append(bet.getGameType().toLowerCase());
        }
        BetRequest request = new BetRequest(
                numbers.toString(), points.toString(), marketName, types.toString(), authToken);

        // Disabled while the request is in flight so it cannot be sent twice. Both callbacks
        // enable it again if bets remain.
        btnSubmit.setEnabled(false);
        LoadingUtils.showLoading(this);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(RedBracketGameActivity.this);
                btnSubmit.setEnabled(!betList.isEmpty());
                // Success needs a 2xx status, a body and the body's success flag. Anything else
                // shows the server message or the fallback text.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    double newWallet = response.body().getWallet();
                    // The balance changes only when the server reports a positive wallet. A
                    // reported 0 leaves the earlier value in place.
                    if (newWallet > 0) {
                        // Truncated like the other balance paths, so 450.75 is stored and shown as
                        // "450".
                        walletBalance = (int) newWallet;
                        walletStr     = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    showSuccessSheet();
                } else {
                    String msg = (response.body() != null && response.body().getMessage() != null)
                            ? response.body().getMessage()
                            : "Failed to place bets. Please try again.";
                    Toast.makeText(RedBracketGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(RedBracketGameActivity.this);
                btnSubmit.setEnabled(!betList.isEmpty());
                Toast.makeText(RedBracketGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ─────────────────────────────────────────────────────
    private int getTotalPoints() {
        // Summed from scratch on each call. addBets, updateSummary, the confirm sheet and its
        // delete handler all rely on it matching the current list.
        int total = 0;
        for (BetItem b : betList) total += b.getPoints();
        return total;
    }

    // ─────────────────────────────────────────────────────
    private void loadWalletBalance() {
        // The request is sent even with an empty token. If it fails, onFailure does nothing, so
        // the cached balance and the default limits stay in force.
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call,
                                   @NonNull Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse dash = response.body();
                    // Overwrites the balance cached in preferences, so the next screen that reads
                    // "wallet_balance" sees this value.
                    if (dash.getData() != null && dash.getData().getStats() != null) {
                        double bal = dash.getData().getStats().getWalletBalance();
                        walletBalance = (int) bal;
                        walletStr     = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    if (dash.getSettings() != null) {
                        // Settings are applied in list order, so a key that appears twice keeps
                        // its last parsable value.
                        for (Setting s : dash.getSettings()) {
                            if (s == null || s.getDataKey() == null) continue;
                            switch (s.getDataKey()) {
                                case "min_single_bet_amount":
                                    // A value that fails to parse leaves the current limit
                                    // unchanged.
                                    try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignore) {}
                                    break;
                                case "max_single_bet_amount":
                                    try { maxBet = Integer.parseInt(s.getData()); } catch (Exception ignore) {}
                                    break;
                                // This depends on order. If "min_single_bet_amount" sets 20 first,
                                // a later "min_bet" is skipped. If "min_bet" comes first, a later
                                // "min_single_bet_amount" still replaces it.
                                case "min_bet":
                                    // Only applies while no specific minimum has been set
                                    if (minBet == 10) {
                                        try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignore) {}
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

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleDeleteBet(RedBracketGameActivity activity, int pos) { activity.betList.remove(pos); activity.betListAdapter.notifyItemRemoved(pos); activity.updateSummary(); }
}
