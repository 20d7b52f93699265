/*
 * Lets a player enter a points amount and tap digit buttons 0–9. Each tap expands the digit into
 * its nine three-digit numbers from DIGIT_DP_MAP, which become table rows at that amount. The rows
 * are then placed through the API after a confirmation sheet. Two lists hold the state: betList
 * has one row per number and feeds both the table and the confirm sheet, while submitEntries has
 * one entry per digit and game type and drives submission. Taps, deletions and successful requests
 * change both lists together, then refresh the totals through updateBottomBar. Submission is a
 * chain of requests, one per entry, ending in a success sheet that saves the new wallet balance
 * and closes the screen.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.miratix.rana567.utils.KeyboardUtils;
import com.miratix.rana567.utils.LoadingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity owns betList and submitEntries. BulkBetAdapter and the confirm sheet's
 * BetListAdapter are both given betList itself. Any row this class removes or replaces must
 * therefore be followed by a notify call on each adapter that is showing it.
 */
public class DoublePanaBulkGameActivity extends AppCompatActivity {

        // ── Configuration ─────────────────────────────────────────────────────
        private static final Map<Integer, List<String>> DIGIT_DP_MAP = buildDigitDpMap();
        
        /**
         * The three id arrays are indexed by digit, so index i in each must name the views of
         * digit i. setupDigitButtons reads all three in a single loop of ten.
         */
        private static final int[] DIGIT_BTN_IDS = {
                R.id.btn_digit_0, R.id.btn_digit_1, R.id.btn_digit_2, R.id.btn_digit_3,
                R.id.btn_digit_4, R.id.btn_digit_5, R.id.btn_digit_6, R.id.btn_digit_7,
                R.id.btn_digit_8, R.id.btn_digit_9
        };
        private static final int[] DIGIT_PTS_IDS = {
                R.id.tv_digit_0_pts, R.id.tv_digit_1_pts, R.id.tv_digit_2_pts, R.id.tv_digit_3_pts,
                R.id.tv_digit_4_pts, R.id.tv_digit_5_pts, R.id.tv_digit_6_pts, R.id.tv_digit_7_pts,
                R.id.tv_digit_8_pts, R.id.tv_digit_9_pts
        };
        private static final int[] DIGIT_CHECK_IDS = {
                R.id.tv_digit_0_check, R.id.tv_digit_1_check, R.id.tv_digit_2_check, R.id.tv_digit_3_check,
                R.id.tv_digit_4_check, R.id.tv_digit_5_check, R.id.tv_digit_6_check, R.id.tv_digit_7_check,
                R.id.tv_digit_8_check, R.id.tv_digit_9_check
        };
        // ── Views ─────────────────────────────────────────────────────────────
        private TextView     tvMarketName, tvWalletBalance, tvSelectedGameType;
        private Button       btnSubmit;
        private TextView     tvTotalBids, tvTotalPoints;
        private EditText     etBetAmount;
        // ── State ─────────────────────────────────────────────────────────────
        private String selectedGameType = "OPEN";
        private RecyclerView rvBets;
        private BulkBetAdapter adapter;
        private ApiService apiService;
        private LinearLayout llGameTypeSelector, llTableHeader;
        /**
         * View arrays indexed by digit and filled by setupDigitButtons. digitPts shows the digit's
         * per-row points, and digitChecks marks a digit whose request succeeded.
         */
        private final FrameLayout[] digitBtns  = new FrameLayout[10];
        private final TextView[] digitPts  = new TextView[10];
        private final TextView[] digitChecks = new TextView[10];
        private View vHeaderDivider;
        /**
         * Replaced in onCreate by the actual name or market time for timed markets. It is used
         * both as the on-screen label and as the market field of every request.
         */
        private String marketName          = "";
        private String gameName            = "Double Pana Bulk";
        private String marketTime  = "";
        private String marketActualName    = "";
        /**
         * Only the value close_only changes behaviour: it forces CLOSE, fades and disables the
         * selector, and makes the dialog's Open option unclickable.
         */
        private String marketPhase         = "open"; // open | close_only
        private String authToken   = "";
        /**
         * Per-row points bounds read from preferences. The fallbacks 10 and 10000 apply when a
         * stored value is missing or is not an integer.
         */
        private int    minBet = 10;
        private int    maxBet = 10000;
        /**
         * Whole-number balance used for the affordability check and the wallet-after figure.
         * walletStr keeps the stored text for display until showSuccessSheet replaces it with this
         * value.
         */
        private int walletBalance = 0;
        private String walletStr = "0";

