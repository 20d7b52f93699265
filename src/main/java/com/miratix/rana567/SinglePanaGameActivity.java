/*
 * Lets a user build a list of three-digit Single Pana bets, each with a points amount and an OPEN
 * or CLOSE session, and submit them together. onCreate precomputes the 156 valid numbers into a
 * list, a lookup set and first-digit buckets, which feed both the dropdown suggestions and the
 * check in addBet. Accepted bets go into one shared betList that the main RecyclerView, the bottom
 * bar totals and the confirmation sheet all read and delete from. Submitting first checks the
 * total against the stored wallet balance, then sends the bets as comma-joined strings through
 * Retrofit. On success it stores the new balance, clears the list and shows a success sheet whose
 * OK button closes the screen.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SinglePanaGameActivity extends AppCompatActivity {

    private ImageButton ivBack;
    private TextView tvMarketName, tvWalletBalance, tvSelectedGameType;
    private LinearLayout llGameTypeSelector, llTableHeader, llBottomBar;
    private AutoCompleteTextView etBetNumber;
    private EditText etBetAmount;
    private Button btnAddMore, btnSubmit;
    private TextView tvBidsCount, tvPointsTotal;
    private RecyclerView rvBets;
    private View vHeaderDivider;

    /**
     * Copied into each BetItem at the moment it is added, so switching the session later leaves
     * earlier rows with the type they were added under; setupGameTypeSelector forces it to CLOSE
     * when the phase is close_only.
     */
    private String selectedGameType = "OPEN";
    /**
     * Single source of truth for the bets: the main adapter, the confirmation sheet's adapter,
     * updateBottomBar and submitAllBets all work on this same list instance, so every removal must
     * be followed by notifying each adapter that shows it.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;

    /**
     * Inclusive limits used by addBet; these defaults stay in force whenever the stored preference
     * value fails to parse as an integer.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;

    // ─── Single Pana list ──────────────────────────────────────────────────────
    private List<String> singlePanaList;      // all entries in generation order
    private Set<String> singlePanaSet;        // for O(1) valid-check when adding a bet
    /**
     * All ten keys exist after buildSinglePanaList, but bucket 9 stays empty and bucket 8 holds
     * only 890, because no generated number starts with 9 and only one starts with 8.
     */
    private Map<Integer, List<String>> firstDigitMap; // 0→[0xx], etc.

    // Intent data
    private Market selectedMarket;
    private Game selectedGame;
    /**
     * Defaults to "open" when absent; only the value "close_only" changes behaviour, in
     * setupGameTypeSelector and showGameTypeDialog.
     */
    private String marketPhase;
    private String marketTime; // non-empty = game type selector is hidden

    private ApiService apiService;
    private SharedPreferences sharedPreferences;

    /**
     * Empty when no token is stored; it is passed to placeBet and also carried inside every
     * BetRequest.
     */
    private String authToken;

    // ══════════════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_single_pana_game);

        // Order matters: the number tables must exist before the autocomplete adapter is built,
        // intent data must be read before initViews uses the market and marketTime, and initViews
        // must run before initApi writes the wallet text and setupGameTypeSelector sets its
        // labels.
        buildSinglePanaList();
        getIntentData();
        initViews();
        initApi();
        setupGameTypeSelector();
        setupAutocomplete();
        // Creates betListAdapter, which addBet and handleDeleteBet use; those run only from click
        // listeners, after onCreate has finished.
        setupRecyclerView();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // BUILD SINGLE PANA LIST  (3-digit numbers, all digits distinct)
    //
    // Case 1: strictly ascending digits, e.g. 123
    // Case 2: two ascending non-zero digits followed by 0, e.g. 120
    // Each number is also bucketed by its first digit.
    // ══════════════════════════════════════════════════════════════════════════
    private void buildSinglePanaList() {
        singlePanaList = new ArrayList<>();
        singlePanaSet  = new HashSet<>();

        // First-digit buckets (0–9)
        firstDigitMap = new HashMap<>();
        for (int i = 0; i <= 9; i++) firstDigitMap.put(i, new ArrayList<>());

        // Case 1 picks every strictly ascending triple from 0–9, C(10,3) = 120 entries, including
        // ones led by 0 such as 012; p stops at 7 and p2 at 8 so a larger digit always remains for
        // the next place.
        for (int p = 0; p <= 7; p++)
        for (int p2 = p + 1; p2 <= 8; p2++)
        for (int p3 = p2 + 1; p3 <= 9; p3++) {
            addToList(String.format(Locale.ENGLISH, "%d%d%d", p, p2, p3), p);
        }

        // Case 2: e.g. 120  (p=1..8, m=p+1..9, last digit 0)
        for (int p = 1; p <= 8; p++)
        for (int m = p + 1; m <= 9; m++) {
            // Case 2 adds C(9,2) = 36 more, 156 in total; none can repeat a Case 1 entry because
            // Case 1's last digit is at least 2, never 0.
            addToList(String.format(Locale.ENGLISH, "%d%d0", p, m), p);
        }
    }

    /** Adds a number to the list, the lookup set and its first-digit bucket. */
    private void addToList(String number, int firstDigit) {
        singlePanaList.add(number);
        singlePanaSet.add(number);
        // get never returns null here: all ten keys were filled before any call, and the loops
        // only pass first digits 0 to 8.
        firstDigitMap.get(firstDigit).add(number);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // INTENT DATA
    // ══════════════════════════════════════════════════════════════════════════
    private void getIntentData() {
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        selectedGame   = (Game)   getIntent().getSerializableExtra("game");
        marketPhase    = getIntent().getStringExtra("market_phase");
        if (marketPhase == null) marketPhase = "open";
        // May stay null; later checks treat null and empty the same way.
        marketTime     = getIntent().getStringExtra("market_time");
    }

    // ══════════════════════════════════════════════════════════════════════════
    // API + PREFS
    // ══════════════════════════════════════════════════════════════════════════
    private void initApi() {
        apiService        = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);
        authToken         = sharedPreferences.getString("auth_token", "");

        // Prefer a Single-Pana-specific min/max if stored, else fall back to shared "min_bet"
        String minStr = sharedPreferences.getString("min_single_bet_amount",
                sharedPreferences.getString("min_bet", "1"));
        // Unlike the minimum, the maximum has no shared fallback key: it is either the
        // single-specific value or 100000.
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
        // A non-integer string such as "10.5" throws here and leaves the earlier value (1 or
        // 100000) in place.
        try { minBetAmount = Integer.parseInt(minStr); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxStr); } catch (Exception ignored) {}

        String walletBalance = sharedPreferences.getString("wallet_balance", "0");
        // Shows the stored text as-is, only trimmed; showConfirmSheet parses the same preference
        // separately for its balance check.
        tvWalletBalance.setText(walletBalance.trim());
    }

    // ══════════════════════════════════════════════════════════════════════════
    // VIEWS
    // ══════════════════════════════════════════════════════════════════════════
    private void initViews() {

        ivBack             = findViewById(R.id.iv_back);
        tvMarketName       = findViewById(R.id.tv_market_name);

        tvWalletBalance    = findViewById(R.id.tv_wallet_balance);
        llGameTypeSelector = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType = findViewById(R.id.tv_selected_game_type);

        etBetNumber        = findViewById(R.id.et_bet_number);

        etBetAmount        = findViewById(R.id.et_bet_amount);
        btnAddMore         = findViewById(R.id.btn_add_more);

        // Table
        llTableHeader      = findViewById(R.id.ll_table_header);
        vHeaderDivider     = findViewById(R.id.v_header_divider);
        rvBets             = findViewById(R.id.rv_bets);

        // Bottom bar
        llBottomBar        = findViewById(R.id.ll_bottom_bar);
        tvBidsCount        = findViewById(R.id.tv_bids_count);
        tvPointsTotal      = findViewById(R.id.tv_points_total);
        btnSubmit          = findViewById(R.id.btn_submit);

        // Market name header
        if (selectedMarket != null) {
            // The header is set only when a market was passed; the game name falls back to "Single
            // Pana" when no game was.
            String gameName = (selectedGame != null) ? selectedGame.getName() : "Single Pana";
            tvMarketName.setText((selectedMarket.getName() + " " + gameName).trim());
            tvMarketName.setSelected(true);
        }

        ivBack.setOnClickListener(v -> onBackPressed());

        llGameTypeSelector.setOnClickListener(v -> showGameTypeDialog());

        // Hide game type when a market time is given
        if (marketTime != null && !marketTime.isEmpty()) {
            findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
            llGameTypeSelector.setVisibility(View.GONE);
        }

        btnAddMore.setOnClickListener(v -> addBet());

        btnSubmit.setOnClickListener(v -> showConfirmSheet());

        // Submit starts disabled; updateBottomBar re-enables it only while the list holds at least
        // one bet.
        btnSubmit.setEnabled(false);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // AUTOCOMPLETE  — filters by typed prefix; one digit shows its whole bucket
    // ══════════════════════════════════════════════════════════════════════════
    private void setupAutocomplete() {
        // The adapter receives the same list and map objects built earlier, not copies, so both
        // must be fully built first.
        PanaAdapter adapter = new PanaAdapter(this, singlePanaList, firstDigitMap);
        etBetNumber.setAdapter(adapter);
        // A threshold of 1 starts filtering after the first typed character, which is what lets a
        // single digit show its whole bucket.
        etBetNumber.setThreshold(1);
    }

    /**
     * Custom adapter:
     *  - one digit typed → shows all panas starting with that digit
     *  - two+ digits     → filters by full prefix
     */
    public static class PanaAdapter extends ArrayAdapter<String> implements Filterable {

        private final List<String> allList;
        private final Map<Integer, List<String>> firstDigitMap;
        private       List<String> filteredList;
        private final PanaFilter   filter;

        public PanaAdapter(@NonNull Context context,
                           @NonNull List<String> items,
                           @NonNull Map<Integer, List<String>> firstDigitMap) {
            // The superclass gets its own empty list that is never filled: getCount, getItem and
            // getView read filteredList instead, which publishResults replaces on each filter
            // pass.
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
            this.allList       = items;
            this.firstDigitMap = firstDigitMap;
            this.filteredList  = new ArrayList<>();
            this.filter        = new PanaFilter();
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Nullable
        @Override
        public String getItem(int position) {
            return filteredList.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(getItem(position));
            return convertView;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return filter;
        }

        public class PanaFilter extends Filter {
            private PanaFilter() {}

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Empty input yields no suggestions rather than the full list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = new ArrayList<String>();
                    results.count  = 0;
                    return results;
                }

                String query = constraint.toString().trim();
                List<String> matched = new ArrayList<>();

                // A single non-digit character falls through to the prefix loop, which matches
                // nothing because every entry is digits only.
                if (query.length() == 1 && Character.isDigit(query.charAt(0))) {
                    // One digit — pull the pre-bucketed list directly
                    int firstDigit = query.charAt(0) - '0';
                    // For example "1" returns 36 entries: 28 ascending ones from 123 to 189, then
                    // 8 ending in 0 from 120 to 190; "9" returns nothing and "8" only 890.
                    List<String> bucket = firstDigitMap.get(firstDigit);
                    // addAll copies the bucket's contents, so the bucket list itself is never
                    // handed to the adapter.
                    if (bucket != null) matched.addAll(bucket);
                } else {
                    // Two+ chars — standard prefix filter
                    for (String entry : allList) {
                        // For example "12" matches 123 to 129 and then 120, in generation order; a
                        // three-digit query matches at most its exact entry and anything longer
                        // matches nothing.
                        if (entry.startsWith(query)) matched.add(entry);
                    }
                }

                results.values = matched;
                results.count  = matched.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering runs on a worker thread and this method on the UI thread, as
                // Filter does, so filteredList is only swapped here.
                filteredList = (List<String>) results.values;
                if (filteredList == null) filteredList = new ArrayList<>();
                if (results.count > 0) notifyDataSetChanged();
                else                   notifyDataSetInvalidated();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The picked suggestion's own text is what gets written back into etBetNumber, so
                // a chosen item always passes the set check in addBet.
                return (String) resultValue;
            }
        }
    }
    // ══════════════════════════════════════════════════════════════════════════
    // GAME TYPE SELECTOR
    // ══════════════════════════════════════════════════════════════════════════
    private void setupGameTypeSelector() {
        // Any phase other than close_only, including the "open" default, starts on OPEN with the
        // selector left active.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            llGameTypeSelector.setEnabled(false);
            llGameTypeSelector.setAlpha(0.6f);
        } else {
            selectedGameType = "OPEN";
            tvSelectedGameType.setText("OPEN");
        }
    }

    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(v);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            // For example a 1080 px wide screen gives a 950 px dialog (1080 × 0.88 = 950.4,
            // truncated).
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(width,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }

        String marketName = (selectedMarket != null) ? selectedMarket.getName() : "Market";
        // Only the OPEN row depends on the phase; the CLOSE row below is always selectable.
        boolean isOpenActive = !"close_only".equals(marketPhase);

        // OPEN option
        LinearLayout llOpen  = v.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle    = v.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle = v.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck    = v.findViewById(R.id.tv_open_check);

        tvOpenTitle.setText(marketName + " Open");
        if (isOpenActive) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            // Picking a row changes the type only for bets added after this point.
            llOpen.setOnClickListener(x -> {
                selectedGameType = "OPEN";
                tvSelectedGameType.setText("OPEN");
                dialog.dismiss();
            });
        } else {
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(Color.WHITE);
            tvOpenCheck.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFFCC0000));
            llOpen.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFFFFEBEE));
            // No click listener is set on this branch, so tapping the closed OPEN row leaves the
            // selection unchanged.
            llOpen.setClickable(false);
        }

        // CLOSE option
        LinearLayout llClose = v.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle    = v.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle = v.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSubtitle.setText("Bid running for Close");
        llClose.setOnClickListener(x -> {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            dialog.dismiss();
        });

        v.findViewById(R.id.btn_dialog_close).setOnClickListener(x -> dialog.dismiss());
        dialog.show();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // ADD BET
    //
    // Validation:  non-empty  →  exists in singlePanaSet  →  amount within limits
    // Successful add clears the fields and returns focus for next entry.
    // ══════════════════════════════════════════════════════════════════════════
    private void addBet() {
        KeyboardUtils.hide(this);

        // Both inputs are trimmed, so " 123 " is checked as "123".
        String number     = etBetNumber.getText().toString().trim();
        String amountText = etBetAmount.getText().toString().trim();

        // 1. Number must not be empty
        if (TextUtils.isEmpty(number)) {
            etBetNumber.setError("Select a Single Pana number");
            etBetNumber.requestFocus();
            return;
        }

        // 2. Must be a valid Single Pana entry (exists in our precomputed set)
        if (!singlePanaSet.contains(number)) {
            // Only exact members of the 156-entry set pass: "012" is accepted, while "12" or "112"
            // is rejected.
            etBetNumber.setError("Invalid Single Pana number");
            etBetNumber.requestFocus();
            return;
        }

        // 3. Amount must not be empty
        if (TextUtils.isEmpty(amountText)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }

        int amount;
        try {
            // Values beyond int range, such as "9999999999", throw here and get the valid-number
            // error rather than a limit error.
            amount = Integer.parseInt(amountText);
        } catch (NumberFormatException e) {
            etBetAmount.setError("Enter a valid number");
            etBetAmount.requestFocus();
            return;
        }

        // Both limits are inclusive: with min 10 and max 5000, 10 and 5000 pass while 9 and 5001
        // fail; a negative entry such as "-5" fails here.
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

        // Valid — add to list
        betList.add(new BetItem(number, amount, selectedGameType));
        // After the add, the new item sits at size - 1, so only that row is inserted in the
        // adapter.
        betListAdapter.notifyItemInserted(betList.size() - 1);

        // Reset fields for rapid entry, keep autocomplete focus
        etBetNumber.setText("");
        etBetAmount.setText("");
        etBetNumber.requestFocus();

        // Recomputes the count, total and submit state from the whole list.
        updateBottomBar();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // RECYCLERVIEW
    // ══════════════════════════════════════════════════════════════════════════
    private void setupRecyclerView() {
        // Wraps the same betList instance the confirmation sheet also uses.
        betListAdapter = new BetListAdapter(betList, true);
        betListAdapter.setOnDeleteListener(pos -> handleDeleteBet(this, pos));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // BOTTOM BAR
    // ══════════════════════════════════════════════════════════════════════════
    private void updateBottomBar() {
        int bids  = betList.size();
        int total = 0;
        // Totals are rebuilt from scratch each call, e.g. bets of 10, 20 and 50 give 3 bids and 80
        // points.
        for (BetItem b : betList) total += b.getPoints();
        tvBidsCount.setText(String.valueOf(bids));
        tvPointsTotal.setText(String.valueOf(total));
        btnSubmit.setEnabled(bids > 0);
        // The table header and divider appear only once there is a row to label.
        int vis = bids > 0 ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(vis);
        if (vHeaderDivider != null) vHeaderDivider.setVisibility(vis);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CONFIRM BET BOTTOM SHEET
    // ══════════════════════════════════════════════════════════════════════════
    private void showConfirmSheet() {
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet first", Toast.LENGTH_SHORT).show();
            return;
        }

        int totalAmount = 0;
        for (BetItem b : betList) totalAmount += b.getPoints();

        String walletStr = sharedPreferences.getString("wallet_balance", "0");
        int walletBalance = 0;
        // "1,250.00" becomes 1250 and "1,250.50" is truncated to 1250. Any string that still fails
        // to parse leaves the balance at 0.
        try { walletBalance = (int) Double.parseDouble(walletStr.replace(",", "").replace(".00", "")); }
        catch (Exception ignored) {}

        // An equal total passes: a balance of 500 allows exactly 500 points; the check uses the
        // stored preference, not the on-screen text.
        if (totalAmount > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog bottomSheet = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_confirm_bet, null);
        bottomSheet.setContentView(sheetView);

        // The sizing in onConfirmSheetShow needs the sheet's container view, which can be found
        // only once the dialog is showing.
        bottomSheet.setOnShowListener(dialog -> onConfirmSheetShow(this, bottomSheet, dialog));

        String marketName = (selectedMarket != null) ? selectedMarket.getName() : "MARKET";
        String gameName   = (selectedGame   != null) ? selectedGame.getName()   : "Single Pana";
        // The draw date shown is the device's current date, formatted in the default locale.
        String drawDate   = new SimpleDateFormat("dd MMM yyyy, EEEE",
                Locale.getDefault()).format(new Date());

        TextView tvMarket = sheetView.findViewById(R.id.tv_confirm_market);
        TextView tvGame   = sheetView.findViewById(R.id.tv_confirm_game);
        TextView tvDate   = sheetView.findViewById(R.id.tv_confirm_date);

        if (tvMarket != null) tvMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        if (tvGame   != null) tvGame.setText(gameName);
        if (tvDate   != null) tvDate.setText(drawDate);

        TextView tvConfirmGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        if (tvConfirmGameType != null) {
            tvConfirmGameType.setText(selectedGameType);
            tvConfirmGameType.setVisibility(View.VISIBLE);
            if ("OPEN".equals(selectedGameType)) {
                tvConfirmGameType.setTextColor(0xFF2E7D32);
                tvConfirmGameType.setBackgroundResource(R.drawable.badge_open_bg);
            } else {
                tvConfirmGameType.setTextColor(0xFFE65100);
                tvConfirmGameType.setBackgroundResource(R.drawable.badge_close_bg);
            }
        }

        TextView btnCloseX = sheetView.findViewById(R.id.btn_confirm_close);
        if (btnCloseX != null) btnCloseX.setOnClickListener(v -> bottomSheet.dismiss());

        TextView tvTotalBids   = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheetView.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter  = sheetView.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalAmount));
        tvWalletBefore.setText("₹" + walletStr);
        // For example a balance of 500 with bets of 100 and 50 gives a total of 150 and shows
        // ₹350.
        tvWalletAfter.setText("₹" + (walletBalance - totalAmount));

        RecyclerView rvConfirmBets = sheetView.findViewById(R.id.rv_confirm_bets);
        // A second adapter over the same betList, so a delete here must also refresh the main
        // list, which onBetDelete does.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        // The balance is captured once when the sheet opens; each later delete recomputes the
        // after-balance against this fixed figure.
        final double walletForDelete = walletBalance;
        confirmAdapter.setOnDeleteListener(pos -> onBetDelete(this, confirmAdapter, tvTotalBids,
                tvTotalAmount, tvWalletAfter, walletForDelete, bottomSheet, pos));
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        Button btnCancel        = sheetView.findViewById(R.id.btn_cancel);
        Button btnConfirmSubmit = sheetView.findViewById(R.id.btn_confirm_submit);

        btnCancel.setOnClickListener(v -> bottomSheet.dismiss());
        // The sheet is dismissed before the request starts, so the loading indicator shows over
        // the main screen.
        btnConfirmSubmit.setOnClickListener(v -> { bottomSheet.dismiss(); submitAllBets(); });

        if (bottomSheet.getWindow() != null) {
            // For example density 3.0 gives a 168 px gap, so a 2400 px tall screen gets a 2232 px
            // window.
            int gapPx = (int) (56 * getResources().getDisplayMetrics().density);
            int targetH = getResources().getDisplayMetrics().heightPixels - gapPx;
            bottomSheet.getWindow().setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT, targetH);
        }
        bottomSheet.show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void handleDeleteBet(SinglePanaGameActivity a, int pos) {
        // pos comes from the adapter; removing and then notifying at that same index keeps adapter
        // rows aligned with the list.
        a.betList.remove(pos);
        a.betListAdapter.notifyItemRemoved(pos);
        a.updateBottomBar();
    }

    static void onConfirmSheetShow(SinglePanaGameActivity a, BottomSheetDialog bottomSheet, DialogInterface dialog) {
        FrameLayout bs = bottomSheet.findViewById(
                com.google.android.material.R.id.design_bottom_sheet);
        if (bs != null) {
            BottomSheetBehavior<FrameLayout> behavior =
                    BottomSheetBehavior.from(bs);
            // A peek height of the full screen height, a MATCH_PARENT container and STATE_EXPANDED
            // together make the sheet open fully instead of half-collapsed.
            behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bs.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bs.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Handles a delete made inside the confirmation sheet, where both the sheet's figures and the
     * main screen must be updated.
     */
    static void onBetDelete(SinglePanaGameActivity a, BetListAdapter confirmAdapter, TextView tvTotalBids,
                            TextView tvTotalAmount, TextView tvWalletAfter, double walletForDelete,
                            BottomSheetDialog bottomSheet, int pos) {
        a.betList.remove(pos);
        confirmAdapter.notifyItemRemoved(pos);
        // The main list also shows betList, so it must be refreshed after a removal made here,
        // and so must the bottom bar's count, total and submit state.
        a.betListAdapter.notifyDataSetChanged();
        a.updateBottomBar();
        int newTotal = 0;
        for (BetItem b : a.betList) newTotal += b.getPoints();
        tvTotalBids.setText(String.valueOf(a.betList.size()));
        tvTotalAmount.setText(String.valueOf(newTotal));
        // For example a captured balance of 500 with remaining bets totalling 100 shows ₹400.
        tvWalletAfter.setText("₹" + (int) (walletForDelete - newTotal));
        // Removing the last bet closes the sheet, since nothing is left to confirm.
        if (a.betList.isEmpty()) bottomSheet.dismiss();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // SUBMIT BETS
    // ══════════════════════════════════════════════════════════════════════════
    private void submitAllBets() {
        // The loading indicator stays up until one of the two callbacks hides it.
        LoadingUtils.showLoading(this);

        String marketName = (selectedMarket != null) ? selectedMarket.getName() : "";

        StringBuilder numbers = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        StringBuilder modes   = new StringBuilder();

        for (int i = 0; i < betList.size(); i++) {
            // Builds three parallel comma-separated strings where the i-th item of each belongs to
            // the same bet; e.g. 123 for 10 on OPEN and 450 for 20 on CLOSE give "123,450",
            // "10,20" and "open,close".
            if (i > 0) { numbers.append(","); amounts.append(","); modes.append(","); }
            BetItem bet = betList.get(i);
            numbers.append(bet.getDigit());
            amounts.append(bet.getPoints());
            modes.append(bet.getGameType().toLowerCase(Locale.getDefault()));
        }

        BetRequest request;
        // When a market time was passed, it goes into the request through the six-argument
        // constructor; otherwise the five-argument one is used.
        if (marketTime != null && !marketTime.isEmpty()) {
            request = new BetRequest(
                    numbers.toString(), amounts.toString(), marketName,
                    modes.toString(), authToken, marketTime);
        } else {
            request = new BetRequest(
                    numbers.toString(), amounts.toString(), marketName,
                    modes.toString(), authToken);
        }

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(Call<BetResponse> call, Response<BetResponse> response) {
                LoadingUtils.hideLoading(SinglePanaGameActivity.this);
                if (response.isSuccessful() && response.body() != null) {
                    BetResponse res = response.body();
                    if (res.isSuccess()) {
                        // "%.0f" rounds half up to a whole number, e.g. 1249.5 becomes "1250";
                        // this string replaces the stored balance that the next showConfirmSheet
                        // reads.
                        String newBalance = String.format(Locale.ENGLISH,
                                "%.0f", res.getWallet());
                        sharedPreferences.edit().putString("wallet_balance", newBalance).apply();
                        tvWalletBalance.setText(newBalance);
                        // The success sheet is shown before the list is cleared; its OK button
                        // finishes the activity.
                        showSuccessSheet(newBalance);
                        betList.clear();
                        betListAdapter.notifyDataSetChanged();
                        updateBottomBar();
                    } else {
                        // On a rejected or failed request the list is kept, so the user can retry
                        // without entering the bets again.
                        Toast.makeText(SinglePanaGameActivity.this,
                                res.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SinglePanaGameActivity.this,
                            "Failed to place bets. Try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BetResponse> call, Throwable t) {
                LoadingUtils.hideLoading(SinglePanaGameActivity.this);
                // The bet list is left intact here too, so submitting again resends the same bets.
                Toast.makeText(SinglePanaGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ══════════════════════════════════════════════════════════════════════════
    // SUCCESS SHEET
    // ══════════════════════════════════════════════════════════════════════════
    private void showSuccessSheet(String newBalance) {
        BottomSheetDialog successSheet = new BottomSheetDialog(this);
        View v = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_bet_success, null);
        successSheet.setContentView(v);
        // Not cancelable, so back or an outside tap cannot dismiss it; OK is the only way out, and
        // it also finishes the activity.
        successSheet.setCancelable(false);
        ((TextView) v.findViewById(R.id.tv_new_balance)).setText("₹" + newBalance);
        v.findViewById(R.id.btn_success_ok).setOnClickListener(btn -> {
            successSheet.dismiss();
            finish();
        });
        successSheet.show();
    }
}
