/*
 * Builds a betting screen that expands a typed three-digit number into a group of panas and books
 * one bet per group member. The market, game and market phase come in through the launching
 * intent, while bet limits, the auth token and the wallet balance are read from shared
 * preferences. Each Add click validates the number and points, generates the group and appends its
 * members to betList, which feeds both the on-screen list and the confirmation sheet. Submitting
 * joins all bets into comma-separated strings, sends one request, saves the returned wallet and
 * shows a success sheet whose OK button closes the activity.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity keeps all bets in one shared list, and every change to that list is followed by
 * updateBottomBar so the totals, header and submit button stay in step.
 */
public class PanelGroupGameActivity extends AppCompatActivity {

    // ── Panel pairs: 0↔5  1↔6  2↔7  3↔8  4↔9 ──────────────────────────────
    private static final int[] PAIR = {5, 6, 7, 8, 9, 0, 1, 2, 3, 4};

    // ── Views ────────────────────────────────────────────────────────────────
    private ImageButton ivBack;
    /**
     * The wallet label shows the stored balance text as saved, while the walletBalance field holds
     * its parsed whole-number value.
     */
    private TextView tvMarketName, tvWalletBalance;
    private LinearLayout llGameTypeSelector;
    private TextView tvSelectedGameType;
    /**
     * The number field doubles as a dropdown that lists the generated pana group for the typed
     * digits.
     */
    private AutoCompleteTextView etBetNumber;
    private EditText etBetAmount;
    private Button btnAddMore;
    private LinearLayout llTableHeader;
    private View vHeaderDivider;
    private RecyclerView rvBets;
    private TextView tvTotalBids, tvTotalPoints;
    private Button btnSubmit;

    // ── State ────────────────────────────────────────────────────────────────
    private Market selectedMarket;
    /**
     * Holds "OPEN" or "CLOSE" in upper case; it is stamped on each new BetItem and lower-cased
     * only when the request is built.
     */
    private String selectedGameType = "OPEN";
    /**
     * Phase string from the intent; "close_only" locks the session to CLOSE, and a missing value
     * falls back to "open".
     */
    private String marketPhase;

    /**
     * Final, because the main adapter and each confirmation adapter are built over this same list
     * instance and would lose sight of a replaced list.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;

    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    private String authToken;

    /**
     * Defaults used when the stored limits are missing or not integers; initApi overwrites them
     * when parsing succeeds.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;
    /**
     * Whole-number wallet used for every balance check; walletStr keeps the original text for
     * display.
     */
    private int walletBalance = 0;
    private String walletStr = "0";

