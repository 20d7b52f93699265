/*
 * Builds Choice Pana bets from SP/DP/TP ticks and fixed digit places, lists them, and sends them
 * to the server in one request. addBids validates the form and expands it with generateChoice into
 * BetItems in betItems. The bottom list and the confirm sheet's list are both adapters over that
 * same list, so a delete in either changes what is submitted. onCreate reads the token, wallet and
 * bet limits from the shared preferences before bindViews, which shows the wallet, and before
 * setupGameTypeSelector, which writes the bound session label. Clicks reach the private methods
 * through listener objects that call the static entry points at the end by index.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.SharedPreferences;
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
 * Choice Pana: the user fixes any of a pana's left, middle and right digits (a blank one is free)
 * and ticks SP, DP and/or TP; every pana of the ticked kinds, written in the usual order (digits
 * ascending, 0 last), whose digits stand at the fixed places becomes a bet at the same points.
 * For example left 1 and right 0 with SP gives 120, 130 … 190.
 */
public class ChoicePanaGameActivity extends AppCompatActivity {

    private TextView tvMarketName, tvWalletBalance, tvBidsCount, tvTotalPoints, tvSelectedGameType;
    private CheckBox cbSp, cbDp, cbTp;
    private EditText etLeftDigit, etMiddleDigit, etRightDigit, etPoints;
    private Button btnSubmit;
    private RecyclerView rvBets;
    private LinearLayout llGameTypeSelector, llTableHeader;
    private View vHeaderDivider;

    private final List<BetItem> betItems = new ArrayList<>();
    private BetListAdapter betAdapter;
    /**
     * Replaced in onCreate by setupGameTypeSelector, and later only by chooseGameType; each
     * BetItem copies the value it had when that bet was added.
     */
    private String selectedGameType = "OPEN";
    private String marketName, marketPhase;

    private ApiService apiService;
    private SharedPreferences prefs;
    private String authToken;
    private String walletStr;
    private double walletBalance;

