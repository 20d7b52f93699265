package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.miratix.rana567.models.BetRequest;
import com.miratix.rana567.models.BetResponse;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the part-2 screens and the server's place-bet rest on. */
public class Games2RulesTest extends Games2Support {

    /** Types a number and points and taps Add; answers the number field's error (null: added). */
    private static String add(Activity a, String number, String points) {
        ((android.widget.TextView) a.findViewById(R.id.et_bet_number)).setError(null);
        type(a, R.id.et_bet_number, number);
        type(a, R.id.et_bet_amount, points);
        click(a, R.id.btn_add_more);
        return error(a, R.id.et_bet_number);
    }

    @Test
    public void panaValidity() {
        SinglePanaGameActivity sp = start(SinglePanaGameActivity.class,
                familyA(SinglePanaGameActivity.class, "SRIDEVI", "Single Pana", "open", null));
        // The 120 single panas are written ascending with 0 last: "012" is not one ("120" is).
        assertEquals("Invalid Single Pana number", add(sp, "012", "10"));
        assertEquals("Invalid Single Pana number", add(sp, "112", "10"));
        assertNull(add(sp, "120", "10"));

        DoublePanaGameActivity dp = start(DoublePanaGameActivity.class,
                familyA(DoublePanaGameActivity.class, "SRIDEVI", "Double Pana", "open", null));
        assertEquals(90, DoublePanaGameActivity.DP_LIST.size());
        assertEquals("Invalid Double Pana number", add(dp, "123", "10"));
        assertEquals("Invalid Double Pana number", add(dp, "001", "10"));
        assertNull(add(dp, "100", "10"));

        TriplePanaGameActivity tp = start(TriplePanaGameActivity.class,
                familyA(TriplePanaGameActivity.class, "SRIDEVI", "Triple Pana", "open", null));
        assertEquals("Invalid Triple Pana number", add(tp, "112", "10"));
        assertNull(add(tp, "000", "10"));
    }

    @Test
    public void motorPanelGroupAndChoiceGeneration() {
        assertEquals(Arrays.asList("123", "128", "137", "178", "236", "268", "367", "678"),
                PanelGroupGameActivity.generatePanaGroup("123"));
        assertEquals(Arrays.asList("100", "150", "155", "556", "560", "600"),
                PanelGroupGameActivity.generatePanaGroup("1500"));
        assertEquals(Arrays.asList("100", "110", "120", "130", "140", "150", "160", "170", "180", "190"),
                ChoicePanaGameActivity.generateChoice("1", "", "0", true, true, false));
        assertEquals(Arrays.asList("555"), ChoicePanaGameActivity.generateChoice("", "5", "", false, false, true));

        // Motor digits that make no pana add nothing.
        SpMotorGameActivity motor = start(SpMotorGameActivity.class,
                familyB(SpMotorGameActivity.class, "SRIDEVI", "SP Motor", "open", null));
        type(motor, R.id.et_digits, "12");
        type(motor, R.id.et_points, "10");
        click(motor, R.id.btn_add_more);
        assertEquals("No SP numbers found for entered digits", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(motor, R.id.tv_bids_count));
    }

    @Test
    public void sangamPairing() throws Exception {
        List<String> family = SangamFamilyGameActivity.generateSangamFamily("111", "150");
        assertEquals(4 * 6, family.size());
        assertEquals("111-100", family.get(0));
        assertEquals("666-600", family.get(23));

        HalfSangamAGameActivity a = start(HalfSangamAGameActivity.class,
                familyA(HalfSangamAGameActivity.class, "SRIDEVI", "Half Sangam", "open", null));
        type(a, R.id.et_open_digit, "5");
        type(a, R.id.et_close_pana, "321");
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_more);
        assertEquals("Enter a valid close pana", error(a, R.id.et_close_pana));

