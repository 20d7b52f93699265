package com.miratix.rana567;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import java.util.Arrays;

import org.junit.Test;

/** Each part-2 game screen, started with its caller's extras, places real bets end to end. */
public class Games2ScreensTest extends Games2Support {

    /** Confirms, checks the success sheet and the wallet debited by the total, and finishes. */
    private void placed(Activity a, int total) {
        submitAndConfirm(a);
        assertEquals("₹" + (1000 - total), successBalance(a));
        assertEquals(1000 - total, user.wallet, 0.001);
        assertEquals(String.valueOf(1000 - total), prefs().getString("wallet_balance", ""));
    }

    /** Adds the bet as typed, deletes its row from the list (empty again), and types it again. */
    private static void addThenDelete(Activity a, int... fields) {
        String[] typed = new String[fields.length];
        for (int i = 0; i < fields.length; i++) typed[i] = text(a, fields[i]);
        click(a, R.id.btn_add_more);
        deleteRow(a.findViewById(R.id.rv_bets), 0);
        assertEquals("0", text(a, R.id.tv_bids_count));
        for (int i = 0; i < fields.length; i++) type(a, fields[i], typed[i]);
    }

    @Test
    public void singlePana() {
        SinglePanaGameActivity a = start(SinglePanaGameActivity.class,
                familyA(SinglePanaGameActivity.class, "SRIDEVI", "Single Pana", "open", null));
        type(a, R.id.et_bet_number, "120");
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_more);
        click(a, R.id.ll_game_type_selector);
        click(latestDialog(), R.id.ll_option_close);
        type(a, R.id.et_bet_number, "459");
        type(a, R.id.et_bet_amount, "25");
        click(a, R.id.btn_add_more);
        placed(a, 35);
        assertEquals(Arrays.asList("120/10/open/single_pana", "459/25/close/single_pana"), bids());
    }

    @Test
    public void singlePanaBulkSendsOnlyListedRowsAndRetriesOnlyWhatFailed() {
        SinglePanaBulkGameActivity a = start(SinglePanaBulkGameActivity.class,
                familyB(SinglePanaBulkGameActivity.class, "SRIDEVI", "Single Pana Bulk", "open", null));
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_digit_0);
        click(a, R.id.btn_digit_1);
        assertEquals("24", text(a, R.id.tv_total_bids));
        // A row deleted from the table is not bet (11 numbers of digit 0 go out).
        deleteRow(a.findViewById(R.id.rv_bets), 0);
        // The server holds less than the app believes: digit 0 (110) passes, digit 1 (120) is refused.
        user.wallet = 200;
        submitAndConfirm(a);
        assertEquals(11, bids().size());
        assertEquals(90, user.wallet, 0.001);
        // The retry sends digit 1 alone.
        user.wallet = 1000;
        submitAndConfirm(a);
        assertEquals(23, bids().size());
        assertEquals("₹880", successBalance(a));
    }

    @Test
    public void doublePanaBulkOnStarline() {
        DoublePanaBulkGameActivity a = start(DoublePanaBulkGameActivity.class,
                familyB(DoublePanaBulkGameActivity.class, "STARLINE", "Double Pana Bulk", "open", "12:00 PM"));
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_digit_1);
        placed(a, 90);
        assertEquals("100/10/open/double_pana", bids().get(0));
        assertEquals(9, bids().size());
    }

    @Test
    public void triplePana() {
        TriplePanaGameActivity a = start(TriplePanaGameActivity.class,
                familyA(TriplePanaGameActivity.class, "SRIDEVI", "Triple Pana", "close_only", null));
        type(a, R.id.et_bet_number, "555");
        type(a, R.id.et_bet_amount, "40");
        click(a, R.id.btn_add_more);
        placed(a, 40);
        assertEquals(Arrays.asList("555/40/close/triple_pana"), bids());
    }

    @Test
    public void doublePanaOnStarline() {
        DoublePanaGameActivity a = start(DoublePanaGameActivity.class,
                familyA(DoublePanaGameActivity.class, "STARLINE", "Double Pana", "open", "12:00 PM"));
        assertEquals(false, visible(a, R.id.ll_game_type_selector));
        type(a, R.id.et_bet_number, "112");
        type(a, R.id.et_bet_amount, "30");
        addThenDelete(a, R.id.et_bet_number, R.id.et_bet_amount);
        click(a, R.id.btn_add_more);
        placed(a, 30);
        assertEquals(Arrays.asList("112/30/open/double_pana"), bids());
    }

    @Test
    public void spMotor() {
        SpMotorGameActivity a = start(SpMotorGameActivity.class,
                familyB(SpMotorGameActivity.class, "SRIDEVI", "SP Motor", "open", null));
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
                familyB(DpMotorGameActivity.class, "SRIDEVI", "DP Motor", "open", null));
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
                familyB(SpDpTpGameActivity.class, "SRIDEVI", "SP DP TP", "open", null));
        click(a, R.id.cb_dp);
        click(a, R.id.cb_tp);
        click(a, R.id.ll_choose_digit);
        Dialog picker = latestDialog();
        click(picker, R.id.ll_digit_7);
        click(picker, R.id.btn_done_digit);
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        placed(a, 100);
        assertEquals(10, bids().size());
        assertEquals("999/10/open/triple_pana", bids().get(9));
    }

    @Test
    public void panelGroup() {
        PanelGroupGameActivity a = start(PanelGroupGameActivity.class,
                familyA(PanelGroupGameActivity.class, "SRIDEVI", "Panel Group", "open", null));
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
                familyB(ChoicePanaGameActivity.class, "SRIDEVI", "Choice Pana", "open", null));
        click(a, R.id.cb_sp);
        click(a, R.id.cb_dp);
        type(a, R.id.et_left_digit, "1");
        type(a, R.id.et_right_digit, "0");
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        // SP 120 … 190 and DP 100, 110; one row deleted.
        deleteRow(a.findViewById(R.id.rv_bets), 0);
        placed(a, 90);
        assertEquals(9, bids().size());
    }

    @Test
    public void halfSangamA() {
        HalfSangamAGameActivity a = start(HalfSangamAGameActivity.class,
                familyA(HalfSangamAGameActivity.class, "SRIDEVI", "Half Sangam", "open", null));
        type(a, R.id.et_open_digit, "5");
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
                familyA(HalfSangamBGameActivity.class, "SRIDEVI", "Half Sangam", "open", null));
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
                familyA(FullSangamGameActivity.class, "SRIDEVI", "Full Sangam", "open", null));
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
                familyA(SangamFamilyGameActivity.class, "SRIDEVI", "Sangam Family", "open", null));
        type(a, R.id.et_open_pana, "123");
        type(a, R.id.et_close_pana, "150");
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_more);
        deleteRow(a.findViewById(R.id.rv_bets), 1);
        placed(a, 470);
        assertEquals(47, bids().size());
        assertEquals("123-100/10/close/full_sangam", bids().get(0));
    }
}
