/*
 * Screen that lets a player enter a point amount for each digit 0–9 under an OPEN or CLOSE session
 * and place all of those bets in one request. onCreate reads the intent extras, binds views, loads
 * limits and the cached balance, then wires the session picker and the ten inputs. Every keystroke
 * in any input recomputes the bid count and points total. Submit validates each amount against the
 * stored limits and the cached wallet balance, then shows a confirm sheet where bets can be
 * deleted. Confirming joins the bets into comma lists, sends them with Retrofit, and on success
 * stores the new balance and shows a success sheet that closes the screen.
 */
package com.miratix.rana567;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
 * SingleDigitGameActivity.java
 * Single Digit game — 10 inputs (0–9). Player enters amount per digit.
 * Flow: enter amounts → submit → confirm bottom sheet → place bet → success sheet
 */
public class SingleDigitGameActivity extends AppCompatActivity {

    /** Selected session state: "OPEN" or "CLOSE" */
    private String selectedSession = "OPEN";

    // ─────────────────────────────────────────────────────────────
    //  Views
    // ─────────────────────────────────────────────────────────────
    private ImageButton    ivBack;
    private TextView       tvMarketName;
    private TextView       tvWalletBalance;
    private LinearLayout   llSessionPicker;
    private TextView       tvSelectedSession;
    private TextView       tvBidsCount;
    private TextView       tvPointsTotal;
    private Button         btnSubmit;

    /**
     * One input per digit, indexed by the digit itself. setupDigitCards fills every slot, and
     * attemptSubmit uses the index as the bet digit.
     */
    private final EditText[] digitAmounts = new EditText[10];

    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in initApi; an absent token becomes the empty string. The same value is passed
     * both as the placeBet argument and inside the BetRequest.
     */
    private String authToken;

    private Market selectedMarket;
    private Game   selectedGame;
    /**
     * Defaults to "open" when absent. Only the value "close_only" changes behaviour: it forces
     * CLOSE and disables the Open option.
     */
    private String marketPhase;
    /**
     * When non-empty, hides the game type card and selects the BetRequest constructor that carries
     * the time.
     */
    private String marketTime;

    // Loaded from SharedPreferences
    private int minBetAmount = 1;
    /**
     * Inclusive bounds checked per digit amount in attemptSubmit. initApi overwrites both fields
     * only when the stored strings parse as integers; otherwise these initial values stay.
     */
    private int maxBetAmount = 10000;

    // ─────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.activity_single_digit_game);

