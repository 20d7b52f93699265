/*
 * Plays each pana, motor, panel and sangam screen through to a placed bet. A screen is started
 * with the extras its caller sends, bets are typed and added, and placed() submits, confirms and
 * checks the result. The confirm sheet, the server wallet and the cached preference must all drop
 * from 1000 by the same total. bids(), written as number/points/session/type, then shows exactly
 * what reached the server. Some tests delete rows first, or cut the server balance through the
 * operator endpoint so one submit fails part-way, to show that only listed, not-yet-placed rows
 * are sent.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;

/** Each pana, motor, panel and sangam game screen, started with its caller's extras, places real bets end to end. */
public class Games2ScreensTest extends GameTestSupport {

    /** Confirms, checks the success sheet and the wallet debited by the total, and finishes. */
    private void placed(Activity a, int total) {
        click(a, R.id.btn_submit);
        // Every figure is 1000 minus the total, so placed() only holds when nothing was placed
        // before it. confirm() answers the balance-after text.
        assertEquals("₹" + (1000 - total), confirm());
        // Tapping OK on the success sheet is what closes the game screen.
        tap(R.id.btn_success_ok);
        assertTrue(a.isFinishing());
        assertEquals(1000 - total, serverWallet(), 0);
        // Preferences must hold the bare server figure. For example, a 35-point bet leaves "965",
        // even when a value with paise was stored beforehand.
        assertEquals(String.valueOf(1000 - total), prefs().getString("wallet_balance", ""));
    }

    /** Adds the bet as typed, deletes its row from the list (empty again), and types it again. */
    private static void addThenDelete(Activity a, int... fields) {
        // The field texts are saved before Add, so the same bet can be typed again afterwards
        // whatever Add leaves in the fields.
        String[] typed = new String[fields.length];
        for (int i = 0; i < fields.length; i++) typed[i] = text(a, fields[i]);
        click(a, R.id.btn_add_more);
        // Deleting the only row must bring the count back to 0. The caller then adds the retyped
        // bet, and it is placed alone.
        deleteRow(a.findViewById(R.id.rv_bets), 0);
        assertEquals("0", text(a, R.id.tv_bids_count));
        for (int i = 0; i < fields.length; i++) type(a, fields[i], typed[i]);
    }

    /** The operator credits (or, negative, debits) the server's wallet; the screen keeps its cached one. */
    private void credit(int amount) {
        // The amount goes in the body as a string. For example, -800 lowers the server's 1000 to
        // 200 while the device still shows 1000.
        admin("/admin/wallet", "{\"mobile\":\"" + user.mobile + "\",\"amount\":\"" + amount + "\"}");
    }

