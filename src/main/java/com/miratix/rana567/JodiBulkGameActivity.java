/*
 * Builds a list of two-digit bets, each holding the points amount typed at the time it was added,
 * and submits them all in one API call. Typing two characters into the number field runs addBet.
 * addBet checks the amount against limits that initApi read from SharedPreferences and appends a
 * BetItem to betList, and updateBottomBar then recomputes the bid count and points total. The
 * submit button opens a confirm sheet that checks the total against the stored wallet balance and
 * can remove rows from the same betList. Confirming calls submitAllBets; on success the stored
 * balance is overwritten, the list is cleared and a success sheet closes the screen.
 */
package com.miratix.rana567;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * JodiBulkGameActivity
 * <p>
 * - Amount + Number
 * - Add bet
 * - Bottom bar bids + points
 * - Confirm bottom sheet
 * - Submit bet API
 * - Success bottom sheet
 */
public class JodiBulkGameActivity extends AppCompatActivity {

    private ImageButton ivBack;

    private TextView tvMarketName;
    private TextView tvWalletBalance;

    private EditText etBetAmount;
    private EditText etBetNumber;

    private LinearLayout llTableHeader;
    private View vHeaderDivider;
    private RecyclerView rvBets;

    private LinearLayout llBottomBar;
    private TextView tvBidsCount;
    private TextView tvPointsTotal;
    private Button btnSubmit;

    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    private String authToken;

    /**
     * Both the main list adapter and the confirm sheet adapter are built over this one list. Every
     * add or remove must be followed by an adapter notification and a totals refresh, or the views
     * fall out of step with it.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;

    private Market selectedMarket;
    private Game selectedGame;

    /**
     * Starting limits, used when the stored value does not parse as an integer. initApi overwrites
     * them otherwise.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 100000;

    /**
     * Every bet added on this screen gets this type. submitAllBets sends it lowercased, and the
     * confirm sheet shows it as a badge.
     */
    private static final String GAME_TYPE = "CLOSE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_jodi_bulk_game);