    // ────────────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters: getIntentData must fill selectedMarket before
        // initViews reads it, and initViews must bind the wallet label before initApi writes to
        // it.
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_panel_group_game);
        getIntentData();
        initViews();
        initApi();
        setupGameTypeSelector();
        setupDigitAutocomplete();
        setupRecyclerView();
        // Runs once with an empty list, so the header and divider start hidden and the submit
        // button starts disabled.
        updateBottomBar();
    }

    private void getIntentData() {
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        marketPhase = getIntent().getStringExtra("market_phase");
        // With no phase extra the screen behaves as an open market and lets the user pick either
        // session.
        if (marketPhase == null) marketPhase = "open";
    }

    private void initViews() {
        ivBack             = findViewById(R.id.iv_back);
        tvMarketName       = findViewById(R.id.tv_market_name);
        tvWalletBalance    = findViewById(R.id.tv_wallet_balance);
        llGameTypeSelector = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType = findViewById(R.id.tv_selected_game_type);
        etBetNumber        = findViewById(R.id.et_bet_number);
        etBetAmount        = findViewById(R.id.et_bet_amount);
        btnAddMore         = findViewById(R.id.btn_add_more);
        llTableHeader      = findViewById(R.id.ll_table_header);
        vHeaderDivider     = findViewById(R.id.v_header_divider);
        rvBets             = findViewById(R.id.rv_bets);
        tvTotalBids        = findViewById(R.id.tv_total_bids);
        tvTotalPoints      = findViewById(R.id.tv_total_points);
        btnSubmit          = findViewById(R.id.btn_submit);

        // The game extra is optional; without it the title and confirmation sheet fall back to
        // "Panel Group".
        Game game = (Game) getIntent().getSerializableExtra("game");
        if (selectedMarket != null) {
            String gameName = game != null ? game.getName() : "Panel Group";
            // Market and game names are joined with a space and trimmed, so empty parts leave no
            // stray edge space.
            tvMarketName.setText((selectedMarket.getName() + " " + gameName).trim());
            // A TextView only runs marquee scrolling while selected, so this lets a long title
            // scroll if the layout asks for marquee ellipsizing.
            tvMarketName.setSelected(true);
        }

        ivBack.setOnClickListener(this::goBack);
        btnAddMore.setOnClickListener(this::addBet);
        btnSubmit.setOnClickListener(this::onConfirmClicked);
    }

    private void initApi() {
        apiService      = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // A missing token becomes an empty string, which is still sent in both the header and the
        // request body.
        authToken       = sharedPreferences.getString("auth_token", "");

        String minStr = sharedPreferences.getString("min_single_bet_amount", "1");
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
        // A failed parse leaves the default limit in place rather than stopping the screen.
        try { minBetAmount = Integer.parseInt(minStr); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxStr); } catch (Exception ignored) {}

        walletStr = sharedPreferences.getString("wallet_balance", "0");
        try {
            // Thousands separators and a trailing ".00" are stripped before parsing, then the
            // value is cut to an int: "1,234.00" becomes 1234 and "12.5" becomes 12.
            walletBalance = (int) Double.parseDouble(walletStr.replace(",", "").replace(".00", ""));
        } catch (Exception ignored) {}
        // The label shows the stored text as saved, not the parsed value.
        tvWalletBalance.setText(walletStr.trim());
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Game type selector
    // ────────────────────────────────────────────────────────────────────────

    private void setupGameTypeSelector() {
        // A close-only market pins the session to CLOSE, dims the selector and attaches no click
        // listener, so the picker cannot be opened.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            llGameTypeSelector.setEnabled(false);
            llGameTypeSelector.setAlpha(0.6f);
        } else {
            selectedGameType = "OPEN";
            tvSelectedGameType.setText("OPEN");
            // For every other phase OPEN is the default and tapping the selector opens the session
            // picker.
            llGameTypeSelector.setOnClickListener(v -> showGameTypeDialog());
        }
    }

    private void showGameTypeDialog() {
        // Builds a title-less dialog from the session-picker layout with a transparent window so
        // the layout's own background shapes show.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 88% of the screen width, for example 1080 px gives 950 px, while the height
            // follows the content.
            int w = (int)(getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Decides whether the Open row is styled as selectable or greyed out and made unclickable.
        boolean openAvail = !"close_only".equals(marketPhase);
        String marketName = selectedMarket != null ? selectedMarket.getName() : "Market";

        LinearLayout optOpen  = dialogView.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle = dialogView.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle = dialogView.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck = dialogView.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(marketName + " Open");
        if (openAvail) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32); tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(0xFFFFFFFF); optOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            // Picking Open sets the session and closes the dialog; the Close row below is always
            // live.
            optOpen.setOnClickListener(v -> selectOpenType(dialog, v));
        } else {
            tvOpenSubtitle.setText("Bid closed for Open"); tvOpenSubtitle.setTextColor(0xFFB71C1C);
            optOpen.setAlpha(0.5f); optOpen.setClickable(false);
        }

        LinearLayout optClose = dialogView.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = dialogView.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle = dialogView.findViewById(R.id.tv_close_subtitle);
        TextView tvCloseCheck = dialogView.findViewById(R.id.tv_close_check);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSubtitle.setText("Bid running for Close"); tvCloseSubtitle.setTextColor(0xFF2E7D32);
        tvCloseCheck.setBackgroundResource(R.drawable.checkbox_green_bg); tvCloseCheck.setTextColor(0xFFFFFFFF);
        optClose.setBackgroundResource(R.drawable.session_option_bg_green);
        optClose.setOnClickListener(v -> selectCloseType(dialog, v));

        TextView btnDialogClose = dialogView.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(v -> dismissPicker(dialog, v));
        dialog.show();
    }

    private void selectOpenType(Dialog dialog, View v) {
        selectedGameType = "OPEN";
        tvSelectedGameType.setText("OPEN");
        dismissPicker(dialog, v);
    }

    private void selectCloseType(Dialog dialog, View v) {
        selectedGameType = "CLOSE";
        tvSelectedGameType.setText("CLOSE");
        dismissPicker(dialog, v);
    }

    /**
     * Takes the clicked view only so it fits the click-listener shape; the view is not used.
     */
    private static void dismissPicker(Dialog dialog, View v) { dialog.dismiss(); }

    // ────────────────────────────────────────────────────────────────────────
    //  Autocomplete setup
    //
    //  Makes the number field show a dropdown of the generated pana group
    //  once at least 3 digits are typed.
    // ────────────────────────────────────────────────────────────────────────

    private void setupDigitAutocomplete() {
        // Full candidate list — initially empty; populated when user types 3 or more digits
        final List<String> candidates = new ArrayList<>();
        // The custom filter returns the whole candidates list whatever the typed text, so the
        // dropdown shows the generated group instead of narrowing it by prefix.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, candidates) {
            // Override getFilter so the full candidate list is shown regardless of the typed text
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults results = new FilterResults();
                        // The returned results are not read in publishResults; the adapter already
                        // draws from the same candidates list that the watcher fills.
                        results.values = candidates;
                        results.count = candidates.size();
                        return results;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        notifyDataSetChanged();
                    }
                };
            }
        };

        etBetNumber.setAdapter(adapter);
        // With threshold 1 the field may try to drop down early, but the list stays empty until
        // three digits are typed.
        etBetNumber.setThreshold(1);    // show dropdown after 1 char

        etBetNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                // The list is rebuilt on every edit, so stale suggestions from earlier input never
                // linger.
                candidates.clear();

                // Needs three or more characters that are all digits, which also protects the
                // character arithmetic in generatePanaGroup.
                if (input.length() >= 3 && input.matches("\\d+")) {
                    // Generate all valid pana combos for this input
                    List<String> panas = generatePanaGroup(input);
                    candidates.addAll(panas);
                    adapter.notifyDataSetChanged();
                    // Choosing a dropdown entry writes it into the field, which runs this watcher
                    // again for the chosen pana.
                    etBetNumber.showDropDown();
                } else {
                    adapter.notifyDataSetChanged();
                    // Shorter or non-digit input clears the list and hides the dropdown.
                    etBetNumber.dismissDropDown();
                }
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Panel group generation
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Generates the pana group for the first three digits of the input.
     *
     * Each digit d → either keep digit, or swap to its pair (0↔5, 1↔6, 2↔7, 3↔8, 4↔9).
     * Every combination is formatted with formatPana, de-duplicated and sorted.
     */
    static List<String> generatePanaGroup(String input) {
        // Take at most 3 digits (ignore beyond 3 if longer)
        int len = Math.min(input.length(), 3);
        // Only the first three digits count: "12345" is treated as "123".
        int[] digits = new int[len];
        // Valid only for characters '0'..'9'. Every caller checks the input with \d+ first.
        for (int i = 0; i < len; i++) digits[i] = input.charAt(i) - '0';

        // Use a set to avoid duplicate combos
        Set<String> seen = new LinkedHashSet<>();

        // For each position, try keeping or swapping the digit
        // Iterate over all 2^len bitmasks
        int total = 1 << len;
        for (int mask = 0; mask < total; mask++) {
            int[] candidate = new int[len];
            for (int i = 0; i < len; i++) {
                // Bit i of mask == 1 → swap this digit to its pair
                candidate[i] = ((mask >> i) & 1) == 1 ? PAIR[digits[i]] : digits[i];
            }
            // Different masks can format to the same pana, so the set drops repeats: "505" yields
            // only "000", "500", "550" and "555" from its eight masks.
            seen.add(formatPana(candidate));
        }

        List<String> result = new ArrayList<>(seen);
        // The sort sets the final order, not the set's insertion order; every entry has three
        // characters, so string order matches numeric order. "123" gives 123, 128, 137, 178, 236,
        // 268, 367 and 678.
        Collections.sort(result);
        return result;
    }

    /**
     * Formats a 3-digit candidate as a 3-digit number string.
     * Zeros go to the END: {1,2,0} → "120", {0,3,4} → "340".
     */
    private static String formatPana(int[] candidate) {
        // Splits the digits into sorted non-zero digits and a count of zeros, so zeros always land
        // last: {0,5,0} gives "500".
        java.util.ArrayList<Integer> nonZero = new java.util.ArrayList<>();
        int zeros = 0;
        for (int d : candidate) {
            if (d == 0) zeros++;
            else nonZero.add(d);
        }
        // With no zeros the digits are sorted on a copy, so the caller's array is left unchanged;
        // this branch reads exactly three elements.
        if (zeros == 0) {
            // No zeros → sort for display
            int[] sorted = candidate.clone();
            java.util.Arrays.sort(sorted);
            // The leading "" makes the + operators join strings instead of adding the digits.
            return "" + sorted[0] + sorted[1] + sorted[2];
        }
        // Has zeros → non-zero digits sorted first, zeros at end
        java.util.Collections.sort(nonZero);
        StringBuilder sb = new StringBuilder();
        for (int d : nonZero) sb.append(d);
        for (int i = 0; i < zeros; i++) sb.append('0');
        return sb.toString();
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Add bet (expand to all pana group members)
    // ────────────────────────────────────────────────────────────────────────

    private void addBetGroup() {
        // The keyboard is hidden before validation, so any error shown is not covered by it.
        KeyboardUtils.hide(this);

        String numberStr = etBetNumber.getText().toString().trim();
        String amountStr = etBetAmount.getText().toString().trim();

        // Checks run in order and the first failure marks its field, takes focus and stops, so
        // nothing is added to the list.
        if (TextUtils.isEmpty(numberStr)) {
            etBetNumber.setError("Enter a 3 or 4 digit number");
            etBetNumber.requestFocus();
            return;
        }
        if (numberStr.length() < 3) {
            etBetNumber.setError("Minimum 3 digits required");
            etBetNumber.requestFocus();
            return;
        }
        // Checked after the length test, so "12a" fails here with "Digits only".
        if (!numberStr.matches("\\d+")) {
            etBetNumber.setError("Digits only");
            etBetNumber.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(amountStr)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }

        int amount;
        // Non-numeric text or a value beyond int range lands in the catch.
        try { amount = Integer.parseInt(amountStr); }
        catch (NumberFormatException e) {
            etBetAmount.setError("Enter a valid number");
            etBetAmount.requestFocus();
            return;
        }
        // The range is inclusive: with the defaults, 1 and 100000 both pass.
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

        // Generate the pana group for this input
        List<String> panaGroup = generatePanaGroup(numberStr);
        // With the checks above passing, the generator returns at least one entry, so this branch
        // acts as a guard only.
        if (panaGroup.isEmpty()) {
            Toast.makeText(this, "Could not generate panel group for this input", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check wallet balance covers the FULL group
        int alreadyBooked = 0;
        // Points already in the list count against the wallet together with the new group.
        for (BetItem b : betList) alreadyBooked += b.getPoints();
        // Every member costs the full amount: 10 points on an 8-pana group cost 80, so with 50
        // already booked a wallet of 120 is refused because 130 is more than 120.
        int totalGroupCost = amount * panaGroup.size();
        if (alreadyBooked + totalGroupCost > walletBalance) {
            etBetAmount.setError("Insufficient wallet balance");
            etBetAmount.requestFocus();
            return;
        }

        // Add every pana in the group as individual BetItem — all same gameType
        int startPos = betList.size();
        for (String pana : panaGroup) {
            // Each pana becomes its own bet carrying the same points and the session chosen at the
            // moment of adding.
            betList.add(new BetItem(pana, amount, selectedGameType));
        }
        betListAdapter.notifyItemRangeInserted(startPos, panaGroup.size());

        Toast.makeText(this,
                panaGroup.size() + " panas added for input " + numberStr,
                Toast.LENGTH_SHORT).show();

        // Clearing the number runs the text watcher, which empties the suggestions and closes the
        // dropdown.
        etBetNumber.setText("");
        etBetAmount.setText("");
        etBetNumber.requestFocus();

        llTableHeader.setVisibility(View.VISIBLE);
        updateBottomBar();
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Confirmation sheet
    // ────────────────────────────────────────────────────────────────────────

    private void showConfirmSheet() {
        // An empty list gives a toast instead of a sheet, although the submit button is disabled
        // in that state anyway.
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet first", Toast.LENGTH_SHORT).show();
            return;
        }
        int total = 0;
        for (BetItem b : betList) total += b.getPoints();
        // The total is checked again against the wallet value read at startup before the sheet is
        // shown.
        if (total > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(sheetView);
        // The bottom-sheet container is only looked up once the sheet is showing, so sizing waits
        // for the show listener.
        sheet.setOnShowListener(dialog -> prepareConfirmSheet(sheet, dialog));

        String marketName = selectedMarket != null ? selectedMarket.getName() : "MARKET";
        Game game = (Game) getIntent().getSerializableExtra("game");
        String gameName = game != null ? game.getName() : "Panel Group";
        // Pattern gives the day, short month, year and weekday name in the device locale.
        String dateStr = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        ((TextView) sheetView.findViewById(R.id.tv_confirm_market)).setText(marketName.toUpperCase(Locale.getDefault()));
        ((TextView) sheetView.findViewById(R.id.tv_confirm_game)).setText(gameName);
        ((TextView) sheetView.findViewById(R.id.tv_confirm_date)).setText(dateStr);

        TextView tvGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        // The badge view is optional in the layout; it is green-styled for OPEN and uses the close
        // badge for anything else.
        if (tvGameType != null) {
            tvGameType.setVisibility(View.VISIBLE);
            tvGameType.setText(selectedGameType);
            tvGameType.setBackgroundResource("OPEN".equals(selectedGameType)
                    ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
        }

        TextView btnClose = sheetView.findViewById(R.id.btn_confirm_close);
        if (btnClose != null) btnClose.setOnClickListener(v -> sheet.dismiss());

        RecyclerView rvConfirm = sheetView.findViewById(R.id.rv_confirm_bets);
        // The sheet's adapter is built over the same betList, so deleting a row here removes the
        // bet from the real list.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(pos -> removeBetFromSheet(confirmAdapter, sheet, pos));
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
        ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(total));
        ((TextView) sheetView.findViewById(R.id.tv_wallet_before)).setText("₹" + walletStr);
        ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - total));

        sheetView.findViewById(R.id.btn_cancel).setOnClickListener(v -> sheet.dismiss());
        sheetView.findViewById(R.id.btn_confirm_submit).setOnClickListener(v -> confirmAndSubmit(sheet, v));
        sheet.show();
    }

    // Expands the confirmation sheet to full screen height
    private void prepareConfirmSheet(BottomSheetDialog sheet, DialogInterface dialog) {
        // Looks up the sheet's container frame by id; when it is not found the sheet keeps its
        // default size.
        FrameLayout bs = sheet.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bs != null) {
            bs.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bs);
            // Skipping the collapsed state and peeking at the full screen height keeps the sheet
            // from resting half-open.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bs.getLayoutParams();
            // Setting MATCH_PARENT before forcing the expanded state lets the sheet fill the
            // screen height.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bs.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Removes the bet once from the shared list and then notifies both adapters, since both read
     * that list.
     */
    private void removeBetFromSheet(BetListAdapter confirmAdapter, BottomSheetDialog sheet, int position) {
        betList.remove(position);
        confirmAdapter.notifyItemRemoved(position);
        // A full refresh is used here because the main list's row positions shift after the
        // removal.
        betListAdapter.notifyDataSetChanged();
        updateBottomBar();
        // The sheet's totals follow the list too.
        int total = 0;
        for (BetItem b : betList) total += b.getPoints();
        ((TextView) sheet.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
        ((TextView) sheet.findViewById(R.id.tv_total_amount)).setText(String.valueOf(total));
        ((TextView) sheet.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - total));
        // Deleting the last bet closes the sheet, since an empty order has nothing to confirm.
        if (betList.isEmpty()) sheet.dismiss();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void handleDeleteBet(PanelGroupGameActivity a, int position) { a.removeBet(position); }
    /**
     * Static wrapper that forwards to the instance method of the same name.
     */
    static void prepareConfirmSheet(PanelGroupGameActivity a, BottomSheetDialog sheet, DialogInterface dialog) {
        a.prepareConfirmSheet(sheet, dialog);
    }

    /**
     * The sheet is dismissed first and then the request is started.
     */
    private void confirmAndSubmit(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        submitAllBets();
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Success + API
    // ────────────────────────────────────────────────────────────────────────

    private void showSuccessSheet(String newWallet) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(sheetView);
        // Not cancelable, so the sheet can only be left through the OK button, which also closes
        // the activity.
        sheet.setCancelable(false);
        ((TextView) sheetView.findViewById(R.id.tv_new_balance)).setText("₹" + newWallet);
        Button btnOk = sheetView.findViewById(R.id.btn_success_ok);
        btnOk.setOnClickListener(v -> dismissSuccessAndFinish(sheet, v));
        sheet.show();
    }

    private void dismissSuccessAndFinish(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        finish();
    }

    /**
     * Sends every bet in one request; the loading indicator stays up until one of the callbacks
     * hides it.
     */
    private void submitAllBets() {
        LoadingUtils.showLoading(this);

        String marketName = selectedMarket != null ? selectedMarket.getName() : "";
        StringBuilder digits    = new StringBuilder();
        StringBuilder points    = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();

        for (int i = 0; i < betList.size(); i++) {
            // Builds three parallel comma-separated lists where the i-th entry of each belongs to
            // the same bet: two bets give "123,128", "10,10" and "open,open".
            if (i > 0) { digits.append(","); points.append(","); gameTypes.append(","); }
            BetItem b = betList.get(i);
            digits.append(b.getDigit());
            points.append(b.getPoints());
            gameTypes.append(b.getGameType().toLowerCase(Locale.getDefault()));
        }

        // The token goes into the request body here and into the call's header argument below.
        BetRequest request = new BetRequest(digits.toString(), points.toString(),
                marketName, gameTypes.toString(), authToken);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(PanelGroupGameActivity.this);
                // Success needs an HTTP success code, a parsed body and a success flag inside that
                // body.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The wallet is written as a whole number with no decimals; "%.0f" needs a
                    // floating value, so getWallet must return one.
                    String newWallet = String.format(Locale.ENGLISH, "%.0f", response.body().getWallet());
                    // Saving the new balance means the next screen reading "wallet_balance" sees
                    // the updated value.
                    sharedPreferences.edit().putString("wallet_balance", newWallet).apply();
                    tvWalletBalance.setText(newWallet);
                    showSuccessSheet(newWallet);
                    // The list is cleared after the success sheet is shown, so the screen behind
                    // it is empty when OK closes the activity.
                    betList.clear();
                    betListAdapter.notifyDataSetChanged();
                    updateBottomBar();
                } else {
                    // Retrofit gives a null body for error status codes, so those fall to the
                    // generic message; a parsed body that reports failure shows its own error
                    // message.
                    String msg = (response.body() != null)
                            ? response.body().getErrorMessage() : "Failed to place bets";
                    Toast.makeText(PanelGroupGameActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                // The loading indicator is hidden on both paths, so a network failure does not
                // leave it on screen.
                LoadingUtils.hideLoading(PanelGroupGameActivity.this);
                Toast.makeText(PanelGroupGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Bet list helpers
    // ────────────────────────────────────────────────────────────────────────

    private void setupRecyclerView() {
        // The second constructor argument matches the one used for the confirmation sheet's
        // adapter.
        betListAdapter = new BetListAdapter(betList, true);
        betListAdapter.setOnDeleteListener(this::removeBet);
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        // Disabling nested scrolling lets the list scroll together with its parent instead of on
        // its own.
        rvBets.setNestedScrollingEnabled(false);
    }

    /**
     * The position comes from the adapter's delete callback, and notifyItemRemoved shifts the
     * later rows up by one.
     */
    private void removeBet(int position) {
        betList.remove(position);
        betListAdapter.notifyItemRemoved(position);
        updateBottomBar();
    }

    /**
     * Recomputes counts from the list every time instead of keeping running totals, so it stays
     * right after any add, remove or clear.
     */
    private void updateBottomBar() {
        int totalBids = betList.size();
        int totalPts  = 0;
        for (BetItem b : betList) totalPts += b.getPoints();
        tvTotalBids.setText(String.valueOf(totalBids));
        tvTotalPoints.setText(String.valueOf(totalPts));
        // The submit button is enabled only while at least one bet is listed.
        btnSubmit.setEnabled(totalBids > 0);
        // findViewById gives null when the layout has no divider, so the divider is optional.
        if (vHeaderDivider != null)
            vHeaderDivider.setVisibility(totalBids > 0 ? View.VISIBLE : View.GONE);
        llTableHeader.setVisibility(totalBids > 0 ? View.VISIBLE : View.GONE);
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Click handlers
    // ────────────────────────────────────────────────────────────────────────

    private void goBack(View v) { onBackPressed(); }
    /**
     * Each click builds a whole pana group, not a single bet.
     */
    private void addBet(View v) { addBetGroup(); }
    private void onConfirmClicked(View v) { showConfirmSheet(); }
}
