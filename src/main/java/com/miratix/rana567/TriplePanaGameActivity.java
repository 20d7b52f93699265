/*
 * Lets a user build a list of triple pana bets, each a number from a fixed list with a point
 * amount and an OPEN or CLOSE type, then confirm them and send them in one request. onCreate reads
 * the intent extras, binds the views, loads bet limits and the wallet balance from shared
 * preferences, and wires the type selector, the number autocomplete and the bet list. addBet and
 * both delete callbacks change the shared betList, and updateBottomBar recomputes the count and
 * total after each change. showConfirmSheet checks the stored balance again and shows a sheet over
 * the same list, and submitAllBets joins the bets into comma-separated fields for placeBet,
 * storing the returned wallet on success.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TriplePanaGameActivity extends AppCompatActivity {

    /**
     * The ten accepted numbers, each one digit repeated three times; addBet accepts only an exact
     * entry and TpAdapter offers them by prefix.
     */
    private static final List<String> TP_LIST = Arrays.asList(
            "000", "111", "222", "333", "444", "555", "666", "777", "888", "999"
    );

    private AutoCompleteTextView etBetNumber;
    private EditText etBetAmount;
    private Button btnAddMore, btnSubmit;
    private RecyclerView rvBets;
    private TextView tvBidsCount, tvPointsTotal, tvMarketName, tvWalletBalance, tvSelectedGameType;
    private LinearLayout llBottomBar, llTableHeader, llGameTypeSelector;
    private ImageButton ivBack;

    /**
     * Copied into each BetItem when it is added, so changing the type later leaves bets already in
     * the list unchanged.
     */
    private String selectedGameType = "OPEN";
    /**
     * Shared by the main list adapter and the confirm sheet adapter; any removal has to notify
     * whichever adapters show it.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;
    private ApiService apiService;
    private String authToken;
    private SharedPreferences sharedPreferences;

    private Market selectedMarket;
    /**
     * Defaults to "open"; only the value "close_only" changes behaviour, forcing the CLOSE type.
     */
    private String marketPhase;
    private String marketTime; // Optional market time, null when not provided

    /**
     * These defaults stay in place when the stored limit cannot be parsed as an int.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;
    /**
     * Read once in initApi; addBet checks the running total against it.
     */
    private int walletBalance = 0;
    private String walletStr = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_triple_pana_game);

        // getIntentData must come first because initViews reads selectedMarket and marketTime, and
        // initViews must come before initApi, which writes into tvWalletBalance.
        getIntentData();
        initViews();
        initApi();
        setupGameTypeSelector();
        setupAutocomplete();
        setupRecyclerView();
    }

    private void getIntentData() {
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        marketPhase = getIntent().getStringExtra("market_phase");
        if (marketPhase == null)
            marketPhase = "open";

        // Get market time if provided - null otherwise
        marketTime = getIntent().getStringExtra("market_time");
    }

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // An empty token is used when none is stored; the same value is passed to placeBet and
        // into the request body.
        authToken = sharedPreferences.getString("auth_token", "");

        String minStr = sharedPreferences.getString("min_single_bet_amount", "1");
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
        // Each limit is parsed on its own, so a bad minimum keeps 1 while a valid maximum still
        // loads.
        try {
            minBetAmount = Integer.parseInt(minStr);
        } catch (Exception ignored) {
        }
        try {
            maxBetAmount = Integer.parseInt(maxStr);
        } catch (Exception ignored) {
        }

        walletStr = sharedPreferences.getString("wallet_balance", "0");
        try {
            // Commas are stripped and ".00" is removed before parsing, so "1,250.00" becomes 1250;
            // "1250.50" parses as 1250.5 and the cast truncates it to 1250. A failed parse leaves
            // 0, and addBet then refuses any positive bet.
            walletBalance = (int) Double.parseDouble(walletStr.replace(",", "").replace(".00", ""));
        } catch (Exception ignored) {
        }
        // Shows the stored string rather than the parsed int, so its formatting is kept.
        tvWalletBalance.setText(walletStr.trim());
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        
        llGameTypeSelector = findViewById(R.id.ll_game_type_selector);
        tvSelectedGameType = findViewById(R.id.tv_selected_game_type);

        etBetNumber = findViewById(R.id.et_bet_number);
        etBetAmount = findViewById(R.id.et_bet_amount);
        btnAddMore = findViewById(R.id.btn_add_more);
        llTableHeader = findViewById(R.id.ll_table_header);
        rvBets = findViewById(R.id.rv_bets);

        llBottomBar = findViewById(R.id.ll_bottom_bar);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvPointsTotal = findViewById(R.id.tv_points_total);
        btnSubmit = findViewById(R.id.btn_submit);

        // Set market name and game name
        Game game = (Game) getIntent().getSerializableExtra("game");
        // Missing market or game extras fall back to fixed labels.
        String mktName = (selectedMarket != null) ? selectedMarket.getName() : "Market";
        String gameName = (game != null) ? game.getName() : "Triple Pana";
        tvMarketName.setText((mktName + " " + gameName).trim());
        tvMarketName.setSelected(true);

        ivBack.setOnClickListener(v -> onBackPressed());
        btnAddMore.setOnClickListener(v -> addBet());
        btnSubmit.setOnClickListener(v -> showConfirmSheet());

        // If market time is provided, hide the game type selector
        if (marketTime != null && !marketTime.isEmpty()) {
            // The selector is only hidden; the type set by setupGameTypeSelector (CLOSE for
            // close_only, otherwise OPEN) is still used.
            findViewById(R.id.tv_game_type_label).setVisibility(android.view.View.GONE);
            llGameTypeSelector.setVisibility(android.view.View.GONE);
        }
    }


    private void setupAutocomplete() {
        TpAdapter adapter = new TpAdapter(this, TP_LIST);
        etBetNumber.setAdapter(adapter);
        // Suggestions appear from the first typed character.
        etBetNumber.setThreshold(1);
    }

    private void setupGameTypeSelector() {
        // No click listener is set in this branch, so the picker cannot open; disabling and
        // dimming only show that.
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
    }

    private void setupRecyclerView() {
        betListAdapter = new BetListAdapter(betList, true);
        // Delete taps in the main list reach removeBetAt with the row position.
        betListAdapter.setOnDeleteListener(this::removeBetAt);
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    /**
     * Checks run in this order: number empty, number not in TP_LIST, amount empty, amount not an
     * int, below minimum, above maximum, running total over wallet. The first failure marks its
     * field and returns with the list unchanged.
     */
    private void addBet() {
        KeyboardUtils.hide(this);

        String number = etBetNumber.getText().toString().trim();
        String amtStr = etBetAmount.getText().toString().trim();

        if (TextUtils.isEmpty(number)) {
            etBetNumber.setError("Select a Triple Pana number");
            etBetNumber.requestFocus();
            return;
        }
        // Needs an exact match after trimming, so "11" or "123" is refused even where a suggestion
        // starts the same way.
        if (!TP_LIST.contains(number)) {
            etBetNumber.setError("Invalid Triple Pana number");
            etBetNumber.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(amtStr)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }

        int bet;
        try {
            // parseInt refuses decimals such as "10.5" and values outside the int range.
            bet = Integer.parseInt(amtStr);
        } catch (NumberFormatException e) {
            etBetAmount.setError("Enter a valid number");
            etBetAmount.requestFocus();
            return;
        }

        if (bet < minBetAmount) {
            etBetAmount.setError("Minimum is ₹" + minBetAmount);
            etBetAmount.requestFocus();
            return;
        }
        if (bet > maxBetAmount) {
            etBetAmount.setError("Maximum is ₹" + maxBetAmount);
            etBetAmount.requestFocus();
            return;
        }

        int currentTotal = 0;
        for (BetItem item : betList)
            currentTotal += item.getPoints();
        // With a wallet of 500 and 300 already listed, a bet of 250 gives 550 and is refused,
        // while 200 gives exactly 500 and is allowed.
        if ((currentTotal + bet) > walletBalance) {
            etBetAmount.setError("Insufficient wallet balance");
            etBetAmount.requestFocus();
            return;
        }

        String gameType = selectedGameType;
        betList.add(new BetItem(number, bet, gameType));
        // Only the new last row is announced to the adapter.
        betListAdapter.notifyItemInserted(betList.size() - 1);

        etBetNumber.setText("");
        etBetAmount.setText("");
        etBetNumber.requestFocus();

        llTableHeader.setVisibility(View.VISIBLE);
        updateBottomBar();
    }

    /**
     * The position comes from the adapter's delete callback and must be a valid index, or remove
     * throws.
     */
    private void removeBetAt(int position) {
        betList.remove(position);
        betListAdapter.notifyItemRemoved(position);
        updateBottomBar();
    }

    /**
     * Recomputes count and total from the list instead of tracking them, so they stay right after
     * adds and removals from either adapter; an empty list hides the bar and header and disables
     * submit.
     */
    private void updateBottomBar() {
        int count = betList.size();
        int total = 0;
        for (BetItem item : betList)
            total += item.getPoints();

        tvBidsCount.setText(String.valueOf(count));
        tvPointsTotal.setText(String.valueOf(total));
        llBottomBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        llTableHeader.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        btnSubmit.setEnabled(count > 0);
    }

    private void showConfirmSheet() {
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet first", Toast.LENGTH_SHORT).show();
            return;
        }

        int totalAmount = 0;
        for (BetItem item : betList)
            totalAmount += item.getPoints();

        // The balance is re-read from preferences instead of using walletBalance, so a value
        // stored after onCreate is used. It is parsed as in initApi; a value that still fails to
        // parse leaves currentWallet at 0, and any non-empty list is then refused.
        String walletStr = sharedPreferences.getString("wallet_balance", "0");
        int currentWallet = 0;
        try {
            currentWallet = (int) Double.parseDouble(walletStr.replace(",", "").replace(".00", ""));
        } catch (Exception ignored) {
        }

        // A total equal to the balance passes; for example 500 against 500 goes on to the sheet.
        if (totalAmount > currentWallet) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialogInterface -> styleConfirmSheet(dialog, dialogInterface));

        String marketName = (selectedMarket != null) ? selectedMarket.getName() : "MARKET";
        Game game = (Game) getIntent().getSerializableExtra("game");
        String gameName = (game != null) ? game.getName() : "Triple Pana";
        // Device-locale date with day, short month, year and weekday name.
        String dateStr = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        ((TextView) view.findViewById(R.id.tv_confirm_market)).setText(marketName.toUpperCase(Locale.getDefault()));
        ((TextView) view.findViewById(R.id.tv_confirm_game)).setText(gameName);
        ((TextView) view.findViewById(R.id.tv_confirm_date)).setText(dateStr);
        
        // Show OPEN/CLOSE badge in bottom sheet
        TextView tvConfirmGameType = view.findViewById(R.id.tv_confirm_game_type);
        // The badge and close button are looked up with null checks, so the sheet still works if
        // the layout lacks them.
        if (tvConfirmGameType != null) {
            tvConfirmGameType.setVisibility(View.VISIBLE);
            tvConfirmGameType.setText(selectedGameType);
            tvConfirmGameType.setBackgroundResource("OPEN".equals(selectedGameType) ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
        }
        TextView btnClose = view.findViewById(R.id.btn_confirm_close); 
        if (btnClose != null) btnClose.setOnClickListener(v -> dialog.dismiss());

        RecyclerView rvConfirmBets = view.findViewById(R.id.rv_confirm_bets);
        // Wraps the same betList object, so a deletion in the sheet also removes the bet from the
        // main screen.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(pos -> this.removeConfirmBet(confirmAdapter, dialog, pos));
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        ((TextView) view.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
        ((TextView) view.findViewById(R.id.tv_total_amount)).setText(String.valueOf(totalAmount));
        ((TextView) view.findViewById(R.id.tv_wallet_before)).setText("₹" + walletStr);
        ((TextView) view.findViewById(R.id.tv_wallet_after)).setText(String.valueOf(currentWallet - totalAmount));

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        // Submitting closes the sheet first, then sends the bets.
        view.findViewById(R.id.btn_confirm_submit).setOnClickListener(v -> this.confirmAndSubmit(dialog, v));

        dialog.show();
    }

    // Expands the confirm sheet to the full screen height
    private void styleConfirmSheet(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        // When the container is not found, the sheet keeps its default size and state.
        FrameLayout bottomSheet = dialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Skipping the collapsed state together with a peek height equal to the screen height
            // keeps the sheet from resting half open.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Removes from the shared list, then updates the sheet adapter by row and the main adapter in
     * full, since both display the same list.
     */
    private void removeConfirmBet(BetListAdapter confirmAdapter, BottomSheetDialog dialog, int position) {
        betList.remove(position);
        confirmAdapter.notifyItemRemoved(position);
        betListAdapter.notifyDataSetChanged();
        updateBottomBar();
        // The sheet's totals follow the list too.
        int total = 0;
        for (BetItem item : betList) total += item.getPoints();
        ((TextView) dialog.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
        ((TextView) dialog.findViewById(R.id.tv_total_amount)).setText(String.valueOf(total));
        ((TextView) dialog.findViewById(R.id.tv_wallet_after)).setText(String.valueOf(walletBalance - total));
        // Once the last bet is deleted the sheet is closed, as there is nothing left to confirm.
        if (betList.isEmpty()) {
            dialog.dismiss();
        }
    }

    private void confirmAndSubmit(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        submitAllBets();
    }

    /**
     * Builds three parallel comma-separated strings in list order; bets ("111", 50, OPEN) and
     * ("555", 20, CLOSE) give "111,555", "50,20" and "open,close".
     */
    private void submitAllBets() {
        LoadingUtils.showLoading(this);
        // An empty market name is sent when no market extra was given.
        String market = (selectedMarket != null) ? selectedMarket.getName() : "";

        StringBuilder numbers = new StringBuilder();
        StringBuilder points = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();

        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) {
                numbers.append(",");
                points.append(",");
                gameTypes.append(",");
            }
            BetItem item = betList.get(i);
            numbers.append(item.getDigit());
            points.append(item.getPoints());
            gameTypes.append(item.getGameType().toLowerCase(Locale.getDefault()));
        }

        // Include market_time only when it was provided
        BetRequest request;
        // The constructor that takes a market time is used only when a non-empty time was passed
        // in.
        if (marketTime != null && !marketTime.isEmpty()) {
            request = new BetRequest(numbers.toString(), points.toString(), market, gameTypes.toString(), authToken,
                    marketTime);
        } else {
            request = new BetRequest(numbers.toString(), points.toString(), market, gameTypes.toString(), authToken);
        }

        // The call runs asynchronously; the loading indicator is hidden in both the response and
        // the failure path.
        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(TriplePanaGameActivity.this);
                // Success needs an HTTP success code, a body and the body's own success flag
                // together.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // Formats the new wallet with no decimals in an English locale, so 1234.6
                    // becomes "1235"; storing it lets showConfirmSheet and other screens read the
                    // new balance.
                    String newWallet = String.format(Locale.ENGLISH, "%.0f", response.body().getWallet());
                    sharedPreferences.edit().putString("wallet_balance", newWallet).apply();
                    tvWalletBalance.setText(newWallet);
                    showSuccessSheet(newWallet);
                    // The list is cleared only after a successful placement; on any failure it is
                    // kept so the user can submit again.
                    betList.clear();
                    betListAdapter.notifyDataSetChanged();
                    updateBottomBar();
                } else {
                    // With no body, as on an HTTP error, a fixed message is shown instead of the
                    // server's.
                    String error = (response.body() != null) ? response.body().getErrorMessage()
                            : "Failed to place bets";
                    Toast.makeText(TriplePanaGameActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(TriplePanaGameActivity.this);
                Toast.makeText(TriplePanaGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void showSuccessSheet(String newBalance) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(view);
        // Not cancelable, so only the OK button closes it, and that also finishes the activity.
        dialog.setCancelable(false);
        ((TextView) view.findViewById(R.id.tv_new_balance)).setText("₹" + newBalance);
        view.findViewById(R.id.btn_success_ok).setOnClickListener(v -> this.closeSuccessSheet(dialog, v));
        dialog.show();
    }

    private void closeSuccessSheet(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            // The dialog takes 88% of the screen width, e.g. 1080 px gives 950 px after
            // truncation.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        boolean openAvailable = !"close_only".equals(marketPhase);
        String mktName = (selectedMarket != null) ? selectedMarket.getName() : "Market";

        LinearLayout llOptionOpen = view.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle = view.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle = view.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck = view.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(mktName + " Open");

        if (openAvailable) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOptionOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            llOptionOpen.setOnClickListener(v -> TriplePanaGameActivity.this.chooseOpenType(dialog, v));
        } else {
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFB71C1C);
            llOptionOpen.setAlpha(0.5f);
            // No listener is set on this option, so tapping it does nothing.
            llOptionOpen.setClickable(false);
        }

        LinearLayout llOptionClose = view.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = view.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle = view.findViewById(R.id.tv_close_subtitle);
        TextView tvCloseCheck = view.findViewById(R.id.tv_close_check);
        tvCloseTitle.setText(mktName + " Close");
        // The Close option is always offered as running.
        tvCloseSubtitle.setText("Bid running for Close");
        tvCloseSubtitle.setTextColor(0xFF2E7D32);
        tvCloseCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
        tvCloseCheck.setTextColor(Color.WHITE);
        llOptionClose.setBackgroundResource(R.drawable.session_option_bg_green);
        llOptionClose.setOnClickListener(v -> TriplePanaGameActivity.this.chooseCloseType(dialog, v));

        TextView btnDialogClose = view.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Changes the type only for bets added from now on.
     */
    private void chooseOpenType(Dialog dialog, View v) {
        selectedGameType = "OPEN";
        tvSelectedGameType.setText("OPEN");
        dialog.dismiss();
    }

    private void chooseCloseType(Dialog dialog, View v) {
        selectedGameType = "CLOSE";
        tvSelectedGameType.setText("CLOSE");
        dialog.dismiss();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void onBackClick(TriplePanaGameActivity a, View v) { a.onBackPressed(); }
    /**
     * Each forwards to the matching instance method, taking the activity as the first argument.
     */
    static void onAddBetClick(TriplePanaGameActivity a, View v) { a.addBet(); }
    static void onSubmitClick(TriplePanaGameActivity a, View v) { a.showConfirmSheet(); }
    static void onGameTypeSelectorClick(TriplePanaGameActivity a, View v) { a.showGameTypeDialog(); }
    static void selectOpenGameType(TriplePanaGameActivity a, Dialog d, View v) { a.chooseOpenType(d, v); }
    static void selectCloseGameType(TriplePanaGameActivity a, Dialog d, View v) { a.chooseCloseType(d, v); }
    static void onConfirmSubmitClick(TriplePanaGameActivity a, BottomSheetDialog d, View v) { a.confirmAndSubmit(d, v); }
    static void onSuccessOkClick(TriplePanaGameActivity a, BottomSheetDialog d, View v) { a.closeSuccessSheet(d, v); }
    static void handleDeleteBet(TriplePanaGameActivity a, int position) { a.removeBetAt(position); }

    static void onConfirmSheetShow(TriplePanaGameActivity a, BottomSheetDialog d, DialogInterface di) {
        a.styleConfirmSheet(d, di);
    }

    /**
     * Keeps its own filtered list and overrides getItem and getCount, so the empty list handed to
     * the superclass is never read.
     */
    public static class TpAdapter extends ArrayAdapter<String> implements android.widget.Filterable {
        private final java.util.List<String> allList;
        private java.util.List<String> filteredList;
        private final TpFilter filter;

        public TpAdapter(android.content.Context context, java.util.List<String> items) {
            super(context, android.R.layout.simple_dropdown_item_1line, new java.util.ArrayList<>());
            this.allList = items;
            this.filteredList = new java.util.ArrayList<>();
            this.filter = new TpFilter();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Reuses a recycled row view when one is given, inflating only when needed.
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent,
                        false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
            return view;
        }

        @Override
        @Nullable
        public String getItem(int position) {
            // Positions index filteredList, which publishResults replaces on each filter pass.
            return filteredList.get(position);
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return filter;
        }

        public class TpFilter extends Filter {
            private TpFilter() {
            }

            @Override
            public @NonNull FilterResults performFiltering(@Nullable CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text yields no suggestions at all.
                if (constraint == null || constraint.length() == 0) {
                    results.values = new java.util.ArrayList<String>();
                    results.count = 0;
                } else {
                    String filterText = constraint.toString().trim();
                    java.util.List<String> filteredValues = new java.util.ArrayList<>();
                    for (String item : allList) {
                        // Prefix match on the trimmed text: "1" or "11" gives "111", while "12"
                        // gives nothing.
                        if (item.startsWith(filterText)) {
                            filteredValues.add(item);
                        }
                    }
                    results.values = filteredValues;
                    results.count = filteredValues.size();
                }
                return results;
            }

            @Override
            public void publishResults(@Nullable CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering off the main thread and publishResults on it, so
                // filteredList is replaced on the main thread.
                filteredList = (java.util.List<String>) results.values;
                if (filteredList == null) {
                    filteredList = new java.util.ArrayList<>();
                }
                // An empty result invalidates the data set rather than just reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The chosen suggestion goes into the field as is, which matches an entry in
                // TP_LIST exactly.
                return (String) resultValue;
            }
        }
    }
}
