/*
 * Builds a list of sangam bets on the device, confirms them in a bottom sheet and sends them all
 * in one placeBet request. onCreate builds the pana list before initViews, because the suggestion
 * adapters and checkPart read it. initApi then loads the token, the bet limits and the cached
 * wallet. addBet validates both parts and the points, then appends a BetItem. betList is shared by
 * this screen's adapter, the confirm sheet's adapter and updateBottomBar, so every change to it is
 * followed by an adapter notification and updateBottomBar. On success the returned wallet is
 * stored, the success sheet shows and the list is emptied.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Betting screen for Full Sangam: an open pana with a close pana. The Half Sangam A and B screens
 * are this screen with a digit for one of the two parts (their layout's et_open_digit or
 * et_close_digit); they differ only in the hooks below.
 * Shaped like the Jodi screen: a main market's bets of one fixed type, no session picker.
 *
 * A sangam is sent as its two parts joined by "-", the open part first ("123-456", "5-123",
 * "123-5"); the replacement server reads the same format (BetRoutes.kind). Like a jodi it needs
 * both results, so it is placed as a CLOSE bet and only while the market's open session runs.
 */
public class FullSangamGameActivity extends AppCompatActivity {

    /** Every bet on this screen carries this type; it is sent lowercased. */
    private static final String GAME_TYPE = "CLOSE";

    /** The 220 panas (single, double and triple) in this screen's order: the suggestions and the only panas accepted. */
    private List<String> panas;

    // ── Views ────────────────────────────────────────────────────────────────
    private TextView tvMarketName, tvWalletBalance, tvBidsCount, tvPointsTotal;
    /** A pana part is typed in an AutoCompleteTextView (et_*_pana), a digit part in a plain field (et_*_digit). */
    private EditText etOpen;
    /**
     * The close part, found by part(): either a pana field or a digit field, depending on the
     * layout.
     */
    private EditText etClose;
    private EditText etBetAmount;
    private Button btnSubmit;
    private View llTableHeader, vHeaderDivider;
    private RecyclerView rvBets;

    // ── State ────────────────────────────────────────────────────────────────
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Both come from the intent and may be null; marketName and gameName supply fallbacks.
     */
    private Market selectedMarket;
    private Game selectedGame;
    private ApiService apiService;
    private String authToken;
    /**
     * Defaults, used whenever the stored limits are missing or not whole numbers; initApi may
     * replace them.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;

    /** Three digits ascending with 0 counted as ten and written last, e.g. 123, 120, 100, 000. */
    private static List<String> buildPanas(int sortSelector) {
        // a, b and c never decrease, and 10 % 10 writes as 0, so 0 can only come last. For
        // example, a=1, b=2, c=10 gives "120", and a=b=c=10 gives "000". That makes 220
        // combinations, each digit multiset appearing once.
        List<String> list = new ArrayList<>();
        for (int a = 1; a <= 10; a++)
            for (int b = a; b <= 10; b++)
                for (int c = b; c <= 10; c++)
                    list.add("" + a % 10 + b % 10 + c % 10);
        // The order depends on this screen's selector. The list is then made read-only, so the
        // suggestions and checkPart always see the same 220 entries.
        Collections.sort(list, new SangamSortComparator(sortSelector));
        return Collections.unmodifiableList(list);
    }

    // ── What each sangam screen sets ─────────────────────────────────────────

    int layout() { return R.layout.activity_full_sangam_game; }
    /**
     * Shown as the game name only when the intent carries no Game.
     */
    String defaultGameName() { return "Full Sangam"; }
    /** This screen's ordering in SangamSortComparator. */
    int sortSelector() { return 0; }
    /** This screen's codes in GameActionListener (delete a bet), GameSheetShowListener (the confirm
     *  sheet shows) and MultiActivityBottomSheetClickListener (the sheet's close, then its cancel). */
    int[] dispatcherCodes() { return new int[] {7, 4, 10, 11}; }
    /** The add (0), submit (1) and back (2) buttons' listener. */
    View.OnClickListener clickListener(int kind) { return new FullSangamClickListener(this, kind); }
    /** The success sheet's OK (0) and the confirm sheet's Confirm (1). */
    View.OnClickListener sheetListener(BottomSheetDialog dialog, int kind) {
        // kind picks which sheet button the listener serves; the dialog is passed so the handler
        // can dismiss it.
        return new FullSangamBottomSheetClickListener(this, dialog, kind);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // Each sangam screen inflates its own layout through the hook, which decides whether each
        // part is a pana or a digit field.
        setContentView(layout());
        // Must come before initViews, which hands panas to the suggestion adapters.
        panas = buildPanas(sortSelector());

        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        selectedGame = (Game) getIntent().getSerializableExtra("game");
        initViews();
        initApi();
    }