        // Order matters here. initViews uses selectedMarket, selectedGame and marketTime, so the
        // extras are read first. initApi writes into tvWalletBalance, so it runs after initViews.
        // setupSessionPicker needs both marketPhase and tvSelectedSession.
        getIntentData();
        initViews();
        initApi();
        setupSessionPicker();
        setupDigitCards();
    }

    // ─────────────────────────────────────────────────────────────
    //  Data / Init
    // ─────────────────────────────────────────────────────────────

    private void getIntentData() {
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        selectedGame   = (Game)   getIntent().getSerializableExtra("game");
        marketPhase    = getIntent().getStringExtra("market_phase");
        marketTime     = getIntent().getStringExtra("market_time");
        // Only null is replaced. Any other string, including empty, is kept and is treated as open
        // because it is not "close_only".
        if (marketPhase == null) marketPhase = "open";
    }

    private void initApi() {
        apiService        = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken         = sharedPreferences.getString("auth_token", "");

        // The minimum falls back from the single-bet key to min_bet and then to 1. For example,
        // with only min_bet="10" stored, minBetAmount becomes 10.
        String minStr = sharedPreferences.getString("min_single_bet_amount",
                sharedPreferences.getString("min_bet", "1"));
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
        // A non-numeric stored value is ignored, leaving the field's initial value in place.
        try { minBetAmount = Integer.parseInt(minStr); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxStr); } catch (Exception ignored) {}

        String savedBalance = sharedPreferences.getString("wallet_balance", "0");
        // Shows the cached string as stored, without parsing. attemptSubmit re-reads and parses
        // this same key later.
        tvWalletBalance.setText(savedBalance.trim());
    }

    private void initViews() {
        ivBack             = findViewById(R.id.iv_back);
        tvMarketName       = findViewById(R.id.tv_market_name);
        tvWalletBalance    = findViewById(R.id.tv_wallet_balance);
        llSessionPicker    = findViewById(R.id.ll_session_picker);
        tvSelectedSession  = findViewById(R.id.tv_selected_session);
        tvBidsCount        = findViewById(R.id.tv_bids_count);
        tvPointsTotal      = findViewById(R.id.tv_points_total);
        btnSubmit          = findViewById(R.id.btn_submit);

        String marketName = selectedMarket != null ? selectedMarket.getName() : "";
        String gameName   = selectedGame   != null ? selectedGame.getName()   : "Single Digit";
        // trim drops the leading space when there is no market, leaving just the game name.
        tvMarketName.setText((marketName + " " + gameName).trim());
        tvMarketName.setSelected(true);

        // Hide game type card when a market time is given
        if (marketTime != null && !marketTime.isEmpty())
            findViewById(R.id.ll_game_type_card).setVisibility(View.GONE);

        ivBack.setOnClickListener(v -> onBackPressed());
        btnSubmit.setOnClickListener(v -> attemptSubmit());
    }

    // ─────────────────────────────────────────────────────────────
    //  Session Picker
    // ─────────────────────────────────────────────────────────────

    private void setupSessionPicker() {
        // Only close_only forces CLOSE here. For any other phase the field keeps its OPEN default
        // and the label keeps its layout text.
        if ("close_only".equals(marketPhase)) {
            selectedSession = "CLOSE";
            tvSelectedSession.setText("CLOSE");
        }
        llSessionPicker.setOnClickListener(v -> showSessionPickerDialog());
    }

    private void showSessionPickerDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dialog width is 88% of screen width, e.g. 1080px gives 950px after the int cast.
            int w = (int)(getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        String marketName = selectedMarket != null ? selectedMarket.getName() : "Market";
        // Open is selectable unless the phase is close_only. The Close option below is selectable
        // in every phase.
        boolean openAvailable = !"close_only".equals(marketPhase);

        // Open option
        LinearLayout llOptionOpen = dialogView.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle      = dialogView.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle   = dialogView.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck      = dialogView.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(marketName + " Open");

        if (openAvailable) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.WHITE);
            llOptionOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            llOptionOpen.setOnClickListener(v -> {
                selectedSession = "OPEN";
                tvSelectedSession.setText("OPEN");
                dialog.dismiss();
            });
        } else {
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(Color.WHITE);
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000));
            llOptionOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            // The Open row gets no click listener and is marked not clickable, so in close_only
            // the session cannot be switched back to OPEN.
            llOptionOpen.setClickable(false);
        }

        // Close option
        LinearLayout llOptionClose = dialogView.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle      = dialogView.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle   = dialogView.findViewById(R.id.tv_close_subtitle);
        tvCloseTitle.setText(marketName + " Close");
        tvCloseSubtitle.setText("Bid running for Close");
        // Picking an option updates both the field and the header label, then dismisses the
        // dialog. The choice is read later at collection time in attemptSubmit.
        llOptionClose.setOnClickListener(v -> {
            selectedSession = "CLOSE";
            tvSelectedSession.setText("CLOSE");
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.btn_dialog_close)
                .setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // ─────────────────────────────────────────────────────────────
    //  Digit Cards
    // ─────────────────────────────────────────────────────────────

    private void setupDigitCards() {
        int[] cardIds = {
            R.id.card_digit_0, R.id.card_digit_1, R.id.card_digit_2,
            R.id.card_digit_3, R.id.card_digit_4, R.id.card_digit_5,
            R.id.card_digit_6, R.id.card_digit_7, R.id.card_digit_8,
            R.id.card_digit_9,
        };

        // The label comes from the loop index, so card i shows digit i and its input is stored in
        // digitAmounts[i].
        for (int i = 0; i < 10; i++) {
            View card = findViewById(cardIds[i]);
            TextView tvLabel = card.findViewById(R.id.tv_digit_label);
            tvLabel.setText(String.valueOf(i));

            EditText etAmount = card.findViewById(R.id.et_digit_amount);
            digitAmounts[i] = etAmount;

            // The watcher recomputes on every text change in any input. updateBottomBar scans all
            // ten slots, so it relies on this loop having filled each one.
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateBottomBar();
                }
                @Override public void afterTextChanged(Editable s) {}
            });
        }
    }

    /** Refresh bids count + points total from all non-empty digit inputs */
    private void updateBottomBar() {
        // Any non-empty input counts as a bid even if it fails to parse, but only parseable values
        // add to the total. For example, "50", "abc" and eight blanks give 2 bids and 50 points.
        // Submit is enabled whenever any box has text; range checks happen in attemptSubmit.
        int bidsCount   = 0;
        int totalPoints = 0;
        for (EditText input : digitAmounts) {
            String val = input.getText().toString().trim();
            if (!val.isEmpty()) {
                bidsCount++;
                try { totalPoints += Integer.parseInt(val); } catch (Exception ignored) {}
            }
        }
        tvBidsCount.setText(String.valueOf(bidsCount));
        tvPointsTotal.setText(String.valueOf(totalPoints));
        btnSubmit.setEnabled(bidsCount > 0);
    }

    // ─────────────────────────────────────────────────────────────
    //  Validate → Collect bets → Confirm sheet → Submit
    // ─────────────────────────────────────────────────────────────

    private void attemptSubmit() {
        KeyboardUtils.hide(this);

        List<BetItem> bets = new ArrayList<>();
        // The session is captured once, so every BetItem in this batch carries the same session
        // value.
        String sessionValue = selectedSession;

        // Stops at the first bad input, putting an error on it and focusing it, and no bets are
        // sent from a failing batch. For example, with min 10, an entry of "5" for digit 3 shows
        // "Min: 10" on that box.
        for (int i = 0; i < 10; i++) {
            String val = digitAmounts[i].getText().toString().trim();
            if (TextUtils.isEmpty(val)) continue;

            int amount;
            try { amount = Integer.parseInt(val); }
            catch (NumberFormatException e) {
                digitAmounts[i].setError("Invalid amount");
                digitAmounts[i].requestFocus();
                return;
            }
            if (amount < minBetAmount) {
                digitAmounts[i].setError("Min: " + minBetAmount);
                digitAmounts[i].requestFocus();
                return;
            }
            if (amount > maxBetAmount) {
                digitAmounts[i].setError("Max: " + maxBetAmount);
                digitAmounts[i].requestFocus();
                return;
            }
            bets.add(new BetItem(String.valueOf(i), amount, sessionValue));
        }

        // Reached only when all ten inputs are blank, because any non-blank input either becomes a
        // bet or returns above.
        if (bets.isEmpty()) {
            Toast.makeText(this, "Enter amount for at least one digit", Toast.LENGTH_SHORT).show();
            return;
        }

        int totalPoints = 0;
        for (BetItem b : bets) totalPoints += b.getPoints();

        // The check uses the cached balance from preferences rather than the text view. Commas and
        // a literal ".00" are removed before parsing, so "1,250.00" becomes 1250. A string that
        // still fails to parse leaves walletBalance at 0.
        String balStr = sharedPreferences.getString("wallet_balance", "0");
        int walletBalance = 0;
        try { walletBalance = Integer.parseInt(balStr.replace(",", "").replace(".00", "")); }
        catch (Exception ignored) {}

        // A total equal to the balance is allowed through.
        if (totalPoints > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmSheet(bets, totalPoints, balStr, walletBalance);
    }

    // ─────────────────────────────────────────────────────────────
    //  Confirmation Bottom Sheet
    // ─────────────────────────────────────────────────────────────

    private void showConfirmSheet(List<BetItem> bets, int totalPoints,
                                  String walletBalStr, int walletBalance) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        @SuppressLint("InflateParams")
        View sv = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(sv);

        // Once the sheet is shown, handleConfirmSheetShow expands it to full height so every bet
        // row is visible without dragging.
        sheet.setOnShowListener(dialog -> SingleDigitGameActivity.handleConfirmSheetShow(this, sheet, dialog));

        String marketName = selectedMarket != null ? selectedMarket.getName() : "MARKET";
        String gameName   = selectedGame   != null ? selectedGame.getName()   : "Single Digit";
        // The date uses the device locale at the moment the sheet opens: day, short month, year
        // and weekday name.
        String dateStr    = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        ((TextView) sv.findViewById(R.id.tv_confirm_market)).setText(marketName.toUpperCase(Locale.getDefault()));
        ((TextView) sv.findViewById(R.id.tv_confirm_game)).setText(gameName);
        ((TextView) sv.findViewById(R.id.tv_confirm_date)).setText(dateStr);

        TextView tvGameType = sv.findViewById(R.id.tv_confirm_game_type);
        tvGameType.setVisibility(View.VISIBLE);
        tvGameType.setText(selectedSession);
        // OPEN gets the open badge; any other session value gets the close badge.
        tvGameType.setBackgroundResource("OPEN".equals(selectedSession)
                ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);

        sv.findViewById(R.id.btn_confirm_close).setOnClickListener(v -> sheet.dismiss());

        TextView tvTotalBids     = sv.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount   = sv.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore  = sv.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter   = sv.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(bets.size()));
        tvTotalAmount.setText(String.valueOf(totalPoints));
        // "Before" shows the raw cached string, while "after" shows the integer difference. For
        // example, "1,250.00" with 300 points shows ₹950 after.
        tvWalletBefore.setText("₹" + walletBalStr);
        tvWalletAfter.setText("₹" + (walletBalance - totalPoints));

        RecyclerView rvBets = sv.findViewById(R.id.rv_confirm_bets);
        BetListAdapter adapter = new BetListAdapter(bets, true);
        // Deleting a row edits the same bets list that the Confirm button later passes to
        // submitAllBets, so removed rows are not placed.
        adapter.setOnDeleteListener(position ->
                removeBet(bets, adapter, tvTotalBids, tvTotalAmount, tvWalletAfter, walletBalance, sheet, position));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(adapter);

        sv.findViewById(R.id.btn_cancel).setOnClickListener(v -> sheet.dismiss());
        sv.findViewById(R.id.btn_confirm_submit).setOnClickListener(v -> {
            // The sheet is dismissed before the request starts, so the loading indicator from
            // submitAllBets is not covered by it.
            sheet.dismiss();
            submitAllBets(bets);
        });

        if (sheet.getWindow() != null) {
            // 56dp is converted to pixels using the display density; with density 3 that is 168px,
            // and a 2400px screen gives a 2232px sheet.
            int toolbarHeight = (int)(56 * getResources().getDisplayMetrics().density);
            int availableHeight = getResources().getDisplayMetrics().heightPixels - toolbarHeight;
            sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, availableHeight);
        }
        sheet.show();
    }

    /**
     * Removes the bet at the adapter position and notifies the adapter. Totals are then recomputed
     * from the remaining list, not by subtraction, so all three labels stay in step with the list.
     * walletBalance is the value captured when the sheet opened. Removing the last bet dismisses
     * the sheet, so an empty list cannot be confirmed.
     */
    private static void removeBet(List<BetItem> bets, BetListAdapter adapter,
                                  TextView tvTotalBids, TextView tvTotalAmount,
                                  TextView tvWalletAfter, int walletBalance,
                                  BottomSheetDialog sheet, int position) {
        bets.remove(position);
        adapter.notifyItemRemoved(position);
        int totalPoints = 0;
        for (BetItem b : bets) totalPoints += b.getPoints();
        tvTotalBids.setText(String.valueOf(bets.size()));
        tvTotalAmount.setText(String.valueOf(totalPoints));
        tvWalletAfter.setText("₹" + (walletBalance - totalPoints));
        if (bets.isEmpty()) sheet.dismiss();
    }

    // ─────────────────────────────────────────────────────────────
    //  Place bets
    // ─────────────────────────────────────────────────────────────

    private void submitAllBets(List<BetItem> bets) {
        // The loading indicator is hidden in both onResponse and onFailure.
        LoadingUtils.showLoading(this);

        // Build comma-separated request parts
        String marketName = selectedMarket != null ? selectedMarket.getName() : "";
        StringBuilder numbers   = new StringBuilder();
        StringBuilder points    = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();

        // The three lists are built in parallel, so position k in each refers to the same bet. For
        // example, 3 for 50 and 7 for 20 under OPEN give "3,7", "50,20" and "open,open".
        for (int i = 0; i < bets.size(); i++) {
            if (i > 0) { numbers.append(","); points.append(","); gameTypes.append(","); }
            BetItem b = bets.get(i);
            numbers.append(b.getDigit());
            points.append(b.getPoints());
            gameTypes.append(b.getGameType().toLowerCase(Locale.getDefault()));
        }

        BetRequest request;
        // A non-empty marketTime is sent with the request; otherwise the constructor without a
        // time is used.
        if (marketTime != null && !marketTime.isEmpty()) {
            request = new BetRequest(numbers.toString(), points.toString(),
                    marketName, gameTypes.toString(), authToken, marketTime);
        } else {
            request = new BetRequest(numbers.toString(), points.toString(),
                    marketName, gameTypes.toString(), authToken);
        }

        // Retrofit delivers these callbacks on the Android main thread, so views and toasts are
        // used directly.
        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(Call<BetResponse> call, Response<BetResponse> response) {
                LoadingUtils.hideLoading(SingleDigitGameActivity.this);
                // There are three outcomes. A successful body with the success flag updates the
                // balance. A successful body without the flag shows the server's message. A
                // non-2xx response or an empty body shows a generic message. In the last two cases
                // the inputs are kept so the user can retry.
                if (response.isSuccessful() && response.body() != null) {
                    BetResponse body = response.body();
                    if (body.isSuccess()) {
                        // The returned wallet is formatted with no decimals and English digits,
                        // e.g. 950.0 becomes "950". It becomes the cached balance that the next
                        // attemptSubmit parses.
                        String newBal = String.format(Locale.ENGLISH, "%.0f", body.getWallet());
                        sharedPreferences.edit().putString("wallet_balance", newBal).apply();
                        tvWalletBalance.setText(newBal);
                        showSuccessSheet(newBal);
                        // Clear all inputs
                        for (EditText et : digitAmounts) et.setText("");
                        // After clearing the inputs, this leaves 0 bids and 0 points and disables
                        // submit.
                        updateBottomBar();
                    } else {
                        Toast.makeText(SingleDigitGameActivity.this,
                                body.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SingleDigitGameActivity.this,
                            "Failed to place bets. Try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BetResponse> call, Throwable t) {
                LoadingUtils.hideLoading(SingleDigitGameActivity.this);
                // t.getMessage() may be null, which shows as "Network error: null".
                Toast.makeText(SingleDigitGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ─────────────────────────────────────────────────────────────
    //  Success Bottom Sheet
    // ─────────────────────────────────────────────────────────────

    private void showSuccessSheet(String newBalance) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        @SuppressLint("InflateParams")
        View sv = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(sv);
        // The sheet cannot be cancelled, so OK is the only exit, and it also finishes the
        // activity.
        sheet.setCancelable(false);

        ((TextView) sv.findViewById(R.id.tv_new_balance)).setText("₹" + newBalance);
        sv.findViewById(R.id.btn_success_ok).setOnClickListener(v -> {
            sheet.dismiss();
            finish();
        });
        sheet.show();
    }

    // ─────────────────────────────────────────────────────────────
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleSuccessOkClick(SingleDigitGameActivity activity, BottomSheetDialog sheet, View v) { sheet.dismiss(); activity.finish(); }

    /**
     * Show listener for the confirm sheet. It finds the Material bottom sheet container inside the
     * dialog and, if found, sets the peek height to the full screen height, stretches the
     * container to MATCH_PARENT and forces the expanded state. If the lookup returns null, the
     * sheet keeps its default behaviour.
     */
    public static void handleConfirmSheetShow(SingleDigitGameActivity activity, BottomSheetDialog sheet, DialogInterface dialog) {
        BottomSheetDialog bsd = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = bsd.findViewById(
                com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // With skipCollapsed set, dragging down hides the sheet instead of stopping at a
            // collapsed height.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(activity.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(lp);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