    /** Deletes the table's last row, which also enables submit again after a refused one. */
    private static void deleteLastRow(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_bets);
        // The count is taken now, so the row removed is whichever is last after earlier deletes.
        deleteRow(rv, rows(rv) - 1);
    }

    @Test
    public void singlePana() throws Exception {
        // A stored balance with paise, and a device whose digits are not Latin.
        prefs().edit().putString("wallet_balance", "1000.50").commit();
        // The bets run with the app in Arabic while 1000.50 is stored. placed() then expects ₹965
        // and "965", the server's figure, rather than anything carrying the .50.
        inLanguage("ar", this::singlePanaBets);
    }

    private void singlePanaBets() {
        SinglePanaGameActivity a = start(SinglePanaGameActivity.class,
                marketIntent(SinglePanaGameActivity.class, "Single Pana"));
        type(a, R.id.et_bet_number, "120");
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_more);
        // The session is switched to Close before the second bet, so the two rows go as open and
        // close.
        click(a, R.id.ll_game_type_selector);
        tap(R.id.ll_option_close);
        type(a, R.id.et_bet_number, "459");
        type(a, R.id.et_bet_amount, "25");
        click(a, R.id.btn_add_more);
        // 10 + 25 = 35 points in all.
        placed(a, 35);
        assertEquals(Arrays.asList("120/10/open/single_pana", "459/25/close/single_pana"), bids());
    }

    @Test
    public void singlePanaBulkSendsOnlyListedRows() {
        SinglePanaBulkGameActivity a = start(SinglePanaBulkGameActivity.class,
                namedIntent(SinglePanaBulkGameActivity.class, "Single Pana Bulk"));
        type(a, R.id.et_bet_amount, "10");
        // With the points set first, each digit button adds all its single panas: 12 rows each, 24
        // in all.
        click(a, R.id.btn_digit_0);
        click(a, R.id.btn_digit_1);
        assertEquals("24", text(a, R.id.tv_total_bids));
        // A row deleted from the table is not bet (11 numbers of digit 0 go out).
        deleteRow(a.findViewById(R.id.rv_bets), 0);
        // The server holds 200: digit 0 (110) is placed, digit 1 (120) refused.
        credit(-800);
        // The submit stops part-way: confirm() finds no balance text and only digit 0's 11 rows
        // reach the server. 200 − 110 leaves 90.
        click(a, R.id.btn_submit);
        assertEquals("", confirm());
        assertEquals(11, bids().size());
        // The operator gives the 800 back and the user submits again: digit 0 is not bet twice.
        credit(800);
        // With the 800 back, the server holds 890. Dropping the last row leaves 11 rows of digit
        // 1, 110 points, so 890 − 110 = 780, the 1000 − 220 placed() checks. That also gives 11 +
        // 11 = 22 bids.
        deleteLastRow(a);
        placed(a, 220);
        assertEquals(22, bids().size());
    }

    @Test
    public void doublePanaBulkOnStarline() {
        DoublePanaBulkGameActivity a = start(DoublePanaBulkGameActivity.class,
                namedIntent(DoublePanaBulkGameActivity.class, "Double Pana Bulk", "market_time", "12:00 PM"));
        type(a, R.id.et_bet_amount, "10");
        // Digits 1 and 2 give 9 double panas each. After the first row is deleted, 80 and 90
        // points remain.
        click(a, R.id.btn_digit_1);
        click(a, R.id.btn_digit_2);
        // A row deleted from the table is not bet.
        deleteRow(a.findViewById(R.id.rv_bets), 0);
        // The server holds 100: digit 1 (80) is placed, digit 2 (90) refused.
        credit(-900);
        // Only digit 1's 8 rows fit in 100, which leaves 20.
        click(a, R.id.btn_submit);
        assertEquals("", confirm());
        assertEquals(8, bids().size());
        // The operator gives the 900 back and the user submits again: digit 1 is not bet twice.
        credit(900);
        // 20 + 900 = 920 on the server. Dropping the last row leaves 8 rows of digit 2, so 920 −
        // 80 = 840, the 1000 − 160 placed() expects.
        deleteLastRow(a);
        placed(a, 160);
        // With the first row gone, 119 is the first bet that reaches the server.
        assertEquals("119/10/open/double_pana", bids().get(0));
        assertEquals(16, bids().size());
    }

    @Test
    public void triplePana() throws Exception {
        // A stored balance with paise, and a device whose digits are not Latin.
        prefs().edit().putString("wallet_balance", "1000.50").commit();
        inLanguage("ar", this::triplePanaBet);
    }

    private void triplePanaBet() {
        TriplePanaGameActivity a = start(TriplePanaGameActivity.class,
                marketIntent(TriplePanaGameActivity.class, "Triple Pana", "market_phase", "close_only"));
        type(a, R.id.et_bet_number, "555");
        type(a, R.id.et_bet_amount, "40");
        click(a, R.id.btn_add_more);
        placed(a, 40);
        assertEquals(Arrays.asList("555/40/close/triple_pana"), bids());
    }

    @Test
    public void doublePanaOnStarline() {
        DoublePanaGameActivity a = start(DoublePanaGameActivity.class,
                marketIntent(DoublePanaGameActivity.class, "Double Pana", "market_time", "12:00 PM"));
        // On a Starline market there is no open/close choice: the selector is hidden and the bet
        // still goes as open.
        assertEquals(View.GONE, a.findViewById(R.id.ll_game_type_selector).getVisibility());
        type(a, R.id.et_bet_number, "112");
        type(a, R.id.et_bet_amount, "30");
        // 112 at 30 is added, deleted and typed again before the real Add, so placed() sees a
        // single 30-point bet.
        addThenDelete(a, R.id.et_bet_number, R.id.et_bet_amount);
        click(a, R.id.btn_add_more);
        placed(a, 30);
        assertEquals(Arrays.asList("112/30/open/double_pana"), bids());
    }

    @Test
    public void spMotor() {
        SpMotorGameActivity a = start(SpMotorGameActivity.class,
                namedIntent(SpMotorGameActivity.class, "SP Motor"));
        // The four digits give every three-digit single pana they can form. There are four, so 4 ×
        // 10 = 40 points.
        type(a, R.id.et_digits, "1230");
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        placed(a, 40);
        assertEquals(Arrays.asList("123/10/open/single_pana", "120/10/open/single_pana",
                "130/10/open/single_pana", "230/10/open/single_pana"), bids());
    }

    @Test
    public void dpMotor() {
        DpMotorGameActivity a = start(DpMotorGameActivity.class,
                namedIntent(DpMotorGameActivity.class, "DP Motor"));
        // 125 gives six double panas, each using only 1, 2 and 5 with one digit repeated: 6 × 10 =
        // 60.
        type(a, R.id.et_digits, "125");
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        placed(a, 60);
        assertEquals(Arrays.asList("155/10/open/double_pana", "255/10/open/double_pana", "112/10/open/double_pana",
                "122/10/open/double_pana", "115/10/open/double_pana", "225/10/open/double_pana"), bids());
    }

    @Test
    public void spDpTp() {
        SpDpTpGameActivity a = start(SpDpTpGameActivity.class,
                namedIntent(SpDpTpGameActivity.class, "SP DP TP"));
        // DP and TP are ticked and digit 7 is chosen from the picker sheet. That yields 10 bets of
        // 10, the last being the triple 999, whose digits sum to 27.
        click(a, R.id.cb_dp);
        click(a, R.id.cb_tp);
        click(a, R.id.ll_choose_digit);
        tap(R.id.ll_digit_7);
        tap(R.id.btn_done_digit);
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        placed(a, 100);
        assertEquals(10, bids().size());
        assertEquals("999/10/open/triple_pana", bids().get(9));
    }

    @Test
    public void panelGroup() {
        PanelGroupGameActivity a = start(PanelGroupGameActivity.class,
                marketIntent(PanelGroupGameActivity.class, "Panel Group"));
        // 150 expands into six panas of mixed kinds, sent in the order shown: 6 × 10 = 60.
        type(a, R.id.et_bet_number, "150");
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_more);
        placed(a, 60);
        assertEquals(Arrays.asList("100/10/open/double_pana", "150/10/open/single_pana", "155/10/open/double_pana",
                "556/10/open/double_pana", "560/10/open/single_pana", "600/10/open/double_pana"), bids());
    }

    @Test
    public void choicePana() {
        ChoicePanaGameActivity a = start(ChoicePanaGameActivity.class,
                namedIntent(ChoicePanaGameActivity.class, "Choice Pana"));
        // With SP and DP both ticked, left 1 and right 0 give SP 120 to 190 and DP 100, 110, ten
        // rows in all.
        click(a, R.id.cb_sp);
        click(a, R.id.cb_dp);
        type(a, R.id.et_left_digit, "1");
        type(a, R.id.et_right_digit, "0");
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        // SP 120 … 190 and DP 100, 110; one row deleted.
        deleteRow(a.findViewById(R.id.rv_bets), 0);
        // Nine rows are left after the delete: 9 × 10 = 90. 110 is the first bid sent.
        placed(a, 90);
        assertEquals("110/10/open/double_pana", bids().get(0));
        assertEquals(9, bids().size());
    }

    @Test
    public void halfSangamA() {
        HalfSangamAGameActivity a = start(HalfSangamAGameActivity.class,
                marketIntent(HalfSangamAGameActivity.class, "Half Sangam"));
        type(a, R.id.et_open_digit, "5");
        // Half Sangam A pairs an open digit with a close pana, sent as 5-123 under close.
        type(a, R.id.et_close_pana, "123");
        type(a, R.id.et_bet_amount, "10");
        addThenDelete(a, R.id.et_open_digit, R.id.et_close_pana, R.id.et_bet_amount);
        click(a, R.id.btn_add_more);
        placed(a, 10);
        assertEquals(Arrays.asList("5-123/10/close/half_sangam"), bids());
    }

    @Test
    public void halfSangamB() {
        HalfSangamBGameActivity a = start(HalfSangamBGameActivity.class,
                marketIntent(HalfSangamBGameActivity.class, "Half Sangam"));
        // Half Sangam B is the other way round, open pana then close digit, sent as 100-7.
        type(a, R.id.et_open_pana, "100");
        type(a, R.id.et_close_digit, "7");
        type(a, R.id.et_bet_amount, "15");
        addThenDelete(a, R.id.et_open_pana, R.id.et_close_digit, R.id.et_bet_amount);
        click(a, R.id.btn_add_more);
        placed(a, 15);
        assertEquals(Arrays.asList("100-7/15/close/half_sangam"), bids());
    }

    @Test
    public void fullSangam() {
        FullSangamGameActivity a = start(FullSangamGameActivity.class,
                marketIntent(FullSangamGameActivity.class, "Full Sangam"));
        // Both panas are joined as 123-456 and sent under close, like the half sangams.
        type(a, R.id.et_open_pana, "123");
        type(a, R.id.et_close_pana, "456");
        type(a, R.id.et_bet_amount, "20");
        addThenDelete(a, R.id.et_open_pana, R.id.et_close_pana, R.id.et_bet_amount);
        click(a, R.id.btn_add_more);
        placed(a, 20);
        assertEquals(Arrays.asList("123-456/20/close/full_sangam"), bids());
    }

    @Test
    public void sangamFamily() {
        SangamFamilyGameActivity a = start(SangamFamilyGameActivity.class,
                marketIntent(SangamFamilyGameActivity.class, "Sangam Family"));
        type(a, R.id.et_open_pana, "123");
        type(a, R.id.et_close_pana, "150");
        type(a, R.id.et_bet_amount, "10");
        // One Add expands the two panas into 48 pairs. Deleting row 1 leaves 47, so 47 × 10 = 470,
        // and the first pair is 123 with 100.
        click(a, R.id.btn_add_more);
        deleteRow(a.findViewById(R.id.rv_bets), 1);
        placed(a, 470);
        assertEquals(47, bids().size());
        assertEquals("123-100/10/close/full_sangam", bids().get(0));
    }
}
