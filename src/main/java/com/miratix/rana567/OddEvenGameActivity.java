/*
 * Builds a list of odd/even single-digit bets for one market and submits them as one request.
 * onCreate reads the intent extras and the stored token and balance, binds the views, then starts
 * a dashboard fetch that refreshes the wallet and the min/max bet limits. Add More turns each
 * checked Odd or Even box into five bets at the entered points. Submit opens a confirmation sheet
 * that edits the same betItems list, then posts comma-joined digits, amounts and game types. On
 * success the stored balance is updated and a success sheet closes the activity. The handlers
 * share betItems, walletBalance/walletStr, selectedGameType and minBet/maxBet.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.CheckBox;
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

public class OddEvenGameActivity extends AppCompatActivity {

    // ── Views ─────────────────────────────────────────────────────────────────
    private TextView    tvMarketName, tvWalletBalance, tvBidsCount, tvTotalPoints;
    private LinearLayout llGameTypeSelector;
    private TextView    tvSelectedGameType;
    private CheckBox    cbOdd, cbEven;
    private EditText    etPoints;
    private Button      btnAddMore, btnSubmit;
    private RecyclerView rvBets;
    private LinearLayout llTableHeader;
    private View        vHeaderDivider;

    // ── Data ──────────────────────────────────────────────────────────────────
    private final List<BetItem> betItems = new ArrayList<>();
    private BetListAdapter betAdapter;
    private ApiService     apiService;
    /**
     * marketPhase comes from the "market_phase" extra and defaults to "open"; only the value
     * "close_only" changes behaviour, by forcing and locking the Close session.
     */
    private String         authToken, walletStr, marketName, marketTime, marketActualName, marketPhase;
    /**
     * Overwritten in setupGameTypeSelector before any bet is added. It is stamped onto each
     * BetItem when it is created, so changing the session later does not relabel bets already in
     * the list.
     */
    private String         selectedGameType = "Open"; // default
    private double         walletBalance;
    /**
     * Limits used by addBids until loadWalletBalance replaces them from server settings; bets
     * added before that response are checked against 10 and 10000.
     */
    private int            minBet = 10;
    private int            maxBet = 10000;

    // ── Digit constants ───────────────────────────────────────────────────────
    private static final int[] ODD_DIGITS  = {1, 3, 5, 7, 9};
    private static final int[] EVEN_DIGITS = {0, 2, 4, 6, 8};

    // ─────────────────────────────────────────────────────────────────────────
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_odd_even_game);

        marketName        = getIntent().getStringExtra("market_name");       if (marketName == null)       marketName  = "Market";
        marketTime        = getIntent().getStringExtra("market_time");       if (marketTime == null)       marketTime  = "";
        marketActualName  = getIntent().getStringExtra("market_actual_name"); if (marketActualName == null) marketActualName = "";

        // With a market time, show the actual market name (or the time itself)
        if (!marketTime.isEmpty()) {
            marketName = !marketActualName.isEmpty() ? marketActualName : marketTime;
        }

        String gameName   = getIntent().getStringExtra("game_name");         if (gameName == null)         gameName   = "Odd Even";
        marketPhase       = getIntent().getStringExtra("market_phase");      if (marketPhase == null)      marketPhase = "open";
        String fullGameName = (marketName + " " + gameName).trim();

        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);
        authToken    = prefs.getString("auth_token", "");
        // The stored balance must be numeric text; a missing key reads as "0".
        walletBalance = Double.parseDouble(prefs.getString("wallet_balance", "0"));
        // "%.0f" rounds to a whole number for display, for example 1234.6 becomes "1235", while
        // walletBalance keeps the fraction for the after-bet calculation.
        walletStr    = String.format(Locale.ENGLISH, "%.0f", walletBalance);
        apiService   = ApiClient.getClient().create(ApiService.class);

        // Views must be bound before the selector, listeners and summary touch them, and before
        // loadWalletBalance's callback writes tvWalletBalance.
        bindViews(fullGameName);
        setupGameTypeSelector();
        setupListeners();
        updateSummary();
        loadWalletBalance();
    }

    // ── Views ─────────────────────────────────────────────────────────────────

    private void bindViews(String gameTitle) {
        tvMarketName        = findViewById(R.id.tv_market_name);
        tvWalletBalance     = findViewById(R.id.tv_wallet_balance);
        tvBidsCount         = findViewById(R.id.tv_bids_count);
        tvTotalPoints       = findViewById(R.id.tv_total_points);
        llGameTypeSelector  = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType  = findViewById(R.id.tv_selected_game_type);
        cbOdd               = findViewById(R.id.cb_odd);
        cbEven              = findViewById(R.id.cb_even);
        etPoints            = findViewById(R.id.et_points);
        btnAddMore          = findViewById(R.id.btn_add_more);
        btnSubmit           = findViewById(R.id.btn_submit);
        rvBets              = findViewById(R.id.rv_bets);
        llTableHeader       = findViewById(R.id.ll_table_header);
        vHeaderDivider      = findViewById(R.id.v_header_divider);

        tvMarketName.setText(gameTitle);
        // A TextView marquee only scrolls while the view is selected, so long titles can scroll.
        tvMarketName.setSelected(true);
        tvWalletBalance.setText(walletStr);

        betAdapter = new BetListAdapter(betItems, true);
        // Delete taps in the main list route to removeBetAt with the row position.
        betAdapter.setOnDeleteListener(this::removeBetAt);
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betAdapter);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    private void setupGameTypeSelector() {
        // A close_only market starts on Close; any other phase starts on Open.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "Close";
            tvSelectedGameType.setText("Close");
        } else {
            selectedGameType = "Open";
            tvSelectedGameType.setText("Open");
        }
        llGameTypeSelector.setOnClickListener(v -> showGameTypeDialog());

        // When a market time is given, hide the selector
        if (!marketTime.isEmpty()) {
            findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
            llGameTypeSelector.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        btnAddMore.setOnClickListener(v -> addBids());
        btnSubmit.setOnClickListener(v -> onSubmitClicked());
    }

    // ── Add bids ──────────────────────────────────────────────────────────────

    private void addBids() {
        KeyboardUtils.hide(this);

        boolean odd  = cbOdd.isChecked();
        boolean even = cbEven.isChecked();

        // At least one box must be checked; nothing is added otherwise.
        if (!odd && !even) { Toast.makeText(this, "Select Odd or Even (or both)", Toast.LENGTH_SHORT).show(); return; }

        String ptsStr = etPoints.getText().toString().trim();
        if (TextUtils.isEmpty(ptsStr)) { etPoints.setError("Enter points"); etPoints.requestFocus(); return; }
        int pts;
        // Non-numeric input and values beyond the int range, such as "99999999999", both fail
        // parsing and show "Invalid points".
        try { pts = Integer.parseInt(ptsStr); } catch (NumberFormatException e) {
            etPoints.setError("Invalid points"); etPoints.requestFocus(); return;
        }
        // Checks run in order, so 0 or a negative reports "must be > 0" even though it is also
        // below minBet.
        if (pts <= 0)      { etPoints.setError("Points must be > 0"); etPoints.requestFocus(); return; }
        if (pts < minBet)  { etPoints.setError("Minimum points: " + minBet); etPoints.requestFocus(); return; }
        if (pts > maxBet)  { etPoints.setError("Maximum points: " + maxBet); etPoints.requestFocus(); return; }

        // Records where the new rows start so the adapter gets one range insert instead of a full
        // refresh.
        int startPos = betItems.size();
        int count    = 0;

        // Odd digits are appended before even ones. With both boxes checked, 50 points and 5
        // existing bets, rows 5 to 14 get digits 1,3,5,7,9,0,2,4,6,8 and the total rises by 500.
        // Repeating the same input appends another ten without merging duplicates.
        if (odd) {
            for (int d : ODD_DIGITS) {
                betItems.add(new BetItem(String.valueOf(d), pts, selectedGameType));
                count++;
            }
        }
        if (even) {
            for (int d : EVEN_DIGITS) {
                betItems.add(new BetItem(String.valueOf(d), pts, selectedGameType));
                count++;
            }
        }

        betAdapter.notifyItemRangeInserted(startPos, count);
        updateSummary();

        // The inputs are reset only after a successful add, so a failed validation keeps what the
        // user typed.
        etPoints.setText("");
        cbOdd.setChecked(false);
        cbEven.setChecked(false);

        String msg = (odd && even) ? "Odd + Even" : (odd ? "Odd" : "Even");
        Toast.makeText(this, msg + ": " + count + " bids added", Toast.LENGTH_SHORT).show();
    }

    /**
     * pos must be a current index in betItems.
     */
    private void removeBetAt(int pos) {
        betItems.remove(pos);
        betAdapter.notifyItemRemoved(pos);
        // Rebinds the rows after the removed one so they pick up their shifted positions for later
        // delete callbacks.
        betAdapter.notifyItemRangeChanged(pos, betItems.size());
        updateSummary();
    }

    // ── Game Type Selection Dialog ────────────────────────────────────────────

    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dv = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(dv);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is 88% of the screen width, for example 1080 px becomes 950 px after the
            // int cast truncates 950.4.
            dialog.getWindow().setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.88),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Open option
        boolean openIsAvailable = !"close_only".equals(marketPhase);
        LinearLayout llOpen    = dv.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle   = dv.findViewById(R.id.tv_open_title);
        TextView tvOpenSub     = dv.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck   = dv.findViewById(R.id.tv_open_check);

        tvOpenTitle.setText(marketName + " Open");

        // Only an available Open option gets a click listener; in a close_only market it is drawn
        // red with a cross and made non-clickable, so Close is the only choice.
        if (openIsAvailable) {
            tvOpenSub.setText("Bid running for Open");
            tvOpenSub.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            llOpen.setOnClickListener(v -> { selectedGameType = "Open"; tvSelectedGameType.setText("Open"); dialog.dismiss(); });
        } else {
            tvOpenSub.setText("Bid closed for Open");
            tvOpenSub.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(Color.WHITE);
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000));
            llOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            llOpen.setClickable(false);
        }

        // Close option (always available)
        LinearLayout llClose = dv.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = dv.findViewById(R.id.tv_close_title);
        TextView tvCloseSub   = dv.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSub.setText("Bid running for Close");
        // Both options set selectedGameType and the selector label together, then dismiss the
        // dialog.
        llClose.setOnClickListener(v -> { selectedGameType = "Close"; tvSelectedGameType.setText("Close"); dialog.dismiss(); });

        TextView btnClose = dv.findViewById(R.id.btn_dialog_close);
        // The close button is optional in the layout, so it is wired only if present.
        if (btnClose != null) btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // ── Submit ────────────────────────────────────────────────────────────────

    private void onSubmitClicked() {
        // Submission requires at least one bet and a non-empty stored token; the token check only
        // tests for emptiness, not validity.
        if (betItems.isEmpty())   { Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show(); return; }
        if (authToken.isEmpty())  { Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show(); return; }
        showConfirmSheet();
    }

    private void showConfirmSheet() {
        // Total captured once for the initial labels; the delete handler below recomputes it after
        // each removal.
        int totalPts = getTotalPoints();
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sv = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(sv);

        if (sheet.getWindow() != null) sheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout bottomSheet = sheet.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        // Forces the sheet to full screen height: the peek height equals the display height, the
        // container matches its parent, and the state starts expanded.
        if (bottomSheet != null) {
            bottomSheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
            int height = getResources().getDisplayMetrics().heightPixels;
            BottomSheetBehavior<FrameLayout> b = BottomSheetBehavior.from(bottomSheet);
            b.setPeekHeight(height);
            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(lp);
            b.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // The date uses the device locale, and the month abbreviation is uppercased in that
        // locale.
        String currentDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()).toUpperCase(Locale.getDefault());
        TextView tvConfirmMarket = sv.findViewById(R.id.tv_confirm_market);
        if (tvConfirmMarket != null) tvConfirmMarket.setText(marketName.toUpperCase(Locale.getDefault()));

        TextView tvConfirmGame = sv.findViewById(R.id.tv_confirm_game);
        // The game label is fixed text, independent of the "game_name" extra used in the screen
        // title.
        if (tvConfirmGame != null) tvConfirmGame.setText("Odd Even");

        TextView tvConfirmDate = sv.findViewById(R.id.tv_confirm_date);
        if (tvConfirmDate != null) tvConfirmDate.setText(currentDate);

        // Show game type badge (Open/Close)
        TextView tvConfirmType = sv.findViewById(R.id.tv_confirm_game_type);
        if (tvConfirmType != null) {
            tvConfirmType.setVisibility(View.VISIBLE);
            // The badge shows the session chosen at confirm time, although each bet carries the
            // session it was added with.
            tvConfirmType.setText(selectedGameType.toUpperCase(Locale.getDefault()));
            boolean isOpen = "Open".equals(selectedGameType);
            tvConfirmType.setBackgroundResource(isOpen ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
        }

        TextView btnConfirmClose = sv.findViewById(R.id.btn_confirm_close);
        if (btnConfirmClose != null) btnConfirmClose.setOnClickListener(v -> sheet.dismiss());

        RecyclerView rv = sv.findViewById(R.id.rv_confirm_bets);
        // This adapter wraps the same betItems list, so removing here also removes from the main
        // list and from the eventual request.
        BetListAdapter confirmAdapter = new BetListAdapter(betItems, true);
        confirmAdapter.setOnDeleteListener(pos -> {
            betItems.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            confirmAdapter.notifyItemRangeChanged(pos, betItems.size());
            // The main adapter is not told which row changed, so it is fully refreshed after a
            // removal made in the sheet.
            betAdapter.notifyDataSetChanged();
            updateSummary();
            ((TextView) sv.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betItems.size()));
            ((TextView) sv.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
            ((TextView) sv.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, (long)(walletBalance - getTotalPoints())));
            // Deleting the last bet closes the sheet, because there is nothing left to confirm.
            if (betItems.isEmpty()) sheet.dismiss();
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(confirmAdapter);

        TextView tvTotalBids     = sv.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount   = sv.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore  = sv.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter   = sv.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betItems.size()));
        tvTotalAmount.setText(String.valueOf(totalPts));
        tvWalletBefore.setText("₹" + walletStr);
        // Projected balance is the wallet minus the total, clamped at zero and truncated by the
        // long cast; for example 500 minus 550 shows ₹0, and 1234.7 minus 100 shows ₹1134.
        tvWalletAfter.setText("₹" + Math.max(0, (long)(walletBalance - totalPts)));

        Button btnCancel  = sv.findViewById(R.id.btn_cancel);
        Button btnConfirm = sv.findViewById(R.id.btn_confirm_submit);
        btnCancel.setOnClickListener(x -> sheet.dismiss());
        // The sheet is dismissed before submitBets shows the loading indicator.
        btnConfirm.setOnClickListener(x -> { sheet.dismiss(); submitBets(); });

        sheet.show();
    }

    // ── API ───────────────────────────────────────────────────────────────────

    private void submitBets() {
        LoadingUtils.showLoading(this);
        // Disabled while the request is in flight; both callbacks re-enable it only if bets
        // remain.
        btnSubmit.setEnabled(false);

        StringBuilder numbers   = new StringBuilder();
        StringBuilder amounts   = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();

        // Builds three parallel comma-separated strings in list order. For example, two bets of 50
        // on digits 1 and 3 in Open give "1,3", "50,50" and "Open,Open".
        for (int i = 0; i < betItems.size(); i++) {
            if (i > 0) { numbers.append(","); amounts.append(","); gameTypes.append(","); }
            BetItem item = betItems.get(i);
            numbers.append(item.getDigit());
            amounts.append(item.getPoints());
            gameTypes.append(item.getGameType());
        }

        BetRequest req;
        // The market time is sent only when present; otherwise the shorter constructor is used.
        if (!marketTime.isEmpty()) {
            req = new BetRequest(numbers.toString(), amounts.toString(), marketName,
                    gameTypes.toString(), authToken, marketTime);
        } else {
            req = new BetRequest(numbers.toString(), amounts.toString(), marketName,
                    gameTypes.toString(), authToken);
        }

        apiService.placeBet(authToken, req).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(OddEvenGameActivity.this);
                btnSubmit.setEnabled(!betItems.isEmpty());
                // A bet counts as placed only if the HTTP call succeeded, a body parsed, and the
                // body's own success flag is true.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    double newBal = response.body().getWallet();
                    // A negative reported balance is not applied; zero (the whole wallet spent) is.
                    if (newBal >= 0) {
                        walletBalance = newBal;
                        walletStr     = String.format(Locale.ENGLISH, "%.0f", walletBalance);
                        tvWalletBalance.setText(walletStr);
                        getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE)
                                .edit().putString("wallet_balance", walletStr).apply();
                    }
                    // betItems is not cleared here; the success sheet ends the activity instead.
                    showSuccessSheet();
                } else {
                    String msg = "Failed to place bets. Please try again.";
                    // A server message replaces the generic text when the body carries one; an
                    // unsuccessful HTTP response often has no parsed body, and then the generic
                    // text stays.
                    if (response.body() != null && response.body().getMessage() != null)
                        msg = response.body().getMessage();
                    Toast.makeText(OddEvenGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(OddEvenGameActivity.this);
                btnSubmit.setEnabled(!betItems.isEmpty());
                // Network failures leave the bets in place so the user can resubmit.
                Toast.makeText(OddEvenGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSuccessSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sv = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(sv);
        // The sheet cannot be dismissed by back press or an outside tap, so OK, which also
        // finishes the activity, is the way out.
        sheet.setCancelable(false);
        TextView tvNewBal = sv.findViewById(R.id.tv_new_balance);
        // Shows walletStr, which holds the server's new balance when it was applied and otherwise
        // the previous balance.
        if (tvNewBal != null) tvNewBal.setText("₹" + walletStr);
        Button btnOk = sv.findViewById(R.id.btn_success_ok);
        if (btnOk != null) btnOk.setOnClickListener(v -> { sheet.dismiss(); finish(); });
        sheet.show();
    }

    // ── Summary ───────────────────────────────────────────────────────────────

    private void updateSummary() {
        tvBidsCount.setText(String.valueOf(betItems.size()));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
        // Submit is enabled only when at least one bet exists; the header and divider hide for an
        // empty list.
        btnSubmit.setEnabled(!betItems.isEmpty());
        boolean empty = betItems.isEmpty();
        llTableHeader.setVisibility(empty ? View.GONE : View.VISIBLE);
        vHeaderDivider.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private int getTotalPoints() {
        // Sums int points across all bets, for example ten bets of 50 give 500.
        int t = 0; for (BetItem item : betItems) t += item.getPoints(); return t;
    }

    // ── API ───────────────────────────────────────────────────────────────────

    private void loadWalletBalance() {
        // Called once from onCreate; failures and unsuccessful responses are ignored, leaving the
        // stored balance and the default limits in place.
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                DashboardResponse body = response.body();
                // The wallet is updated only when both data and stats are present, and the new
                // value is saved back to preferences like a post-bet balance.
                if (body.getData() != null && body.getData().getStats() != null) {
                    double bal = body.getData().getStats().getWallet();
                    walletBalance = bal; walletStr = String.format(Locale.ENGLISH, "%.0f", bal);
                    tvWalletBalance.setText(walletStr);
                    getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE)
                            .edit().putString("wallet_balance", walletStr).apply();
                }
                // Update min/max bet from settings
                if (body.getSettings() != null) {
                    for (Setting s : body.getSettings()) {
                        // Entries without a key are skipped, and any parse error below is caught
                        // per entry, so one bad setting keeps the previous limit and does not stop
                        // the rest.
                        if (s == null || s.getDataKey() == null) continue;
                        try {
                            switch (s.getDataKey()) {
                                case "min_single_bet_amount":
                                    minBet = Integer.parseInt(s.getData()); break;
                                case "max_single_bet_amount":
                                    maxBet = Integer.parseInt(s.getData()); break;
                                case "min_bet":
                                    // "min_bet" applies only while minBet is still 10. It loses to
                                    // a "min_single_bet_amount" listed earlier unless that value
                                    // was also 10, and it is overwritten by one listed later.
                                    if (minBet == 10) minBet = Integer.parseInt(s.getData()); break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
            @Override public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {}
        });
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleDeleteBet(OddEvenGameActivity activity, int pos) { activity.removeBetAt(pos); }

    /**
     * Dismisses the given sheet; the clicked view is not used.
     */
    public static void onSheetClick(BottomSheetDialog sheet, View v) { sheet.dismiss(); }
}
