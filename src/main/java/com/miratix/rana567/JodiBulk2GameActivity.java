/*
 * Lets the user tick any set of left digits and right digits, enter one points amount, and turns
 * every left×right pair into a two-digit JODI bet in a single in-memory list. The list drives the
 * main bet table, the bottom bar totals and the confirm sheet. The submit button opens a confirm
 * sheet, which checks the total against the stored wallet balance. On confirm, submitAllBets joins
 * the bets into comma-separated strings and posts them. On success it stores the server's new
 * balance, shows a success sheet and clears the list.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class JodiBulk2GameActivity extends AppCompatActivity {

    /**
     * Every bet is tagged with this type; submitAllBets lowercases it, so the request carries
     * "jodi" for each entry.
     */
    private static final String GAME_TYPE = "JODI";

    /* ── Views ── */
    private ImageButton   ivBack;
    private TextView      tvMarketName, tvWalletBalance;
    private LinearLayout  llLeftDigits, llRightDigits;
    private EditText      etBetAmount;
    private Button        btnAddBid;
    private LinearLayout  llTableHeader;
    private RecyclerView  rvBets;
    private LinearLayout  llBottomBar;
    private TextView      tvBidsCount, tvPointsTotal;
    private Button        btnSubmit;

    /* ── Data ── */
    private Market   selectedMarket;
    private Game     selectedGame;
    private ApiService apiService;
    private BetListAdapter betListAdapter;
    /**
     * Both the main adapter and the confirm-sheet adapter are built from this list; any removal
     * must be followed by notifying the views and calling updateBottomBar so the totals stay in
     * step.
     */
    private final List<BetItem> betList = new ArrayList<>();
    /**
     * Whole-number balance used for the affordability check and the "after" preview, while
     * walletStr keeps the text exactly as stored for display.
     */
    private int        walletBalance = 0;
    private String     walletStr     = "0";
    /**
     * Defaults stay in force when the preferences lack the keys or hold text that Integer.parseInt
     * rejects.
     */
    private int        minBetAmount  = 1;
    private int        maxBetAmount  = 100000;
    private String     authToken;
    private android.content.SharedPreferences sp;

    /* ── Checkboxes (indexed 0-9) ── */
    private final CheckBox[] leftCb  = new CheckBox[10];
    private final CheckBox[] rightCb = new CheckBox[10];

    // ─────────────────────────────────────────────
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_jodi_bulk2_game);

        // getIntentData must run before initViews, which reads selectedMarket for the title;
        // initApi must follow initViews because it writes into tvWalletBalance.
        getIntentData();
        initViews();
        buildCheckboxGrid();
        initApi();
        setupRecyclerView();
    }

    // ── 1. Intent data ────────────────────────────

    private void getIntentData() {
        // Either extra may be absent and leave null; every later reader checks for null and falls
        // back to default text.
        selectedMarket = (Market) getIntent().getSerializableExtra("market");
        selectedGame   = (Game)   getIntent().getSerializableExtra("game");
    }

    // ── 2. Init views ─────────────────────────────

    private void initViews() {
        ivBack          = findViewById(R.id.iv_back);
        tvMarketName    = findViewById(R.id.tv_market_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        llLeftDigits    = findViewById(R.id.ll_left_digits);
        llRightDigits   = findViewById(R.id.ll_right_digits);
        etBetAmount     = findViewById(R.id.et_bet_amount);
        btnAddBid       = findViewById(R.id.btn_add_bid);
        llTableHeader   = findViewById(R.id.ll_table_header);
        rvBets          = findViewById(R.id.rv_bets);
        llBottomBar     = findViewById(R.id.ll_bottom_bar);
        tvBidsCount     = findViewById(R.id.tv_bids_count);
        tvPointsTotal   = findViewById(R.id.tv_points_total);
        btnSubmit       = findViewById(R.id.btn_submit);

        // Market name + game type
        if (selectedMarket != null) {
            String gameName = selectedGame != null ? selectedGame.getName() : "Jodi Bulk 2";
            tvMarketName.setText((selectedMarket.getName() + " " + gameName).trim());
            // A TextView set to marquee ellipsizing only scrolls while selected.
            tvMarketName.setSelected(true);
        }

        ivBack.setOnClickListener(v -> onBackPressed());
        btnAddBid.setOnClickListener(v -> addBids());
        btnSubmit.setOnClickListener(v -> showConfirmSheet());
    }

    // ── 3. Build checkbox grids ───────────────────

    private void buildCheckboxGrid() {
        // Sizes are converted once per build; at density 2.0 each row is 96 px tall with an 8 px
        // gap below it.
        final int dimMarginBottom = dpToPx(4);
        final int dimVert = dpToPx(8);
        final int dimHoriz= dpToPx(12);
        final int dimTableItemHeight = dpToPx(48);

        // Each pass builds the matching row in both columns, so leftCb[d] and rightCb[d] are
        // always the boxes labelled d.
        for (int d = 0; d <= 9; d++) {

            // ── Left row ──
            LinearLayout leftRow = new LinearLayout(this);
            leftRow.setOrientation(LinearLayout.HORIZONTAL);
            leftRow.setGravity(Gravity.CENTER_VERTICAL);
            leftRow.setBackgroundResource(R.drawable.rounded_edittext_bg);
            LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dimTableItemHeight);
            leftLp.setMargins(0, 0, 0, dimMarginBottom);
            leftRow.setLayoutParams(leftLp);
            leftRow.setPadding(dimHoriz, dimVert, dimHoriz, dimVert);

            // The box toggles itself when tapped directly, while the row listener toggles it for
            // taps elsewhere on the row.
            CheckBox cbL = new CheckBox(this);
            cbL.setButtonTintList(
                    android.content.res.ColorStateList.valueOf(0xFFFF6B00)); // orange
            leftCb[d] = cbL;

            TextView tvL = new TextView(this);
            tvL.setText(String.valueOf(d));
            tvL.setTextSize(16f);
            tvL.setTypeface(null, android.graphics.Typeface.BOLD);
            tvL.setTextColor(Color.parseColor("#1A1A1A"));
            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lP.setMarginStart(dimVert);
            tvL.setLayoutParams(lP);
            tvL.setGravity(Gravity.CENTER);

            // The lambdas need an effectively final copy of the loop variable; the right-row
            // listener reuses the same copy.
            final int idx = d;
            leftRow.setOnClickListener(v -> leftCb[idx].setChecked(!leftCb[idx].isChecked()));
            leftRow.addView(cbL);
            leftRow.addView(tvL);
            llLeftDigits.addView(leftRow);

            // ── Right row ──
            LinearLayout rightRow = new LinearLayout(this);
            rightRow.setOrientation(LinearLayout.HORIZONTAL);
            rightRow.setGravity(Gravity.CENTER_VERTICAL);
            rightRow.setBackgroundResource(R.drawable.rounded_edittext_bg);
            LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dimTableItemHeight);
            rightLp.setMargins(0, 0, 0, dimMarginBottom);
            rightRow.setLayoutParams(rightLp);
            rightRow.setPadding(dimHoriz, dimVert, dimHoriz, dimVert);

            CheckBox cbR = new CheckBox(this);
            cbR.setButtonTintList(
                    android.content.res.ColorStateList.valueOf(0xFFFF6B00)); // orange
            rightCb[d] = cbR;

            TextView tvR = new TextView(this);
            tvR.setText(String.valueOf(d));
            tvR.setTextSize(16f);
            tvR.setTypeface(null, android.graphics.Typeface.BOLD);
            tvR.setTextColor(Color.parseColor("#1A1A1A"));
            LinearLayout.LayoutParams rP = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            rP.setMarginStart(dimVert);
            tvR.setLayoutParams(rP);
            tvR.setGravity(Gravity.CENTER);

            rightRow.setOnClickListener(v -> rightCb[idx].setChecked(!rightCb[idx].isChecked()));
            rightRow.addView(cbR);
            rightRow.addView(tvR);
            llRightDigits.addView(rightRow);
        }
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, which becomes 32.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // ── 4. API / wallet ───────────────────────────

    private void initApi() {
        apiService = ApiClient.getClient().create(ApiService.class);
        sp = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sp.getString("auth_token", "");

        // The minimum falls back first to the "min_bet" key and then to "1" when neither key is
        // stored.
        String minBet = sp.getString("min_single_bet_amount",
                sp.getString("min_bet", "1"));
        String maxBet = sp.getString("max_single_bet_amount", "100000");
        // Text such as "10.5" makes parseInt throw, so the field keeps its default of 1 or 100000.
        try { minBetAmount = Integer.parseInt(minBet); } catch (Exception ignored) {}
        try { maxBetAmount = Integer.parseInt(maxBet); } catch (Exception ignored) {}

        walletStr     = sp.getString("wallet_balance", "0").trim();
        // A thousands separator is stripped and the paise dropped: "1,250.50" gives 1250.
        try { walletBalance = (int) Double.parseDouble(walletStr.replace(",", "")); }
        catch (Exception ignored) {}

        // The raw stored text is displayed, so separators remain visible even though the
        // arithmetic uses the parsed integer.
        tvWalletBalance.setText(walletStr);
    }

    private void setupRecyclerView() {
        betListAdapter = new BetListAdapter(betList, true);
        // Delete taps in the main table arrive here with the item's position and go through
        // removeBetAt.
        betListAdapter.setOnDeleteListener(this::removeBetAt);
        rvBets.setLayoutManager(new LinearLayoutManager(this));
        rvBets.setAdapter(betListAdapter);
        rvBets.setNestedScrollingEnabled(false);
    }

    // ── 5. Add bids ───────────────────────────────

    private void addBids() {
        // Collect checked digits
        java.util.ArrayList<Integer> leftDigits  = new java.util.ArrayList<>();
        java.util.ArrayList<Integer> rightDigits = new java.util.ArrayList<>();

        // Boxes are scanned in ascending order, so the generated bets come out in digit order.
        for (int i = 0; i <= 9; i++) {
            if (leftCb[i].isChecked())  leftDigits.add(i);
            if (rightCb[i].isChecked()) rightDigits.add(i);
        }

        // Checks run in order (left digits, right digits, empty amount, parse, min, max); the
        // first failure returns and nothing is added.
        if (leftDigits.isEmpty()) {
            Toast.makeText(this, "Select at least one LEFT digit", Toast.LENGTH_SHORT).show();
            return;
        }
        if (rightDigits.isEmpty()) {
            Toast.makeText(this, "Select at least one RIGHT digit", Toast.LENGTH_SHORT).show();
            return;
        }

        String amountStr = etBetAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amountStr)) {
            etBetAmount.setError("Please enter points amount");
            etBetAmount.requestFocus();
            return;
        }

        int amount;
        // Input beyond int range, such as "9999999999", also throws here and is reported as
        // invalid.
        try { amount = Integer.parseInt(amountStr); }
        catch (NumberFormatException e) {
            etBetAmount.setError("Invalid points amount");
            etBetAmount.requestFocus();
            return;
        }

        // The limits apply to the per-bet amount, not to the total of the generated bets.
        if (amount < minBetAmount) {
            etBetAmount.setError("Min bet is ₹" + minBetAmount);
            etBetAmount.requestFocus();
            return;
        }
        if (amount > maxBetAmount) {
            etBetAmount.setError("Max bet is ₹" + maxBetAmount);
            etBetAmount.requestFocus();
            return;
        }

        // Add all combinations (left × right)
        for (int ld : leftDigits) {
            for (int rd : rightDigits) {
                // Each digit is 0–9, so the result is always two characters, e.g. 0 and 0 give
                // "00".
                String digit = String.format(Locale.ENGLISH, "%d%d", ld, rd);
                betList.add(new BetItem(digit, amount, GAME_TYPE));
            }
        }

        // A full refresh covers an arbitrary number of rows appended at the end.
        betListAdapter.notifyDataSetChanged();
        llTableHeader.setVisibility(View.VISIBLE);

        KeyboardUtils.hide(this);
        updateBottomBar();
    }

    // ── 6. Confirm bottom sheet ───────────────────

    private void showConfirmSheet() {
        // The main button is disabled when the list is empty, but this check also covers the
        // static entry point.
        if (betList.isEmpty()) {
            Toast.makeText(this, "Add at least one bid first", Toast.LENGTH_SHORT).show();
            return;
        }

        int totalAmt = 0;
        for (BetItem b : betList) totalAmt += b.getPoints();

        // The comparison uses the truncated integer balance: with "1,250.50" stored, a total of
        // 1250 passes and 1251 is refused.
        if (totalAmt > walletBalance) {
            Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
            return;
        }

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sv = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_confirm_bet, null);
        sheet.setContentView(sv);

        String marketName = selectedMarket != null ? selectedMarket.getName() : "MARKET";
        String gameName   = selectedGame   != null ? selectedGame.getName()   : "Jodi Bulk 2";
        // Today's date in the device locale is shown only in the sheet and is not part of the
        // request.
        String dateStr    = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault())
                .format(new Date());

        ((TextView) sv.findViewById(R.id.tv_confirm_market)).setText(marketName.toUpperCase(Locale.getDefault()));
        ((TextView) sv.findViewById(R.id.tv_confirm_game)).setText(gameName);
        ((TextView) sv.findViewById(R.id.tv_confirm_date)).setText(dateStr);

        // The badge and close button are null-checked, but the total and wallet views below are
        // not, so the sheet layout must contain those.
        TextView tvType = sv.findViewById(R.id.tv_confirm_game_type);
        if (tvType != null) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText("CLOSE");
            tvType.setBackgroundResource(R.drawable.badge_close_bg);
        }

        // ── CLOSE button ──
        TextView btnClose = sv.findViewById(R.id.btn_confirm_close);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> sheet.dismiss());
        }

        TextView tvBids   = sv.findViewById(R.id.tv_total_bids);
        TextView tvAmt    = sv.findViewById(R.id.tv_total_amount);
        TextView tvBefore = sv.findViewById(R.id.tv_wallet_before);
        TextView tvAfter  = sv.findViewById(R.id.tv_wallet_after);

        tvBids.setText(String.valueOf(betList.size()));
        tvAmt.setText(String.valueOf(totalAmt));
        tvBefore.setText("₹" + walletStr);
        // This is only a preview, e.g. 1250 − 600 shows ₹650; the real balance comes from the
        // server's response.
        tvAfter.setText("₹" + (walletBalance - totalAmt));

        RecyclerView rvConfirm = sv.findViewById(R.id.rv_confirm_bets);
        BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
        // A delete here removes the bet from the shared list, refreshes both tables and recomputes
        // the sheet totals the same way updateBottomBar does for the screen.
        confirmAdapter.setOnDeleteListener(pos -> {
            betList.remove(pos);
            confirmAdapter.notifyItemRemoved(pos);
            betListAdapter.notifyDataSetChanged();

            int newTotal = 0;
            for (BetItem b : betList) newTotal += b.getPoints();
            tvBids.setText(String.valueOf(betList.size()));
            tvAmt.setText(String.valueOf(newTotal));
            tvAfter.setText("₹" + (walletBalance - newTotal));

            updateBottomBar();

            // Removing the last bid closes the sheet, since there is nothing left to confirm.
            if (betList.isEmpty()) {
                sheet.dismiss();
            }
        });
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(confirmAdapter);

        Button btnCancel  = sv.findViewById(R.id.btn_cancel);
        Button btnConfirm = sv.findViewById(R.id.btn_confirm_submit);
        
        btnCancel.setOnClickListener(v -> sheet.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // The sheet closes first, and the request then runs behind the loading indicator.
            sheet.dismiss();
            submitAllBets();
        });

        if (sheet.getWindow() != null) {
            // The sheet is sized to the screen height minus 56 dp: a 2400 px screen at density 3
            // gives 2400 − 168 = 2232 px.
            int gap = (int) (getResources().getDisplayMetrics().density * 56f);
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int targetHeight = screenHeight - gap;
            sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
        }

        sheet.show();
    }

    // ── 7. Success sheet ──────────────────────────

    private void showSuccessSheet(String newBalance) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sv = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
        sheet.setContentView(sv);
        // The sheet cannot be dismissed by back or an outside tap; only OK closes it, and OK also
        // finishes the activity.
        sheet.setCancelable(false);

        ((TextView) sv.findViewById(R.id.tv_new_balance)).setText("₹" + newBalance);
        sv.findViewById(R.id.btn_success_ok).setOnClickListener(v -> {
            sheet.dismiss();
            finish();
        });
        sheet.show();
    }

    // ── 8. Submit to API ──────────────────────────

    private void submitAllBets() {
        // The indicator stays up until one of the two callbacks hides it.
        LoadingUtils.showLoading(this);

        String marketName = selectedMarket != null ? selectedMarket.getName() : "";
        StringBuilder dStr = new StringBuilder();
        StringBuilder pStr = new StringBuilder();
        StringBuilder gStr = new StringBuilder();

        // The three strings are parallel: bets "15"/100 and "17"/100 give "15,17", "100,100" and
        // "jodi,jodi", with position i in each string describing the same bet.
        for (int i = 0; i < betList.size(); i++) {
            if (i > 0) { dStr.append(","); pStr.append(","); gStr.append(","); }
            BetItem b = betList.get(i);
            dStr.append(b.getDigit());
            pStr.append(b.getPoints());
            gStr.append(b.getGameType().toLowerCase(Locale.ENGLISH));
        }

        BetRequest request = new BetRequest(
                dStr.toString(), pStr.toString(), marketName, gStr.toString(), authToken);

        apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
            @Override
            public void onResponse(Call<BetResponse> call, Response<BetResponse> response) {
                LoadingUtils.hideLoading(JodiBulk2GameActivity.this);
                // A non-2xx status or an empty body gets a generic message, and the list is kept
                // so the user can submit again.
                if (response.isSuccessful() && response.body() != null) {
                    BetResponse br = response.body();
                    if (br.isSuccess()) {
                        // %.0f rounds half-up while the cast truncates, so a server wallet of
                        // 650.6 shows "651" but leaves walletBalance at 650.
                        walletStr = String.format(Locale.ENGLISH, "%.0f", br.getWallet());
                        walletBalance = (int) br.getWallet();
                        // Writing the new balance under the same key initApi reads keeps the next
                        // opening of this screen in step with the server.
                        sp.edit().putString("wallet_balance", walletStr).apply();
                        tvWalletBalance.setText(walletStr);
                        // Only the balance string is passed to the sheet, so clearing the list
                        // afterwards does not affect what the sheet shows.
                        showSuccessSheet(walletStr);
                        betList.clear();
                        betListAdapter.notifyDataSetChanged();
                        updateBottomBar();
                    } else {
                        Toast.makeText(JodiBulk2GameActivity.this,
                                br.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(JodiBulk2GameActivity.this,
                            "Failed to place bets. Try again.", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BetResponse> call, Throwable t) {
                LoadingUtils.hideLoading(JodiBulk2GameActivity.this);
                Toast.makeText(JodiBulk2GameActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Helpers ───────────────────────────────────

    private void removeBetAt(int pos) {
        // Position comes from the adapter, so it must be a current index in betList.
        betList.remove(pos);
        betListAdapter.notifyItemRemoved(pos);
        updateBottomBar();
    }

    private void updateBottomBar() {
        // Totals are recomputed from the whole list on each call; an empty list disables submit
        // and hides the table header.
        int bids = betList.size();
        int pts  = 0;
        for (BetItem b : betList) pts += b.getPoints();

        tvBidsCount.setText(String.valueOf(bids));
        tvPointsTotal.setText(String.valueOf(pts));
        btnSubmit.setEnabled(bids > 0);
        llTableHeader.setVisibility(bids > 0 ? View.VISIBLE : View.GONE);
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackClick(JodiBulk2GameActivity activity, View v) { activity.onBackPressed(); }

    /**
     * These static wrappers take the activity explicitly and forward to the same private methods
     * that the lambdas set in initViews, buildCheckboxGrid and showConfirmSheet call.
     */
    public static void onAddBidClick(JodiBulk2GameActivity activity, View v) { activity.addBids(); }

    public static void onSubmitClick(JodiBulk2GameActivity activity, View v) { activity.showConfirmSheet(); }

    /**
     * position must be 0–9, the length of the checkbox arrays; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void toggleLeftDigit(JodiBulk2GameActivity activity, int position, View v) { activity.leftCb[position].setChecked(!activity.leftCb[position].isChecked()); }

    public static void toggleRightDigit(JodiBulk2GameActivity activity, int position, View v) { activity.rightCb[position].setChecked(!activity.rightCb[position].isChecked()); }

    /**
     * Dismisses before submitting, matching the order of the confirm button's own listener.
     */
    public static void onConfirmSubmitClick(JodiBulk2GameActivity activity, BottomSheetDialog sheet, View v) { sheet.dismiss(); activity.submitAllBets(); }

    /**
     * Finishing the activity after OK returns the user to the previous screen, as the success
     * sheet's own listener does.
     */
    public static void onSuccessOkClick(JodiBulk2GameActivity activity, BottomSheetDialog sheet, View v) { sheet.dismiss(); activity.finish(); }

    /**
     * Close and cancel both only dismiss the sheet, leaving the bet list unchanged.
     */
    public static void onSheetCloseClick(BottomSheetDialog sheet, View v) { sheet.dismiss(); }

    public static void onSheetCancelClick(BottomSheetDialog sheet, View v) { sheet.dismiss(); }

    /**
     * Takes the same path as the main adapter's delete listener, including the bottom-bar refresh.
     */
    public static void handleDeleteBet(JodiBulk2GameActivity activity, int position) { activity.removeBetAt(position); }
}
