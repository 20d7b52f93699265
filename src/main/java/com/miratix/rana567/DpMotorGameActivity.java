/*
 * Runs one betting screen for the DP Motor game: the player types a set of digits and a points
 * amount, and every DP number made only of those digits becomes a bet in an on-screen list. Market
 * details come from the launching intent. The auth token and a cached wallet balance come from
 * shared preferences, and a dashboard call then refreshes the wallet and the bet limits. Bets
 * build up in one shared list that backs both the main table and the confirmation sheet.
 * Confirming sends all bets in a single request, updates the stored wallet from the reply and
 * shows a success sheet whose OK button closes the screen.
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
import android.text.TextUtils;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the screen state: the pending bet list, the current OPEN or CLOSE choice and the wallet
 * and limit values used for checks and display.
 */
public class DpMotorGameActivity extends AppCompatActivity {

    /** All DP Motor numbers, grouped into ten sets of nine numbers each. */
    private static final List<String> ALL_DP_NUMBERS = buildAllDpNumbers();

    /**
     * Builds the table once, in DP group order from 0 to 9, so matches are added to the bet list
     * in that order. Each entry is three characters, and the digit match in addBets relies on
     * that. The list returned is read-only.
     */
    private static List<String> buildAllDpNumbers() {
        List<String> numbers = new ArrayList<>();
        // DP 0
        numbers.addAll(Arrays.asList("550", "668", "244", "299", "226", "488", "677", "118", "334"));
        // DP 1
        numbers.addAll(Arrays.asList("100", "119", "155", "227", "335", "344", "399", "588", "669"));
        // DP 2
        numbers.addAll(Arrays.asList("200", "110", "228", "255", "336", "499", "660", "688", "778"));
        // DP 3
        numbers.addAll(Arrays.asList("300", "166", "229", "337", "355", "445", "599", "779", "788"));
        // DP 4
        numbers.addAll(Arrays.asList("400", "112", "220", "266", "338", "446", "455", "699", "770"));
        // DP 5
        numbers.addAll(Arrays.asList("500", "113", "122", "177", "339", "366", "447", "799", "889"));
        // DP 6
        numbers.addAll(Arrays.asList("600", "114", "277", "330", "448", "466", "556", "880", "899"));
        // DP 7
        numbers.addAll(Arrays.asList("700", "115", "133", "188", "223", "377", "449", "557", "566"));
        // DP 8
        numbers.addAll(Arrays.asList("800", "116", "224", "233", "288", "440", "477", "558", "990"));
        // DP 9
        numbers.addAll(Arrays.asList("900", "117", "144", "199", "225", "388", "559", "577", "667"));
        // Wrapping the list as unmodifiable makes any later add or remove on the shared constant
        // throw instead of changing it for every instance.
        return Collections.unmodifiableList(numbers);
    }

    private String selectedGameType = "OPEN";  // "OPEN" or "CLOSE"
    private String marketPhase = "open"; // e.g. "open" or "close_only"

    /**
     * Created in onCreate before any request is made, so the dashboard load and bet submission
     * always have a client.
     */
    private ApiService apiService;
    private BetListAdapter betListAdapter;

    /**
     * The single source of pending bets, shared by the main adapter and the confirmation sheet's
     * adapter, so removals must be reported to both adapters.
     */
    private final List<BetItem> betList = new ArrayList<>();

    private String authToken = "";
    private String marketName = "";
    private String marketTime = "";
    private String marketActualName = "";
    private SharedPreferences sharedPreferences;

    // Views
    private ImageView ivBack;
    private TextView tvMarketName, tvWalletBalance;
    private LinearLayout llGameTypeSelector, llTableHeader;
    private TextView tvSelectedGameType;
    private EditText etDigits, etPoints;
    private Button btnAddMore, btnSubmit;
    private RecyclerView rvBets;
    private TextView tvBidsCount, tvTotalPoints;
    private View vHeaderDivider;

    /**
     * The int copy is used for arithmetic such as the wallet-after figure, while walletStr is the
     * text shown and stored. They are updated together.
     */
    private int walletBalance = 0;
    private String walletStr = "0";

    /**
     * Defaults used until the dashboard settings replace them. Points outside this inclusive range
     * are rejected in addBets.
     */
    private int minBet = 10;
    private int maxBet = 10000;