    private void initViews() {
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        // Whichever id the layout has decides what kind of field each part is, and checkPart later
        // reads that kind back from the field's class.
        etOpen = part(R.id.et_open_pana, R.id.et_open_digit);
        etClose = part(R.id.et_close_pana, R.id.et_close_digit);
        etBetAmount = findViewById(R.id.et_bet_amount);
        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);
        rvBets = findViewById(R.id.rv_bets);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvPointsTotal = findViewById(R.id.tv_points_total);
        btnSubmit = findViewById(R.id.btn_submit);

        // The two names are joined with a space; trim drops that space when gameName is empty.
        tvMarketName.setText((marketName() + " " + gameName()).trim());
        tvMarketName.setSelected(true);
        // Only pana fields get suggestions; a threshold of 1 lists matching panas after the first
        // typed character.
        for (EditText part : new EditText[] {etOpen, etClose}) {
            if (part instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) part).setAdapter(new TriplePanaGameActivity.TpAdapter(this, panas));
                ((AutoCompleteTextView) part).setThreshold(1);
            }
        }

        findViewById(R.id.btn_add_more).setOnClickListener(clickListener(0));
        btnSubmit.setOnClickListener(clickListener(1));
        findViewById(R.id.iv_back).setOnClickListener(clickListener(2));
        // Stays disabled until updateBottomBar sees at least one bet.
        btnSubmit.setEnabled(false);

        betListAdapter = new BetListAdapter(betList, true);
        // Deletion from the main list is routed by the first dispatcher code to handleDeleteBet's
        // work.
        betListAdapter.setOnDeleteListener(new GameActionListener(this, dispatcherCodes()[0]));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    /** The layout's pana field for a part, or else its digit field. */
    private EditText part(int panaId, int digitId) {
        EditText pana = findViewById(panaId);
        // findViewById returns null for an id this layout lacks, so a missing pana field means the
        // digit field is used.
        return pana != null ? pana : findViewById(digitId);
    }

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");
        // Falls back from min_single_bet_amount to min_bet, then to "1".
        String minStr = sharedPreferences.getString("min_single_bet_amount",
                sharedPreferences.getString("min_bet", "1"));
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
        // A value that does not parse leaves the default in place, e.g. 1 or 100000.
        try { minBetAmount = Integer.parseInt(minStr); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxStr); } catch (Exception ignored) {}
        // The stored wallet string is shown as-is, commas or decimals included.
        tvWalletBalance.setText(sharedPreferences.getString("wallet_balance", "0").trim());
    }

    private String marketName() {
        return selectedMarket != null ? selectedMarket.getName() : "Market";
    }

    private String gameName() {
        return selectedGame != null ? selectedGame.getName() : defaultGameName();
    }

    // ── Add bet ───────────────────────────────────────────────────────────────

    private void addBet() {
        // The keyboard is hidden first, so any error set below is shown on an uncovered field.
        KeyboardUtils.hide(this);
        String first = etOpen.getText().toString().trim();
        String second = etClose.getText().toString().trim();
        String amtStr = etBetAmount.getText().toString().trim();

        // The open part is checked first; if it fails, the close part is not checked and only the
        // open field shows an error.
        if (!checkPart(etOpen, first, "open") || !checkPart(etClose, second, "close")) return;
        if (TextUtils.isEmpty(amtStr)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }
        int amt;
        // parseInt also rejects values too large for an int. A leading minus parses and then fails
        // the minimum check.
        try {
            amt = Integer.parseInt(amtStr);
        } catch (NumberFormatException e) {
            etBetAmount.setError("Enter a valid number");
            etBetAmount.requestFocus();
            return;
        }
        // With minBetAmount 10, "5" stops here with "Minimum is ₹10".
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

        // The parts are joined open-first, e.g. "123" and "456" become "123-456", and a digit part
        // gives "5-123".
        betList.add(new BetItem(first + "-" + second, amt, GAME_TYPE));
        // The item went in at the end, so only that row is notified.
        betListAdapter.notifyItemInserted(betList.size() - 1);
        etOpen.setText("");
        etClose.setText("");
        etBetAmount.setText("");
        // Fields are cleared and focus returns to the open part for the next bet.
        etOpen.requestFocus();
        updateBottomBar();
    }

    /** A pana part must be one of the 220 panas, a digit part one digit; else the field shows why. */
    private boolean checkPart(EditText field, String value, String side) {
        // The field's class, fixed by the layout, decides whether a pana or a digit is expected.
        boolean pana = field instanceof AutoCompleteTextView;
        // "123" passes and "132" fails, since digits must ascend. matches tests the whole string,
        // so "10" is not one digit.
        if (pana ? panas.contains(value) : value.matches("\\d")) return true;
        field.setError(pana ? "Enter a valid " + side + " pana" : "Enter the " + side + " digit (one digit)");
        field.requestFocus();
        return false;
    }

    private void updateBottomBar() {
        // Count and total are always recomputed from betList, so every add or delete path only
        // needs to call this.
        int count = betList.size();
        int total = 0;
        for (BetItem b : betList) total += b.getPoints();
        tvBidsCount.setText(String.valueOf(count));
        tvPointsTotal.setText(String.valueOf(total));
        btnSubmit.setEnabled(count > 0);
        // The table header and divider are hidden while there are no bets.
        int vis = count > 0 ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(vis);
        vHeaderDivider.setVisibility(vis);
    }

    // ── Confirm bottom sheet ──────────────────────────────────────────────────

    private void showConfirmSheet() {
        // Guards the sheet against an empty list, although the submit button is also disabled
        // then.
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet first", Toast.LENGTH_SHORT).show();
            return;
        }
        int totalPoints = 0;
        for (BetItem b : betList) totalPoints += b.getPoints();

        String walletStr = sharedPreferences.getString("wallet_balance", "0");
        int walletBalance = 0;
        // Commas are stripped and decimals dropped, so "1,250.75" gives 1250. An unreadable value
        // gives 0, which makes any bet fail the balance check.
        try { walletBalance = (int) Double.parseDouble(walletStr.replace(",", "")); } catch (Exception ignored) {}
        if (totalPoints > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(sheet);
        // The show listener's code leads to onConfirmSheetShow, which stretches the sheet to full
        // height.
        dialog.setOnShowListener(new GameSheetShowListener(this, dialog, dispatcherCodes()[1]));

        ((TextView) sheet.findViewById(R.id.tv_confirm_market)).setText(marketName().toUpperCase(Locale.getDefault()));
        ((TextView) sheet.findViewById(R.id.tv_confirm_game)).setText(gameName());
        ((TextView) sheet.findViewById(R.id.tv_confirm_date)).setText(
                new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date()));
        TextView tvBadge = sheet.findViewById(R.id.tv_confirm_game_type);
        tvBadge.setVisibility(View.VISIBLE);
        // Every bet here is a CLOSE bet, so the badge is fixed.
        tvBadge.setText(GAME_TYPE);
        tvBadge.setBackgroundResource(R.drawable.badge_close_bg);
        sheet.findViewById(R.id.btn_confirm_close).setOnClickListener(new MultiActivityBottomSheetClickListener(dialog, dispatcherCodes()[2]));

        TextView tvTotalBids = sheet.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheet.findViewById(R.id.tv_total_amount);
        TextView tvWalletAfter = sheet.findViewById(R.id.tv_wallet_after);
        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalPoints));
        ((TextView) sheet.findViewById(R.id.tv_wallet_before)).setText("₹" + walletStr);
        tvWalletAfter.setText("₹" + (walletBalance - totalPoints));

        RecyclerView rvConfirm = sheet.findViewById(R.id.rv_confirm_bets);
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        // walletBalance is reassigned inside the try, so the lambda needs this copy that never
        // changes.
        int walletBefore = walletBalance;
        confirmAdapter.setOnDeleteListener(position -> {
            // Both adapters show betList; the sheet's totals and the bottom bar follow it.
            betList.remove(position);
            confirmAdapter.notifyItemRemoved(position);
            // The main adapter is fully refreshed because the removal happened through the sheet's
            // adapter.
            betListAdapter.notifyDataSetChanged();
            updateBottomBar();
            int newTotal = 0;
            for (BetItem b : betList) newTotal += b.getPoints();
            tvTotalBids.setText(String.valueOf(betList.size()));
            tvTotalAmount.setText(String.valueOf(newTotal));
            tvWalletAfter.setText("₹" + (walletBefore - newTotal));
            // Deleting the last bet closes the sheet, since there is nothing left to confirm.
            if (betList.isEmpty()) dialog.dismiss();
        });
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        sheet.findViewById(R.id.btn_cancel).setOnClickListener(new MultiActivityBottomSheetClickListener(dialog, dispatcherCodes()[3]));
        // Confirm runs confirmSubmitClick, which dismisses the sheet before submitting.
        sheet.findViewById(R.id.btn_confirm_submit).setOnClickListener(sheetListener(dialog, 1));
        dialog.show();
    }

    private void showSuccessSheet(String balance) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(sheet);
        // Not cancelable, so only OK closes it, and OK also finishes this screen.
        dialog.setCancelable(false);
        ((TextView) sheet.findViewById(R.id.tv_new_balance)).setText("₹" + balance);
        sheet.findViewById(R.id.btn_success_ok).setOnClickListener(sheetListener(dialog, 0));
        dialog.show();
    }

    // ── Submit ────────────────────────────────────────────────────────────────

    private void submitAllBets() {
        LoadingUtils.showLoading(this);
        StringBuilder digits = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();
        // Three parallel lists joined by commas, same order. For example, "123-456" for 50 and
        // "5-123" for 20 give "123-456,5-123", "50,20" and "close,close".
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
        // With no Market in the intent, an empty market name is sent.
        String market = selectedMarket != null ? selectedMarket.getName() : "";
        BetRequest request = new BetRequest(digits.toString(), amounts.toString(), market,
                gameTypes.toString(), authToken);

        // The token goes both as the call's first argument and inside the request body.
        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(Call<BetResponse> call, Response<BetResponse> response) {
                LoadingUtils.hideLoading(FullSangamGameActivity.this);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The returned wallet is written without decimals in ASCII digits, e.g. 1049.6
                    // becomes "1050".
                    String newBalance = String.format(Locale.ENGLISH, "%.0f", response.body().getWallet());
                    // Stored so the next confirm sheet checks against the new balance.
                    sharedPreferences.edit().putString("wallet_balance", newBalance).apply();
                    tvWalletBalance.setText(newBalance);
                    showSuccessSheet(newBalance);
                    // The list is cleared after the success sheet is built, which needs only the
                    // balance.
                    betList.clear();
                    betListAdapter.notifyDataSetChanged();
                    updateBottomBar();
                } else {
                    // A body's own error text wins; only a missing body gets the fixed text.
                    String error = response.body() != null ? response.body().getErrorMessage()
                            : "Failed to place bets. Try again.";
                    Toast.makeText(FullSangamGameActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BetResponse> call, Throwable t) {
                LoadingUtils.hideLoading(FullSangamGameActivity.this);
                Toast.makeText(FullSangamGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void addBetClick(FullSangamGameActivity a, View v) { a.addBet(); }
    /**
     * Submit only opens the confirm sheet; the request is sent from the sheet's Confirm.
     */
    static void submitClick(FullSangamGameActivity a, View v) { a.showConfirmSheet(); }
    /**
     * The back icon behaves like the system back.
     */
    static void backClick(FullSangamGameActivity a, View v) { a.onBackPressed(); }
    static void onSheetCloseClick(BottomSheetDialog d, View v) { d.dismiss(); }
    static void onSheetCancelClick(BottomSheetDialog d, View v) { d.dismiss(); }

    /** The success sheet's OK: it also closes this screen. */
    static void successOkClick(FullSangamGameActivity a, BottomSheetDialog d, View v) {
        d.dismiss();
        a.finish();
    }

    /** The confirm sheet's Confirm: the sheet goes before the request, so it cannot be sent twice. */
    static void confirmSubmitClick(FullSangamGameActivity a, BottomSheetDialog d, View v) {
        d.dismiss();
        a.submitAllBets();
    }

    /**
     * position comes from the main list's adapter; betList, that adapter and the bottom bar are
     * updated together.
     */
    static void handleDeleteBet(FullSangamGameActivity a, int position) {
        a.betList.remove(position);
        a.betListAdapter.notifyItemRemoved(position);
        a.updateBottomBar();
    }

    static void onConfirmSheetShow(FullSangamGameActivity a, BottomSheetDialog dialog, DialogInterface d) {
        // The container is found by the Material library's id; null leaves the sheet with its
        // default size.
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Transparent so the inflated layout's own background is the only one visible.
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Skipping the collapsed state and peeking at the full screen height make the sheet
            // open fully expanded and fill the screen.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(params);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Orders the pana suggestions: plain string order, which for these 3-digit panas is numeric order. */
    static int compareEntries(String o1, String o2) {
        return o1.compareTo(o2);
    }
}
