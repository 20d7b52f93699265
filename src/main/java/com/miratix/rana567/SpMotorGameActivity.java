/*
 * Runs a betting screen where the user types a set of digits and a point amount, and each number
 * from a fixed list whose digits all fall in that set becomes its own bet with those points.
 * onCreate reads the market from the intent, wires the views and listeners, then fetches the
 * dashboard in the background to refresh the wallet and the min and max bet limits. Bets collect
 * in one list that the on-screen adapter, the confirm sheet's adapter and the summary all read and
 * change. Submitting goes through a confirm sheet and sends the whole list as comma-joined strings
 * in one request. On success a sheet appears whose OK button closes the activity.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the bet list, the chosen game type and the cached wallet as per-screen state, while the
 * number list is one static shared by every instance.
 */
public class SpMotorGameActivity extends AppCompatActivity {

    // All SP numbers with strictly increasing digits, built once
    private static final List<String> ALL_SP_NUMBERS = buildAllSpNumbers();

    /**
     * Yields 84 three-digit entries (every choice of 3 digits from 1 to 9, ascending) followed by
     * 36 entries of two ascending non-zero digits plus a trailing 0, 120 in all. addBets walks
     * this order, so the three-digit matches are always added before the ones ending in 0. The
     * unmodifiable wrapper keeps the shared static from being altered.
     */
    private static List<String> buildAllSpNumbers() {
        List<String> nums = new ArrayList<>();
        // 3-digit: xyz with 1 <= x < y < z <= 9
        for (int x = 1; x <= 9; x++) {
            for (int y = x + 1; y <= 9; y++) {
                for (int z = y + 1; z <= 9; z++) {
                    // Locale.ENGLISH keeps the formatted digits ASCII, so they compare equal to
                    // the chars addBets collects from the input.
                    nums.add(String.format(Locale.ENGLISH, "%d%d%d", x, y, z));
                }
            }
        }
        // Ending in zero: xy0 with 1 <= x < y <= 9
        for (int x = 1; x <= 9; x++) {
            for (int y = x + 1; y <= 9; y++) {
                // Zero only ever appears last, so 120 is in the list but 012 and 102 are not.
                nums.add(String.format(Locale.ENGLISH, "%d%d0", x, y));
            }
        }
        return Collections.unmodifiableList(nums);
    }

    /**
     * These are the stored game-type values; submitBets lowercases them before sending.
     */
    private static final String GAME_TYPE_OPEN = "OPEN";
    private static final String GAME_TYPE_CLOSE = "CLOSE";

    // Back
    private ImageView ivBack;

    // Market header
    private TextView tvMarketName;
    private TextView tvWalletBalance;

    // Game type selector
    private LinearLayout llGameTypeSelector;
    private TextView tvSelectedGameType;
    /**
     * Read at the moment a bet is added and stamped onto it, so switching type later leaves bets
     * already in the list unchanged.
     */
    private String selectedGameType = "OPEN";
    private String marketPhase = "open"; // active market phase: "open", "close_only"

    // Bet entry
    private EditText etDigits;
    private EditText etPoints;
    private Button btnAddMore;

    // Table header
    private LinearLayout llTableHeader;
    private View vHeaderDivider;

    // Bets list
    private RecyclerView rvBets;
    private BetListAdapter betListAdapter;
    /**
     * The same list instance is handed to both adapters; each change must be followed by the
     * matching adapter notification and updateSummary, or the rows and totals drift apart.
     */
    private final List<BetItem> betList = new ArrayList<>();

    // Summary
    private TextView tvBidsCount;
    private TextView tvTotalPoints;
    private Button btnSubmit;