    /**
     * Reads the market extras with empty-string fallbacks, loads the saved session, then wires the
     * views in a fixed order: views, game type, listeners and finally the network wallet refresh.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_dp_motor_game);

        // A missing extra becomes an empty string so later isEmpty checks and string joins never
        // meet null.
        marketName = getIntent().getStringExtra("market_name");
        if (marketName == null) marketName = "";

        marketTime = getIntent().getStringExtra("market_time");
        if (marketTime == null) marketTime = "";

        marketActualName = getIntent().getStringExtra("market_actual_name");
        if (marketActualName == null) marketActualName = "";

        // Market with a time: display the actual name, or the time if there is none
        if (!marketTime.isEmpty()) {
            // For example, a time of "T" with an empty actual name gives the market name "T",
            // while an actual name "A" gives "A". The result also feeds the bet request and the
            // dialog titles.
            marketName = !marketActualName.isEmpty() ? marketActualName : marketTime;
        }

        String gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "DP Motor";
        String displayName = marketName + " " + gameName;

        // Defaults to "open", which lets the player choose OPEN, while only "close_only" forces
        // CLOSE.
        marketPhase = getIntent().getStringExtra("market_phase");
        if (marketPhase == null) marketPhase = "open";

        // The token is read once here. An empty token blocks submission in onSubmitClicked but is
        // still sent on the dashboard call.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");
        apiService = ApiClient.getClient().create(ApiService.class);

        // initViews must run before setupGameTypeSelector and setupListeners, since both use the
        // view fields it assigns.
        initViews(displayName);
        setupGameTypeSelector();
        setupListeners();
        loadWalletBalance();
    }

    /**
     * Binds the views, shows the cached wallet right away so the screen is not blank while the
     * dashboard call runs, and attaches the shared bet list to the main table.
     */
    private void initViews(String displayName) {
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

        tvMarketName.setText(displayName.trim());
        tvMarketName.setSelected(true);

        // Submit starts disabled and is enabled only by updateSummary once the list has at least
        // one bet.
        btnSubmit.setEnabled(false);

        walletStr = sharedPreferences.getString("wallet_balance", "0");
        // A stored "250.75" becomes 250, because the cast drops the fraction. Any text that will
        // not parse falls back to 0, while the shown text stays as stored.
        try {
            walletBalance = (int) Double.parseDouble(walletStr);
        } catch (NumberFormatException e) {
            walletBalance = 0;
        }
        tvWalletBalance.setText(walletStr.trim());

        // Passes the shared list itself, so the adapter shows whatever betList holds and needs a
        // notify call after each change.
        betListAdapter = new BetListAdapter(betList, true);
        betListAdapter.setOnDeleteListener(this::removeBet);

        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
    }

    /**
     * Picks the starting game type from the market phase: "close_only" forces CLOSE, and any other
     * phase starts at OPEN.
     */
    @SuppressLint("SetTextI18n")
    private void setupGameTypeSelector() {
        if ("close_only".equals(marketPhase)) {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
        } else {
            selectedGameType = "OPEN";
            tvSelectedGameType.setText("OPEN");
        }
        
        // The selector stays clickable in both phases. The dialog itself refuses OPEN when the
        // phase is "close_only".
        llGameTypeSelector.setEnabled(true);
        llGameTypeSelector.setAlpha(1.0f);
    }

