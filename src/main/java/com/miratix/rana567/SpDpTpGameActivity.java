/*
 * Lets a user build a batch of SP, DP and TP number bets for one market session, review them, and
 * send them to the server in one request. onCreate reads the market details from the intent and
 * wires the views. It also starts a dashboard fetch that refreshes the wallet and the min/max bet
 * limits. The user ticks checkboxes, picks digits in a bottom sheet and enters points. addBets
 * expands each digit into numbers from the static tables and appends them to betList, which the
 * on-screen list and the confirmation sheet's list both show. Submitting goes through a confirm
 * sheet; submitBets then posts comma-joined fields and, on success, updates the cached wallet and
 * shows a sheet that closes the activity.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.DialogInterface;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpDpTpGameActivity extends AppCompatActivity {

    // Views
    private ImageView ivBack;
    /**
     * The title view gets the trimmed "<market> <game>" string; the balance view shows walletStr,
     * first from the preference cache and later from the server.
     */
    private TextView tvMarketName, tvWalletBalance;
    /**
     * Tapping this row opens the OPEN/CLOSE session dialog; setupListeners hides it when a market
     * time is given.
     */
    private LinearLayout llGameTypeSelector;
    /**
     * Each new bet's game type is read from this view's text in addBets, while the confirm badge
     * uses selectedGameType; both are always set together.
     */
    private TextView tvSelectedGameType;

    // Game type selection
    private String selectedGameType = "OPEN";
    /**
     * "close_only" blocks the OPEN option and makes CLOSE the starting session; any other value,
     * or a missing extra, allows both.
     */
    private String marketPhase = "open";
    /**
     * Any mix of the three boxes may be ticked; addBets refuses to run when none is.
     */
    private CheckBox cbSp, cbDp, cbTp;

    /**
     * Opens the digit picker sheet; the chosen digits appear in tvChosenDigit as a comma list such
     * as "3, 1", or "Choose" when the set is empty.
     */
    private LinearLayout llChooseDigit;
    private TextView tvChosenDigit;

    // Points
    private EditText etPoints;

    // Buttons
    private Button btnAddMore, btnSubmit;

    // RecyclerView
    private RecyclerView rvBets;

    // Header views (hidden when no bets)
    private LinearLayout llTableHeader;
    /**
     * Shown and hidden together with llTableHeader by updateSummary, so the table header appears
     * only while betList has items.
     */
    private View vHeaderDivider;

    // Summary
    private TextView tvBidsCount, tvTotalPoints;

    // Adapter, data
    private BetListAdapter betListAdapter;
    /**
     * The single bet list. The main adapter and the confirm sheet's adapter both hold this same
     * instance, so a delete through either one must also notify the other.
     */
    private final List<BetItem> betList = new ArrayList<>();
    /**
     * Committed digit selection in tap order; it only changes when Done is pressed in the picker.
     * addBets walks it in this order, so bets for the first chosen digit come first.
     */
    private final Set<Integer> selectedDigits = new LinkedHashSet<>();

    /**
     * Built once in onCreate and used for both the dashboard fetch and bet placement.
     */
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    /**
     * Read once from preferences in onCreate; an empty token blocks submission in onSubmitClicked.
     */
    private String authToken = "";
    /**
     * After onCreate this may hold the actual market name or the market time instead of the
     * intent's market_name. The same value is sent as the market in BetRequest.
     */
    private String marketName = "";
    /**
     * Also decides which BetRequest constructor submitBets uses and whether the session selector
     * is hidden.
     */
    private String marketTime = ""; // non-empty = bet placed with a market time
    private String marketActualName = ""; // display name used when a market time is given

    // Wallet balance
    private int walletBalance = 0;
    /**
     * Text form of the balance. It can hold a decimal string from the cache (for example "250.75")
     * while walletBalance holds the truncated 250, until a server value replaces both.
     */
    private String walletStr = "0";

    // Min/max bet loaded from dashboard settings
    private int minBet = 10;
    /**
     * Both limits start from these defaults and may be overwritten by loadWalletBalance when its
     * response arrives. Bets added before then are checked against the defaults.
     */
    private int maxBet = 10000;
    
    // Digit to SP/DP numbers (grouped by last digit of the digit sum)
    private static final Map<Integer, List<String>> DIGIT_SP_MAP = buildDigitSpMap();
    /**
     * DP lists are fixed tables; each of the ten lists has nine three-digit numbers whose digits
     * sum to a value ending in the key, for example 550: 5+5+0=10, so key 0.
     */
    private static final Map<Integer, List<String>> DIGIT_DP_MAP = buildDigitDpMap();
    
    // TP numbers (fixed)
    private static final String[] TP_NUMBERS = {"000", "777", "444", "111", "888", "555", "222", "999", "666", "333"};

    /**
     * Order matters here: the intent and preference values must be loaded before initViews and
     * setupListeners read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_sp_dp_tp_game);

        // Get market name from intent
        marketName = getIntent().getStringExtra("market_name");
        // Each missing extra becomes an empty string so later isEmpty and concatenation calls
        // never see null.
        if (marketName == null) marketName = "";

        marketTime = getIntent().getStringExtra("market_time");
        if (marketTime == null) marketTime = "";

        marketActualName = getIntent().getStringExtra("market_actual_name");
        if (marketActualName == null) marketActualName = "";

        // When a market time is given, show the actual market name (or the time) in the title
        if (!marketTime.isEmpty()) {
            // For example, market_time "11:00" with no market_actual_name gives the title "11:00
            // SP DP TP".
            marketName = marketActualName.isEmpty() ? marketTime : marketActualName;
        }

        String gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "SP DP TP";
        // Title: "<market> <game>"
        String title = marketName + " " + gameName;

        marketPhase = getIntent().getStringExtra("market_phase");
        // An absent phase falls back to "open", which allows both sessions.
        if (marketPhase == null) marketPhase = "open";

        // Initialize SharedPreferences
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // The token stays empty if none was saved; the dashboard call still runs, and submission
        // is blocked later.
        authToken = sharedPreferences.getString("auth_token", "");

        // Initialize API service
        apiService = ApiClient.getClient().create(ApiService.class);

        // initViews needs sharedPreferences and the adapter's data list; setupListeners needs
        // marketTime; loadWalletBalance needs apiService and authToken, so this call order is
        // required.
        initViews(title);
        setupGameTypeSelector();
        setupListeners();
        loadWalletBalance();
    }

    private void initViews(String title) {
        ivBack = findViewById(R.id.iv_back);
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        llGameTypeSelector = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType = findViewById(R.id.tv_selected_game_type);
        cbSp = findViewById(R.id.cb_sp);
        cbDp = findViewById(R.id.cb_dp);
        cbTp = findViewById(R.id.cb_tp);
        llChooseDigit = findViewById(R.id.ll_choose_digit);
        tvChosenDigit = findViewById(R.id.tv_chosen_digit);
        etPoints = findViewById(R.id.et_points);
        btnAddMore = findViewById(R.id.btn_add_more);
        rvBets = findViewById(R.id.rv_bets);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        btnSubmit = findViewById(R.id.btn_submit);
        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);

        // setSelected(true) lets a marquee-styled TextView scroll a long title.
        tvMarketName.setText(title.trim());
        tvMarketName.setSelected(true);
        // Submit stays disabled until updateSummary sees at least one bet.
        btnSubmit.setEnabled(false);

        walletStr = sharedPreferences.getString("wallet_balance", "0");
        // The cast truncates toward zero, so "99.9" becomes 99; a cached value that cannot be
        // parsed leaves the balance at 0 for the wallet-after math.
        try { walletBalance = (int) Double.parseDouble(walletStr); } catch (NumberFormatException e) { walletBalance = 0; }
        tvWalletBalance.setText(walletStr.trim());

        // Setup RecyclerView
        betListAdapter = new BetListAdapter(betList, true);
        // Swipe/delete in the main list goes through removeBetAt so the summary stays in step.
        betListAdapter.setOnDeleteListener(this::removeBetAt);
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
    }

    private void setupGameTypeSelector() {
        // Only the starting value depends on the phase; the dialog can still change it afterwards.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
        } else {
            selectedGameType = "OPEN";
            tvSelectedGameType.setText("OPEN");
        }
        // Always enabled — user can switch between OPEN/CLOSE
        llGameTypeSelector.setEnabled(true);
        llGameTypeSelector.setAlpha(1f);
    }

    private void setupListeners() {
        // Method references keep each click handler a named method that forwards to the real
        // action.
        ivBack.setOnClickListener(this::handleBackClick);
        llGameTypeSelector.setOnClickListener(this::handleGameTypeClick);
        llChooseDigit.setOnClickListener(this::handleDigitPickerClick);
        btnAddMore.setOnClickListener(this::handleAddBetClick);
        btnSubmit.setOnClickListener(this::handleSubmitClick);

        // Hide Game Type section when a market time is given
        if (!marketTime.isEmpty()) {
            // With a market time, the user cannot change the session, so the one set by
            // setupGameTypeSelector is used for every bet.
            findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
            llGameTypeSelector.setVisibility(View.GONE);
        }
    }

    private void handleBackClick(View v) {
        onBackPressed();
    }

    private void handleGameTypeClick(View v) {
        showGameTypeDialog();
    }

    private void handleDigitPickerClick(View v) {
        showDigitPickerSheet();
    }

    private void handleAddBetClick(View v) {
        addBets();
    }

    private void handleSubmitClick(View v) {
        onSubmitClicked();
    }

    // ── Game Type Session Picker Dialog ────────────────────────────────────
    private void showGameTypeDialog() {
        // The dialog is built fresh on each tap, so its option states always reflect the current
        // marketPhase.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 88% of the screen; on a 1080 px wide screen that is (int) 950.4 = 950 px.
            dialog.getWindow().setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.88),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // ── Open option ──────────────────────────────────────────────────
        boolean canBetOpen = !"close_only".equals(marketPhase);
        LinearLayout llOptionOpen  = view.findViewById(R.id.ll_option_open);
        TextView     tvOpenTitle   = view.findViewById(R.id.tv_open_title);
        TextView     tvOpenSub     = view.findViewById(R.id.tv_open_subtitle);
        TextView     tvOpenCheck   = view.findViewById(R.id.tv_open_check);

        tvOpenTitle.setText(marketName + " Open");

        // The OPEN row only gets a click listener when the phase allows it; otherwise it is styled
        // red and made non-clickable.
        if (canBetOpen) {
            tvOpenSub.setText("Bid running for Open");
            tvOpenSub.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOptionOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            llOptionOpen.setOnClickListener(v -> {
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
            llOptionOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            llOptionOpen.setClickable(false);
        }

        // ── Close option ─────────────────────────────────────────────────
        LinearLayout llOptionClose = view.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = view.findViewById(R.id.tv_close_title);
        TextView tvCloseSub   = view.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSub.setText("Bid running for Close");
        // CLOSE is always selectable, whatever the phase.
        llOptionClose.setOnClickListener(v -> {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            dialog.dismiss();
        });

        // Cancel
        TextView btnDialogClose = view.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // ── Choose Digit Picker ─────────────────────────────────────────────────
    private void showDigitPickerSheet() {
        // A new sheet is built on each open; its state lives in tempSelected, not in fields.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_digit_picker, null);
        bottomSheetDialog.setContentView(view);

        TextView tvDate = view.findViewById(R.id.tv_picker_date);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
        tvDate.setText(sdf.format(new Date()));

        TextView btnClose = view.findViewById(R.id.btn_close_picker);
        btnClose.setOnClickListener(v -> bottomSheetDialog.dismiss());

        Button btnDone = view.findViewById(R.id.btn_done_digit);

        // IDs and values are parallel arrays: index i of digitIds is the cell whose digit is
        // digitValues[i], so the layout's last cell is digit 0.
        int[] digitIds = {
            R.id.ll_digit_1, R.id.ll_digit_2, R.id.ll_digit_3,
            R.id.ll_digit_4, R.id.ll_digit_5, R.id.ll_digit_6,
            R.id.ll_digit_7, R.id.ll_digit_8, R.id.ll_digit_9,
            R.id.ll_digit_0
        };
        // Values map to column index: col 0→1, col 1→2 … col 9→0
        int[] digitValues = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};

        // Local working copy so closing without Done doesn't commit
        Set<Integer> tempSelected = new LinkedHashSet<>(this.selectedDigits);

        LinearLayout[] llDigits = new LinearLayout[10];
        for (int i = 0; i < 10; i++) { llDigits[i] = view.findViewById(digitIds[i]); }

        // One shared Runnable repaints all ten cells and the Done button after every toggle;
        // running it once here shows the committed selection when the sheet opens.
        Runnable refresh = () -> refreshDigitPicker(tempSelected, digitValues, llDigits, btnDone);
        refresh.run();

        for (int i = 0; i < 10; i++) {
            // Copied into a local so each lambda captures its own digit rather than the loop
            // index.
            int digit = digitValues[i];
            llDigits[i].setOnClickListener(v -> toggleDigitInSet(tempSelected, digit, refresh, v));
        }

        // Done → commit tempSelected to selectedDigits then close
        btnDone.setOnClickListener(v -> confirmDigitSelection(tempSelected, bottomSheetDialog, v));

        bottomSheetDialog.show();
    }

    // Refresh all 10 digit item backgrounds + Done button state
    private static void refreshDigitPicker(Set<Integer> selected, int[] digitValues,
                                           LinearLayout[] llDigits, Button btnDone) {
        for (int i = 0; i < 10; i++) {
            if (selected.contains(digitValues[i])) {
                llDigits[i].setBackgroundColor(Color.parseColor("#FFCCCC")); // red = selected
            } else {
                llDigits[i].setBackgroundResource(R.drawable.rounded_edittext_bg); // normal
            }
        }
        btnDone.setEnabled(!selected.isEmpty());
    }

    // Toggle selection of the given digit then refresh
    private static void toggleDigitInSet(Set<Integer> selected, int digit,
                                         Runnable onRefresh, View view) {
        // A tapped digit that is already selected is removed; otherwise it is added at the end of
        // the set's order.
        if (selected.contains(digit)) selected.remove(digit);
        else                          selected.add(digit);
        onRefresh.run();
    }

    // Commit tempSelected → selectedDigits and close picker
    private void confirmDigitSelection(Set<Integer> tempSelected, BottomSheetDialog sheet, View v) {
        // Clear-then-add replaces the committed set while keeping tempSelected's order, which is
        // also the order shown in tvChosenDigit.
        selectedDigits.clear();
        selectedDigits.addAll(tempSelected);
        if (selectedDigits.isEmpty()) {
            tvChosenDigit.setText("Choose");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int digit : selectedDigits) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(digit);
            }
            tvChosenDigit.setText(sb.toString());
        }
        sheet.dismiss();
    }

    /**
     * Validates the inputs in order (type boxes, digits, points text, integer parse, >0, min, max)
     * and stops at the first failure. Only then does it append every generated number as a
     * separate bet with the same points and session.
     */
    private void addBets() {
        KeyboardUtils.hide(this);
        boolean sp = cbSp.isChecked();
        boolean dp = cbDp.isChecked();
        boolean tp = cbTp.isChecked();

        if (!sp && !dp && !tp) {
            Toast.makeText(this, "Please select SP, DP, or TP", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedDigits.isEmpty()) {
            Toast.makeText(this, "Please choose at least one digit (0-9)", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get and validate points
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

        // Checked before minBet so a zero or negative value gets its own message, even if a server
        // setting made minBet 0 or less.
        if (points <= 0) {
            etPoints.setError("Points must be greater than 0");
            etPoints.requestFocus();
            return;
        }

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

        // Generate numbers based on selected digits
        String gameType = tvSelectedGameType.getText().toString().toUpperCase(Locale.getDefault());
        // Bets are only appended, so the new items occupy positions startSize to
        // startSize+addedCount-1; that range is what notifyItemRangeInserted reports.
        int startSize = betList.size();
        int addedCount = 0;
        
        // Example: digits {1, 5} with DP and TP ticked gives 9 DP + 1 TP per digit, so 20 bets
        // appended: 100…669, 777, then 500…889, 555.
        for (int digit : selectedDigits) {
            // Add SP numbers
            if (sp) {
                List<String> spNumbers = DIGIT_SP_MAP.get(digit);
                if (spNumbers != null) {
                    for (String number : spNumbers) {
                        betList.add(new BetItem(number, points, gameType));
                        addedCount++;
                    }
                }
            }
            
            // Add DP numbers
            if (dp) {
                List<String> dpNumbers = DIGIT_DP_MAP.get(digit);
                if (dpNumbers != null) {
                    for (String number : dpNumbers) {
                        betList.add(new BetItem(number, points, gameType));
                        addedCount++;
                    }
                }
            }
            
            // Add TP numbers
            if (tp) {
                // TP: digit 0→"000", 1→"777", 2→"444", 3→"111", 4→"888", 5→"555", 6→"222", 7→"999", 8→"666", 9→"333"
                String tpNumber = TP_NUMBERS[digit];
                betList.add(new BetItem(tpNumber, points, gameType));
                addedCount++;
            }
        }
        
        if (addedCount == 0) {
            Toast.makeText(this, "No numbers found for selected digits", Toast.LENGTH_SHORT).show();
            return;
        }

        // Points are cleared only after a successful add; checkboxes and digits stay as they were
        // for the next batch.
        betListAdapter.notifyItemRangeInserted(startSize, addedCount);
        etPoints.setText("");
        updateSummary();
    }

    /**
     * Removes by adapter position, then refreshes the count, total, submit state and header
     * visibility.
     */
    private void removeBetAt(int position) {
        betList.remove(position);
        betListAdapter.notifyItemRemoved(position);
        updateSummary();
    }

    /**
     * Sums over every bet in betList; with maxBet as the per-bet limit, for example 3 bets of 50
     * give 150.
     */
    private int getTotalPoints() {
        int total = 0;
        for (BetItem b : betList) total += b.getPoints();
        return total;
    }

    /**
     * Called after every change to betList so the bid count, total, submit button and header
     * always match the list.
     */
    private void updateSummary() {
        int count = betList.size();
        tvBidsCount.setText(String.valueOf(count));
        tvTotalPoints.setText(String.valueOf(getTotalPoints()));
        btnSubmit.setEnabled(count > 0);
        int vis = count > 0 ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(vis);
        vHeaderDivider.setVisibility(vis);
    }

    /**
     * These checks run before any sheet opens; an empty token stops here without a network call.
     */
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

    /**
     * The confirm sheet's totals and the wallet-after line are computed now and updated again on
     * each delete inside it.
     */
    private void showConfirmSheet() {
        int totalPoints = getTotalPoints();
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(view);
        // Expansion must wait for the show event, when the sheet's frame exists inside the dialog.
        sheet.setOnShowListener(dlg -> expandBottomSheet(this, sheet, dlg));

        // Header
        TextView tvMarket = view.findViewById(R.id.tv_confirm_market);
        TextView tvGame   = view.findViewById(R.id.tv_confirm_game);
        TextView tvDate   = view.findViewById(R.id.tv_confirm_date);
        if (tvMarket != null) tvMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        if (tvGame   != null) tvGame.setText("SP DP TP");
        if (tvDate   != null) {
            tvDate.setText(new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date()));
        }

        // OPEN/CLOSE badge
        TextView tvGameType = view.findViewById(R.id.tv_confirm_game_type);
        if (tvGameType != null) {
            tvGameType.setText(selectedGameType);
            tvGameType.setVisibility(View.VISIBLE);
            if ("OPEN".equals(selectedGameType)) {
                tvGameType.setTextColor(0xFF2E7D32);
                tvGameType.setBackgroundResource(R.drawable.badge_open_bg);
            } else {
                tvGameType.setTextColor(0xFFE65100);
                tvGameType.setBackgroundResource(R.drawable.badge_close_bg);
            }
        }

        // Close icon
        TextView btnConfirmClose = view.findViewById(R.id.btn_confirm_close);
        if (btnConfirmClose != null) btnConfirmClose.setOnClickListener(c -> sheet.dismiss());

        // Bet list
        RecyclerView rvConfirmBets = view.findViewById(R.id.rv_confirm_bets);
        // A second adapter over the same betList, so deletes here change the main screen's list as
        // well.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(pos -> {
            betList.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            // The main adapter cannot tell which row went, so it is fully refreshed; updateSummary
            // then fixes the main screen's totals.
            betListAdapter.notifyDataSetChanged();
            updateSummary();
            // The sheet's totals follow the list too.
            ((TextView) view.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
            ((TextView) view.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
            ((TextView) view.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
            // When the last bet is deleted, the sheet closes, since there is nothing left to
            // confirm.
            if (betList.isEmpty()) sheet.dismiss();
        });
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        // Summary row values
        TextView tvTotalBids   = view.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = view.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = view.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter  = view.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalPoints));
        tvWalletBefore.setText("₹" + walletStr);
        tvWalletAfter.setText("₹" + Math.max(0, walletBalance - totalPoints));

        // Cancel / Confirm buttons
        Button btnCancel        = view.findViewById(R.id.btn_cancel);
        Button btnConfirmSubmit = view.findViewById(R.id.btn_confirm_submit);
        btnCancel.setOnClickListener(c -> sheet.dismiss());
        // The sheet is dismissed before the request starts; results are reported by Toast or the
        // success sheet.
        btnConfirmSubmit.setOnClickListener(c -> {
            sheet.dismiss();
            submitBets();
        });

        sheet.show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void handleDeleteBet(SpDpTpGameActivity a, int position) { a.removeBetAt(position); }

    /**
     * Makes the sheet open fully: peek height becomes the screen height, the frame fills its
     * parent, and the state is set to expanded. If the design frame is not found, the sheet keeps
     * its default behaviour.
     */
    static void expandBottomSheet(SpDpTpGameActivity a, BottomSheetDialog sheet, DialogInterface dlg) {
        FrameLayout bottomSheet = sheet.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Flattens betList into three parallel comma-joined strings whose Nth entries describe the Nth
     * bet.
     */
    private void submitBets() {
        // Build comma-separated strings
        StringBuilder digitsBuilder = new StringBuilder();
        StringBuilder pointsBuilder = new StringBuilder();
        StringBuilder gtBuilder = new StringBuilder();
        // Example: 128@50 OPEN and 777@50 OPEN give "128,777", "50,50" and "open,open".
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) {
                digitsBuilder.append(",");
                pointsBuilder.append(",");
                gtBuilder.append(",");
            }
            BetItem b = betList.get(i);
            digitsBuilder.append(b.getDigit());
            pointsBuilder.append(b.getPoints());
            gtBuilder.append(b.getGameType().toLowerCase());
        }

        BetRequest request;
        // The six-argument form carries marketTime; the five-argument form is used when none was
        // given.
        if (!marketTime.isEmpty()) {
            // Include the market time when one is given
            request = new BetRequest(digitsBuilder.toString(), pointsBuilder.toString(),
                    marketName, gtBuilder.toString(), authToken, marketTime);
        } else {
            request = new BetRequest(digitsBuilder.toString(), pointsBuilder.toString(),
                    marketName, gtBuilder.toString(), authToken);
        }

        // Submit is disabled during the request so a second tap cannot send the batch again; both
        // callbacks re-enable it only if bets remain.
        btnSubmit.setEnabled(false);
        LoadingUtils.showLoading(SpDpTpGameActivity.this);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(SpDpTpGameActivity.this);
                btnSubmit.setEnabled(!betList.isEmpty());

                // Success needs an HTTP success, a body, and the body's own success flag; any
                // other result shows the server's message when there is one.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    double newWallet = response.body().getWallet();
                    // A returned wallet below 0 leaves the shown and cached balance unchanged; 0
                    // (all of it spent) replaces it.
                    if (newWallet >= 0) {
                        // The cast truncates, so a returned 249.5 is stored and shown as "249".
                        walletBalance = (int) newWallet;
                        walletStr     = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    showSuccessSheet();
                } else {
                    String msg = "Failed to place bets. Please try again.";
                    if (response.body() != null && response.body().getMessage() != null) {
                        msg = response.body().getMessage();
                    }
                    Toast.makeText(SpDpTpGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(SpDpTpGameActivity.this);
                btnSubmit.setEnabled(!betList.isEmpty());
                Toast.makeText(SpDpTpGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Not cancelable, so the user must press OK, which also finishes the activity.
     */
    private void showSuccessSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(view);
        sheet.setCancelable(false);

        TextView tvNewBalance = view.findViewById(R.id.tv_new_balance);
        if (tvNewBalance != null) {
            tvNewBalance.setText("₹" + walletStr);
        }

        Button btnOk = view.findViewById(R.id.btn_success_ok);
        if (btnOk != null) btnOk.setOnClickListener(c -> { sheet.dismiss(); finish(); });

        sheet.show();
    }

    /**
     * Runs once at start-up. It refreshes the balance and cache, and reads the bet limits from the
     * settings list; a failed call keeps the cached balance and default limits.
     */
    private void loadWalletBalance() {
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse dashboard = response.body();
                    // The balance is only replaced when both data and stats exist; settings are
                    // read either way.
                    if (dashboard.getData() != null && dashboard.getData().getStats() != null) {
                        double balance = dashboard.getData().getStats().getWalletAmount();
                        walletBalance = (int) balance;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    // Read min/max bet from server settings
                    if (dashboard.getSettings() != null) {
                        for (Setting s : dashboard.getSettings()) {
                            if (s == null || s.getDataKey() == null) continue;
                            // Keys not listed here are ignored, and a value that does not parse as
                            // an integer leaves the current limit as it is.
                            switch (s.getDataKey()) {
                                case "min_bet":
                                    // fallback: only set while minBet still has its default value
                                    if (minBet == 10) {
                                        try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignored) {}
                                    }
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

    /**
     * Builds the SP table: 84 numbers with three distinct ascending digits 1 to 9 plus 36 pairs
     * followed by 0, 120 in all. Each number is filed under the last digit of its digit sum.
     */
    private static Map<Integer, List<String>> buildDigitSpMap() {
        List<String> spNumbers = new ArrayList<>();
        
        // Generate all numbers with three distinct ascending non-zero digits
        for (int i = 1; i <= 9; i++) {
            for (int j = i + 1; j <= 9; j++) {
                for (int k = j + 1; k <= 9; k++) {
                    spNumbers.add(String.format(Locale.ENGLISH, "%d%d%d", i, j, k));
                }
            }
        }
        
        // Pairs of distinct ascending digits followed by 0
        for (int i = 1; i <= 9; i++) {
            for (int j = i + 1; j <= 9; j++) {
                spNumbers.add(String.format(Locale.ENGLISH, "%d%d0", i, j));
            }
        }
        
        // Group by last digit of the digit sum
        Map<Integer, List<String>> map = new HashMap<>();
        for (int i = 0; i <= 9; i++) {
            map.put(i, new ArrayList<>());
        }
        
        for (String num : spNumbers) {
            // Example: "128" sums to 11 and goes under 1; "370" sums to 10 and goes under 0.
            int sum = (num.charAt(0) - '0') + (num.charAt(1) - '0') + (num.charAt(2) - '0');
            int digitSum = sum % 10;
            map.get(digitSum).add(num);
        }
        
        // Sort each list
        for (List<String> list : map.values()) {
            // Sorting is by string order, so "120" comes before "123" in the list for its key.
            Collections.sort(list);
        }
        
        // The wrapper blocks changes to the map; the lists inside are still the ArrayLists built
        // above.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Entries keep the order given here and are not sorted; Arrays.asList lists have a fixed size.
     */
    private static Map<Integer, List<String>> buildDigitDpMap() {
        Map<Integer, List<String>> map = new HashMap<>();
        map.put(0, Arrays.asList("550", "668", "244", "299", "226", "488", "677", "118", "334"));
        map.put(1, Arrays.asList("100", "119", "155", "227", "335", "344", "399", "588", "669"));
        map.put(2, Arrays.asList("200", "110", "228", "255", "336", "499", "660", "688", "778"));
        map.put(3, Arrays.asList("300", "166", "229", "337", "355", "445", "599", "779", "788"));
        map.put(4, Arrays.asList("400", "112", "220", "266", "338", "446", "455", "699", "770"));
        map.put(5, Arrays.asList("500", "113", "122", "177", "339", "366", "447", "799", "889"));
        map.put(6, Arrays.asList("600", "114", "277", "330", "448", "466", "556", "880", "899"));
        map.put(7, Arrays.asList("700", "115", "133", "188", "223", "377", "449", "557", "566"));
        map.put(8, Arrays.asList("800", "116", "224", "233", "288", "440", "477", "558", "990"));
        map.put(9, Arrays.asList("900", "117", "144", "199", "225", "388", "559", "577", "667"));
        return Collections.unmodifiableMap(map);
    }
}
