/*
 * Lets a user stake the same points on every Single Pana number whose digit sum ends in a chosen
 * digit, then places those stakes over the network one digit at a time. onCreate reads market
 * details from the intent, and the token, wallet and bet limits from shared preferences, then
 * wires the views in a fixed order. Each digit tap expands into one display row per number in
 * betList plus one representative entry in submitEntries. Deletes and the confirm sheet work on
 * betList, while submitBetAt walks submitEntries and sends only the numbers still listed in
 * betList. Totals, wallet checks and button states are all derived from these two lists, so every
 * change must keep them in step.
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
import com.miratix.rana567.utils.KeyboardUtils;
import com.miratix.rana567.utils.LoadingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SinglePanaBulkGameActivity extends AppCompatActivity {

    // ── Constants ─────────────────────────────────────────────────────────────

    /** All 120 Single Pana numbers mapped to their digit-sum key (sum mod 10, 0–9). */
    private static final Map<Integer, List<String>> DIGIT_SP_MAP = buildDigitSpMap();

    // ── Views ─────────────────────────────────────────────────────────────────

    private TextView tvMarketName;
    private TextView tvWalletBalance;
    private LinearLayout llGameTypeSelector;
    private TextView tvSelectedGameType;
    private EditText etBetAmount;
    private LinearLayout llTableHeader;
    private View vHeaderDivider;
    private RecyclerView rvBets;
    private TextView tvTotalBids;
    private TextView tvTotalPoints;
    private Button btnSubmit;

    // ── State ─────────────────────────────────────────────────────────────────

    private String selectedGameType = "OPEN";
    private BulkBetAdapter adapter;
    private ApiService apiService;

    private String marketName      = "";
    private String gameName        = "Single Pana Bulk";
    private String marketTime      = "";
    private String marketActualName = "";
    /**
     * The value "close_only" locks the game type to CLOSE and marks the Open option as closed in
     * the dialog.
     */
    private String marketPhase     = "open";
    private String authToken       = "";
    /**
     * The limits apply to the points typed for one tap, which is the stake per number, not to the
     * cost of the whole group.
     */
    private int    minBet          = 10;
    private int    maxBet          = 10000;
    /**
     * Holds the whole-rupee balance used for the affordability checks. After each digit is placed
     * it is replaced by the wallet value the server returns.
     */
    private int    walletBalance   = 0;
    /**
     * The balance text exactly as stored, shown in the top bar and as the confirm sheet's "before"
     * figure.
     */
    private String walletStr       = "0";

    /**
     * Full list of individual SP number entries.
     * Each bid on a digit adds N entries (one per SP number in that digit's group)
     * so the RecyclerView can show all of them individually.
     */
    private final List<BetItem> betList = new ArrayList<>();

    /**
     * Tracks ONE representative entry per (digit, gameType) combination.
     * Used for submitting to the API.
     */
    private final List<BetItem> submitEntries = new ArrayList<>();

    // ── Digit-button view references ──────────────────────────────────────────

    private final int[] DIGIT_BTN_IDS   = {
        R.id.btn_digit_0, R.id.btn_digit_1, R.id.btn_digit_2, R.id.btn_digit_3,
        R.id.btn_digit_4, R.id.btn_digit_5, R.id.btn_digit_6, R.id.btn_digit_7,
        R.id.btn_digit_8, R.id.btn_digit_9
    };
    private final int[] DIGIT_PTS_IDS   = {
        R.id.tv_digit_0_pts, R.id.tv_digit_1_pts, R.id.tv_digit_2_pts, R.id.tv_digit_3_pts,
        R.id.tv_digit_4_pts, R.id.tv_digit_5_pts, R.id.tv_digit_6_pts, R.id.tv_digit_7_pts,
        R.id.tv_digit_8_pts, R.id.tv_digit_9_pts
    };
    private final int[] DIGIT_CHECK_IDS = {
        R.id.tv_digit_0_check, R.id.tv_digit_1_check, R.id.tv_digit_2_check, R.id.tv_digit_3_check,
        R.id.tv_digit_4_check, R.id.tv_digit_5_check, R.id.tv_digit_6_check, R.id.tv_digit_7_check,
        R.id.tv_digit_8_check, R.id.tv_digit_9_check
    };

    /**
     * Filled by setupDigitButtons and indexed by digit, so these arrays are null until onCreate
     * has run it.
     */
    private final FrameLayout[] digitBtns  = new FrameLayout[10];
    private final TextView[]    digitPts   = new TextView[10];
    private final TextView[]    digitChecks = new TextView[10];

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_single_pana_bulk_game);

        // Every intent extra falls back to a default when absent, so later code never has to
        // null-check these fields.
        marketName       = getIntent().getStringExtra("market_name");
        if (marketName == null) marketName = "";

        marketTime       = getIntent().getStringExtra("market_time");
        if (marketTime == null) marketTime = "";

        marketActualName = getIntent().getStringExtra("market_actual_name");
        if (marketActualName == null) marketActualName = "";

        // When a market time is present, the name shown and submitted becomes the actual market
        // name, or the time itself if no actual name was sent.
        if (!marketTime.isEmpty()) {
            marketName = marketActualName.isEmpty() ? marketTime : marketActualName;
        }

        marketPhase = getIntent().getStringExtra("market_phase");
        if (marketPhase == null) marketPhase = "open";

        apiService = ApiClient.getClient().create(ApiService.class);

        // Missing preference keys fall back to the defaults given here, and malformed numbers fall
        // back to the same defaults.
        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken    = prefs.getString("auth_token", "");
        walletStr    = prefs.getString("wallet_balance", "0");
        // The stored balance may carry a fraction. "1250.75" parses to 1250.75, and the int cast
        // truncates it to 1250.
        try { walletBalance = (int) Double.parseDouble(walletStr); }
        catch (NumberFormatException e) { walletBalance = 0; }

        String minStr = prefs.getString("min_single_bet_amount", "10");
        String maxStr = prefs.getString("max_single_bet_amount", "10000");
        try { minBet = Integer.parseInt(minStr); }       catch (NumberFormatException e) { minBet = 10; }
        try { maxBet = Integer.parseInt(maxStr); }       catch (NumberFormatException e) { maxBet = 10000; }

        // Order matters. bindViews must fill the fields before any setup step uses them, and
        // setupRecyclerView must create the adapter before a digit tap can notify it.
        // updateBottomBar then hides the table header while the list is empty.
        bindViews();
        setupTopBar();
        setupGameTypeSelector();
        setupDigitButtons();
        setupRecyclerView();
        updateBottomBar();
    }

    // ── View binding ──────────────────────────────────────────────────────────

    private void bindViews() {
        tvMarketName        = findViewById(R.id.tv_market_name);
        tvWalletBalance     = findViewById(R.id.tv_wallet_balance);
        llGameTypeSelector  = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType  = findViewById(R.id.tv_selected_game_type);
        etBetAmount         = findViewById(R.id.et_bet_amount);
        llTableHeader       = findViewById(R.id.ll_table_header);
        vHeaderDivider      = findViewById(R.id.v_header_divider);
        rvBets              = findViewById(R.id.rv_bets);
        tvTotalBids         = findViewById(R.id.tv_total_bids);
        tvTotalPoints       = findViewById(R.id.tv_total_points);
        btnSubmit           = findViewById(R.id.btn_submit);
    }

    // ── Top bar ───────────────────────────────────────────────────────────────

    private void setupTopBar() {
        gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "Single Pana Bulk";
        // trim removes the leading space when marketName is empty.
        tvMarketName.setText((marketName + " " + gameName).trim());
        tvMarketName.setSelected(true);
        tvWalletBalance.setText(walletStr.trim());

        ImageButton ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finish());

        btnSubmit.setOnClickListener(v -> onSubmitClicked());
        // Starts disabled; updateBottomBar enables it once betList has at least one row.
        btnSubmit.setEnabled(false);
    }

    // ── Game-type selector ────────────────────────────────────────────────────

    private void setupGameTypeSelector() {
        // In a close-only phase the selector is dimmed and gets no click listener, so the dialog
        // can never be opened and CLOSE stays fixed.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            llGameTypeSelector.setEnabled(false);
            llGameTypeSelector.setAlpha(0.6f);
        } else {
            selectedGameType = "OPEN";
            tvSelectedGameType.setText("OPEN");
            llGameTypeSelector.setOnClickListener(v -> showGameTypeDialog());
        }
        // With a market time the selector is hidden entirely, and the game type keeps the value
        // set just above.
        if (!marketTime.isEmpty()) {
            findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
            llGameTypeSelector.setVisibility(View.GONE);
        }
    }

    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog spans 88% of the screen width. On a 1080 px wide screen, 1080 × 0.88 =
            // 950.4, which the cast truncates to 950 px.
            int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // The Open row accepts a tap only when the phase is not close_only. Otherwise it is drawn
        // in red as closed and made non-clickable.
        boolean openActive = !"close_only".equals(marketPhase);
        LinearLayout llOpen  = dialogView.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle = dialogView.findViewById(R.id.tv_open_title);
        TextView tvOpenSub   = dialogView.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck = dialogView.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(marketName + " Open");
        if (openActive) {
            tvOpenSub.setText("Bid running for Open");
            tvOpenSub.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            llOpen.setOnClickListener(v -> {
                selectedGameType = "OPEN";
                tvSelectedGameType.setText("OPEN");
                dialog.dismiss();
            });
        } else {
            tvOpenSub.setText("Bid closed for Open");
            tvOpenSub.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(Color.WHITE);
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000));
            llOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            llOpen.setClickable(false);
        }

        LinearLayout llClose  = dialogView.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = dialogView.findViewById(R.id.tv_close_title);
        TextView tvCloseSub   = dialogView.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSub.setText("Bid running for Close");
        // The Close row is always selectable.
        llClose.setOnClickListener(v -> {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.btn_dialog_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    // ── Digit grid ────────────────────────────────────────────────────────────

    private void setupDigitButtons() {
        for (int i = 0; i < 10; i++) {
            digitBtns[i]   = findViewById(DIGIT_BTN_IDS[i]);
            digitPts[i]    = findViewById(DIGIT_PTS_IDS[i]);
            digitChecks[i] = findViewById(DIGIT_CHECK_IDS[i]);
            // The loop variable is copied into a final local so each listener captures its own
            // digit.
            final int digit = i;
            digitBtns[i].setOnClickListener(v -> onDigitClicked(digit));
        }
    }

    /**
     * Called when a digit button is tapped.
     * Adds N individual BetItems (one per SP number in the digit group) to
     * betList for RecyclerView display, and one representative to submitEntries
     * for the API call.
     */
    private void onDigitClicked(int digit) {
        KeyboardUtils.hide(this);

        // Each check below returns before any list is touched. The points must be a whole number
        // within minBet and maxBet, so "" , "12.5" or "5" with minBet 10 all stop here.
        String ptsStr = etBetAmount.getText().toString().trim();
        if (ptsStr.isEmpty()) {
            Toast.makeText(this, "Please enter points first", Toast.LENGTH_SHORT).show();
            return;
        }
        int points;
        try { points = Integer.parseInt(ptsStr); }
        catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid points", Toast.LENGTH_SHORT).show();
            return;
        }
        if (points < minBet) {
            Toast.makeText(this, "Minimum bet is ₹" + minBet, Toast.LENGTH_SHORT).show();
            return;
        }
        if (points > maxBet) {
            Toast.makeText(this, "Maximum bet is ₹" + maxBet, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> group = DIGIT_SP_MAP.get(digit);
        if (group == null || group.isEmpty()) {
            Toast.makeText(this, "No Single Pana numbers for digit " + digit, Toast.LENGTH_SHORT).show();
            return;
        }

        // The game type is captured once, so the lookup and the new rows all use the same value.
        String gameType = selectedGameType;

        // Check if representative entry already exists for this digit + gameType
        BetItem existingRep = null;
        // There is at most one representative per digit and game type, because a new one is added
        // only when this search finds none.
        for (BetItem item : submitEntries) {
            if (item.getDigit().equals(String.valueOf(digit)) && item.getGameType().equals(gameType)) {
                existingRep = item;
                break;
            }
        }

        if (existingRep != null) {
            // ── Append to existing digit — update points on ALL entries for this digit ──
            int oldPts = existingRep.getPoints();
            int newPts = oldPts + points;
            int newTotal = getTotalPoints() + (group.size() * points);
            if (newTotal > walletBalance) {
                Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
                return;
            }
            // Update representative
            existingRep.setPoints(newPts);

            // Update all individual entries for this digit/gameType in betList
            int firstIdx = -1;
            int count = 0;
            for (int i = 0; i < betList.size(); i++) {
                BetItem entry = betList.get(i);
                // Rows are matched by game type, the old stake and membership of this digit's
                // group. Each number has only one digit sum, so the group test keeps other digits'
                // rows out.
                if (entry.getGameType().equals(gameType) && entry.getPoints() == oldPts
                        && group.contains(entry.getDigit())) {
                    entry.setPoints(newPts);
                    if (firstIdx < 0) firstIdx = i;
                    count++;
                }
            }
            // The group's rows were appended as one block on the first tap, so the first match and
            // the count together describe the range to redraw.
            if (firstIdx >= 0) {
                adapter.notifyItemRangeChanged(firstIdx, count);
            }
            digitPts[digit].setText(String.valueOf(newPts));
        } else {
            // ── New digit entry — add N individual entries ────────────────────────
            int groupCost = group.size() * points;
            if (getTotalPoints() + groupCost > walletBalance) {
                Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
                return;
            }

            // Add all N entries to betList for display
            int startIdx = betList.size();
            // One display row is added per number, each carrying the full per-number stake.
            for (String spNum : group) {
                betList.add(new BetItem(spNum, points, gameType));
            }
            adapter.notifyItemRangeInserted(startIdx, group.size());

            // Add representative to submitEntries
            submitEntries.add(new BetItem(String.valueOf(digit), points, gameType));

            // Update button UI
            digitBtns[digit].setBackgroundResource(R.drawable.digit_btn_red);
            digitPts[digit].setText(String.valueOf(points));
            digitPts[digit].setVisibility(View.VISIBLE);
        }

        // Refreshes the bid count, total points, submit button and header visibility from betList.
        updateBottomBar();
    }

    // ── RecyclerView ──────────────────────────────────────────────────────────

    private void setupRecyclerView() {
        adapter = new BulkBetAdapter(betList);
        // The adapter reports the row's current position at click time, which indexes betList
        // directly.
        adapter.setOnDeleteListener(position -> onDeleteBetAt(position));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(adapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    /**
     * Deletes one individual entry from betList at the given position.
     * Also removes the representative from submitEntries if no more
     * individual entries for that digit+pts+gameType remain.
     */
    private void onDeleteBetAt(int position) {
        // Positions outside the list are ignored, so a stale or repeated click changes nothing.
        if (position < 0 || position >= betList.size()) return;

        // The row's number, type and stake are read before removal, because the representative
        // search below needs them.
        BetItem item = betList.get(position);
        String spNum   = item.getDigit();    // individual SP number e.g. "123"
        String gameType = item.getGameType();
        int    pts     = item.getPoints();
        betList.remove(position);
        adapter.notifyItemRemoved(position);

        // Find which digit group this SP number belongs to
        for (int si = 0; si < submitEntries.size(); si++) {
            BetItem repItem = submitEntries.get(si);
            if (repItem.getPoints() != pts || !repItem.getGameType().equals(gameType)) continue;
            int digit = Integer.parseInt(repItem.getDigit());
            List<String> group = DIGIT_SP_MAP.get(digit);
            if (group == null || !group.contains(spNum)) continue;

            // Check if any other entries from the same group still exist
            boolean stillPresent = false;
            for (BetItem entry : betList) {
                if (entry.getPoints() == pts && entry.getGameType().equals(gameType)
                        && group.contains(entry.getDigit())) {
                    stillPresent = true;
                    break;
                }
            }

            // While other rows of the group remain, the representative stays. submitBetAt then
            // sends only the rows still listed, so 11 numbers instead of 12.
            if (!stillPresent) {
                // Remove representative and reset digit UI
                submitEntries.remove(si);
                int d = Integer.parseInt(repItem.getDigit());
                // Guards the array index before the digit button is reset to its faded, unselected
                // look.
                if (d >= 0 && d <= 9) {
                    digitBtns[d].setBackgroundResource(R.drawable.digit_btn_faded);
                    digitPts[d].setVisibility(View.GONE);
                }
            }
            break;
        }

        updateBottomBar();
    }

    // ── Confirm bet sheet ─────────────────────────────────────────────────────

    private void onSubmitClicked() {
        // Both checks run before the sheet opens. A missing token stops the flow here instead of
        // failing at the server.
        if (submitEntries.isEmpty()) {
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
        // The balance after betting is shown no lower than 0 on the sheet.
        int totalPoints = getTotalPoints();
        int walletAfter = walletBalance - totalPoints;

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(sheetView);
        // When the sheet is shown it is forced to full height; see onConfirmSheetShow.
        dialog.setOnShowListener(dlg -> onConfirmSheetShow(this, dialog, dlg));

        // The date uses the device locale, so day and month names follow the user's language.
        String dateStr = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        TextView tvConfirmMarket = sheetView.findViewById(R.id.tv_confirm_market);
        if (tvConfirmMarket != null) tvConfirmMarket.setText(marketName.toUpperCase(Locale.getDefault()));

        TextView tvConfirmGame = sheetView.findViewById(R.id.tv_confirm_game);
        if (tvConfirmGame != null) tvConfirmGame.setText(gameName);

        TextView tvConfirmDate = sheetView.findViewById(R.id.tv_confirm_date);
        if (tvConfirmDate != null) tvConfirmDate.setText(dateStr);

        TextView tvConfirmGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        if (tvConfirmGameType != null) {
            tvConfirmGameType.setVisibility(View.VISIBLE);
            tvConfirmGameType.setText(selectedGameType);
            tvConfirmGameType.setBackgroundResource(
                    "OPEN".equals(selectedGameType) ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
        }

        TextView btnClose = sheetView.findViewById(R.id.btn_confirm_close);
        if (btnClose != null) btnClose.setOnClickListener(v -> dialog.dismiss());

        // rv_confirm_bets shows individual entries (betList)
        RecyclerView rvConfirm = sheetView.findViewById(R.id.rv_confirm_bets);
        // The confirm list shows the same betList through a second adapter. A delete goes through
        // onDeleteBetAt, which updates both lists, the digit buttons and the screen adapter. This
        // second adapter must then be notified on its own.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(position -> {
            onDeleteBetAt(position);
            confirmAdapter.notifyItemRemoved(position);
            // The sheet's totals follow the list too.
            ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
            ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
            ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
            // Closes the sheet once the last row is gone, since nothing remains to submit.
            if (betList.isEmpty()) dialog.dismiss();
        });
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        TextView tvCountBids = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvCountAmt  = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvBefore    = sheetView.findViewById(R.id.tv_wallet_before);
        TextView tvAfter     = sheetView.findViewById(R.id.tv_wallet_after);
        tvCountBids.setText(String.valueOf(betList.size()));
        tvCountAmt.setText(String.valueOf(totalPoints));
        tvBefore.setText("₹" + walletStr);
        tvAfter.setText("₹" + Math.max(0, walletAfter));

        Button btnCancel  = sheetView.findViewById(R.id.btn_cancel);
        Button btnConfirmSubmit = sheetView.findViewById(R.id.btn_confirm_submit);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirmSubmit.setOnClickListener(v -> {
            // The sheet closes before the first request. Starting at index 0 is what shows the
            // loading indicator.
            dialog.dismiss();
            submitBetAt(0);
        });
        dialog.show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void handleDeleteBet(SinglePanaBulkGameActivity a, int position) { a.onDeleteBetAt(position); }

    /**
     * Finds the sheet's container view, sets the peek height to the full screen height and makes
     * the container match its parent, then expands it. This makes the sheet open fully instead of
     * stopping at the default peek. If the container is not found, the sheet keeps its default
     * behaviour.
     */
    static void onConfirmSheetShow(SinglePanaBulkGameActivity a, BottomSheetDialog dialog, DialogInterface dlg) {
        FrameLayout bs = dialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bs != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bs);
            behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
            // The height is changed on the existing params, then set back so the view lays itself
            // out again with the new height.
            bs.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bs.setLayoutParams(bs.getLayoutParams());
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // ── API — sequential placeBet using submitEntries (one per digit) ─────────

    private void submitBetAt(int index) {
        // The indicator is shown whenever the call is for index 0. Because each success removes
        // the placed entry and calls again with the same index, this happens on every step of a
        // fully successful run.
        if (index == 0) LoadingUtils.showLoading(this);
        // Once past the last representative, the chain ends and the success sheet saves the new
        // balance.
        if (index >= submitEntries.size()) {
            LoadingUtils.hideLoading(this);
            showSuccessSheet();
            return;
        }

        BetItem item = submitEntries.get(index);
        int digit = Integer.parseInt(item.getDigit());
        List<String> group = DIGIT_SP_MAP.get(digit);
        // A digit without a group is skipped by moving to the next index, leaving its entry in the
        // list.
        if (group == null || group.isEmpty()) { submitBetAt(index + 1); return; }

        StringBuilder digitBuilder = new StringBuilder();
        StringBuilder ptsBuilder   = new StringBuilder();
        StringBuilder typeBuilder  = new StringBuilder();
        // Builds three parallel comma-separated lists of equal length, one item per number of the
        // group still listed (a row deleted from the table is not bet). For example, digit 0 at 10
        // points in OPEN gives "127,136,…" with "10,10,…" and "OPEN,OPEN,…", up to 12 items each.
        for (int i = 0; i < group.size(); i++) {
            if (!isListed(group.get(i), item.getGameType())) continue;
            if (digitBuilder.length() > 0) { digitBuilder.append(","); ptsBuilder.append(","); typeBuilder.append(","); }
            digitBuilder.append(group.get(i));
            ptsBuilder.append(item.getPoints());
            typeBuilder.append(item.getGameType());
        }
        // A market time, when present, is sent as an extra field of the request.
        BetRequest request = marketTime.isEmpty()
                ? new BetRequest(digitBuilder.toString(), ptsBuilder.toString(), marketName, typeBuilder.toString(), authToken)
                : new BetRequest(digitBuilder.toString(), ptsBuilder.toString(), marketName, typeBuilder.toString(), authToken, marketTime);

        // The button is disabled while requests run. After each success, updateBottomBar sets it
        // again from betList.
        btnSubmit.setEnabled(false);
        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                // A digit counts as placed only with an HTTP success, a body, and that body's
                // success flag set.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The server's wallet figure replaces the local one, with any fraction dropped
                    // by the cast.
                    walletBalance = (int) response.body().getWallet();
                    // The placed digit leaves both lists, so a submit after a later failure does
                    // not bet it again.
                    submitEntries.remove(index);
                    // All listed rows of this digit's group with the same game type leave the
                    // table, matching what was just sent.
                    betList.removeIf(b -> b.getGameType().equals(item.getGameType()) && group.contains(b.getDigit()));
                    adapter.notifyDataSetChanged();
                    updateBottomBar();
                    // Shows the placed mark on the digit's button; the bounds and null checks
                    // guard the lookup.
                    if (digit < digitChecks.length && digitChecks[digit] != null)
                        digitChecks[digit].setVisibility(View.VISIBLE);
                    // The same index is passed again, because removing the placed entry shifted
                    // the next one into it. With three digits, the calls go 0, 0, 0, and then the
                    // list is empty and the success sheet opens.
                    submitBetAt(index);
                } else {
                    // The chain stops here. The failed digit and any after it stay in both lists
                    // for another submit.
                    LoadingUtils.hideLoading(SinglePanaBulkGameActivity.this);
                    String msg = (response.body() != null && response.body().getMessage() != null)
                            ? response.body().getMessage() : "Bet failed for digit " + digit;
                    Toast.makeText(SinglePanaBulkGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(SinglePanaBulkGameActivity.this);
                Toast.makeText(SinglePanaBulkGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Success sheet ─────────────────────────────────────────────────────────

    private void showSuccessSheet() {
        // The new balance is shown and written to preferences, so the next read of wallet_balance
        // sees it.
        walletStr = String.valueOf(walletBalance);
        tvWalletBalance.setText(walletStr);

        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        prefs.edit().putString("wallet_balance", walletStr).apply();

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(sheetView);
        // The sheet cannot be dismissed by back or outside taps. Only OK closes it, and OK also
        // finishes the activity.
        dialog.setCancelable(false);

        TextView tvBalance = sheetView.findViewById(R.id.tv_new_balance);
        if (tvBalance != null) tvBalance.setText("₹" + walletStr);

        Button btnOk = sheetView.findViewById(R.id.btn_success_ok);
        if (btnOk != null) btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Whether a row of this number and game type is still listed. */
    private boolean isListed(String number, String gameType) {
        // Checks by number and game type only, not by points. submitBetAt calls it once per
        // number, so a full group means 12 scans of betList.
        for (BetItem b : betList) {
            if (b.getDigit().equals(number) && b.getGameType().equals(gameType)) return true;
        }
        return false;
    }

    /**
     * Sums the per-row stakes. Digit 0 at 10 and digit 5 at 20 give 12 × 10 + 12 × 20 = 360.
     */
    private int getTotalPoints() {
        int t = 0;
        for (BetItem item : betList) t += item.getPoints();
        return t;
    }

    private void updateBottomBar() {
        // Show individual bet count (betList) in total bids
        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
        // Submitting needs at least one row. An empty list disables the button and hides the table
        // header.
        btnSubmit.setEnabled(!betList.isEmpty());
        int vis = betList.isEmpty() ? View.GONE : View.VISIBLE;
        llTableHeader.setVisibility(vis);
        // The divider may be missing from the layout, hence the null check.
        if (vHeaderDivider != null) vHeaderDivider.setVisibility(vis);
    }

    // ── SP digit map ──────────────────────────────────────────────────────────

    /**
     * Builds the SP digit map from the 120 numbers with strictly increasing
     * digits: 84 triples of non-zero digits and 36 pairs followed by 0.
     *
     * Digit = sum of all 3 digits mod 10.
     */
    private static Map<Integer, List<String>> buildDigitSpMap() {
        // The first loop yields C(9,3) = 84 numbers, and the second C(9,2) = 36 with 0 written
        // last. Together these are all 120 sets of three different digits.
        List<String> all = new ArrayList<>();

        // Triples (84 combos) — all 3 digits strictly increasing
        for (int a = 1; a <= 9; a++)
            for (int b = a + 1; b <= 9; b++)
                for (int c = b + 1; c <= 9; c++)
                    all.add(String.format(Locale.ENGLISH, "%d%d%d", a, b, c));

        // Two increasing digits followed by 0 (36 combos)
        for (int a = 1; a <= 9; a++)
            for (int b = a + 1; b <= 9; b++)
                all.add(String.format(Locale.ENGLISH, "%d%d0", a, b));

        // Every key 0 to 9 gets a list up front, so map.get(sum % 10) below is never null.
        Map<Integer, List<String>> map = new HashMap<>();
        for (int d = 0; d <= 9; d++) map.put(d, new ArrayList<>());

        for (String num : all) {
            // The digit sum is computed from the characters; "280" gives 2+8+0 = 10, so it goes
            // under key 0.
            int sum = (num.charAt(0) - '0') + (num.charAt(1) - '0') + (num.charAt(2) - '0');
            map.get(sum % 10).add(num);
        }

        // All strings have three characters, so string order matches numeric order, as in 127
        // before 136.
        for (List<String> lst : map.values()) Collections.sort(lst);
        // The returned map is read-only, so no key can be added or replaced after class load.
        return Collections.unmodifiableMap(map);
    }

    // ── Inner interfaces & adapter ────────────────────────────────────────────

    public interface OnDeleteListener {
        /**
         * Receives the row's adapter position at the time of the click.
         */
        void onDelete(int position);
    }

    public static class BulkBetAdapter extends RecyclerView.Adapter<BulkBetAdapter.VH> {

        /**
         * Holds the activity's own list rather than a copy, so the activity's changes show up here
         * once it calls the notify methods.
         */
        private final List<BetItem> items;
        private OnDeleteListener deleteListener;

        public BulkBetAdapter(List<BetItem> items) {
            this.items = items;
        }

        public void setOnDeleteListener(OnDeleteListener listener) {
            this.deleteListener = listener;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bet_entry, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            BetItem item = items.get(position);
            h.tvDigit.setText(item.getDigit());
            h.tvPoints.setText(String.valueOf(item.getPoints()));
            h.tvGameType.setText(item.getGameType());
            if (h.btnDelete != null) {
                h.btnDelete.setVisibility(View.VISIBLE);
                // The listener is set again on each bind, so a recycled holder reports through
                // this adapter and its current position.
                h.btnDelete.setOnClickListener(v -> onDeleteButtonClicked(this, h, v));
            }
        }

        static void onDeleteButtonClicked(BulkBetAdapter adapter, VH h, View v) {
            // The position is read at click time, not captured at bind, so earlier removals do not
            // give a stale index. During a pending layout update it is NO_POSITION, and the click
            // is ignored.
            int pos = h.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && adapter.deleteListener != null)
                adapter.deleteListener.onDelete(pos);
        }

        @Override
        public int getItemCount() { return items.size(); }

        public static class VH extends RecyclerView.ViewHolder {
            TextView tvDigit;
            TextView tvPoints;
            TextView tvGameType;
            ImageButton btnDelete;
            public VH(@NonNull View v) {
                super(v);
                tvDigit    = v.findViewById(R.id.tv_digit);
                tvPoints   = v.findViewById(R.id.tv_points);
                tvGameType = v.findViewById(R.id.tv_game_type);
                btnDelete  = v.findViewById(R.id.btn_delete);
            }
        }
    }
}
