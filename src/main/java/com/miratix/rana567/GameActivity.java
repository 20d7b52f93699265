/*
 * Lets a user build a list of bids for one market and send them together. addBet checks each
 * entered 1-, 2- or 3-digit number and its points against the limits and the market phase, then
 * appends a BetItem to betList. Both the on-screen list and the confirm sheet's list display and
 * edit that one list. Submitting first checks the total against the wallet balance kept in
 * SharedPreferences, then shows a confirm sheet, then sends every bid in one request built from
 * comma-joined parallel strings. On success the stored and shown balances take the server's value
 * and the list is cleared; the success sheet and the jodi-closed sheet both finish the activity
 * when OK is tapped.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * Click listeners reach the private handle methods either through method references or through the
 * public static methods further down, and those static methods only forward to the matching
 * handler.
 */
public class GameActivity extends AppCompatActivity {

    private ImageButton ivBack;
    private TextView tvMarketName, tvWalletBalance, tvSelectedSession;
    private LinearLayout llSessionPicker;
    private EditText etBetNumber, etBetAmount;
    private Button btnAddMore;
    private LinearLayout llTableHeader;
    private View vHeaderDivider;
    private RecyclerView rvBets;
    private LinearLayout llBottomBar;
    private TextView tvBidsCount, tvPointsTotal;
    private Button btnSubmit;

    private String selectedSession = "OPEN"; // default; updated in setupSessionPicker based on phase
    /**
     * The main adapter and every confirm-sheet adapter are built over this same list instance, so
     * a removal through either view changes what the other shows and what submitAllBets sends.
     */
    private final List<BetItem> betList = new ArrayList<>();
    private BetListAdapter betListAdapter;
    /**
     * Inclusive bounds on one bid's points, checked in addBet. initApi overwrites both from
     * preferences, and these starting values remain only when the stored text does not parse as an
     * int.
     */
    private int minBetAmount = 1;
    private int maxBetAmount = 10000;

    // SharedPreferences
    private SharedPreferences sharedPreferences;
    private String authToken;

    // Networking
    private ApiService apiService;

    // Intent extras
    private Market selectedMarket;
    private Game   selectedGame;
    private String marketPhase; // "open" or "close_only"