        /**
         * One row per number at its current points. The table, the confirm sheet and the totals
         * all read this list.
         */
        private final List<BetItem> betList = new ArrayList<>();
        /**
         * One entry per digit and game type, holding the digit as text and its points. A digit
         * tapped twice under the same type keeps a single entry whose points are the sum of both
         * taps.
         */
        private final List<BetItem> submitEntries = new ArrayList<>();

        // ── Lifecycle ─────────────────────────────────────────────────────────

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            setContentView(R.layout.activity_double_pana_bulk_game);

            // Missing extras become empty strings, so the later isEmpty and equals checks never
            // meet null.
            marketName = getIntent().getStringExtra("market_name");
            if (marketName == null) marketName = "";
            marketTime  = getIntent().getStringExtra("market_time");
            if (marketTime == null) marketTime = "";
            marketActualName   = getIntent().getStringExtra("market_actual_name");
            if (marketActualName == null) marketActualName = "";
            // A non-empty market_time switches to the timed-market form. The display and request
            // name becomes market_actual_name, or market_time itself when no actual name was
            // passed.
            if (!marketTime.isEmpty())
                marketName = !marketActualName.isEmpty() ? marketActualName : marketTime;

            gameName = getIntent().getStringExtra("game_name");
            if (gameName == null) gameName = "Double Pana Bulk";
            // Trimming drops the leading space when marketName is empty, leaving just the game
            // name.
            String gameLabel = (marketName + " " + gameName).trim();
            marketPhase = getIntent().getStringExtra("market_phase");
            if (marketPhase == null) marketPhase = "open";

            apiService = ApiClient.getClient().create(ApiService.class);
            SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
            authToken = prefs.getString("auth_token", "");
            // The balance may be stored with decimals. The cast truncates, so "1250.75" becomes
            // 1250, and unparsable text becomes 0, which makes the balance check refuse any
            // positive amount.
            String walletRaw = prefs.getString("wallet_balance", "0");
            this.walletStr = walletRaw;
            try { walletBalance = (int) Double.parseDouble(walletRaw); } catch (NumberFormatException e) { walletBalance = 0; }

            String minStr = prefs.getString("min_single_bet_amount", "10");
            String maxStr = prefs.getString("max_single_bet_amount", "10000");
            // Integer.parseInt rejects decimals, so a stored "10.5" falls back to 10.
            try { minBet = Integer.parseInt(minStr); } catch (NumberFormatException e) { minBet = 10; }
            try { maxBet = Integer.parseInt(maxStr); } catch (NumberFormatException e) { maxBet = 10000; }