    // Data
    private SharedPreferences sharedPreferences;
    private ApiService apiService;
    /**
     * Left empty when no token is stored, and onSubmitClicked refuses to continue in that case.
     */
    private String authToken = "";
    private String marketName = "";
    private String marketTime = "";
    private String marketActualName = "";
    private int walletBalance = 0;  // cached for wallet_after calculation
    private String walletStr = "0"; // cached for UI display
    /**
     * Both limits keep these defaults until loadWalletBalance reads the server settings; addBets
     * checks each entered amount against them.
     */
    private int minBet = 10;
    private int maxBet = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_sp_motor_game);

        // Missing extras become empty strings so the later isEmpty checks and string joins cannot
        // hit null.
        marketName = getIntent().getStringExtra("market_name");
        if (marketName == null) marketName = "";
        marketTime = getIntent().getStringExtra("market_time");
        if (marketTime == null) marketTime = "";
        marketActualName = getIntent().getStringExtra("market_actual_name");
        if (marketActualName == null) marketActualName = "";
        // For time markets, use market_actual_name for display
        if (!marketTime.isEmpty()) {
            // A non-empty market_time marks a time market: the shown name becomes
            // market_actual_name, or the time itself when that is empty, e.g. time "11:00" with no
            // actual name gives "11:00". This name is also the one submitBets sends.
            marketName = !marketActualName.isEmpty() ? marketActualName : marketTime;
        }
        String gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "SP Motor";
        // The header is the market name, a space and the game name, which falls back to "SP Motor"
        // when the extra is missing.
        String marketHeader = marketName + " " + gameName;

        // Extract market phase
        marketPhase = getIntent().getStringExtra("market_phase");
        // Any value other than "close_only" is treated like open by the selector and the dialog.
        if (marketPhase == null) marketPhase = "open";

        // Preferences must be ready before initViews, which reads the cached wallet from them.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");
        apiService = ApiClient.getClient().create(ApiService.class);

        // The views are found first because the selector setup and the listeners use them; the
        // dashboard call starts last and updates the screen whenever it returns.
        initViews(marketHeader);
        setupGameTypeSelector();
        setupListeners();
        loadWalletBalance();
    }

    private void initViews(String marketHeader) {
        ivBack = findViewById(R.id.iv_back);
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        llGameTypeSelector = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType = findViewById(R.id.tv_selected_game_type);

        etDigits = findViewById(R.id.et_digits);
        etPoints = findViewById(R.id.et_points);
        btnAddMore = findViewById(R.id.btn_add_more);

        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);

        rvBets = findViewById(R.id.rv_bets);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        btnSubmit = findViewById(R.id.btn_submit);

        // Set marquee text
        tvMarketName.setText(marketHeader.trim());
        // A TextView only scrolls its marquee while selected.
        tvMarketName.setSelected(true);

        // Disable submit initially
        btnSubmit.setEnabled(false);

        // Load saved wallet
        walletStr = sharedPreferences.getString("wallet_balance", "0");
        // Parsing as double and truncating lets a stored value such as "1500.50" give 1500 for the
        // arithmetic while the text shows "1500.50"; unparsable text gives 0.
        try { walletBalance = (int) Double.parseDouble(walletStr); } catch (NumberFormatException e) { walletBalance = 0; }
        tvWalletBalance.setText(walletStr.trim());

        // RecyclerView — bets list with delete capability
        betListAdapter = new BetListAdapter(betList, true);
        // Row deletes from the main list go through removeBetAt with the row's position.
        betListAdapter.setOnDeleteListener(this::removeBetAt);
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
    }

    // -------------------------------------------------------------------------
    // Game type selector
    // -------------------------------------------------------------------------

    private void setupGameTypeSelector() {
        // A close-only market starts on CLOSE; every other phase starts on OPEN.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = GAME_TYPE_CLOSE;
            tvSelectedGameType.setText("CLOSE");
        } else {
            selectedGameType = GAME_TYPE_OPEN;
            tvSelectedGameType.setText("OPEN");
        }
        // The selector is enabled and fully opaque in both phases; whether OPEN can be picked is
        // decided in the dialog.
        llGameTypeSelector.setEnabled(true);
        llGameTypeSelector.setAlpha(1f);
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------

    private void setupListeners() {
        ivBack.setOnClickListener(v -> backClicked(v));

        llGameTypeSelector.setOnClickListener(v -> openGameTypeDialog(v));

        btnAddMore.setOnClickListener(v -> addMoreClicked(v));

        btnSubmit.setOnClickListener(v -> handleSubmitClick(v));

        // Hide game type selector for time markets
        if (!marketTime.isEmpty()) {
            // Time markets hide both the label and the selector, so their bets keep the type set
            // by setupGameTypeSelector.
            findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
            llGameTypeSelector.setVisibility(View.GONE);
        }
    }

    private void backClicked(View view) {
        onBackPressed();
    }

    private void onSubmitClicked() {
        // An empty list or a missing token stops here with a toast; nothing is sent.
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show();
            return;
        }
        if (authToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // This only opens the confirm sheet; the request goes out after its confirm button is
        // pressed.
        showConfirmSheet();
    }

    private void addMoreClicked(View view) {
        addBets();
    }

    private void openGameTypeDialog(View view) {
        showGameTypeDialog();
    }

    private void handleSubmitClick(View view) {
        onSubmitClicked();
    }

    // -------------------------------------------------------------------------
    // Game Type Dialog — Open/Close selector
    // -------------------------------------------------------------------------

    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        // Dropping the title bar and using a transparent window background lets the inflated
        // layout supply the dialog's look.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 88% of the screen, truncated, e.g. 1080 px gives 950 px; the height
            // wraps the content.
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.88), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Check if market is in close-only mode
        boolean isOpenActive = !"close_only".equals(marketPhase);

        // OPEN option
        LinearLayout llOptionOpen = dialogView.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle = dialogView.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle = dialogView.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck = dialogView.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(marketName + " Open");
        // When open bidding is active the OPEN row is styled green and selects OPEN when tapped.
        if (isOpenActive) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(0xFFFFFFFF);
            llOptionOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            llOptionOpen.setOnClickListener(v -> selectOpenGameType(dialog, v));
        } else {
            // OPEN bid stopped
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(0xFFFFFFFF);
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000));
            llOptionOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            // With no click listener and clicking turned off, tapping the OPEN row does nothing,
            // so OPEN cannot be chosen in a close-only phase.
            llOptionOpen.setClickable(false);
        }

        // CLOSE option
        LinearLayout llOptionClose = dialogView.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = dialogView.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle = dialogView.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSubtitle.setText("Bid running for Close");
        // CLOSE can be chosen in either phase.
        llOptionClose.setOnClickListener(v -> selectCloseGameType(dialog, v));

        // Close button
        TextView btnClose = dialogView.findViewById(R.id.btn_dialog_close);
        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void selectOpenGameType(Dialog dialog, View v) {
        // Choosing a type updates both the field that stamps new bets and the visible label, then
        // closes the dialog.
        selectedGameType = GAME_TYPE_OPEN;
        tvSelectedGameType.setText("OPEN");
        dialog.dismiss();
    }

    private void selectCloseGameType(Dialog dialog, View v) {
        selectedGameType = GAME_TYPE_CLOSE;
        tvSelectedGameType.setText("CLOSE");
        dialog.dismiss();
    }

    // -------------------------------------------------------------------------
    // Bet management — adds one BetItem per matching SP number
    // -------------------------------------------------------------------------

    private void addBets() {
        // The keyboard is hidden before validation so error popups and toasts are not covered.
        KeyboardUtils.hide(this);
        String digitsNum = etDigits.getText().toString().trim();
        if (TextUtils.isEmpty(digitsNum)) {
            etDigits.setError("Enter motor digits");
            etDigits.requestFocus();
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
        // Checks run in this order, so 0 shows the greater-than-zero error rather than the minimum
        // one, and 5 with a minimum of 10 shows "Minimum points: 10".
        if (points <= 0) { etPoints.setError("Points must be greater than 0"); etPoints.requestFocus(); return; }
        if (points < minBet) { etPoints.setError("Minimum points: " + minBet); etPoints.requestFocus(); return; }
        if (points > maxBet) { etPoints.setError("Maximum points: " + maxBet); etPoints.requestFocus(); return; }

        // Parse unique digits from input
        java.util.Set<Character> inputDigits = new HashSet<>();
        // Non-digit characters are skipped and repeats collapse in the set, so "1 2,2-3" gives {1,
        // 2, 3}.
        for (char c : digitsNum.toCharArray()) {
            if (Character.isDigit(c)) inputDigits.add(c);
        }
        if (inputDigits.isEmpty()) {
            etDigits.setError("Enter valid digits (0-9)");
            etDigits.requestFocus();
            return;
        }

        // Filter SP numbers: every digit of the SP number must be among the entered digits
        List<String> matching = new ArrayList<>();
        // A number matches when every one of its digits is in the input set; e.g. "1230" gives
        // {0,1,2,3} and matches 123, 120, 130 and 230, which become four bets in that order.
        for (String spNum : ALL_SP_NUMBERS) {
            boolean allPresent = true;
            for (char c : spNum.toCharArray()) {
                if (!inputDigits.contains(c)) {
                    allPresent = false;
                    break;
                }
            }
            if (allPresent) matching.add(spNum);
        }

        // Input without a 0 and with fewer than three distinct non-zero digits, such as "12",
        // matches nothing.
        if (matching.isEmpty()) {
            Toast.makeText(this, "No SP numbers found for entered digits", Toast.LENGTH_SHORT).show();
            return;
        }

        String gameType = selectedGameType;
        // The list length before appending is the first new row's position, so one range insert
        // covers every added bet.
        int startIdx = betList.size();
        for (String spNum : matching) {
            betList.add(new BetItem(spNum, points, gameType));
        }
        betListAdapter.notifyItemRangeInserted(startIdx, matching.size());
        // Inputs are cleared only after bets are added; every validation failure above leaves them
        // for correction.
        etDigits.setText("");
        etPoints.setText("");
        updateSummary();
        Toast.makeText(this, matching.size() + " bets added", Toast.LENGTH_SHORT).show();
    }

    /**
     * The position comes from the adapter and indexes the shared list directly.
     */
    private void removeBetAt(int position) {
        betList.remove(position);
        betListAdapter.notifyItemRemoved(position);
        updateSummary();
    }

    /**
     * Submit is enabled and the table header and divider shown only while the list has at least
     * one bet.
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

    // -------------------------------------------------------------------------
    // Confirm bottom sheet
    // -------------------------------------------------------------------------

    private void showConfirmSheet() {
        // The total is taken once to fill the sheet; the delete handler below recomputes it after
        // each removal.
        int totalAmount = getTotalPoints();
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(sheetView);
        // The method reference resolves to the one-argument instance expandBottomSheet, since
        // OnShowListener passes a single DialogInterface.
        dialog.setOnShowListener(this::expandBottomSheet);

        TextView tvConfirmMarket = sheetView.findViewById(R.id.tv_confirm_market);
        TextView tvConfirmGame = sheetView.findViewById(R.id.tv_confirm_game);
        TextView tvConfirmDate = sheetView.findViewById(R.id.tv_confirm_date);
        // These optional views are null-checked, so a layout without them still opens.
        if (tvConfirmMarket != null) tvConfirmMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        if (tvConfirmGame != null) tvConfirmGame.setText("SP Motor");
        if (tvConfirmDate != null) tvConfirmDate.setText(
                new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date()));

        // Game type badge (OPEN / CLOSE)
        TextView tvGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        if (tvGameType != null) {
            tvGameType.setText(selectedGameType);
            tvGameType.setVisibility(View.VISIBLE);
            if (GAME_TYPE_OPEN.equals(selectedGameType)) {
                tvGameType.setTextColor(0xFF2E7D32);
                tvGameType.setBackgroundResource(R.drawable.badge_open_bg);
            } else {
                tvGameType.setTextColor(0xFFE65100);
                tvGameType.setBackgroundResource(R.drawable.badge_close_bg);
            }
        }

        TextView btnConfirmClose = sheetView.findViewById(R.id.btn_confirm_close);
        if (btnConfirmClose != null) {
            btnConfirmClose.setOnClickListener(v -> dialog.dismiss());
        }

        RecyclerView rvConfirm = sheetView.findViewById(R.id.rv_confirm_bets);
        // The sheet's adapter shares the same list, so a delete here removes the bet from the main
        // screen too.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(position -> {
            betList.remove(position);
            confirmAdapter.notifyItemRemoved(position);
            // The main adapter is fully refreshed because it was not told which row changed.
            betListAdapter.notifyDataSetChanged();
            updateSummary();
            // The sheet's totals follow the list too.
            ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
            ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
            ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
            // Deleting the last bet closes the sheet, since there is nothing left to confirm.
            if (betList.isEmpty()) dialog.dismiss();
        });
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
        ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(totalAmount));
        ((TextView) sheetView.findViewById(R.id.tv_wallet_before)).setText("₹" + walletStr);
        ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - totalAmount));

        Button btnCancel = sheetView.findViewById(R.id.btn_cancel);
        Button btnConfirm = sheetView.findViewById(R.id.btn_confirm_submit);
        // Cancel only closes the sheet; the bet list stays as it is.
        btnCancel.setOnClickListener(v -> dismissSheetOnClick(dialog, v));
        btnConfirm.setOnClickListener(v -> confirmSubmitClick(dialog, v));
        dialog.show();
    }

    private void confirmSubmitClick(BottomSheetDialog dialog, View v) {
        // The sheet closes before the request starts, so the loading indicator is not hidden
        // behind it.
        dialog.dismiss();
        submitBets();
    }

    private void dismissSheetOnClick(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void handleDeleteBet(SpMotorGameActivity a, int position) { a.removeBetAt(position); }
    /**
     * Static delegate that ignores its dialog arguments and forwards the interface to the instance
     * method.
     */
    static void expandBottomSheet(SpMotorGameActivity a, BottomSheetDialog d, DialogInterface di) { a.expandBottomSheet(di); }

    private void expandBottomSheet(DialogInterface d) {
        // The cast holds because this method is only set as the show listener of a
        // BottomSheetDialog.
        BottomSheetDialog sheetDialog = (BottomSheetDialog) d;
        // Looks up the sheet's container frame by id; when it is not found the sheet keeps its
        // default height and state.
        FrameLayout sheet = sheetDialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(sheet);
            // Skipping the collapsed state, a peek height equal to the screen height and a
            // match-parent container together make the sheet open and stay fully expanded.
            behavior.setSkipCollapsed(true);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            behavior.setPeekHeight(dm.heightPixels);
            ViewGroup.LayoutParams lp = sheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheet.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // -------------------------------------------------------------------------
    // Success bottom sheet
    // -------------------------------------------------------------------------

    private void showSuccessSheet() {
        // The sheet cannot be cancelled, so its OK button is the only way out, and that button
        // also closes the activity.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View successView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(successView);
        dialog.setCancelable(false);
        TextView tvNewBalance = successView.findViewById(R.id.tv_new_balance);
        // Shows walletStr as it stands after the response was processed. If a negative balance
        // came back, this is the previous cached balance.
        if (tvNewBalance != null) tvNewBalance.setText("₹" + walletStr);
        Button btnOk = successView.findViewById(R.id.btn_success_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener(v -> dismissAndFinish(dialog, v));
        }
        dialog.show();
    }

    /**
     * Closing the activity here ends the flow; the bet list is never cleared, as the screen is
     * left.
     */
    private void dismissAndFinish(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    // -------------------------------------------------------------------------
    // Submit
    // -------------------------------------------------------------------------

    private void submitBets() {
        StringBuilder digits = new StringBuilder();
        StringBuilder points = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();

        // Builds three parallel comma-joined strings, e.g. 123/50/OPEN and 120/50/CLOSE give
        // "123,120", "50,50" and "open,close"; positions line up across the three.
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) {
                digits.append(",");
                points.append(",");
                gameTypes.append(",");
            }
            BetItem item = betList.get(i);
            digits.append(item.getDigit());
            points.append(item.getPoints());
            gameTypes.append(item.getGameType().toLowerCase(Locale.getDefault()));
        }

        BetRequest request;
        // Time markets use the six-argument request that also carries market_time.
        if (!marketTime.isEmpty()) {
            request = new BetRequest(
                    digits.toString(),
                    points.toString(),
                    marketName,
                    gameTypes.toString(),
                    authToken,
                    marketTime
            );
        } else {
            request = new BetRequest(
                    digits.toString(),
                    points.toString(),
                    marketName,
                    gameTypes.toString(),
                    authToken
            );
        }

        // Submit stays disabled while the request is in flight so the same list cannot be sent
        // twice.
        btnSubmit.setEnabled(false);
        LoadingUtils.showLoading(this);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(SpMotorGameActivity.this);
                // Submit is re-enabled in both callbacks whenever bets remain; a successful send
                // does not clear the list.
                btnSubmit.setEnabled(!betList.isEmpty());

                // A bet counts as placed only with an HTTP success, a body, and the body's own
                // success flag.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    double newBalance = response.body().getWallet();
                    // A negative returned balance leaves the previous one on screen and in
                    // preferences; any other, zero included (all of it spent), replaces it.
                    if (newBalance >= 0) {
                        walletBalance = (int) newBalance;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    showSuccessSheet();
                } else {
                    // The server's message is shown when present, otherwise a generic retry text.
                    String errorMessage = response.body() != null && response.body().getMessage() != null
                            ? response.body().getMessage()
                            : "Failed to place bets. Please try again.";
                    Toast.makeText(SpMotorGameActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(SpMotorGameActivity.this);
                btnSubmit.setEnabled(!betList.isEmpty());
                // Transport failures show the exception message; the bets stay listed for another
                // try.
                Toast.makeText(SpMotorGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // -------------------------------------------------------------------------
    // Wallet + settings
    // -------------------------------------------------------------------------

    private void loadWalletBalance() {
        // Uses the stored token; the wallet on screen meanwhile comes from preferences as set in
        // initViews.
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse body = response.body();
                    if (body.getData() != null && body.getData().getStats() != null) {
                        double bal = body.getData().getStats().getWalletBalance();
                        // The balance is truncated, so 1234.75 becomes 1234 for both the
                        // after-balance arithmetic and the display.
                        walletBalance = (int) bal;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        // The refreshed balance is written back so the next screen starts from it.
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    if (body.getSettings() != null) {
                        for (Setting s : body.getSettings()) {
                            if (s == null || s.getDataKey() == null) continue;
                            // Unknown keys are ignored, and a value that fails to parse leaves the
                            // previous limit in place.
                            switch (s.getDataKey()) {
                                case "min_single_bet_amount":
                                    try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignored) { }
                                    break;
                                case "max_single_bet_amount":
                                    try { maxBet = Integer.parseInt(s.getData()); } catch (Exception ignored) { }
                                    break;
                                case "min_bet":
                                    // min_bet applies only while the minimum still equals 10, so a
                                    // min_single_bet_amount of 20 read earlier wins, but one read
                                    // later overwrites min_bet.
                                    if (minBet == 10)
                                        try { minBet = Integer.parseInt(s.getData()); } catch (Exception ignored) { }
                                    break;
                            }
                        }
                    }
                }
            }

            // On failure the defaults and the cached wallet stay as they were.
            @Override public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) { /* silent */ }
        });
    }

    /**
     * Sums every bet's points; called after each change so the summary, the sheet and the
     * after-balance stay current.
     */
    private int getTotalPoints() {
        int total = 0;
        for (BetItem item : betList) total += item.getPoints();
        return total;
    }
}
