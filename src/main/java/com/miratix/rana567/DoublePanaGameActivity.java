/*
 * Double Pana betting screen: the user types or picks one of the 90 Double Pana numbers, adds it
 * with points and a session, and submits the whole list in one request. onCreate's order matters:
 * intent data first (initViews reads marketTime), views next (initApi writes the wallet label),
 * then the selector, autocomplete and list. betList is shared by the bottom list and the confirm
 * sheet's list, and the wallet is checked both when adding and when opening the confirm sheet.
 * After a successful submit the new balance is stored in the preferences and the list is cleared.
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
import android.widget.AutoCompleteTextView;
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
 * Betting screen for Double Pana, the Triple Pana screen's twin: (number, points, OPEN/CLOSE) bets
 * on the 90 Double Pana numbers, confirmed in a sheet and sent in one request.
 */
public class DoublePanaGameActivity extends AppCompatActivity {

    /** The 90 Double Pana numbers, ascending: the dropdown suggestions and the only numbers accepted. */
    static final List<String> DP_LIST = buildDpList();

    private AutoCompleteTextView etBetNumber;
    private EditText etBetAmount;
    private Button btnAddMore, btnSubmit;
    private RecyclerView rvBets;
    private TextView tvBidsCount, tvPointsTotal, tvMarketName, tvWalletBalance, tvSelectedGameType;
    private LinearLayout llBottomBar, llTableHeader, llGameTypeSelector;
    private ImageButton ivBack;

    private String selectedGameType = "OPEN";
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;
    private ApiService apiService;
    private String authToken;
    private SharedPreferences sharedPreferences;

    private Market selectedMarket;
    private String marketPhase;
    private String marketTime; // Optional market time, null when not provided

    /**
     * Fallback limits used when the stored min/max are missing or not integers.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;
    /**
     * Whole rupees; the add check compares running totals against this value.
     */
    private int walletBalance = 0;
    private String walletStr = "0";

    /**
     * Three digits in the usual order (ascending, 0 counted as ten and written last) with exactly
     * two alike: 100, 110, 112 … 990.
     */
    private static List<String> buildDpList() {
        List<String> list = new ArrayList<>();
        // Each digit combination once, in nondecreasing order, with 10 standing for 0 as on the
        // Choice Pana screen.
        for (int a = 1; a <= 10; a++)
            for (int b = a; b <= 10; b++)
                for (int c = b; c <= 10; c++)
                    if ((a == b) != (b == c)) list.add("" + a % 10 + b % 10 + c % 10);
        // String order: the loop gives 119 before 110, because 0 counts as ten.
        Collections.sort(list);
        // The list is static and shared, so it is made read-only.
        return Collections.unmodifiableList(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_double_pana_game);

        getIntentData();
        initViews();
        initApi();
        setupGameTypeSelector();
        setupAutocomplete();
        setupRecyclerView();
    }

    private void getIntentData() {
        // May be null; marketName() and the request then fall back to "Market" or "".
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        marketPhase = getIntent().getStringExtra("market_phase");
        if (marketPhase == null)
            marketPhase = "open";
        marketTime = getIntent().getStringExtra("market_time");
    }

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");