            // Views must be bound before the setup calls below, which all dereference them.
            // updateBottomBar then shows zero rows and leaves submit disabled.
            bindViews();
            setupTopBar(gameLabel);
            setupGameTypeSelector();
            setupDigitButtons();
            setupRecyclerView();
            updateBottomBar();
        }

        private void bindViews() {
            tvMarketName       = findViewById(R.id.tv_market_name);
            tvWalletBalance    = findViewById(R.id.tv_wallet_balance);
            llGameTypeSelector  = findViewById(R.id.ll_game_type_selector);
            tvSelectedGameType  = findViewById(R.id.tv_selected_game_type);
            etBetAmount  = findViewById(R.id.et_bet_amount);
            llTableHeader = findViewById(R.id.ll_table_header);
            rvBets     = findViewById(R.id.rv_bets);
            tvTotalBids       = findViewById(R.id.tv_total_bids);
            tvTotalPoints     = findViewById(R.id.tv_total_points);
            btnSubmit         = findViewById(R.id.btn_submit);
            vHeaderDivider    = findViewById(R.id.v_header_divider);
        }

        // ── Setup ─────────────────────────────────────────────────────────────

        private void setupTopBar(String gameLabel) {
            tvMarketName.setText(gameLabel);
            tvMarketName.setSelected(true);
            // Shows the stored text as it was saved, not the truncated integer kept in
            // walletBalance.
            tvWalletBalance.setText(walletStr.trim());

            findViewById(R.id.iv_back).setOnClickListener(v -> finish());
            btnSubmit.setOnClickListener(v -> onSubmitClicked());
        }

        private void setupGameTypeSelector() {
            // In the close_only phase the type is fixed to CLOSE and the selector gets no click
            // listener, so the dialog cannot be opened from it.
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
            // A timed market hides the selector and its label entirely. The game type then stays
            // at whatever value the branch above chose.
            if (!marketTime.isEmpty()) {
                findViewById(R.id.tv_game_type_label).setVisibility(View.GONE);
                llGameTypeSelector.setVisibility(View.GONE);
            }
        }

        private void setupDigitButtons() {
            for (int i = 0; i < 10; i++) {
                digitBtns[i]   = findViewById(DIGIT_BTN_IDS[i]);
                digitPts[i]    = findViewById(DIGIT_PTS_IDS[i]);
                digitChecks[i] = findViewById(DIGIT_CHECK_IDS[i]);
                // The loop index is copied into a final local so each listener captures its own
                // digit rather than the loop variable.
                final int digit = i;
                digitBtns[i].setOnClickListener(v -> onDigitClicked(digit));
            }
        }

        private void setupRecyclerView() {
            // The adapter keeps a reference to betList, not a copy, so it shows every change this
            // activity makes once notified. Row deletions come back through onDeleteBetAt.
            adapter = new BulkBetAdapter(betList);
            adapter.setOnDeleteListener(this::onDeleteBetAt);
            rvBets.setLayoutManager(new LinearLayoutManager(this));
            rvBets.setAdapter(adapter);
            rvBets.setNestedScrollingEnabled(false);
        }

        // ── Game type dialog ──────────────────────────────────────────────────

        private void showGameTypeDialog() {
            // A new dialog is built on each opening. Each option's listener sets the type and then
            // dismisses it.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_session_picker, null);
            dialog.setContentView(dialogView);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The width is 88% of the screen after the int cast, e.g. 1080 px gives 950 px.
                int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
                dialog.getWindow().setLayout(dialogWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Close is always offered; Open is offered only outside the close_only phase. This
            // check also covers the static openGameTypeDialog path, which skips the selector.
            boolean openAvailable = !"close_only".equals(marketPhase);
            LinearLayout llOpen     = dialogView.findViewById(R.id.ll_option_open);
            TextView tv_open_title   = dialogView.findViewById(R.id.tv_open_title);
            TextView tv_open_subtitle = dialogView.findViewById(R.id.tv_open_subtitle);
            TextView tv_open_check   = dialogView.findViewById(R.id.tv_open_check);

            tv_open_title.setText(marketName + " Open");
            if (openAvailable) {
                tv_open_subtitle.setText("Bid running for Open");
                tv_open_subtitle.setTextColor(0xFF2E7D32);
                tv_open_check.setBackgroundResource(R.drawable.checkbox_green_bg);
                tv_open_check.setTextColor(0xFFFFFFFF);
                llOpen.setBackgroundResource(R.drawable.session_option_bg_green);
                llOpen.setOnClickListener(v -> setOpenGameType(dialog, v));
            } else {
                tv_open_subtitle.setText("Bid closed for Open");
                tv_open_subtitle.setTextColor(0xFFB71C1C);
                llOpen.setAlpha(0.5f);
                // Left unclickable and without a listener, so tapping the faded option does
                // nothing and the dialog stays open.
                llOpen.setClickable(false);
            }

            LinearLayout llClose      = dialogView.findViewById(R.id.ll_option_close);
            TextView tv_close_title   = dialogView.findViewById(R.id.tv_close_title);
            TextView tv_close_subtitle = dialogView.findViewById(R.id.tv_close_subtitle);
            TextView tv_close_check   = dialogView.findViewById(R.id.tv_close_check);

            tv_close_title.setText(marketName + " Close");
            tv_close_subtitle.setText("Bid running for Close");
            tv_close_subtitle.setTextColor(0xFF2E7D32);
            tv_close_check.setBackgroundResource(R.drawable.checkbox_green_bg);
            tv_close_check.setTextColor(0xFFFFFFFF);
            llClose.setBackgroundResource(R.drawable.session_option_bg_green);
            llClose.setOnClickListener(v -> setCloseGameType(dialog, v));

            TextView btn_close = dialogView.findViewById(R.id.btn_dialog_close);
            btn_close.setOnClickListener(v -> closeGameTypeDialog(dialog, v));
            dialog.show();
        }

        // ── Digit click → add numbers to table ───────────────────────────────

        private void onDigitClicked(int digit) {
            // The checks run in a fixed order: amount present, integer, within min and max, digit
            // known, affordable. Each failure shows a toast and returns before either list is
            // touched.
            KeyboardUtils.hide(this);
            String pointsStr = etBetAmount.getText().toString().trim();
            if (pointsStr.isEmpty()) {
                Toast.makeText(this, "Please enter points first", Toast.LENGTH_SHORT).show();
                return;
            }
            int points;
            try { points = Integer.parseInt(pointsStr); } catch (NumberFormatException e) {
                Toast.makeText(this, "Invalid points", Toast.LENGTH_SHORT).show();
                return;
            }
            if (points < minBet) {
                Toast.makeText(this, "Minimum bet is ₹" + minBet, Toast.LENGTH_SHORT).show();
                return;
            }
            if (points > maxBet) {
                Toast.makeText(this, "Maximum bet is ₹" + maxBet, Toast.LENGTH_SHORT).show();
                return;
            }

            List<String> digitDPs = DIGIT_DP_MAP.get(digit);
            if (digitDPs == null || digitDPs.isEmpty()) {
                Toast.makeText(this, "No Double Pana numbers for digit " + digit, Toast.LENGTH_SHORT).show();
                return;
            }

            String gameType = selectedGameType;
            int dpCount = digitDPs.size();
            // Each tap costs one points value per number. For example, 9 numbers at 20 cost 180;
            // with 90 already in the table, a wallet of 500 allows it because 270 does not exceed
            // 500.
            int additionalPoints = dpCount * points;
            if (getTotalPoints() + additionalPoints > walletBalance) {
                Toast.makeText(this, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
                return;
            }

            // A repeat tap on the same digit and type adds the new amount to the existing entry
            // instead of adding rows. Every row of that digit still listed takes the summed value,
            // e.g. 10 then 20 makes each row 30. Rows deleted earlier are not brought back.
            boolean existingDigitFound = false;
            for (int i = 0; i < submitEntries.size(); i++) {
                BetItem entry = submitEntries.get(i);
                if (entry.getDigit().equals(String.valueOf(digit)) && entry.getGameType().equals(gameType)) {
                    int newPts = entry.getPoints() + points;
                    submitEntries.set(i, new BetItem(String.valueOf(digit), newPts, gameType));

                    for (int j = 0; j < betList.size(); j++) {
                        BetItem listItem = betList.get(j);
                        if (listItem.getGameType().equals(gameType) && digitDPs.contains(listItem.getDigit())) {
                            betList.set(j, new BetItem(listItem.getDigit(), newPts, gameType));
                        }
                    }
                    // A full refresh is needed because the changed rows may be scattered through
                    // the list.
                    adapter.notifyDataSetChanged();
                    digitPts[digit].setText(String.valueOf(newPts));
                    existingDigitFound = true;
                    break;
                }
            }

            if (!existingDigitFound) {
                // On a first tap the nine rows are appended at the end, so the insert notice
                // starts at the old size, e.g. 9 rows present gives positions 9 to 17.
                int addIdx = betList.size();
                for (String dpNum : digitDPs) {
                    betList.add(new BetItem(dpNum, points, gameType));
                }
                adapter.notifyItemRangeInserted(addIdx, digitDPs.size());
                submitEntries.add(new BetItem(String.valueOf(digit), points, gameType));

                // Mark digit button as active
                digitBtns[digit].setBackgroundResource(R.drawable.digit_btn_red);
                digitPts[digit].setText(String.valueOf(points));
                digitPts[digit].setVisibility(View.VISIBLE);
            }

            // The header appears once any row exists; onDeleteBetAt hides it again when the list
            // empties.
            llTableHeader.setVisibility(View.VISIBLE);
            updateBottomBar();
        }

        /**
         * Removes one row, then finds the entry of the same game type whose digit list contains
         * the removed number. The entry is dropped, and the digit button reset, only when none of
         * that digit's numbers remain listed. Deleting 8 of 9 rows therefore keeps the digit's bet
         * on the last row.
         */
        private void onDeleteBetAt(int position) {
            // An out-of-range position returns without changing anything.
            if (position < 0 || position >= betList.size()) return;
            BetItem removedItem = betList.get(position);
            String dpNumber  = removedItem.getDigit();
            String gameType = removedItem.getGameType();
            
            betList.remove(position);
            adapter.notifyItemRemoved(position);

            // Find which original digit this DP belongs to and check if ANY other DP for it exists
            boolean otherDpExists = false;
            int originalDigit = -1;
            
            for (int i = 0; i < submitEntries.size(); i++) {
                BetItem entry = submitEntries.get(i);
                if (entry.getGameType().equals(gameType)) {
                    // Entry digits are written by onDigitClicked as String.valueOf of 0–9, so
                    // parsing them here yields a valid map key.
                    int digit = Integer.parseInt(entry.getDigit());
                    List<String> dps = DIGIT_DP_MAP.get(digit);
                    if (dps != null && dps.contains(dpNumber)) {
                        originalDigit = digit;
                        // Check if any other DP from this digit is still in betList
                        for (BetItem listItem : betList) {
                            if (listItem.getGameType().equals(gameType) && dps.contains(listItem.getDigit())) {
                                otherDpExists = true;
                                break;
                            }
                        }
                        if (!otherDpExists) {
                            submitEntries.remove(i);
                            digitBtns[originalDigit].setBackgroundResource(R.drawable.digit_btn_faded);
                            digitPts[originalDigit].setVisibility(View.GONE);
                            digitChecks[originalDigit].setVisibility(View.GONE);
                        }
                        // Stops at the first entry whose digit list holds the removed number,
                        // whether or not that entry was dropped.
                        break;
                    }
                }
            }

            // The totals and submit button follow the row count, so they update after every
            // deletion, including partial ones.
            if (betList.isEmpty()) llTableHeader.setVisibility(View.GONE);
            updateBottomBar();
        }

        // ── Submit ────────────────────────────────────────────────────────────

        private void onSubmitClicked() {
            // Both checks run before the sheet opens, so the request chain never starts with no
            // entries or an empty token.
            if (submitEntries.isEmpty()) {
                Toast.makeText(this, "Add at least one bet", Toast.LENGTH_SHORT).show();
                return;
            }
            if (authToken.isEmpty()) {
                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                return;
            }
            showConfirmSheet();
        }

        private void showConfirmSheet() {
            // The totals are read once when the sheet opens. The delete listener below rewrites
            // them after each removal.
            int totalPoints = getTotalPoints();
            BottomSheetDialog confirmSheet = new BottomSheetDialog(this);
            View sheetView = LayoutInflater.from(this)
                    .inflate(R.layout.bottom_sheet_confirm_bet, null);
            confirmSheet.setContentView(sheetView);
            // Expansion runs on show, when the sheet's container exists, so the sheet opens at
            // full height.
            confirmSheet.setOnShowListener(d -> expandConfirmSheet(this, confirmSheet, d));

            // The month and weekday names follow the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.getDefault());
            String todayDate = sdf.format(new Date());
            TextView tvConfirmMarket = sheetView.findViewById(R.id.tv_confirm_market);
            if (tvConfirmMarket != null) tvConfirmMarket.setText(marketName.toUpperCase(Locale.getDefault()));
            TextView tvConfirmGame = sheetView.findViewById(R.id.tv_confirm_game);
            if (tvConfirmGame != null) tvConfirmGame.setText(gameName);
            TextView tvConfirmDate = sheetView.findViewById(R.id.tv_confirm_date);
            if (tvConfirmDate != null) tvConfirmDate.setText(todayDate);
            TextView tvConfirmGameType = sheetView.findViewById(R.id.tv_confirm_game_type);
            if (tvConfirmGameType != null) {
                tvConfirmGameType.setVisibility(View.VISIBLE);
                tvConfirmGameType.setText(selectedGameType);
                boolean isOpen = "OPEN".equals(selectedGameType);
                tvConfirmGameType.setBackgroundResource(isOpen ? R.drawable.badge_open_bg : R.drawable.badge_close_bg);
            }
            TextView btnConfirmClose = sheetView.findViewById(R.id.btn_confirm_close);
            if (btnConfirmClose != null) btnConfirmClose.setOnClickListener(v -> confirmSheet.dismiss());

            RecyclerView rvConfirmBets = sheetView.findViewById(R.id.rv_confirm_bets);
            // The confirm list shares betList with the table. A delete here goes through
            // onDeleteBetAt, which notifies only the table's adapter, so this adapter needs its
            // own notifyItemRemoved.
            BetListAdapter confirmAdapter = new BetListAdapter(betList, true);
            confirmAdapter.setOnDeleteListener(pos -> {
                onDeleteBetAt(pos);
                confirmAdapter.notifyItemRemoved(pos);
                // The sheet's totals follow the list too.
                ((TextView) sheetView.findViewById(R.id.tv_total_bids)).setText(String.valueOf(betList.size()));
                ((TextView) sheetView.findViewById(R.id.tv_total_amount)).setText(String.valueOf(getTotalPoints()));
                ((TextView) sheetView.findViewById(R.id.tv_wallet_after)).setText("₹" + Math.max(0, walletBalance - getTotalPoints()));
                // Deleting the last row closes the sheet, since nothing is left to confirm.
                if (betList.isEmpty()) confirmSheet.dismiss();
            });
            rvConfirmBets.setLayoutManager(new LinearLayoutManager(this));
            rvConfirmBets.setAdapter(confirmAdapter);

            TextView tvSheetTotalBids    = sheetView.findViewById(R.id.tv_total_bids);
            TextView tvSheetTotalAmount  = sheetView.findViewById(R.id.tv_total_amount);
            TextView tvSheetWalletBefore = sheetView.findViewById(R.id.tv_wallet_before);
            TextView tvSheetWalletAfter  = sheetView.findViewById(R.id.tv_wallet_after);

            tvSheetTotalBids.setText(String.valueOf(betList.size()));
            tvSheetTotalAmount.setText(String.valueOf(totalPoints));
            tvSheetWalletBefore.setText("₹" + walletStr);
            // The wallet-after figure is floored at zero for display, e.g. 500 minus 270 shows
            // ₹230.
            tvSheetWalletAfter.setText("₹" + Math.max(0, walletBalance - totalPoints));

            Button btnCancel      = sheetView.findViewById(R.id.btn_cancel);
            Button btnConfirmSubmit = sheetView.findViewById(R.id.btn_confirm_submit);
            btnCancel.setOnClickListener(v -> confirmSheet.dismiss());
            // The sheet closes before the chain starts, and submitBetAt shows the loading
            // indicator for each request.
            btnConfirmSubmit.setOnClickListener(v -> {
                confirmSheet.dismiss();
                submitBetAt(0);
            });
            confirmSheet.show();
        }

        /**
         * Places the entries one request at a time: each call starts the next only after the
         * previous call succeeds, and index == size ends the chain with the success sheet. On a
         * failed response or a network error the chain stops and the loading indicator is hidden.
         * Earlier entries stay placed and keep their check marks; each leaves submitEntries and
         * betList once accepted, so a later submit sends only what was not placed.
         */
        private void submitBetAt(int index) {
            // Reached once every entry has been removed by a successful request or skipped.
            if (index >= submitEntries.size()) {
                LoadingUtils.hideLoading(this);
                showSuccessSheet();
                return;
            }

            BetItem entry = submitEntries.get(index);
            int digit = Integer.parseInt(entry.getDigit());
            List<String> digitDPs = DIGIT_DP_MAP.get(digit);
            
            if (digitDPs == null || digitDPs.isEmpty()) {
                // A digit without numbers is skipped by moving on to the next index, since nothing
                // was sent for it.
                submitBetAt(index + 1);
                return;
            }

            StringBuilder numbersBlob = new StringBuilder();
            StringBuilder pointsBlob = new StringBuilder();
            StringBuilder typesBlob = new StringBuilder();
            
            // The numbers are those of the digit's DIGIT_DP_MAP list still listed in betList, so a
            // row the user deleted is not bet; each goes at the entry's points.
            for (int i = 0; i < digitDPs.size(); i++) {
                if (!isListed(digitDPs.get(i), entry.getGameType())) continue;
                // A comma goes before every value except the first, so the three strings stay
                // aligned by position. For example, numbers 100 and 119 at 20 under OPEN give
                // "100,119", "20,20" and "OPEN,OPEN".
                if (numbersBlob.length() > 0) {
                    numbersBlob.append(",");
                    pointsBlob.append(",");
                    typesBlob.append(",");
                }
                numbersBlob.append(digitDPs.get(i));
                pointsBlob.append(entry.getPoints());
                typesBlob.append(entry.getGameType());
            }

            // Timed markets send marketTime as an extra argument; other markets use the
            // five-argument form.
            BetRequest request = !marketTime.isEmpty()
                    ? new BetRequest(numbersBlob.toString(), pointsBlob.toString(), marketName, typesBlob.toString(), authToken, marketTime)
                    : new BetRequest(numbersBlob.toString(), pointsBlob.toString(), marketName, typesBlob.toString(), authToken);

            LoadingUtils.showLoading(this);
            
            apiService.placeBet(authToken, request).enqueue(new Callback<BetResponse>() {
                @Override
                public void onResponse(@NonNull Call<BetResponse> call, @NonNull Response<BetResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        // The wallet from the server response replaces the local balance, with any
                        // fraction truncated.
                        walletBalance = (int) response.body().getWallet();
                        // Removing the entry shifts the next one down to this same index, which is
                        // why the chain continues with index rather than index + 1. With two
                        // entries, both requests go out at index 0.
                        submitEntries.remove(index);
                        // Drops every row of this digit and type, so the placed numbers leave the
                        // table and the totals.
                        betList.removeIf(b -> b.getGameType().equals(entry.getGameType()) && digitDPs.contains(b.getDigit()));
                        adapter.notifyDataSetChanged();
                        updateBottomBar();
                        // Guards the array index before marking the digit as placed.
                        if (digit >= 0 && digit < 10) {
                            digitChecks[digit].setVisibility(View.VISIBLE);
                        }
                        submitBetAt(index);
                    } else {
                        // The chain stops here. This entry and all later ones stay in both lists,
                        // so a later submit sends only those.
                        LoadingUtils.hideLoading(DoublePanaBulkGameActivity.this);
                        String msg = (response.body() != null && response.body().getMessage() != null)
                                ? response.body().getMessage() : "Bet failed for digit " + digit;
                        Toast.makeText(DoublePanaBulkGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BetResponse> call, @NonNull Throwable t) {
                    LoadingUtils.hideLoading(DoublePanaBulkGameActivity.this);
                    Toast.makeText(DoublePanaBulkGameActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void showSuccessSheet() {
            // Saves the balance from the last successful response so the next read of
            // wallet_balance gets it.
            walletStr = String.valueOf(walletBalance);
            tvWalletBalance.setText(walletStr);
            SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
            prefs.edit().putString("wallet_balance", walletStr).apply();

            BottomSheetDialog successSheet = new BottomSheetDialog(this);
            View successView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_bet_success, null);
            successSheet.setContentView(successView);
            // The sheet cannot be cancelled, so its OK button, which also finishes the activity,
            // is the only way out.
            successSheet.setCancelable(false);

            TextView tvNewBalance = successView.findViewById(R.id.tv_new_balance);
            if (tvNewBalance != null) tvNewBalance.setText("₹" + walletStr);
            Button btnSuccessOk = successView.findViewById(R.id.btn_success_ok);
            if (btnSuccessOk != null) {
                btnSuccessOk.setOnClickListener(v -> {
                    successSheet.dismiss();
                    finish();
                });
            }
            successSheet.show();
        }

        private void updateBottomBar() {
            // Counts rows, not digits, so one tapped digit shows 9 bids.
            tvTotalBids.setText(String.valueOf(betList.size()));
            tvTotalPoints.setText(String.valueOf(getTotalPoints()));
            btnSubmit.setEnabled(!betList.isEmpty());
            // The divider is looked up by id and may be absent from the layout, hence the null
            // check.
            if (vHeaderDivider != null)
                vHeaderDivider.setVisibility(betList.isEmpty() ? View.GONE : View.VISIBLE);
        }

        /** Whether a row of this number and game type is still listed. */
        private boolean isListed(String number, String gameType) {
            // A linear scan is enough because betList holds at most nine rows per digit and game
            // type, 180 in all.
            for (BetItem b : betList) {
                if (b.getDigit().equals(number) && b.getGameType().equals(gameType)) return true;
            }
            return false;
        }

        private int getTotalPoints() {
            // Sums the per-row points, so each number counts separately: one digit at 30 gives
            // 270.
            int total = 0;
            for (BetItem b : betList) total += b.getPoints();
            return total;
        }

        private void setOpenGameType(Dialog dialog, View v) {
            // Only later taps use the new type; rows already in the table keep theirs.
            selectedGameType = "OPEN";
            tvSelectedGameType.setText("OPEN");
            dialog.dismiss();
        }

        private void setCloseGameType(Dialog dialog, View v) {
            selectedGameType = "CLOSE";
            tvSelectedGameType.setText("CLOSE");
            dialog.dismiss();
        }

        private void closeGameTypeDialog(Dialog dialog, View v) {
            dialog.dismiss();
        }

        // ── Static entry points for listeners ──────────────────────────────────

        static void openGameTypeDialog(DoublePanaBulkGameActivity a, View v) { a.showGameTypeDialog(); }
        /**
         * These static forwarders take the activity explicitly and do the same as the instance
         * method each one calls.
         */
        static void finishActivity(DoublePanaBulkGameActivity a, View v) { a.finish(); }
        static void submitClicked(DoublePanaBulkGameActivity a, View v) { a.onSubmitClicked(); }
        static void selectOpenGameType(DoublePanaBulkGameActivity a, Dialog d, View v) { a.setOpenGameType(d, v); }
        static void selectCloseGameType(DoublePanaBulkGameActivity a, Dialog d, View v) { a.setCloseGameType(d, v); }
        static void handleDeleteBet(DoublePanaBulkGameActivity a, int position) { a.onDeleteBetAt(position); }
        static void onSheetCloseClick(BottomSheetDialog d, View v) { d.dismiss(); }
        static void onSheetCancelClick(BottomSheetDialog d, View v) { d.dismiss(); }

        /**
         * Dismisses before finishing, the same order the success sheet's OK listener uses.
         */
        static void finishAfterSuccess(DoublePanaBulkGameActivity a, BottomSheetDialog d, View v) {
            d.dismiss();
            a.finish();
        }

        /**
         * Same steps as the confirm button's listener: close the sheet, then start the chain at
         * the first entry.
         */
        static void confirmAndSubmit(DoublePanaBulkGameActivity a, BottomSheetDialog d, View v) {
            d.dismiss();
            a.submitBetAt(0);
        }

        /**
         * Clears the container background, lets the sheet skip its collapsed state, and sets the
         * peek height to the full screen height. It then stretches the container to match its
         * parent and expands it.
         */
        static void expandConfirmSheet(DoublePanaBulkGameActivity a, BottomSheetDialog confirmSheet, DialogInterface d) {
            FrameLayout bs = confirmSheet.findViewById(com.miratix.shankar.R.id.design_bottom_sheet);
            // If the container is not found, the sheet keeps its default height and behaviour.
            if (bs != null) {
                bs.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bs);
                behavior.setSkipCollapsed(true);
                behavior.setPeekHeight(a.getResources().getDisplayMetrics().heightPixels);
                ViewGroup.LayoutParams lp = bs.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bs.setLayoutParams(lp);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        // ── Inner Adapter ─────────────────────────────────────────────────────

    public interface OnDeleteListener { void onDelete(int position); }
    /**
     * Holds the list it is given, not a copy, so the owner must change it and notify. A deletion
     * is reported only by position through OnDeleteListener; the adapter removes nothing itself.
     */
    public static class BulkBetAdapter extends RecyclerView.Adapter<BulkBetAdapter.VH> {

        private final List<BetItem> items;
        private OnDeleteListener deleteListener;

        public BulkBetAdapter(List<BetItem> items) { this.items = items; }
        public void setOnDeleteListener(OnDeleteListener l) { this.deleteListener = l; }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bet_entry, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            BetItem item = items.get(position);
            holder.tvDigit.setText(item.getDigit());
            holder.tvPoints.setText(String.valueOf(item.getPoints()));
            holder.tvGameType.setText(item.getGameType());

            if (holder.btnDelete != null) {
                holder.btnDelete.setVisibility(View.VISIBLE);
                // The listener is set on each bind because holders are reused for other rows.
                holder.btnDelete.setOnClickListener(v -> handleDeleteClick(this, holder, v));
            }
        }

        static void handleDeleteClick(BulkBetAdapter adapter, VH holder, View v) {
            // The position is read at click time, since a bound position goes stale after earlier
            // rows are removed. NO_POSITION, returned while the holder has no current position, is
            // ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && adapter.deleteListener != null)
                adapter.deleteListener.onDelete(pos);
        }

        @Override
        public int getItemCount() { return items.size(); }

        public static class VH extends RecyclerView.ViewHolder {
            TextView tvDigit, tvPoints, tvGameType;
            ImageButton btnDelete;
            /**
             * Only btnDelete is null-checked at bind time, so item_bet_entry must provide the
             * three text views.
             */
            public VH(@NonNull View v) {
                super(v);
                tvDigit    = v.findViewById(R.id.tv_digit);
                tvPoints   = v.findViewById(R.id.tv_points);
                tvGameType = v.findViewById(R.id.tv_game_type);
                btnDelete  = v.findViewById(R.id.btn_delete);
            }
        }
    }
    /**
     * Each digit key from 0 to 9 maps to nine numbers held as strings, which are compared with
     * equals against row text. The returned map is unmodifiable, so no caller can add or remove
     * keys.
     */
    private static Map<Integer, List<String>> buildDigitDpMap() {
        Map<Integer, List<String>> m = new HashMap<>();
        m.put(0, Arrays.asList("550","668","244","299","226","488","677","118","334"));
        m.put(1, Arrays.asList("100","119","155","227","335","344","399","588","669"));
        m.put(2, Arrays.asList("200","110","228","255","336","499","660","688","778"));
        m.put(3, Arrays.asList("300","166","229","337","355","445","599","779","788"));
        m.put(4, Arrays.asList("400","112","220","266","338","446","455","699","770"));
        m.put(5, Arrays.asList("500","113","122","177","339","366","447","799","889"));
        m.put(6, Arrays.asList("600","114","277","330","448","466","556","880","899"));
        m.put(7, Arrays.asList("700","115","133","188","223","377","449","557","566"));
        m.put(8, Arrays.asList("800","116","224","233","288","440","477","558","990"));
        m.put(9, Arrays.asList("900","117","144","199","225","388","559","577","667"));
        return Collections.unmodifiableMap(m);
    }
}