    /**
     * Attaches the click handlers. Markets that carry a time hide the game type controls, so their
     * bets keep the starting type.
     */
    private void setupListeners() {
        ivBack.setOnClickListener(v -> onBackPressed());

        llGameTypeSelector.setOnClickListener(v -> showGameTypeDialog());

        btnAddMore.setOnClickListener(v -> addBets());

        btnSubmit.setOnClickListener(v -> onSubmitClicked());

        // Hide the game type label and selector for markets with a time
        if (!marketTime.isEmpty()) {
            // The selector is hidden rather than disabled, so selectedGameType stays at the value
            // set in setupGameTypeSelector.
            findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
            llGameTypeSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the inputs, expands the entered digits into every matching DP number, appends one bet
     * per match with the same points and current game type, then clears the inputs and refreshes
     * the summary.
     */
    private void addBets() {
        KeyboardUtils.hide(this);

        String digitsInput = etDigits.getText().toString().trim();
        if (TextUtils.isEmpty(digitsInput)) {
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
            // Input that is not a whole number, or too large for an int, lands here instead of
            // crashing.
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            etPoints.setError("Invalid points");
            etPoints.requestFocus();
            return;
        }

        // Stops at the first failing check, so only one error shows at a time. With the default
        // limits, 5 fails the minimum and 20000 fails the maximum.
        if (points <= 0) {
            etPoints.setError("Points must be greater than 0");
            etPoints.requestFocus();
            return;
        }
        // minBet and maxBet may have been replaced by the dashboard settings by the time this
        // runs.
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

        // Build a set of unique digits from the input
        Set<Character> inputDigits = new HashSet<>();
        // Non-digit characters are skipped and repeated digits count once, so "1 2-21" gives the
        // set {1, 2}.
        for (char c : digitsInput.toCharArray()) {
            if (Character.isDigit(c)) inputDigits.add(c);
        }

        if (inputDigits.isEmpty()) {
            etDigits.setError("Enter valid digits (0-9)");
            etDigits.requestFocus();
            return;
        }

        // Find all DP numbers where every digit is contained in the input digits
        ArrayList<String> matchedNumbers = new ArrayList<>();
        // A number matches only when each of its digits is in the set. For {1, 2} the matches are
        // "112" and "122", while a single digit such as 5 matches nothing, since no entry repeats
        // one digit three times.
        for (String dpNum : ALL_DP_NUMBERS) {
            boolean allDigitsMatch = true;
            for (char c : dpNum.toCharArray()) {
                if (!inputDigits.contains(c)) {
                    allDigitsMatch = false;
                    break;
                }
            }
            if (allDigitsMatch) {
                matchedNumbers.add(dpNum);
            }
        }

        if (matchedNumbers.isEmpty()) {
            Toast.makeText(this, "No DP numbers found for entered digits", Toast.LENGTH_SHORT).show();
            return;
        }

        // The game type is stamped on each bet when it is added. Changing the selection later does
        // not alter bets already in the list.
        String gameType = selectedGameType;
        // The new bets go at the end, so the range starting at the old size and spanning the match
        // count is exactly what the adapter must insert.
        int startPos = betList.size();
        for (String number : matchedNumbers) {
            betList.add(new BetItem(number, points, gameType));
        }
        betListAdapter.notifyItemRangeInserted(startPos, matchedNumbers.size());
        // Inputs are cleared only after a successful add. Every failed check above keeps them for
        // correction.
        etDigits.setText("");
        etPoints.setText("");
        updateSummary();
        Toast.makeText(this, matchedNumbers.size() + " bets added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Delete callback from the main table: the position must be the index in betList, since the
     * list and the adapter share that index.
     */
    private void removeBet(int position) {
        betList.remove(position);
        betListAdapter.notifyItemRemoved(position);
        updateSummary();
    }

    /**
     * Recomputes the bid count and total points from betList, and ties the Submit button and the
     * table header to whether any bet exists.
     */
    @SuppressLint("SetTextI18n")
    private void updateSummary() {
        int count = betList.size();
        int totalPoints = getTotalPoints();

        tvBidsCount.setText(String.valueOf(count));
        tvTotalPoints.setText(String.valueOf(totalPoints));
        // Keeps Submit disabled whenever the list is empty, matching the check in onSubmitClicked.
        btnSubmit.setEnabled(count > 0);

        int visibility = count > 0 ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(visibility);
        vHeaderDivider.setVisibility(visibility);
    }

    /**
     * Sums the points on every bet. For example, two bets of 50 give 100, and an empty list gives
     * 0.
     */
    private int getTotalPoints() {
        int total = 0;
        for (BetItem bet : betList) {
            total += bet.getPoints();
        }
        return total;
    }

    /**
     * Checks that bets exist and a session token is present before opening the confirmation sheet.
     * Nothing is sent from here.
     */
    private void onSubmitClicked() {
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The token is only checked for being empty here. Its validity is left to the server reply
        // in submitBets.
        if (authToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmSheet();
    }

    /**
     * Shows a full-height bottom sheet that lists the pending bets, the totals and the wallet
     * before and after. Confirm dismisses it and starts submitBets.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void showConfirmSheet() {
        int totalPoints = getTotalPoints();

        BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        @SuppressLint("InflateParams")
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheetDialog.setContentView(sheetView);

        // Make bottom sheet fill full screen height
        sheetDialog.setOnShowListener(d -> forwardConfirmSheetShow(this, sheetDialog, d));

        // Populate header: market name (uppercase)
        TextView tvConfirmMarket = sheetView.findViewById(R.id.tv_confirm_market);
        // Optional views are null-checked, so a layout without them still opens. The totals and
        // buttons below are used without such checks.
        if (tvConfirmMarket != null) {
            tvConfirmMarket.setText(marketName.toUpperCase(Locale.getDefault()));
        }

        // Game name: DP Motor
        TextView tvConfirmGame = sheetView.findViewById(R.id.tv_confirm_game);
        if (tvConfirmGame != null) {
            tvConfirmGame.setText("DP Motor");
        }

        // Date, formatted as "dd MMM yyyy, EEEE"
        TextView tvConfirmDate = sheetView.findViewById(R.id.tv_confirm_date);
        if (tvConfirmDate != null) {
            // Uses the device locale and the current time, so the day and month names follow the
            // phone's language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault());
            tvConfirmDate.setText(sdf.format(new Date()));
        }

        // Populate Game Type Badge (OPEN / CLOSE)
        TextView tvConfirmGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        if (tvConfirmGameType != null) {
            tvConfirmGameType.setText(selectedGameType);
            tvConfirmGameType.setVisibility(View.VISIBLE);
            // Any value other than "OPEN" gets the close colours and badge.
            if ("OPEN".equals(selectedGameType)) {
                tvConfirmGameType.setTextColor(0xFF2E7D32);
                tvConfirmGameType.setBackgroundResource(R.drawable.badge_open_bg);
            } else {
                tvConfirmGameType.setTextColor(0xFFE65100);
                tvConfirmGameType.setBackgroundResource(R.drawable.badge_close_bg);
            }
        }

        // Close button
        TextView btnConfirmClose = sheetView.findViewById(R.id.btn_confirm_close);
        if (btnConfirmClose != null) {
            btnConfirmClose.setOnClickListener(v -> sheetDialog.dismiss());
        }

        // Bets table
        RecyclerView rvConfirmBets = sheetView.findViewById(R.id.rv_confirm_bets);
        // Shares betList with the main adapter, so a delete here changes the same list, and both
        // adapters are told the position was removed.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        confirmAdapter.setOnDeleteListener(position -> {
            // The list is changed first, then each adapter is notified, then the main summary and
            // the sheet totals are recomputed from the list.
            betList.remove(position);
            confirmAdapter.notifyItemRemoved(position);
            betListAdapter.notifyItemRemoved(position);
            updateSummary();
            // The sheet's totals follow the list too.
            ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
            ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
            ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
            // Removing the last bet closes the sheet, since there is nothing left to submit.
            if (betList.isEmpty()) {
                sheetDialog.dismiss();
            }
        });
        rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmBets.setAdapter(confirmAdapter);

        TextView tvTotalBids = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheetView.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter = sheetView.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalPoints));
        tvWalletBefore.setText("₹" + walletStr);
        // The after figure is shown at no less than zero. A wallet of 500 with 700 in bets shows
        // ₹0.
        tvWalletAfter.setText("₹" + Math.max(0, walletBalance - totalPoints));

        Button btnCancel = sheetView.findViewById(R.id.btn_cancel);
        Button btnConfirmSubmit = sheetView.findViewById(R.id.btn_confirm_submit);

        btnCancel.setOnClickListener(v -> sheetDialog.dismiss());
        // The static helper dismisses the sheet before it sends the request.
        btnConfirmSubmit.setOnClickListener(v -> forwardConfirmSubmit(this, sheetDialog, v));

        sheetDialog.show();
    }

    /**
     * Turns the bet list into parallel comma-joined strings and posts them in one request. The
     * reply either updates the wallet and shows the success sheet or reports the error in a toast.
     */
    private void submitBets() {
        StringBuilder digitsBuilder = new StringBuilder();
        StringBuilder pointsBuilder = new StringBuilder();
        StringBuilder gameTypeBuilder = new StringBuilder();

        // Index i in each string belongs to one bet. For example, 112/50/OPEN and 122/40/CLOSE
        // give "112,122", "50,40" and "open,close".
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) {
                digitsBuilder.append(",");
                pointsBuilder.append(",");
                gameTypeBuilder.append(",");
            }
            BetItem item = betList.get(i);
            digitsBuilder.append(item.getDigit());
            pointsBuilder.append(item.getPoints());
            // Game types are sent in lower case, so "OPEN" becomes "open".
            gameTypeBuilder.append(item.getGameType().toLowerCase(Locale.getDefault()));
        }

        BetRequest betRequest;
        // The constructor with the market time is chosen only for markets that carry one.
        if (!marketTime.isEmpty()) {
            // Market with a time: include the time in the request
            betRequest = new BetRequest(
                    digitsBuilder.toString(),
                    pointsBuilder.toString(),
                    marketName,
                    gameTypeBuilder.toString(),
                    authToken,
                    marketTime
            );
        } else {
            betRequest = new BetRequest(
                    digitsBuilder.toString(),
                    pointsBuilder.toString(),
                    marketName,
                    gameTypeBuilder.toString(),
                    authToken
            );
        }

        // Submit stays disabled while the request is pending, which stops a second tap from
        // sending the same bets twice.
        btnSubmit.setEnabled(false);
        LoadingUtils.showLoading(this);
        // The token goes both as a call argument and inside the request body. The reply arrives on
        // the main thread, so the callbacks update views directly.
        apiService.placeBet(authToken, betRequest).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                LoadingUtils.hideLoading(DpMotorGameActivity.this);
                // betList is not cleared on success, so Submit turns back on whenever bets remain.
                // The success sheet then ends the screen.
                btnSubmit.setEnabled(!betList.isEmpty());
                // Success needs an HTTP success, a body and the body's own success flag. Any other
                // outcome goes to the message branch.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    double walletTotal = response.body().getWallet();
                    // A negative wallet in the reply leaves the previous balance in place; zero
                    // (all of it spent) replaces it.
                    if (walletTotal >= 0) {
                        walletBalance = (int) walletTotal;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    showSuccessSheet();
                } else {
                    // Prefers the server's message and falls back to a fixed text when there is no
                    // body or no message.
                    String message = (response.body() != null && response.body().getMessage() != null)
                            ? response.body().getMessage()
                            : "Failed to place bets. Please try again.";
                    Toast.makeText(DpMotorGameActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(DpMotorGameActivity.this);
                // Network failures keep the bets so the player can retry.
                btnSubmit.setEnabled(!betList.isEmpty());
                Toast.makeText(DpMotorGameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the new wallet after a successful submit. The sheet cannot be cancelled, so its OK
     * button is the way out, and it finishes the activity.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void showSuccessSheet() {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        @SuppressLint("InflateParams") View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheetDialog.setContentView(sheetView);
        // Back presses and outside taps do nothing, so the player has to acknowledge the result.
        sheetDialog.setCancelable(false);

        TextView tvNewBalance = sheetView.findViewById(R.id.tv_new_balance);
        if (tvNewBalance != null) {
            tvNewBalance.setText("₹" + walletStr);
        }

        Button btnSuccessOk = sheetView.findViewById(R.id.btn_success_ok);
        if (btnSuccessOk != null) {
            // OK dismisses the sheet and then finishes the activity.
            btnSuccessOk.setOnClickListener(v -> forwardSuccessOk(this, sheetDialog, v));
        }
        sheetDialog.show();
    }

    /**
     * Opens a centred dialog with OPEN and CLOSE options. OPEN is clickable only when the market
     * phase is not "close_only", while CLOSE is always clickable.
     */
    @SuppressLint("SetTextI18n")
    private void showGameTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(dialogView);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sizes the dialog to 88% of the screen width. A 1080-pixel-wide screen gives 950
            // pixels, because the cast drops the fraction.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Only the "close_only" phase marks OPEN as closed. Every other phase value, including the
        // default, leaves it open.
        boolean isOpenAvailable = !"close_only".equals(marketPhase);

        LinearLayout llOpen = dialogView.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle = dialogView.findViewById(R.id.tv_open_title);
        TextView tvOpenSubtitle = dialogView.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck = dialogView.findViewById(R.id.tv_open_check);
        tvOpenTitle.setText(marketName + " Open");

        if (isOpenAvailable) {
            tvOpenSubtitle.setText("Bid running for Open");
            tvOpenSubtitle.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(Color.parseColor("#FFFFFF"));
            llOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            // Selecting OPEN sets the field and the label, then closes the dialog.
            llOpen.setOnClickListener(v -> forwardSelectOpen(this, dialog, v));
        } else {
            tvOpenSubtitle.setText("Bid closed for Open");
            tvOpenSubtitle.setTextColor(0xFFCC0000);
            tvOpenCheck.setText("✕");
            tvOpenCheck.setTextColor(Color.parseColor("#FFFFFF"));
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000));
            llOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE));
            // Turning off clicks is what stops OPEN being chosen in a close-only market. The red
            // styling only shows the state.
            llOpen.setClickable(false);
        }

        LinearLayout llClose = dialogView.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = dialogView.findViewById(R.id.tv_close_title);
        TextView tvCloseSubtitle = dialogView.findViewById(R.id.tv_close_subtitle);

        tvCloseTitle.setText(marketName + " Close");
        tvCloseSubtitle.setText("Bid running for Close");
        // CLOSE stays selectable in every phase.
        llClose.setOnClickListener(v -> forwardSelectClose(this, dialog, v));

        TextView btnDialogClose = dialogView.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void forwardBackClick(DpMotorGameActivity a, View v) { a.onBackPressed(); }
    /**
     * Static wrappers that take the activity as the first argument and call the matching instance
     * method, or just dismiss the given sheet.
     */
    static void forwardGameTypeClick(DpMotorGameActivity a, View v) { a.showGameTypeDialog(); }
    static void forwardAddBetsClick(DpMotorGameActivity a, View v) { a.addBets(); }
    static void forwardSubmitClick(DpMotorGameActivity a, View v) { a.onSubmitClicked(); }
    static void handleDeleteBet(DpMotorGameActivity a, int position) { a.removeBet(position); }
    static void onSheetCloseClick(BottomSheetDialog d, View v) { d.dismiss(); }
    static void onSheetCancelClick(BottomSheetDialog d, View v) { d.dismiss(); }

    /**
     * Changes only the selection for later bets. Bets already in the list keep the type they were
     * added with.
     */
    static void forwardSelectOpen(DpMotorGameActivity a, Dialog dialog, View v) {
        a.selectedGameType = "OPEN";
        a.tvSelectedGameType.setText("OPEN");
        dialog.dismiss();
    }

    static void forwardSelectClose(DpMotorGameActivity a, Dialog dialog, View v) {
        a.selectedGameType = "CLOSE";
        a.tvSelectedGameType.setText("CLOSE");
        dialog.dismiss();
    }

    /**
     * Dismisses before submitting, so the sheet is gone while the loading indicator shows.
     */
    static void forwardConfirmSubmit(DpMotorGameActivity a, BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
        a.submitBets();
    }

    /**
     * Closes the screen after a successful submit, and the pending list goes with it.
     */
    static void forwardSuccessOk(DpMotorGameActivity a, BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
        a.finish();
    }

    /**
     * Runs when the confirmation sheet shows. It finds the sheet's container, gives it full height
     * and expands it so the whole bet list is visible at once.
     */
    static void forwardConfirmSheetShow(DpMotorGameActivity a, BottomSheetDialog sheetDialog, DialogInterface d) {
        FrameLayout bottomSheet = sheetDialog.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the screen height, plus MATCH_PARENT, keeps the sheet from
            // opening half-collapsed.
            behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(params);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Fetches the dashboard to refresh the wallet and the bet limits. Errors and bad replies leave
     * the cached wallet and the current limits in place.
     */
    @SuppressLint("SetTextI18n")
    private void loadWalletBalance() {
        // Runs once from onCreate, so a bet added before the reply arrives is checked against the
        // default limits.
        apiService.getDashboard(authToken).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse dashboard = response.body();
                    // The wallet is refreshed only when both the data and the stats objects exist.
                    // The fraction is dropped, as in initViews.
                    if (dashboard.getData() != null && dashboard.getData().getStats() != null) {
                        double walletVal = dashboard.getData().getStats().getWallet();
                        // Any value here replaces the wallet, including zero.
                        walletBalance = (int) walletVal;
                        walletStr = String.valueOf(walletBalance);
                        tvWalletBalance.setText(walletStr);
                        sharedPreferences.edit().putString("wallet_balance", walletStr).apply();
                    }
                    
                    // Global settings sync
                    if (dashboard.getSettings() != null) {
                        // Settings are applied in list order. Null entries and entries without a
                        // key are skipped, and unknown keys are ignored.
                        for (Setting setting : dashboard.getSettings()) {
                            if (setting == null || setting.getDataKey() == null) continue;
                            // A value that fails to parse keeps the current limit, because the
                            // exception is swallowed.
                            switch (setting.getDataKey()) {
                                case "min_single_bet_amount":
                                    try { minBet = Integer.parseInt(setting.getData()); } catch (Exception ignored) {}
                                    break;
                                case "max_single_bet_amount":
                                    try { maxBet = Integer.parseInt(setting.getData()); } catch (Exception ignored) {}
                                    break;
                                case "min_bet":
                                    // "min_bet" applies only while minBet is still 10. If
                                    // "min_single_bet_amount" came first with 25, a later
                                    // "min_bet" of 50 is ignored.
                                    if (minBet == 10) {
                                        try { minBet = Integer.parseInt(setting.getData()); } catch (Exception ignored) {}
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

            // A failed call changes nothing: the cached balance stays on screen and the limits
            // keep their current values.
            @Override
            public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {
                // silently fail
            }
        });
    }
}