        String minStr = sharedPreferences.getString("min_single_bet_amount", "1");
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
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
            // Commas and ".00" are stripped, then the cast drops any fraction: "1,250.00" gives
            // 1250 and "99.75" gives 99; an unparseable value keeps 0.
            walletBalance = (int) Double.parseDouble(walletStr.replace(",", "").replace(".00", ""));
        } catch (Exception ignored) {
        }
        // tvWalletBalance must already be bound, which is why initViews runs before initApi.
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

        // gameName() reads the "game" extra again on each call, falling back to "Double Pana".
        tvMarketName.setText((marketName() + " " + gameName()).trim());
        tvMarketName.setSelected(true);

        ivBack.setOnClickListener(new DoublePanaClickListener(this, 0));
        btnSubmit.setOnClickListener(new DoublePanaClickListener(this, 2));
        btnAddMore.setOnClickListener(new DoublePanaClickListener(this, 3));

        // A market time (starline) hides the OPEN/CLOSE selector, as on the Triple Pana screen.
        if (marketTime != null && !marketTime.isEmpty()) {
            findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
            llGameTypeSelector.setVisibility(View.GONE);
        }
    }

    private String marketName() {
        return (selectedMarket != null) ? selectedMarket.getName() : "Market";
    }

    private String gameName() {
        Game game = (Game) getIntent().getSerializableExtra("game");
        return (game != null) ? game.getName() : "Double Pana";
    }

    private void setupAutocomplete() {
        // Suggestions come from DP_LIST and appear after one typed character; typing anything else
        // is still possible, so addBet checks membership.
        etBetNumber.setAdapter(new TriplePanaGameActivity.TpAdapter(this, DP_LIST));
        etBetNumber.setThreshold(1);
    }

    private void setupGameTypeSelector() {
        // In close_only the selector is disabled and gets no click listener, so the picker cannot
        // open and every bet is CLOSE.
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            llGameTypeSelector.setEnabled(false);
            llGameTypeSelector.setAlpha(0.6f);
        } else {
            selectedGameType = "OPEN";
            tvSelectedGameType.setText("OPEN");
            llGameTypeSelector.setOnClickListener(new DoublePanaClickListener(this, 1));
        }
    }

    private void setupRecyclerView() {
        betListAdapter = new BetListAdapter(betList, true);
        betListAdapter.setOnDeleteListener(new GameActionListener(this, 5));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        // The list does not scroll on its own, so the screen's outer scrolling moves it.
        rvBets.setNestedScrollingEnabled(false);
    }

    /** Number present and a Double Pana, points present, an int within min/max, then the wallet. */
    private void addBet() {
        KeyboardUtils.hide(this);

        String number = etBetNumber.getText().toString().trim();
        String amtStr = etBetAmount.getText().toString().trim();

        if (TextUtils.isEmpty(number)) {
            etBetNumber.setError("Select a Double Pana number");
            etBetNumber.requestFocus();
            return;
        }
        // An exact match against DP_LIST: "011" is refused because the list writes it "110", and
        // "1120" is refused too.
        if (!DP_LIST.contains(number)) {
            etBetNumber.setError("Invalid Double Pana number");
            etBetNumber.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(amtStr)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }

        // No separate zero check: minBetAmount, 1 by default, is the lower bound.
        int bet;
        try {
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

        // The wallet check counts bets already added: wallet 100, listed 60, new bet 50 gives 110
        // and is refused.
        int currentTotal = 0;
        for (BetItem item : betList)
            currentTotal += item.getPoints();
        if ((currentTotal + bet) > walletBalance) {
            etBetAmount.setError("Insufficient wallet balance");
            etBetAmount.requestFocus();
            return;
        }

        // A number already in the list can be added again as a separate bet.
        betList.add(new BetItem(number, bet, selectedGameType));
        // Only the new last row is inserted; the bottom bar is then refreshed by updateBottomBar.
        betListAdapter.notifyItemInserted(betList.size() - 1);

        etBetNumber.setText("");
        etBetAmount.setText("");
        etBetNumber.requestFocus();

        llTableHeader.setVisibility(View.VISIBLE);
        updateBottomBar();
    }

    private void updateBottomBar() {
        int count = betList.size();
        int total = 0;
        for (BetItem item : betList)
            total += item.getPoints();

        tvBidsCount.setText(String.valueOf(count));
        tvPointsTotal.setText(String.valueOf(total));
        // The whole bar and the table header hide when the list is empty; onCreate does not call
        // this, so before the first bet they follow the layout.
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

        // The balance is re-read from preferences, where a successful submit stores it.
        String walletStr = sharedPreferences.getString("wallet_balance", "0");
        int currentWallet = 0;
        try {
            // Here only commas are stripped before parsing: "1,250.00" gives 1250.0, then the cast
            // gives 1250.
            currentWallet = (int) Double.parseDouble(walletStr.replace(",", ""));
        } catch (Exception ignored) {
        }
        // A second wallet check, against the stored balance rather than the one read at start.
        if (totalAmount > currentWallet) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(view);
        dialog.setOnShowListener(new GameSheetShowListener(this, dialog, 2));

        String dateStr = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());
        // Upper-cased below, so this fallback looks the same as marketName()'s.
        String marketName = (selectedMarket != null) ? selectedMarket.getName() : "MARKET";
        ((TextView) view.findViewById(R.id.tv_confirm_market)).setText(marketName.toUpperCase(Locale.getDefault()));
        ((TextView) view.findViewById(R.id.tv_confirm_game)).setText(gameName());
        ((TextView) view.findViewById(R.id.tv_confirm_date)).setText(dateStr);

        TextView tvConfirmGameType = view.findViewById(R.id.tv_confirm_game_type);
        tvConfirmGameType.setVisibility(View.VISIBLE);
        tvConfirmGameType.setText(selectedGameType);
        tvConfirmGameType.setBackgroundResource("OPEN".equals(selectedGameType) ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
        view.findViewById(R.id.btn_confirm_close).setOnClickListener(new MultiActivityBottomSheetClickListener(dialog, 6));

        TextView tvTotalBids = view.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = view.findViewById(R.id.tv_total_amount);
        TextView tvWalletAfter = view.findViewById(R.id.tv_wallet_after);
        RecyclerView rvConfirmBets = view.findViewById(R.id.rv_confirm_bets);
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        // A copy the lambda can capture, since currentWallet is assigned again inside the try and
        // so is not effectively final.
        int walletBefore = currentWallet;
        confirmAdapter.setOnDeleteListener(pos -> {
            // Both adapters show betList; the sheet's totals follow the list too.
            betList.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            betListAdapter.notifyDataSetChanged();
            updateBottomBar();
            int total = 0;
            for (BetItem item : betList) total += item.getPoints();
            tvTotalBids.setText(String.valueOf(betList.size()));
            tvTotalAmount.setText(String.valueOf(total));
            // Never negative here: the sheet opens only when the total fits in the wallet, and
            // deletions only lower the total.
            tvWalletAfter.setText("₹" + (walletBefore - total));
            if (betList.isEmpty()) dialog.dismiss();
        });
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalAmount));
        ((TextView) view.findViewById(R.id.tv_wallet_before)).setText("₹" + walletStr);
        tvWalletAfter.setText("₹" + (currentWallet - totalAmount));

        view.findViewById(R.id.btn_cancel).setOnClickListener(new MultiActivityBottomSheetClickListener(dialog, 7));
        view.findViewById(R.id.btn_confirm_submit).setOnClickListener(new DoublePanaSheetClickListener(this, dialog, 0));
        dialog.show();
    }

    private void submitAllBets() {
        LoadingUtils.showLoading(this);
        // An empty market name when no market extra was passed.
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

        BetRequest request;
        // With a market time the six-argument request carries it; otherwise the five-argument one
        // is used.
        if (marketTime != null && !marketTime.isEmpty()) {
            request = new BetRequest(numbers.toString(), points.toString(), market, gameTypes.toString(), authToken,
                    marketTime);
        } else {
            request = new BetRequest(numbers.toString(), points.toString(), market, gameTypes.toString(), authToken);
        }

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(DoublePanaGameActivity.this);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // No decimals, English digits, rounding half up, like the Choice Pana screen.
                    String newWallet = String.format(Locale.ENGLISH, "%.0f", response.body().getWallet());
                    sharedPreferences.edit().putString("wallet_balance", newWallet).apply();
                    tvWalletBalance.setText(newWallet);
                    showSuccessSheet(newWallet);
                    // Cleared after the success sheet is built; the new balance shown on it comes
                    // from the argument, not from the list.
                    betList.clear();
                    betListAdapter.notifyDataSetChanged();
                    updateBottomBar();
                } else {
                    // The server's error text is shown when there is a body, the fixed text only
                    // when there is none.
                    String error = (response.body() != null) ? response.body().getErrorMessage()
                            : "Failed to place bets";
                    Toast.makeText(DoublePanaGameActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(DoublePanaGameActivity.this);
                Toast.makeText(DoublePanaGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void showSuccessSheet(String newBalance) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(view);
        // Not cancelable, so only OK closes it, and OK also finishes the activity.
        dialog.setCancelable(false);
        ((TextView) view.findViewById(R.id.tv_new_balance)).setText("₹" + newBalance);
        view.findViewById(R.id.btn_success_ok).setOnClickListener(new DoublePanaSheetClickListener(this, dialog, 1));
        dialog.show();
    }

    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The picker opens only outside close_only, so OPEN is offered here.
        LinearLayout llOptionOpen = view.findViewById(R.id.ll_option_open);
        ((TextView) view.findViewById(R.id.tv_open_title)).setText(marketName() + " Open");
        TextView tvOpenSubtitle = view.findViewById(R.id.tv_open_subtitle);
        tvOpenSubtitle.setText("Bid running for Open");
        tvOpenSubtitle.setTextColor(0xFF2E7D32);
        ((TextView) view.findViewById(R.id.tv_open_check)).setBackgroundResource(R.drawable.checkbox_green_bg);
        llOptionOpen.setOnClickListener(new DoublePanaDialogClickListener(this, dialog, 0));

        LinearLayout llOptionClose = view.findViewById(R.id.ll_option_close);
        ((TextView) view.findViewById(R.id.tv_close_title)).setText(marketName() + " Close");
        ((TextView) view.findViewById(R.id.tv_close_subtitle)).setText("Bid running for Close");
        llOptionClose.setOnClickListener(new DoublePanaDialogClickListener(this, dialog, 1));

        view.findViewById(R.id.btn_dialog_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Affects only bets added afterwards; listed bets keep the session they were added with.
     */
    private void chooseGameType(Dialog dialog, String type) {
        selectedGameType = type;
        tvSelectedGameType.setText(type);
        dialog.dismiss();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void onBackClick(DoublePanaGameActivity a, View v) { a.onBackPressed(); }
    static void onGameTypeClick(DoublePanaGameActivity a, View v) { a.showGameTypeDialog(); }
    static void onSubmitClick(DoublePanaGameActivity a, View v) { a.showConfirmSheet(); }
    static void onAddBidClick(DoublePanaGameActivity a, View v) { a.addBet(); }
    static void selectOpenGameType(DoublePanaGameActivity a, Dialog d, View v) { a.chooseGameType(d, "OPEN"); }
    static void selectCloseGameType(DoublePanaGameActivity a, Dialog d, View v) { a.chooseGameType(d, "CLOSE"); }
    static void onSheetCloseClick(BottomSheetDialog d, View v) { d.dismiss(); }
    static void onSheetCancelClick(BottomSheetDialog d, View v) { d.dismiss(); }

    /** The confirm sheet's Confirm: the sheet goes before the request, so it cannot be sent twice. */
    static void onConfirmClick(DoublePanaGameActivity a, BottomSheetDialog d, View v) {
        d.dismiss();
        a.submitAllBets();
    }

    /** The success sheet's OK (the sheets' X and Cancel go to onSheetClose/CancelClick). */
    static void onSuccessOkClick(DoublePanaGameActivity a, BottomSheetDialog d, View v) {
        d.dismiss();
        a.finish();
    }

    /**
     * position must be a current index of betList; only the bottom list is notified, then the
     * totals and visibility are refreshed.
     */
    static void handleDeleteBet(DoublePanaGameActivity a, int position) {
        a.betList.remove(position);
        a.betListAdapter.notifyItemRemoved(position);
        a.updateBottomBar();
    }

    /** Opens the confirm sheet fully expanded, like the Triple Pana screen's. */
    static void onConfirmSheetShow(DoublePanaGameActivity a, BottomSheetDialog dialog, DialogInterface di) {
        // Looked up in the show listener, once the dialog's own sheet container exists.
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // A transparent container lets the inflated layout's own background be the one that
            // shows.
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Skipping the collapsed state makes a drag down hide the sheet instead of stopping
            // half way.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