        // Order matters: initViews reads selectedMarket and selectedGame for the title, initApi
        // writes into tvWalletBalance, and setupAutoAdd leads to addBet, which needs the adapter
        // created in setupRecyclerView.
        getIntentData();
        initViews();
        initApi();
        setupRecyclerView();
        setupAutoAdd();
    }

    private void getIntentData() {
        // Either extra may be absent. Later code substitutes fallbacks for a null market or game:
        // an empty or "MARKET" name, and "Jodi Bulk".
        selectedMarket =
                (Market) getIntent().getSerializableExtra("market");

        selectedGame =
                (Game) getIntent().getSerializableExtra("game");
    }

    private void initViews() {

        ivBack = findViewById(R.id.iv_back);

        tvMarketName = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        etBetAmount = findViewById(R.id.et_bet_amount);
        etBetNumber = findViewById(R.id.et_bet_number);

        llTableHeader = findViewById(R.id.ll_table_header);
        vHeaderDivider = findViewById(R.id.v_header_divider);
        rvBets = findViewById(R.id.rv_bets);

        llBottomBar = findViewById(R.id.ll_bottom_bar);
        tvBidsCount = findViewById(R.id.tv_bids_count);
        tvPointsTotal = findViewById(R.id.tv_points_total);
        btnSubmit = findViewById(R.id.btn_submit);

        // The title is set only when a market was passed. trim removes the joining space when the
        // market name is empty.
        if (selectedMarket != null) {
            String gameName =
                    selectedGame != null ? selectedGame.getName() : "Jodi Bulk";

            tvMarketName.setText(
                    (selectedMarket.getName() + " " + gameName).trim()
            );
            tvMarketName.setSelected(true);
        }

        ivBack.setOnClickListener(this::onBackClicked);
        btnSubmit.setOnClickListener(this::onSubmitClicked);

        // Stays disabled until updateBottomBar finds at least one bet.
        btnSubmit.setEnabled(false);
    }

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);

        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");

        // The minimum falls back from min_single_bet_amount to min_bet and then to "1". For
        // example, if only min_bet is stored as "10", minBetAmount becomes 10.
        String minAmountText =
                sharedPreferences.getString(
                        "min_single_bet_amount",
                        sharedPreferences.getString("min_bet", "1")
                );

        String maxAmountText =
                sharedPreferences.getString(
                        "max_single_bet_amount",
                        "100000"
                );

        // A stored value that is not an integer leaves the starting limit (1 or 100000) in place.
        try {
            minBetAmount = Integer.parseInt(minAmountText);
        } catch (Exception ignored) {
        }

        try {
            maxBetAmount = Integer.parseInt(maxAmountText);
        } catch (Exception ignored) {
        }

        String walletBalance =
                sharedPreferences.getString("wallet_balance", "0");

        // The balance is shown exactly as stored, without parsing, so a value like "1,250.00"
        // appears unchanged.
        tvWalletBalance.setText(walletBalance.trim());
    }

    private void setupRecyclerView() {
        betListAdapter = new BetListAdapter(betList, true);

        // A delete tap on a row passes that row's adapter position to deleteBetAt.
        betListAdapter.setOnDeleteListener(this::deleteBetAt);

        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    /**
     * Jodi mein amount pehle validate hoga, number baad mein hoga.
     * Number fill karte hi local list mein bet add.
     */
    private void setupAutoAdd() {
        etBetNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence charSequence,
                    int i,
                    int i1,
                    int i2
            ) {
            }

            @Override
            public void onTextChanged(
                    CharSequence charSequence,
                    int i,
                    int i1,
                    int i2
            ) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires only when the field holds exactly two characters. addBet then clears the
                // field, which re-enters this watcher at length 0 and does nothing. Text of three
                // or more characters entered in one step never passes through length 2, so it adds
                // nothing.
                if (editable.length() == 2) {
                    addBet();
                }
            }
        });
    }

    private void addBet() {
        KeyboardUtils.hide(this);

        String number =
                etBetNumber.getText().toString().trim();

        String pointsStr =
                etBetAmount.getText().toString().trim();

        // The amount is checked before the number. Every amount failure also clears the number
        // field, so after fixing the amount the user retypes both digits, and that runs the
        // watcher again.
        if (TextUtils.isEmpty(pointsStr)) {
            etBetNumber.setText("");
            etBetAmount.setError("Please enter points amount first");
            etBetAmount.requestFocus();
            return;
        }

        int points;

        try {
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            etBetNumber.setText("");
            etBetAmount.setError("Invalid points amount");
            etBetAmount.requestFocus();
            return;
        }

        // Both bounds are inclusive. With a minimum of 10 and a maximum of 5000, amounts of 10 and
        // 5000 pass, while 9 and 5001 are rejected.
        if (points < minBetAmount) {
            etBetNumber.setText("");
            etBetAmount.setError("Minimum bet amount is ₹" + minBetAmount);
            etBetAmount.requestFocus();
            return;
        }

        if (points > maxBetAmount) {
            etBetNumber.setText("");
            etBetAmount.setError("Maximum bet amount is ₹" + maxBetAmount);
            etBetAmount.requestFocus();
            return;
        }

        // Two characters that are not both digits stay in the field with no message. The watcher
        // acts only at exactly length 2, so nothing is added until the user edits the text.
        if (!number.matches("\\d{2}")) {
            return;
        }

        // Duplicate numbers are not checked, so the same number added twice becomes two separate
        // rows.
        betList.add(new BetItem(number, points, GAME_TYPE));

        // The new item was appended at the end, so the last index is the inserted position.
        betListAdapter.notifyItemInserted(betList.size() - 1);

        etBetNumber.setText("");
        // Focus stays on the number field so the next pair can be typed with the same amount.
        etBetNumber.requestFocus();

        updateBottomBar();
    }

    /**
     * Totals are recomputed from the whole list instead of being adjusted step by step, so the
     * same call works after an add, a delete or a clear. For example, bets of 50 and 20 show 2
     * bids and 70 points.
     */
    private void updateBottomBar() {
        int bidsCount = betList.size();
        int totalPoints = 0;

        for (BetItem item : betList) {
            totalPoints += item.getPoints();
        }

        tvBidsCount.setText(String.valueOf(bidsCount));
        tvPointsTotal.setText(String.valueOf(totalPoints));

        btnSubmit.setEnabled(bidsCount > 0);

        // The table header and its divider are hidden while the list is empty.
        int visibility = bidsCount > 0 ? View.VISIBLE : View.GONE;

        llTableHeader.setVisibility(visibility);

        // The divider is null-checked because the layout may not contain it.
        if (vHeaderDivider != null) {
            vHeaderDivider.setVisibility(visibility);
        }
    }

    private void deleteBetAt(int position) {
        // The list is changed before the adapter is told, so the adapter sees the shortened list
        // when it rebinds.
        betList.remove(position);

        betListAdapter.notifyItemRemoved(position);

        updateBottomBar();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSubmitClicked(View view) {
        showConfirmSheet();
    }

    private void showConfirmSheet() {
        // The submit button is disabled while the list is empty, so this check covers any other
        // path that reaches this method.
        if (betList.isEmpty()) {
            Toast.makeText(
                    this,
                    "Add at least one bet first",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        int totalPoints = 0;

        for (BetItem item : betList) {
            totalPoints += item.getPoints();
        }

        String walletBalanceStr =
                sharedPreferences.getString(
                        "wallet_balance",
                        "0"
                );

        int walletBalance = 0;

        // Commas and a literal ".00" are removed before parsing, so "1,250.00" becomes 1250. Any
        // other decimal text, such as "1250.50", fails to parse and leaves walletBalance at 0,
        // which then rejects any positive total.
        try {
            walletBalance =
                    Integer.parseInt(
                            walletBalanceStr
                                    .replace(",", "")
                                    .replace(".00", "")
                    );
        } catch (Exception ignored) {
        }

        // A total equal to the balance is allowed; only a strictly greater total is refused.
        if (totalPoints > walletBalance) {
            Toast.makeText(
                    this,
                    "Insufficient wallet balance",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        BottomSheetDialog dialog =
                new BottomSheetDialog(this);

        View sheetView =
                LayoutInflater.from(this).inflate(
                        R.layout.bottom_sheet_confirm_bet,
                        null
                );

        dialog.setContentView(sheetView);

        // After the sheet is shown, adjustSheetHeight forces it to full height and the expanded
        // state.
        dialog.setOnShowListener(dialogInterface -> JodiBulkGameActivity.adjustSheetHeight(this, dialog, dialogInterface));

        String marketName =
                selectedMarket != null ? selectedMarket.getName() : "MARKET";

        String gameName =
                selectedGame != null ? selectedGame.getName() : "Jodi Bulk";

        // Today's date at the moment the sheet opens, formatted in the device locale.
        String dateLabel =
                new SimpleDateFormat(
                        "dd MMM yyyy, EEEE",
                        Locale.getDefault()
                ).format(new Date());

        TextView tvMarket =
                sheetView.findViewById(R.id.tv_confirm_market);

        TextView tvGame =
                sheetView.findViewById(R.id.tv_confirm_game);

        TextView tvDate =
                sheetView.findViewById(R.id.tv_confirm_date);

        // These header views are null-checked. The totals views and buttons further down are used
        // directly, so the confirm layout must contain them.
        if (tvMarket != null) {
            tvMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        }

        if (tvGame != null) {
            tvGame.setText(gameName);
        }

        if (tvDate != null) {
            tvDate.setText(dateLabel);
        }

        TextView tvConfirmGameType =
                sheetView.findViewById(R.id.tv_confirm_game_type);

        if (tvConfirmGameType != null) {
            tvConfirmGameType.setVisibility(View.VISIBLE);
            tvConfirmGameType.setText(GAME_TYPE);
            tvConfirmGameType.setBackgroundResource(R.drawable.badge_close_bg);
        }

        TextView btnClose =
                sheetView.findViewById(R.id.btn_confirm_close);

        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }

        TextView tvTotalBids =
                sheetView.findViewById(R.id.tv_total_bids);

        TextView tvTotalAmount =
                sheetView.findViewById(R.id.tv_total_amount);

        TextView tvWalletBefore =
                sheetView.findViewById(R.id.tv_wallet_before);

        TextView tvWalletAfter =
                sheetView.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalPoints));
        // "Before" shows the raw stored string, while "after" shows the parsed integer minus the
        // total. For example, "1,250.00" with 300 points shows ₹1,250.00 and ₹950.
        tvWalletBefore.setText("₹" + walletBalanceStr);
        tvWalletAfter.setText("₹" + (walletBalance - totalPoints));

        RecyclerView rvConfirm =
                sheetView.findViewById(R.id.rv_confirm_bets);

        // This adapter wraps the same betList, so a row deleted in the sheet also leaves the main
        // list.
        BetListAdapter confirmAdapter =
                new BetListAdapter(betList, true);

        // Passed to onBetDelete as a double, so after a deletion the after-balance prints with a
        // decimal part, for example ₹950.0.
        final double walletAmount = walletBalance;

        confirmAdapter.setOnDeleteListener(position -> JodiBulkGameActivity.onBetDelete(
                this, confirmAdapter, tvTotalBids, tvTotalAmount, tvWalletAfter, walletAmount, dialog, position));

        rvConfirm.setLayoutManager(
                new LinearLayoutManager(this)
        );

        rvConfirm.setAdapter(confirmAdapter);

        Button btnCancel =
                sheetView.findViewById(R.id.btn_cancel);

        Button btnConfirm =
                sheetView.findViewById(R.id.btn_confirm_submit);

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // The sheet is dismissed before submitAllBets shows its loading indicator.
        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            submitAllBets();
        });

        if (dialog.getWindow() != null) {
            // The window height is the screen height minus 56 dp. At density 3.0 on a 2400 px tall
            // screen, that is 2400 − 168 = 2232 px.
            int heightToSubtract =
                    (int) (56 * getResources().getDisplayMetrics().density);

            int fullScreenHeight =
                    getResources().getDisplayMetrics().heightPixels;

            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    fullScreenHeight - heightToSubtract
            );
        }

        dialog.show();
    }

    private void submitAllBets() {
        LoadingUtils.showLoading(this);

        String market =
                selectedMarket != null ? selectedMarket.getName() : "";

        // These build three parallel comma-joined strings, one entry per bet in list order. For
        // example, bets 12/50 and 34/20 give "12,34", "50,20" and "close,close".
        StringBuilder dnums = new StringBuilder();
        StringBuilder bamounts = new StringBuilder();
        StringBuilder btypes = new StringBuilder();

        for (int i = 0; i < betList.size(); i++) {
            // A separator goes before every entry except the first, so there is no leading or
            // trailing comma.
            if (i > 0) {
                dnums.append(",");
                bamounts.append(",");
                btypes.append(",");
            }

            BetItem item = betList.get(i);

            dnums.append(item.getDigit());
            bamounts.append(item.getPoints());
            btypes.append(item.getGameType().toLowerCase(Locale.getDefault()));
        }

        // authToken goes both into the request body and, as a separate argument, into placeBet.
        BetRequest request =
                new BetRequest(
                        dnums.toString(),
                        bamounts.toString(),
                        market,
                        btypes.toString(),
                        authToken
                );

        // The call runs asynchronously. Retrofit delivers the callbacks on the Android main
        // thread, so they can update views directly.
        apiService.placeBet(authToken, request)
                .enqueue(new Callback<BetResponse>() {
                    @Override
                    public void onResponse(
                            Call<BetResponse> call,
                            Response<BetResponse> response
                    ) {
                        LoadingUtils.hideLoading(
                                JodiBulkGameActivity.this
                        );

                        if (response.isSuccessful()
                                && response.body() != null) {

                            BetResponse result = response.body();

                            if (result.isSuccess()) {
                                // The returned wallet is rounded to a whole number with ASCII
                                // digits, so 949.6 becomes "950".
                                String newBalance =
                                        String.format(
                                                Locale.ENGLISH,
                                                "%.0f",
                                                result.getWallet()
                                        );

                                // The new balance is stored so the next confirm check and other
                                // readers of wallet_balance see it.
                                sharedPreferences.edit()
                                        .putString(
                                                "wallet_balance",
                                                newBalance
                                        )
                                        .apply();

                                tvWalletBalance.setText(newBalance);

                                // The success sheet opens before the list is cleared. Its OK
                                // button finishes the activity.
                                showSuccessSheet(newBalance);

                                betList.clear();
                                betListAdapter.notifyDataSetChanged();

                                updateBottomBar();

                            } else {
                                // The server's error text is shown and betList is kept, so the
                                // user can submit again.
                                Toast.makeText(
                                        JodiBulkGameActivity.this,
                                        result.getErrorMessage(),
                                        Toast.LENGTH_LONG
                                ).show();
                            }

                        } else {
                            // Covers a non-2xx status or an empty body. The bets stay in the list.
                            Toast.makeText(
                                    JodiBulkGameActivity.this,
                                    "Failed to place bets. Try again.",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<BetResponse> call,
                            Throwable throwable
                    ) {
                        // The loading indicator is hidden on every outcome, including a network
                        // failure.
                        LoadingUtils.hideLoading(
                                JodiBulkGameActivity.this
                        );

                        Toast.makeText(
                                JodiBulkGameActivity.this,
                                "Network error: "
                                        + throwable.getMessage(),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                });
    }

    private void showSuccessSheet(String newBalance) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(this);

        View sheetView =
                LayoutInflater.from(this).inflate(
                        R.layout.bottom_sheet_bet_success,
                        null
                );

        dialog.setContentView(sheetView);
        // Back and outside taps cannot close the sheet, so the only way out is the OK button,
        // which finishes the screen.
        dialog.setCancelable(false);

        TextView tvNewBalance =
                sheetView.findViewById(R.id.tv_new_balance);

        tvNewBalance.setText("₹" + newBalance);

        Button btnOk =
                sheetView.findViewById(R.id.btn_success_ok);

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    /**
     * Shows the given message together with the current minimum and maximum limits. OK closes the
     * sheet and finishes the screen.
     */
    private void showBetLimitSheet(String message) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(this);

        View sheetView =
                LayoutInflater.from(this).inflate(
                        R.layout.bottom_sheet_bet_limit,
                        null
                );

        dialog.setContentView(sheetView);

        TextView tvMessage =
                sheetView.findViewById(R.id.tv_limit_message);

        TextView tvMinAmount =
                sheetView.findViewById(R.id.tv_min_amount);

        TextView tvMaxAmount =
                sheetView.findViewById(R.id.tv_max_amount);

        Button btnOk =
                sheetView.findViewById(R.id.btn_limit_ok);

        tvMessage.setText(message);
        tvMinAmount.setText("₹" + minBetAmount);
        tvMaxAmount.setText("₹" + maxBetAmount);

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void goBack(JodiBulkGameActivity activity, View v) { activity.onBackClicked(v); }

    /**
     * Each wrapper forwards to the matching instance method or dismisses the given dialog. Because
     * they live inside the class, the static forms can reach its private members.
     */
    public static void openConfirmSheet(JodiBulkGameActivity activity, View v) { activity.onSubmitClicked(v); }

    public static void closeLimitSheet(JodiBulkGameActivity activity, BottomSheetDialog dialog, View v) { dialog.dismiss(); activity.finish(); }

    public static void confirmAndSubmit(JodiBulkGameActivity activity, BottomSheetDialog dialog, View v) { dialog.dismiss(); activity.submitAllBets(); }

    public static void closeSuccessSheet(JodiBulkGameActivity activity, BottomSheetDialog dialog, View v) { dialog.dismiss(); activity.finish(); }

    public static void onSheetCloseClick(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    public static void onSheetCancelClick(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    public static void handleDeleteBet(JodiBulkGameActivity activity, int position) { activity.deleteBetAt(position); }

    /**
     * Runs when a row is deleted inside the confirm sheet. It removes the row from the shared
     * betList, notifies the sheet adapter by position and the main adapter as a whole, then
     * recomputes totals from what remains. The after-balance uses the balance captured when the
     * sheet opened: 1000 with 120 points left shows ₹880.0.
     */
    public static void onBetDelete(JodiBulkGameActivity activity, BetListAdapter confirmAdapter, TextView tvTotalBids,
                                   TextView tvTotalAmount, TextView tvWalletAfter, double walletAmount, BottomSheetDialog dialog, int position) {
        activity.betList.remove(position);

        confirmAdapter.notifyItemRemoved(position);
        // The main adapter is refreshed as a whole, since it wraps the same list the sheet just
        // changed.
        activity.betListAdapter.notifyDataSetChanged();

        int newPoints = 0;

        for (BetItem item : activity.betList) {
            newPoints += item.getPoints();
        }

        tvTotalBids.setText(String.valueOf(activity.betList.size()));
        tvTotalAmount.setText(String.valueOf(newPoints));
        tvWalletAfter.setText(
                "₹" + (walletAmount - newPoints)
        );

        // Removing the last row closes the sheet, because nothing would be left to confirm.
        if (activity.betList.isEmpty()) {
            dialog.dismiss();
        }
    }

    public static void adjustSheetHeight(JodiBulkGameActivity activity, BottomSheetDialog dialog, DialogInterface dialogInterface) {
        // Looks up the Material container that holds the sheet content. If it is not found, the
        // sheet keeps its default size.
        FrameLayout sheet =
                dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

        if (sheet != null) {
            BottomSheetBehavior<FrameLayout> behavior =
                    BottomSheetBehavior.from(sheet);

            // A peek height equal to the full screen height, together with MATCH_PARENT height and
            // the expanded state, makes the sheet open fully instead of partly peeking.
            behavior.setPeekHeight(
                    activity.getResources().getDisplayMetrics().heightPixels
            );

            ViewGroup.LayoutParams params =
                    sheet.getLayoutParams();

            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            sheet.setLayoutParams(params);

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