    // =========================================================
    //  LIFECYCLE
    // =========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_game);
        // The order matters: initViews reads selectedMarket and selectedGame for the title,
        // initApi writes into tvWalletBalance so the views must already be found, and the last two
        // calls use those views and marketPhase.
        getIntentData();
        initViews();
        initApi();
        setupSessionPicker();
        setupRecyclerView();
    }

    // =========================================================
    //  SETUP
    // =========================================================

    private void getIntentData() {
        // getSerializableExtra gives null when an extra is absent, and every later reader of these
        // two fields falls back to a fixed label in that case.
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        selectedGame   = (Game)   getIntent().getSerializableExtra("game");
        marketPhase    = getIntent().getStringExtra("market_phase");
        // Only the exact value "close_only" changes behaviour anywhere in this class, so any other
        // phase string acts as the open phase.
        if (marketPhase == null) marketPhase = "open"; // safe default
    }

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);
        // Stays empty when no token has been saved; the same value goes out as both placeBet
        // arguments.
        authToken = sharedPreferences.getString("auth_token", "");

        // Read bet limits (min_single_bet_amount / max_single_bet_amount)
        // Minimum falls back to min_bet, then to "1"
        String minStr = sharedPreferences.getString("min_single_bet_amount",
                sharedPreferences.getString("min_bet", "1"));
        String maxStr = sharedPreferences.getString("max_single_bet_amount", "100000");
        // If a stored limit is not integer text, for example "50.0" or "", parseInt throws and the
        // field keeps its starting value (1 or 10000). A missing max key parses the fallback
        // "100000" instead.
        try { minBetAmount = Integer.parseInt(minStr); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxStr); } catch (Exception ignored) {}

        // Show current wallet balance from prefs
        String balance = sharedPreferences.getString("wallet_balance", "0");
        // The balance is shown as stored apart from trimming; commas or decimals in it are handled
        // only when showConfirmSheet parses it.
        tvWalletBalance.setText(balance.trim());
    }

    private void initViews() {
        ivBack               = findViewById(R.id.iv_back);
        tvMarketName         = findViewById(R.id.tv_market_name);
        tvWalletBalance      = findViewById(R.id.tv_wallet_balance);
        llSessionPicker      = findViewById(R.id.ll_session_picker);
        tvSelectedSession    = findViewById(R.id.tv_selected_session);
        etBetNumber          = findViewById(R.id.et_bet_number);
        etBetAmount          = findViewById(R.id.et_bet_amount);
        btnAddMore           = findViewById(R.id.btn_add_more);
        llTableHeader        = findViewById(R.id.ll_table_header);
        vHeaderDivider       = findViewById(R.id.v_header_divider);
        rvBets               = findViewById(R.id.rv_bets);
        llBottomBar          = findViewById(R.id.ll_bottom_bar);
        tvBidsCount          = findViewById(R.id.tv_bids_count);
        tvPointsTotal        = findViewById(R.id.tv_points_total);
        btnSubmit            = findViewById(R.id.btn_submit);

        // Use intent extras — market name + game name
        String marketName = selectedMarket != null ? selectedMarket.getName() : "";
        String gameName   = selectedGame   != null ? selectedGame.getName()   : "";
        String title      = (marketName + " " + gameName).trim();
        // With no market and no game, both names are empty and the trimmed title is "", so the
        // fixed label is shown. With only one name present, trim removes the stray space.
        tvMarketName.setText(title.isEmpty() ? "All In One" : title);
        tvMarketName.setSelected(true); // enables marquee
        // Click listeners
        ivBack.setOnClickListener(     this::handleBackClick);
        btnAddMore.setOnClickListener( this::handleAddBetClick);
        btnSubmit.setOnClickListener(  this::handleSubmitClick);
    }

    // =========================================================
    //  ACTIONS
    // =========================================================

    private void showSessionPickerDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The dialog takes 88% of the screen width, e.g. 1080 px gives 950.4, and the int cast
            // makes it 950 px.
            int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(width, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }

        String marketName = selectedMarket != null ? selectedMarket.getName() : "Market";

        // Open is offered only outside the close_only phase, while the Close row below is always
        // clickable.
        boolean closeOnly  = "close_only".equals(marketPhase);
        boolean openActive = !closeOnly; // open is active unless marketPhase is close_only

        // ── OPEN option ──────────────────────────────────────
        LinearLayout llOpen    = view.findViewById(R.id.ll_option_open);
        TextView tvOpenTitle   = view.findViewById(R.id.tv_open_title);
        TextView tvOpenSub     = view.findViewById(R.id.tv_open_subtitle);
        TextView tvOpenCheck   = view.findViewById(R.id.tv_open_check);

        tvOpenTitle.setText(marketName + " Open");

        if (openActive) {
            // ✓ green circle + green "Bid running for Open" + green background + click → OPEN
            tvOpenSub.setText("Bid running for Open");
            tvOpenSub.setTextColor(0xFF2E7D32);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg);
            tvOpenCheck.setTextColor(android.graphics.Color.WHITE);  // white tick
            llOpen.setBackgroundResource(R.drawable.session_option_bg_green);
            llOpen.setOnClickListener(v -> handleSelectOpen(dialog, v));
        } else {
            // ✕ red circle + red "Bid closed for Open" + red tint + no click
            tvOpenSub.setText("Bid closed for Open");
            tvOpenSub.setTextColor(0xFFCC0000);
            tvOpenCheck.setBackgroundResource(R.drawable.checkbox_green_bg); // same shape
            tvOpenCheck.setText("\u2715");
            tvOpenCheck.setTextColor(android.graphics.Color.WHITE);   // white ✕
            tvOpenCheck.setBackgroundTintList(ColorStateList.valueOf(0xFFCC0000)); // red tint
            llOpen.setBackgroundResource(R.drawable.session_option_bg_green); // keep same bg
            llOpen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFEBEE)); // red tint bg
            // In the closed state the green shapes are reused and recoloured by tint. Clearing
            // both the listener and clickability keeps a tap on the Open row from changing
            // selectedSession.
            llOpen.setOnClickListener(null);
            llOpen.setClickable(false);
        }

        // ── CLOSE option ─────────────────────────────────────
        LinearLayout llClose = view.findViewById(R.id.ll_option_close);
        TextView tvCloseTitle = view.findViewById(R.id.tv_close_title);
        TextView tvCloseSub   = view.findViewById(R.id.tv_close_subtitle);

        tvCloseTitle.setText(marketName + " Close");
        tvCloseSub.setText("Bid running for Close");
        llClose.setOnClickListener(v -> handleSelectClose(dialog, v));

        // Cancel button
        TextView btnCancel = view.findViewById(R.id.btn_dialog_close);
        // Cancel only dismisses, so selectedSession stays as it was.
        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));

        // A choice made here applies only to bids added afterwards; bids already in betList keep
        // the session stored in them.
        dialog.show();
    }

    private void addBet() {
        KeyboardUtils.hide(this);
        // Both inputs are read trimmed, so "  12 " is handled as "12".
        String digit = getText(etBetNumber);
        String ptsText = getText(etBetAmount);

        // 1. Validate digit
        if (TextUtils.isEmpty(digit)) {
            etBetNumber.setError("Enter bid digits");
            etBetNumber.requestFocus();
            return;
        }
        // The number must be 1 to 3 ASCII digits, so "1a" and "1234" fail here. Leading zeros
        // count toward the length, so "07" is a two-digit entry.
        if (!digit.matches("\\d+") || digit.length() > 3) {
            etBetNumber.setError("1 digit (Single), 2 digits (Jodi), or 3 digits (Pana)");
            etBetNumber.requestFocus();
            return;
        }

        // 1.5 Pana digits must be in ascending order
        if (digit.length() == 3) {
            // getNumericValue gives the plain digit value here because the regex above already
            // limited every character to 0-9.
            int d1 = Character.getNumericValue(digit.charAt(0));
            int d2 = Character.getNumericValue(digit.charAt(1));
            int d3 = Character.getNumericValue(digit.charAt(2));
            
            // Equal neighbours pass, so "112" and "555" are accepted, while "521" is refused with
            // the suggestion "125".
            if (d1 > d2 || d2 > d3) {
                // Sort digits and suggest correct pana
                char[] chars = digit.toCharArray();
                Arrays.sort(chars);
                String sorted = new String(chars);
                
                etBetNumber.setError("Invalid pana! Digits must be ascending. Did you mean " + sorted + "?");
                etBetNumber.requestFocus();
                return;
            }
        }

        // 2. Validate points
        if (TextUtils.isEmpty(ptsText)) {
            etBetAmount.setError("Enter points");
            etBetAmount.requestFocus();
            return;
        }

        int points;
        try {
            // A value beyond int range, such as "99999999999", or a lone "-" throws here and gets
            // the same message as any other non-number.
            points = Integer.parseInt(ptsText);
        } catch (NumberFormatException e) {
            etBetAmount.setError("Enter a valid number");
            etBetAmount.requestFocus();
            return;
        }

        // 3. Validate min / max
        if (points < minBetAmount) {
            etBetAmount.setError("Minimum points: " + minBetAmount);
            etBetAmount.requestFocus();
            return;
        }
        if (points > maxBetAmount) {
            etBetAmount.setError("Maximum points: " + maxBetAmount);
            etBetAmount.requestFocus();
            return;
        }

        // 4. Check if for close the game type should be "close"
        String finalGameType = selectedSession;
        // A two-digit entry is stored as CLOSE whatever session is picked. Single and pana entries
        // take the session selected when they are added. Once the open result is out (close_only),
        // jodi is closed and the entry is refused with the jodi-closed sheet.
        if (digit.length() == 2) {
            if ("close_only".equals(marketPhase)) {
                // The OK button on this sheet finishes the activity, so any bids already listed
                // are left unsent.
                showJodiClosedSheet();
                return;
            }
            // Jodi bets always go to the close session
            finalGameType = "CLOSE";
        }

        // 5. Add to list
        betList.add(new BetItem(digit, points, finalGameType));
        // The new item always lands at the end, so only that last position is announced to the
        // adapter.
        betListAdapter.notifyItemInserted(betList.size() - 1);

        // 6. Reset form
        etBetNumber.setText("");
        // The fields are cleared only after the bid is stored. Every rejection above returns early
        // and keeps the typed values for correction.
        etBetAmount.setText("");
        etBetNumber.requestFocus();

        // 7. Show table header and update bottom bar
        llTableHeader.setVisibility(View.VISIBLE);
        // Totals are recomputed from the whole list here rather than adjusted by the new bid.
        updateBottomBar();
    }

    private void removeBet(int position) {
        // position must be a current index in betList; it comes from the main adapter's delete
        // listener through removeBetAt.
        betList.remove(position);
        betListAdapter.notifyItemRemoved(position);
        updateBottomBar();
    }

    private void updateBottomBar() {
        int bids   = betList.size();
        int points = 0;
        // Example: bids of 10, 20 and 5 points give 3 bids and 35 points.
        for (BetItem item : betList) points += item.getPoints();

        tvBidsCount.setText(String.valueOf(bids));
        tvPointsTotal.setText(String.valueOf(points));
        // With an empty list, submit is disabled and the table header and divider are hidden.
        btnSubmit.setEnabled(bids > 0);

        // Show table header only when bets exist
        int vis = bids > 0 ? View.VISIBLE : View.GONE;
        llTableHeader.setVisibility(vis);
        // findViewById returns null when the layout has no divider view, so a missing divider is
        // skipped.
        if (vHeaderDivider != null) vHeaderDivider.setVisibility(vis);
    }

    private void showConfirmSheet() {
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bet first", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sum total bids for this single screen submission
        int totalAmount = 0;
        // The same sum as the bottom bar, taken again so the check below uses the list as it is
        // now.
        for (BetItem item : betList) totalAmount += item.getPoints();

        // Read current wallet balance from prefs
        String walletStr = sharedPreferences.getString("wallet_balance", "0");

        int walletAmount = 0;
        try { 
            // Strips thousands commas and drops the paise, so "1,250.50" becomes 1250.
            walletAmount = (int) Double.parseDouble(walletStr.replace(",", "")); 
        } catch (Exception ignored) {}

        // Validate balance
        if (totalAmount > walletAmount) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_confirm_bet, null);
        dialog.setContentView(sheetView);
        // When the sheet is shown, onConfirmSheetShow forces it to full height and the expanded
        // state.
        dialog.setOnShowListener(d -> GameActivity.onConfirmSheetShow(this, dialog, d));

        String marketLabel  = selectedMarket != null ? selectedMarket.getName() : "MARKET";
        String gameLabel    = selectedGame   != null ? selectedGame.getName()   : "All In One";
        // Day, short month name, year and weekday name are formatted in the device's default
        // locale.
        String formattedDate = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault()).format(new Date());

        ((TextView) sheetView.findViewById(R.id.tv_confirm_market)).setText(marketLabel.toUpperCase(Locale.getDefault()));
        ((TextView) sheetView.findViewById(R.id.tv_confirm_game)).setText(gameLabel);
        ((TextView) sheetView.findViewById(R.id.tv_confirm_date)).setText(formattedDate);

        // ── Game type badge (Open / Close) ──────────────────
        TextView tvGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
        tvGameType.setVisibility(View.VISIBLE);
        tvGameType.setText(selectedSession); // "OPEN" or "CLOSE"
        // The badge follows selectedSession when the sheet opens, and any value other than "OPEN"
        // gets the close background.
        tvGameType.setBackgroundResource(
            "OPEN".equals(selectedSession)
                ? R.drawable.badge_open_bg
                : R.drawable.badge_close_bg
        );

        // Close icon (×) — dismiss the sheet
        sheetView.findViewById(R.id.btn_confirm_close).setOnClickListener(
            v -> GameActivity.dismissConfirmSheet(dialog, v)
        );

        TextView tvTotalBids = sheetView.findViewById(R.id.tv_total_bids);
        TextView tvTotalAmount = sheetView.findViewById(R.id.tv_total_amount);
        TextView tvWalletBefore = sheetView.findViewById(R.id.tv_wallet_before);
        TextView tvWalletAfter = sheetView.findViewById(R.id.tv_wallet_after);

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalAmount));
        // The before value shows the stored text unchanged, while the after value is computed from
        // the truncated int: "1,250.50" with 200 points shows ₹1,250.50 and then ₹1050.
        tvWalletBefore.setText("\u20b9" + walletStr);
        tvWalletAfter.setText("\u20b9" + (walletAmount - totalAmount));

        RecyclerView rvConfirm = sheetView.findViewById(R.id.rv_confirm_bets);
        // This adapter shares betList with the main one, and deletions here go through
        // handleBetRemoved, which refreshes both lists.
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        // Captured once, so each deletion recomputes the after value from the balance at opening:
        // wallet 1000 with bids of 100 and 50 shows 850, and removing the 50 shows 900.
        final int walletBeforeBets = walletAmount;
        confirmAdapter.setOnDeleteListener(position -> GameActivity.removeConfirmBet(
                this,
                confirmAdapter,
                tvTotalBids,
                tvTotalAmount,
                tvWalletAfter,
                walletBeforeBets,
                dialog,
                position
        ));
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        Button btnCancel = sheetView.findViewById(R.id.btn_cancel);
        Button btnSubmitSheet = sheetView.findViewById(R.id.btn_confirm_submit);

        btnCancel.setOnClickListener(v -> GameActivity.cancelConfirmSheet(dialog, v));
        // Confirm dismisses the sheet and then starts the network submission through
        // handleConfirmSubmit.
        btnSubmitSheet.setOnClickListener(v -> GameActivity.confirmAndSubmit(this, dialog, v));
        
        // Dialog window takes the screen height minus 56dp
        if (dialog.getWindow() != null) {
            // Converts 56 dp to pixels: at density 3.0 that is 168 px, so a 2400 px tall screen
            // gives a 2232 px window.
            int actionBarHeight = (int) (56 * getResources().getDisplayMetrics().density);
            int height = getResources().getDisplayMetrics().heightPixels - actionBarHeight;
            dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            );
        }
        
        dialog.show();
    }

    private void showJodiClosedSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_jodi_closed, null);
        dialog.setContentView(sheetView);

        Button btnOk = sheetView.findViewById(R.id.btn_jodi_closed_ok);
        btnOk.setOnClickListener(v -> GameActivity.closeJodiClosedSheet(this, dialog, v));

        dialog.show();
    }

    private void submitAllBets() {
        // The loading overlay is hidden in both callbacks, whether the call succeeds, is rejected
        // or fails.
        LoadingUtils.showLoading(this);

        String marketName = selectedMarket != null ? selectedMarket.getName() : "";

        // Build comma-separated strings for the parallel arrays
        StringBuilder digitsBuilder = new StringBuilder();
        StringBuilder pointsBuilder = new StringBuilder();
        StringBuilder typesBuilder = new StringBuilder();

        // Separators go before every item except the first, so the three strings stay aligned by
        // position: bids (5, 10, OPEN) and (12, 20, CLOSE) become "5,12", "10,20" and
        // "open,close".
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) {
                digitsBuilder.append(",");
                pointsBuilder.append(",");
                typesBuilder.append(",");
            }
            BetItem item = betList.get(i);
            digitsBuilder.append(item.getDigit());
            pointsBuilder.append(item.getPoints());
            typesBuilder.append(item.getGameType().toLowerCase(Locale.getDefault()));
        }

        // Single request for ALL bets
        BetRequest request = new BetRequest(
                digitsBuilder.toString(),
                pointsBuilder.toString(),
                marketName,
                typesBuilder.toString(),
                authToken
        );

        // enqueue runs the call asynchronously. Retrofit on Android delivers these callbacks on
        // the main thread, which is why they can update views directly.
        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(Call<BetResponse> call, Response<BetResponse> response) {
                LoadingUtils.hideLoading(GameActivity.this);
                // A non-2xx reply or an empty body gets the generic toast. A 2xx reply whose
                // isSuccess is false shows the server's message. In both cases betList is kept, so
                // the same bids can be submitted again.
                if (response.isSuccessful() && response.body() != null) {
                    BetResponse resp = response.body();
                    if (resp.isSuccess()) {
                        // Update wallet balance in prefs + UI
                        String newWallet = String.format(Locale.ENGLISH, "%.0f", resp.getWallet());
                        sharedPreferences.edit().putString("wallet_balance", newWallet).apply();
                        tvWalletBalance.setText(newWallet);

                        // Show success bottom sheet
                        showSuccessSheet(newWallet);

                        // Clear list and update UI
                        betList.clear();
                        // Every row goes at once, so a full refresh is signalled instead of
                        // per-item removals.
                        betListAdapter.notifyDataSetChanged();
                        updateBottomBar();
                    } else {
                        String errMsg = resp.getErrorMessage();
                        Toast.makeText(GameActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(GameActivity.this, "Failed to place bets. Try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BetResponse> call, Throwable t) {
                LoadingUtils.hideLoading(GameActivity.this);
                // If the throwable carries no message, string concatenation renders it as "Network
                // error: null".
                Toast.makeText(GameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSuccessSheet(String newWalletBalance) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_bet_success, null);
        dialog.setContentView(sheetView);
        dialog.setCancelable(false); // must tap OK

        TextView tvNewBalance = sheetView.findViewById(R.id.tv_new_balance);
        Button btnOk          = sheetView.findViewById(R.id.btn_success_ok);

        tvNewBalance.setText("\u20b9" + newWalletBalance);

        btnOk.setOnClickListener(v -> GameActivity.closeSuccessSheet(this, dialog, v));

        dialog.show();
    }

    private void setupRecyclerView() {
        // Built once over betList. addBet, removeBet and the confirm sheet's deletions all notify
        // this adapter.
        betListAdapter = new BetListAdapter(betList, true);
        betListAdapter.setOnDeleteListener(pos -> GameActivity.removeBetAt(this, pos));
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
    }

    private void setupSessionPicker() {
        // Set default session based on market phase
        // "close_only" phase → default to CLOSE; all others → default to OPEN
        selectedSession = "close_only".equals(marketPhase) ? "CLOSE" : "OPEN";
        tvSelectedSession.setText(selectedSession);

        // Tapping the row opens the picker dialog, whose Open and Close options are the only way
        // selectedSession changes after this point.
        llSessionPicker.setOnClickListener(this::handleSessionPickerClick);
    }

    // =========================================================
    //  HELPERS
    // =========================================================

    private String getText(EditText et) {
        android.text.Editable e = et.getText();
        // Returns "" for a null Editable, so callers only need TextUtils.isEmpty to catch both
        // cases.
        return e != null ? e.toString().trim() : "";
    }

    // =========================================================
    //  ACTION HELPERS
    // =========================================================

    private void handleRemoveBet(int position) {
        removeBet(position);
    }

    /**
     * walletAmount is the balance taken when the sheet opened, and position indexes the shared
     * betList. The sheet's adapter is told about the one removed row, while the main list is
     * refreshed fully because the same item has left it too.
     */
    private void handleBetRemoved(BetListAdapter adapter, TextView tvTotalBids, TextView tvTotalAmount, TextView tvWalletAfter, double walletAmount, BottomSheetDialog dialog, int position) {
        betList.remove(position);
        adapter.notifyItemRemoved(position);
        betListAdapter.notifyDataSetChanged();

        int totalAmount = 0;
        for (BetItem item : betList) totalAmount += item.getPoints();

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(totalAmount));
        tvWalletAfter.setText("\u20b9" + (walletAmount - totalAmount));
        updateBottomBar();

        // Nothing left to confirm
        if (betList.isEmpty()) {
            // Deleting the last bid closes the sheet; updateBottomBar above has already disabled
            // submit on the main screen.
            dialog.dismiss();
        }
    }

    private void handleConfirmSubmit(BottomSheetDialog dialog, View v) {
        // The sheet is closed first, and then the loading overlay shown by submitAllBets covers
        // the screen while the request runs.
        dialog.dismiss();
        submitAllBets();
    }

    private void handleConfirmSheetShow(BottomSheetDialog dialog, DialogInterface d) {
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            // The peek height equals the full screen height and the container is forced to
            // MATCH_PARENT, so the sheet does not settle at a partial height. STATE_EXPANDED then
            // opens it fully at once.
            behavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);
            
            // Force height to match screen
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(layoutParams);
            
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void handleSelectOpen(Dialog dialog, View v) {
        // The choice affects only bids added from now on.
        selectedSession = "OPEN";
        tvSelectedSession.setText("OPEN");
        dialog.dismiss();
    }

    private void handleSelectClose(Dialog dialog, View v) {
        selectedSession = "CLOSE";
        tvSelectedSession.setText("CLOSE");
        dialog.dismiss();
    }

    private void handleJodiClosedOk(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        // Finishing drops any bids still in betList together with the activity.
        finish();
    }

    private void handleSuccessOk(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    // =========================================================
    //  EVENT HANDLERS
    // =========================================================

    // ── Static entry points for listeners ──────────────────────────────────

    public static void confirmAndSubmit(@NonNull GameActivity activity, @NonNull BottomSheetDialog dialog, @Nullable View v) {
        // Each static method in this group only forwards to one private handler or dismiss helper,
        // passing the View or DialogInterface through unchanged.
        activity.handleConfirmSubmit(dialog, v);
    }

    public static void closeSuccessSheet(@NonNull GameActivity activity, @NonNull BottomSheetDialog dialog, @Nullable View v) {
        activity.handleSuccessOk(dialog, v);
    }

    public static void closeJodiClosedSheet(@NonNull GameActivity activity, @NonNull BottomSheetDialog dialog, @Nullable View v) {
        activity.handleJodiClosedOk(dialog, v);
    }

    public static void removeBetAt(@NonNull GameActivity activity, int position) {
        activity.handleRemoveBet(position);
    }

    public static void selectOpenSession(@NonNull GameActivity activity, @NonNull Dialog dialog, @Nullable View v) {
        activity.handleSelectOpen(dialog, v);
    }

    public static void selectCloseSession(@NonNull GameActivity activity, @NonNull Dialog dialog, @Nullable View v) {
        activity.handleSelectClose(dialog, v);
    }

    public static void removeConfirmBet(@NonNull GameActivity activity, @NonNull BetListAdapter adapter, @NonNull TextView tvTotalBids, @NonNull TextView tvTotalAmount, @NonNull TextView tvWalletAfter, double walletAmount, @NonNull BottomSheetDialog dialog, int position) {
        // walletAmount is declared double here and receives the int captured in showConfirmSheet
        // through automatic widening.
        activity.handleBetRemoved(adapter, tvTotalBids, tvTotalAmount, tvWalletAfter, walletAmount, dialog, position);
    }

    public static void onConfirmSheetShow(@NonNull GameActivity activity, @NonNull BottomSheetDialog dialog, @Nullable DialogInterface d) {
        activity.handleConfirmSheetShow(dialog, d);
    }

    public static void dismissConfirmSheet(@NonNull BottomSheetDialog dialog, @Nullable View v) {
        // The three private dismiss helpers differ only in name and parameter type; each one just
        // calls dismiss and ignores the View.
        dismissSheet(dialog, v);
    }

    public static void closeSessionPicker(@NonNull Dialog dialog, @Nullable View v) {
        dismissDialog(dialog, v);
    }

    public static void cancelConfirmSheet(@NonNull BottomSheetDialog dialog, @Nullable View v) {
        dismissSheetOnCancel(dialog, v);
    }

    public static void onBackClicked(@NonNull GameActivity activity, @Nullable View v) {
        activity.handleBackClick(v);
    }

    public static void onAddBetClicked(@NonNull GameActivity activity, @Nullable View v) {
        activity.handleAddBetClick(v);
    }

    public static void onSubmitClicked(@NonNull GameActivity activity, @Nullable View v) {
        activity.handleSubmitClick(v);
    }

    public static void onSessionPickerClicked(@NonNull GameActivity activity, @Nullable View v) {
        activity.handleSessionPickerClick(v);
    }

    // ── Click handlers ─────────────────────────────────

    private void handleBackClick(@Nullable View v) { onBackPressed(); }
    /**
     * The four click handlers ignore the View they get and each call one action method.
     */
    private void handleAddBetClick(@Nullable View v) { addBet(); }
    private void handleSubmitClick(@Nullable View v) { showConfirmSheet(); }
    private void handleSessionPickerClick(@Nullable View v) { showSessionPickerDialog(); }

    private static void dismissSheet(@NonNull BottomSheetDialog dialog, @Nullable View v) {
        dialog.dismiss();
    }

    private static void dismissSheetOnCancel(@NonNull BottomSheetDialog dialog, @Nullable View v) {
        dialog.dismiss();
    }

    private static void dismissDialog(@NonNull Dialog dialog, @Nullable View v) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