    /**
     * Fallback limits: they stay in force when the preference is missing or not an integer,
     * because the parse failures in onCreate are ignored.
     */
    private int minBet = 10;
    private int maxBet = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_choice_pana_game);

        marketName = getIntent().getStringExtra("market_name");
        if (marketName == null) marketName = "Market";
        String gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "Choice Pana";
        marketPhase = getIntent().getStringExtra("market_phase");
        if (marketPhase == null) marketPhase = "open";

        // The same preferences file the other betting screens and ContentActivity read, so a
        // wallet stored here after a bet is what they show next.
        prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = prefs.getString("auth_token", "");
        walletStr = prefs.getString("wallet_balance", "0");
        // A blank or non-numeric stored balance gives 0, so the wallet-after figures on the
        // confirm sheet clamp to 0.
        try { walletBalance = Double.parseDouble(walletStr); } catch (NumberFormatException e) { walletBalance = 0; }
        try { minBet = Integer.parseInt(prefs.getString("min_single_bet_amount", "10")); } catch (NumberFormatException ignored) {}
        try { maxBet = Integer.parseInt(prefs.getString("max_single_bet_amount", "10000")); } catch (NumberFormatException ignored) {}
        apiService = ApiClient.getClient().create(ApiService.class);

        // The title is market then game name, e.g. "Kalyan Choice Pana"; updateSummary runs once
        // with the empty list to hide the table header and disable Submit.
        bindViews((marketName + " " + gameName).trim());
        setupGameTypeSelector();
        updateSummary();
    }

    private void bindViews(String title) {
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        llGameTypeSelector = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType = findViewById(R.id.tv_selected_game_type);
        cbSp = findViewById(R.id.cb_sp);
        cbDp = findViewById(R.id.cb_dp);
        cbTp = findViewById(R.id.cb_tp);
        etLeftDigit = findViewById(R.id.et_left_digit);
        etMiddleDigit = findViewById(R.id.et_middle_digit);
        etRightDigit = findViewById(R.id.et_right_digit);
        etPoints = findViewById(R.id.et_points);
        btnSubmit = findViewById(R.id.btn_submit);
        rvBets = findViewById(R.id.rv_bets);
        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);

        tvMarketName.setText(title);
        tvMarketName.setSelected(true);
        tvWalletBalance.setText(walletStr.trim());

        // The adapter is given betItems itself, not a copy, so every add or remove below must be
        // followed by a notify call on it.
        betAdapter = new BetListAdapter(betItems, true);
        betAdapter.setOnDeleteListener(new GameActionListener(this, 3));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betAdapter);

        findViewById(R.id.iv_back).setOnClickListener(new ChoicePanaClickListener(this, 0));
        llGameTypeSelector.setOnClickListener(new ChoicePanaClickListener(this, 1));
        findViewById(R.id.btn_add_more).setOnClickListener(new ChoicePanaClickListener(this, 2));
        btnSubmit.setOnClickListener(new ChoicePanaClickListener(this, 3));
    }

    private void setupGameTypeSelector() {
        // Only the phase "close_only" forces CLOSE; any other value, including the "open" default
        // for a missing extra, starts on OPEN.
        selectedGameType = "close_only".equals(marketPhase) ? "CLOSE" : "OPEN";
        tvSelectedGameType.setText(selectedGameType);
    }

    // ── Add Bids ────────────────────────────────────────────────────────────

    private void addBids() {
        // Checks run in a fixed order and stop at the first failure: a kind must be ticked, a
        // digit entered, then points must be present, an integer, above 0, and within minBet and
        // maxBet.
        KeyboardUtils.hide(this);
        boolean sp = cbSp.isChecked(), dp = cbDp.isChecked(), tp = cbTp.isChecked();
        if (!sp && !dp && !tp) {
            Toast.makeText(this, "Please select SP, DP, or TP", Toast.LENGTH_SHORT).show();
            return;
        }
        String left = etLeftDigit.getText().toString().trim();
        String middle = etMiddleDigit.getText().toString().trim();
        String right = etRightDigit.getText().toString().trim();
        // At least one place must be fixed; with all three blank every pana of the ticked kinds
        // would match.
        if (left.isEmpty() && middle.isEmpty() && right.isEmpty()) {
            etLeftDigit.setError("Enter at least one digit");
            etLeftDigit.requestFocus();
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
        // This check runs before the minimum check, so 0 or a negative value is refused even when
        // minBet is 0 or less.
        if (points <= 0) {
            etPoints.setError("Points must be > 0");
            etPoints.requestFocus();
            return;
        }
        // E.g. with minBet 10, "5" stops here with "Minimum points: 10"; "abc" is already stopped
        // by the parse above.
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

        // Nothing is compared with bets already in the list, so entering the same choice twice
        // adds every pana twice.
        List<String> panas = generateChoice(left, middle, right, sp, dp, tp);
        if (panas.isEmpty()) {
            Toast.makeText(this, "No valid pana numbers for this input", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every generated pana gets the same points and the session type selected now.
        for (String pana : panas) {
            betItems.add(new BetItem(pana, points, selectedGameType));
        }
        // The whole list is refreshed because several rows can be appended at once.
        betAdapter.notifyDataSetChanged();
        updateSummary();
        // Only the text fields are cleared; the SP/DP/TP ticks stay as they were for the next
        // entry.
        etLeftDigit.setText("");
        etMiddleDigit.setText("");
        etRightDigit.setText("");
        etPoints.setText("");
        Toast.makeText(this, panas.size() + " bids added", Toast.LENGTH_SHORT).show();
    }

    /**
     * The panas of the ticked kinds (SP three different digits, DP two alike, TP all alike) in the
     * usual order, ascending, whose left/middle/right digits equal the given ones ("" is free).
     */
    static List<String> generateChoice(String left, String middle, String right, boolean sp, boolean dp, boolean tp) {
        // The nested loops give each digit combination once, in nondecreasing order: 220 triples,
        // 120 SP, 90 DP and 10 TP.
        List<String> result = new ArrayList<>();
        // Digits ascending with 0 counted as ten, so 0 is written last: 1..10 → "1".."9","0".
        for (int a = 1; a <= 10; a++)
            for (int b = a; b <= 10; b++)
                for (int c = b; c <= 10; c++) {
                    // a % 10 turns the 10 into 0, so a=1, b=2, c=10 gives "120".
                    String pana = "" + a % 10 + b % 10 + c % 10;
                    // With a ≤ b ≤ c, only neighbours can be equal, so counting the equal
                    // neighbour pairs gives 0 for all different, 1 for exactly two alike and 2 for
                    // all alike.
                    int alike = (a == b ? 1 : 0) + (b == c ? 1 : 0);
                    boolean kind = alike == 0 ? sp : alike == 1 ? dp : tp;
                    // E.g. left "1", right "0", SP only: a must be 1 and c must be 10; b from 2 to
                    // 9 gives 120 … 190, while b=1 gives the DP 110 and b=10 gives the DP 100,
                    // which SP does not admit.
                    if (kind && fits(pana, 0, left) && fits(pana, 1, middle) && fits(pana, 2, right)) result.add(pana);
                }
        // The loops give 111 … 119 before 110, because 0 counts as ten, so a string sort is needed
        // for the ascending order the bets are listed in.
        java.util.Collections.sort(result);
        return result;
    }

    private static boolean fits(String pana, int place, String digit) {
        // Only the first character of a field is compared, and an empty field matches any digit at
        // that place.
        return digit.isEmpty() || pana.charAt(place) == digit.charAt(0);
    }

    // ── Confirm Bottom Sheet ────────────────────────────────────────────────

    private void onSubmitClicked() {
        if (betItems.isEmpty()) {
            Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The token is "" when the preferences have none, and no sheet is shown then.
        if (authToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmSheet();
    }

    private void showConfirmSheet() {
        // Taken once for the first display; deletions in the sheet recompute totals through
        // getTotalPoints instead.
        int totalAmount = getTotalPoints();
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(sheet);

        // Expanded to the full screen height here, as on the Two Digit Panel screen (no show listener).
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the screen height, together with MATCH_PARENT and the
            // expanded state, makes the sheet open at full height rather than part way.
            behavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        ((TextView) sheet.findViewById(R.id.tv_confirm_market)).setText(marketName.toUpperCase(Locale.getDefault()));
        ((TextView) sheet.findViewById(R.id.tv_confirm_game)).setText("Choice Pana");
        ((TextView) sheet.findViewById(R.id.tv_confirm_date)).setText(
                new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date()));
        TextView tvGameType = sheet.findViewById(R.id.tv_confirm_game_type);
        tvGameType.setVisibility(View.VISIBLE);
        tvGameType.setText(selectedGameType);
        // Any value other than "OPEN" gets the close badge.
        tvGameType.setBackgroundResource("OPEN".equals(selectedGameType) ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
        sheet.findViewById(R.id.btn_confirm_close).setOnClickListener(new MultiActivityBottomSheetClickListener(dialog, 0));

        TextView tvTotalBids = sheet.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheet.findViewById(R.id.tv_total_amount);
        TextView tvWalletAfter = sheet.findViewById(R.id.tv_wallet_after);
        RecyclerView rvConfirmBets = sheet.findViewById(R.id.rv_confirm_bets);
        // Over the same betItems as the bottom list, so a delete here removes the bet from the
        // submission too.
        BetListAdapter confirmAdapter = new BetListAdapter(betItems, true);
        confirmAdapter.setOnDeleteListener(pos -> {
            // Both adapters show betItems; the sheet's totals and the summary follow it.
            betItems.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            // The bottom list is given a full refresh because only this adapter was told which
            // position went.
            betAdapter.notifyDataSetChanged();
            updateSummary();
            tvTotalBids.setText(String.valueOf(betItems.size()));
            tvTotalAmount.setText(String.valueOf(getTotalPoints()));
            // The cast drops the fraction and the max keeps the figure from going below zero:
            // 250.7 − 200 shows ₹50, 150.7 − 200 shows ₹0.
            tvWalletAfter.setText("₹" + Math.max(0, (long) (walletBalance - getTotalPoints())));
            // Deleting the last bet closes the sheet, since there would be nothing to confirm.
            if (betItems.isEmpty()) dialog.dismiss();
        });
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        tvTotalBids.setText(String.valueOf(betItems.size()));
        tvTotalAmount.setText(String.valueOf(totalAmount));
        ((TextView) sheet.findViewById(R.id.tv_wallet_before)).setText("₹" + walletStr);
        tvWalletAfter.setText("₹" + Math.max(0, (long) (walletBalance - totalAmount)));

        sheet.findViewById(R.id.btn_cancel).setOnClickListener(new MultiActivityBottomSheetClickListener(dialog, 1));
        sheet.findViewById(R.id.btn_confirm_submit).setOnClickListener(new ChoicePanaBottomSheetClickListener(this, dialog, 0));
        dialog.show();
    }

    private void showSuccessSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(sheet);
        // Not cancelable, so the sheet closes only through OK, which also finishes the activity.
        dialog.setCancelable(false);
        ((TextView) sheet.findViewById(R.id.tv_new_balance)).setText("₹" + walletStr);
        sheet.findViewById(R.id.btn_success_ok).setOnClickListener(new ChoicePanaBottomSheetClickListener(this, dialog, 1));
        dialog.show();
    }

    // ── Submit bets to server ───────────────────────────────────────────────

    private void submitBets() {
        // The loader and the disabled Submit button keep a second request from starting while this
        // one is in flight.
        LoadingUtils.showLoading(this);
        btnSubmit.setEnabled(false);
        StringBuilder nums = new StringBuilder();
        StringBuilder pts = new StringBuilder();
        StringBuilder types = new StringBuilder();
        // Three parallel comma lists, one entry per bet in list order: bets 120 and 130 at 10
        // points on OPEN give "120,130", "10,10" and "open,open".
        for (int i = 0; i < betItems.size(); i++) {
            if (i > 0) { nums.append(","); pts.append(","); types.append(","); }
            BetItem bet = betItems.get(i);
            nums.append(bet.getDigit());
            pts.append(bet.getPoints());
            types.append(bet.getGameType().toLowerCase(Locale.getDefault()));
        }
        // The token goes both in the request body and, below, as the header argument of placeBet.
        BetRequest request = new BetRequest(nums.toString(), pts.toString(), marketName, types.toString(), authToken);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(ChoicePanaGameActivity.this);
                // Re-enabled only while bets remain, matching updateSummary.
                btnSubmit.setEnabled(!betItems.isEmpty());
                // Success needs an HTTP success, a body and the body's own success flag; anything
                // else takes the message branch.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    walletBalance = response.body().getWallet();
                    // Formatted with no decimals and English digits, rounding half up: 1234.6
                    // becomes "1235".
                    walletStr = String.format(Locale.ENGLISH, "%.0f", walletBalance);
                    tvWalletBalance.setText(walletStr);
                    // Stored so other screens show the new balance; betItems is not cleared here
                    // because the success sheet's OK finishes the activity.
                    prefs.edit().putString("wallet_balance", walletStr).apply();
                    showSuccessSheet();
                } else {
                    // The server's message is shown when the body has one, otherwise a fixed text.
                    String msg = (response.body() != null && response.body().getMessage() != null)
                            ? response.body().getMessage()
                            : "Failed to place bets. Please try again.";
                    Toast.makeText(ChoicePanaGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(ChoicePanaGameActivity.this);
                btnSubmit.setEnabled(!betItems.isEmpty());
                Toast.makeText(ChoicePanaGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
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
            // The dialog is 88% of the screen width and as tall as its content.
            int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Open is selectable unless the phase is "close_only". Close is always selectable.
        boolean openRunning = !"close_only".equals(marketPhase);
        LinearLayout llOpen = view.findViewById(R.id.ll_option_open);
        TextView tvOpenSubtitle = view.findViewById(R.id.tv_open_subtitle);
        ((TextView) view.findViewById(R.id.tv_open_title)).setText(marketName + " Open");
        // In close_only the Open option is dimmed and made unclickable, so CLOSE remains the only
        // choice.
        if (openRunning) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            llOpen.setOnClickListener(new ChoicePanaDialogClickListener(this, dialog, 0));
        } else {
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFCC0000);
            llOpen.setAlpha(0.5f);
            llOpen.setClickable(false);
        }

        ((TextView) view.findViewById(R.id.tv_close_title)).setText(marketName + " Close");
        ((TextView) view.findViewById(R.id.tv_close_subtitle)).setText("Bid running for Close");
        view.findViewById(R.id.ll_option_close).setOnClickListener(new ChoicePanaDialogClickListener(this, dialog, 1));
        view.findViewById(R.id.btn_dialog_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Changes the type only for bets added after this; bets already in the list keep theirs.
     */
    private void chooseGameType(Dialog dialog, String type) {
        selectedGameType = type;
        tvSelectedGameType.setText(type);
        dialog.dismiss();
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private void updateSummary() {
        tvBidsCount.setText(String.valueOf(betItems.size()));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
        // Also disables Submit whenever the list is empty, so onSubmitClicked's empty check is a
        // second guard.
        btnSubmit.setEnabled(!betItems.isEmpty());
        int vis = betItems.isEmpty() ? View.GONE : View.VISIBLE;
        llTableHeader.setVisibility(vis);
        vHeaderDivider.setVisibility(vis);
    }

    /**
     * A plain int sum of every bet's points, recomputed from betItems on each call so it always
     * follows deletions.
     */
    private int getTotalPoints() {
        int sum = 0;
        for (BetItem item : betItems) sum += item.getPoints();
        return sum;
    }

    // ── Static entry points for listeners ──────────────────────────────────
    // Clicks: 0 back, 1 session picker, 2 add, 3 submit; dialog: 0 open, 1 close; sheets: 0 the
    // confirm sheet's Confirm, 1 the success sheet's OK; X and Cancel only dismiss.

    static void onBackClick(ChoicePanaGameActivity a, View v) { a.onBackPressed(); }
    static void onGameTypeClick(ChoicePanaGameActivity a, View v) { a.showGameTypeDialog(); }
    static void onAddBidsClick(ChoicePanaGameActivity a, View v) { a.addBids(); }
    static void onSubmitClick(ChoicePanaGameActivity a, View v) { a.onSubmitClicked(); }
    static void selectOpenGameType(ChoicePanaGameActivity a, Dialog d, View v) { a.chooseGameType(d, "OPEN"); }
    static void selectCloseGameType(ChoicePanaGameActivity a, Dialog d, View v) { a.chooseGameType(d, "CLOSE"); }
    static void onSheetCloseClick(BottomSheetDialog d, View v) { d.dismiss(); }
    static void onSheetCancelClick(BottomSheetDialog d, View v) { d.dismiss(); }

    /**
     * The sheet is dismissed before the request starts, so its Confirm cannot be pressed again for
     * the same request.
     */
    static void onConfirmSubmitClick(ChoicePanaGameActivity a, BottomSheetDialog d, View v) {
        d.dismiss();
        a.submitBets();
    }

    static void onSuccessOkClick(ChoicePanaGameActivity a, BottomSheetDialog d, View v) {
        d.dismiss();
        a.finish();
    }

    /**
     * position must be a current index of betItems; only the bottom list's adapter is notified
     * here.
     */
    static void handleDeleteBet(ChoicePanaGameActivity a, int position) {
        a.betItems.remove(position);
        a.betAdapter.notifyItemRemoved(position);
        a.updateSummary();
    }
}