        // The server reads open part, "-", close part; panas in any order are kept in the usual one.
        String token = prefs().getString("auth_token", "");
        ApiService api = ApiClient.getClient().create(ApiService.class);
        BetResponse ok = api.placeBet(token, new BetRequest("5-321,321-5,987-100", "10,10,10", "SRIDEVI",
                "close,close,close", token)).execute().body();
        assertTrue(ok.isSuccess());
        assertEquals(Arrays.asList("5-123/10/close/half_sangam", "123-5/10/close/half_sangam",
                "789-100/10/close/full_sangam"), bids());
        BetResponse bad = api.placeBet(token, new BetRequest("12-123", "10", "SRIDEVI", "close", token))
                .execute().body();
        assertEquals("Invalid number 12-123", bad.getErrorMessage());
        // Sangams are main-market bets.
        BetResponse starline = api.placeBet(token, new BetRequest("5-123", "10", "STARLINE", "open", token,
                "12:00 PM")).execute().body();
        assertEquals("half_sangam bids are not taken in STARLINE", starline.getErrorMessage());
        assertEquals(970, user.wallet, 0.001);
    }

    /** Adds one bet on a screen that was opened while the market took open bets, then submits. */
    private String refusedAt(String time, Class<? extends Activity> screen, int first, String firstText,
                             int second, String secondText) throws Exception {
        Activity a = start(screen, familyA(screen, "SRIDEVI", "Game", "open", null));
        type(a, first, firstText);
        type(a, second, secondText);
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_more);
        clock(time);
        submitAndConfirm(a);
        assertFalse(a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void closedSessionRefusals() throws Exception {
        assertEquals("Half sangam bidding is closed for SRIDEVI", refusedAt("12:00:00",
                HalfSangamBGameActivity.class, R.id.et_open_pana, "123", R.id.et_close_digit, "4"));
        assertEquals("Full sangam bidding is closed for SRIDEVI", refusedAt("12:00:00",
                FullSangamGameActivity.class, R.id.et_open_pana, "123", R.id.et_close_pana, "456"));
        assertEquals("Open bidding is closed for SRIDEVI", refusedAt("12:00:00",
                DoublePanaGameActivity.class, R.id.et_bet_number, "100", R.id.et_bet_number, "100"));
        assertEquals("Bidding is closed for SRIDEVI", refusedAt("13:00:00",
                TriplePanaGameActivity.class, R.id.et_bet_number, "777", R.id.et_bet_number, "777"));
        assertEquals(1000, user.wallet, 0.001);
        assertTrue(bids().isEmpty());
    }

    @Test
    public void balanceRefusals() {
        wallet(50);
        // Screens that check locally: when adding (Triple Pana, Panel Group) or on submit (Single Pana).
        TriplePanaGameActivity tp = start(TriplePanaGameActivity.class,
                familyA(TriplePanaGameActivity.class, "SRIDEVI", "Triple Pana", "open", null));
        add(tp, "111", "60");
        assertEquals("Insufficient wallet balance", error(tp, R.id.et_bet_amount));
        PanelGroupGameActivity pg = start(PanelGroupGameActivity.class,
                familyA(PanelGroupGameActivity.class, "SRIDEVI", "Panel Group", "open", null));
        add(pg, "123", "10");
        assertEquals("Insufficient wallet balance", error(pg, R.id.et_bet_amount));
        SinglePanaGameActivity sp = start(SinglePanaGameActivity.class,
                familyA(SinglePanaGameActivity.class, "SRIDEVI", "Single Pana", "open", null));
        add(sp, "123", "60");
        click(sp, R.id.btn_submit);
        assertEquals("Insufficient wallet balance", ShadowToast.getTextOfLatestToast());

        // The motor screens leave it to the server, which places none of the bets.
        prefs().edit().putString("wallet_balance", "1000").commit();
        DpMotorGameActivity motor = start(DpMotorGameActivity.class,
                familyB(DpMotorGameActivity.class, "SRIDEVI", "DP Motor", "open", null));
        user.wallet = 50;
        type(motor, R.id.et_digits, "125");
        type(motor, R.id.et_points, "10");
        click(motor, R.id.btn_add_more);
        submitAndConfirm(motor);
        assertEquals("Insufficient wallet balance", ShadowToast.getTextOfLatestToast());
        assertEquals(50, user.wallet, 0.001);
        assertTrue(bids().isEmpty());
    }

    @Test
    public void confirmSheetDeleteKeepsTheScreenInStep() {
        SinglePanaGameActivity sp = start(SinglePanaGameActivity.class,
                familyA(SinglePanaGameActivity.class, "SRIDEVI", "Single Pana", "open", null));
        add(sp, "123", "10");
        add(sp, "456", "20");
        click(sp, R.id.btn_submit);
        Dialog sheet = latestDialog();
        deleteRow(sheet.findViewById(R.id.rv_confirm_bets), 0);
        assertEquals("20", ((android.widget.TextView) sheet.findViewById(R.id.tv_total_amount)).getText().toString());
        assertEquals("1", text(sp, R.id.tv_bids_count));
        assertEquals("20", text(sp, R.id.tv_points_total));

        SpMotorGameActivity motor = start(SpMotorGameActivity.class,
                familyB(SpMotorGameActivity.class, "SRIDEVI", "SP Motor", "open", null));
        type(motor, R.id.et_digits, "1230");
        type(motor, R.id.et_points, "10");
        click(motor, R.id.btn_add_more);
        click(motor, R.id.btn_submit);
        Dialog motorSheet = latestDialog();
        deleteRow(motorSheet.findViewById(R.id.rv_confirm_bets), 0);
        assertEquals("₹970", ((android.widget.TextView) motorSheet.findViewById(R.id.tv_wallet_after)).getText().toString());
        androidx.recyclerview.widget.RecyclerView rv = motor.findViewById(R.id.rv_bets);
        deleteRow(rv, 2);
        assertEquals("2", text(motor, R.id.tv_bids_count));
        submitAndConfirm(motor);
        assertEquals(Arrays.asList("120/10/open/single_pana", "130/10/open/single_pana"), bids());
    }
}
