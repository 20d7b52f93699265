/*
 * Checks the number and balance rules of the pana, motor, panel and sangam bet screens. It drives
 * their widgets through the shared game-test helpers and reads back field errors, toasts,
 * counters, the confirm sheet, the cached wallet in preferences and the bets the server recorded.
 * Each test starts the screens it needs afresh, so typed state never carries from one screen to
 * the next. The figures assume the server and the cached wallet start at 1000 unless a test
 * changes them, as the ₹910, ₹970 and stored "1000" checks show. The last test repeats a flow with
 * the app in Arabic and calls two static list builders by reflection.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules the pana, motor, panel and sangam screens rest on. */
public class Games2RulesTest extends GameTestSupport {

    /** Types a number and points and taps Add; answers the number field's error (null: added). */
    private static String add(Activity a, String number, String points) {
        ((android.widget.TextView) a.findViewById(R.id.et_bet_number)).setError(null);
        type(a, R.id.et_bet_number, number);
        type(a, R.id.et_bet_amount, points);
        click(a, R.id.btn_add_more);
        // error() reads whatever error the number field holds now. The field's error is reset
        // before typing, so a message left by an earlier call can't pass for this one, and null
        // means this add went through.
        return error(a, R.id.et_bet_number);
    }

    @Test
    public void panaValidity() {
        SinglePanaGameActivity sp = start(SinglePanaGameActivity.class,
                marketIntent(SinglePanaGameActivity.class, "Single Pana"));
        // 112 repeats a digit, so Single Pana refuses it. 120 has three different digits and is
        // added.
        assertEquals("Invalid Single Pana number", add(sp, "112", "10"));
        assertNull(add(sp, "120", "10"));

        DoublePanaGameActivity dp = start(DoublePanaGameActivity.class,
                marketIntent(DoublePanaGameActivity.class, "Double Pana"));
        // The Double Pana list is checked on the class itself and must hold exactly 90 numbers.
        assertEquals(90, DoublePanaGameActivity.DP_LIST.size());
        assertEquals("Invalid Double Pana number", add(dp, "123", "10"));
        // 001 has the same digits as the accepted 100. So Double Pana checks digit order too, not
        // only that two digits are equal.
        assertEquals("Invalid Double Pana number", add(dp, "001", "10"));
        assertNull(add(dp, "100", "10"));

        TriplePanaGameActivity tp = start(TriplePanaGameActivity.class,
                marketIntent(TriplePanaGameActivity.class, "Triple Pana"));
        // Triple Pana wants all three digits equal: 112 fails and 000 passes.
        assertEquals("Invalid Triple Pana number", add(tp, "112", "10"));
        assertNull(add(tp, "000", "10"));

        HalfSangamAGameActivity a = start(HalfSangamAGameActivity.class,
                marketIntent(HalfSangamAGameActivity.class, "Half Sangam"));
        type(a, R.id.et_open_digit, "5");
        // Half Sangam A takes an open digit and a close pana. 321 is refused here while 123 is
        // accepted in the screens test, so the close pana is also checked on digit order.
        type(a, R.id.et_close_pana, "321");
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_more);
        assertEquals("Enter a valid close pana", error(a, R.id.et_close_pana));

        // Motor digits that make no pana add nothing.
        SpMotorGameActivity motor = start(SpMotorGameActivity.class, namedIntent(SpMotorGameActivity.class, "SP Motor"));
        // Two digits can't make any three-digit single pana. Add finds nothing, shows a toast and
        // leaves the bid count at 0.
        type(motor, R.id.et_digits, "12");
        type(motor, R.id.et_points, "10");
        click(motor, R.id.btn_add_more);
        assertEquals("No SP numbers found for entered digits", toast());
        assertEquals("0", text(motor, R.id.tv_bids_count));
    }

    @Test
    public void balanceRefusals() {
        // Every bet below costs more than this balance of 50.
        wallet(50);
        // Screens that check locally: when adding (Triple Pana, Panel Group) or on submit (Single Pana).
        TriplePanaGameActivity tp = start(TriplePanaGameActivity.class,
                marketIntent(TriplePanaGameActivity.class, "Triple Pana"));
        // Triple Pana refuses 60 points against 50 at Add, and puts the message on the points
        // field rather than the number field.
        add(tp, "111", "60");
        assertEquals("Insufficient wallet balance", error(tp, R.id.et_bet_amount));
        PanelGroupGameActivity pg = start(PanelGroupGameActivity.class,
                marketIntent(PanelGroupGameActivity.class, "Panel Group"));
        // Panel Group turns 123 into 8 bets, 80 points at 10 each, as the locale test below shows.
        // So 10 points a number already goes past 50.
        add(pg, "123", "10");
        assertEquals("Insufficient wallet balance", error(pg, R.id.et_bet_amount));
        SinglePanaGameActivity sp = start(SinglePanaGameActivity.class,
                marketIntent(SinglePanaGameActivity.class, "Single Pana"));
        // Single Pana accepts the 60-point bet at Add and refuses only once Submit totals the
        // list, with a toast instead of a field error.
        add(sp, "123", "60");
        click(sp, R.id.btn_submit);
        assertEquals("Insufficient wallet balance", toast());

        // The motor screens leave it to the server, which places none of the bets.
        prefs().edit().putString("wallet_balance", "1000").commit();
        DpMotorGameActivity motor = start(DpMotorGameActivity.class, namedIntent(DpMotorGameActivity.class, "DP Motor"));
        // The screen opened with the cached 1000, and only now is the server's own balance cut to
        // 50. The 60-point set DP Motor makes from 125 (6 bets of 10) is therefore stopped by the
        // server alone.
        user.wallet = 50;
        type(motor, R.id.et_digits, "125");
        type(motor, R.id.et_points, "10");
        click(motor, R.id.btn_add_more);
        click(motor, R.id.btn_submit);
        confirm();
        assertEquals("Insufficient wallet balance", toast());
        // Neither the balance nor the bid list moves, even though 50 would have covered five of
        // the six bets.
        assertEquals(50, serverWallet(), 0);
        assertTrue(bids().isEmpty());
    }

    @Test
    public void confirmSheetDeleteKeepsTheScreenInStep() {
        SinglePanaGameActivity sp = start(SinglePanaGameActivity.class,
                marketIntent(SinglePanaGameActivity.class, "Single Pana"));
        // Two rows of 10 + 20 = 30 points are in the list before Submit opens the confirm sheet.
        add(sp, "123", "10");
        add(sp, "456", "20");
        click(sp, R.id.btn_submit);
        // Deleting the first row in the sheet must update both the sheet and the screen behind it:
        // 30 − 10 = 20 points and one bid left.
        deleteInSheet(0);
        assertEquals("20", text(dialog(), R.id.tv_total_amount));
        assertEquals("1", text(sp, R.id.tv_bids_count));
        assertEquals("20", text(sp, R.id.tv_points_total));

        TwoDigitPanelGameActivity two = start(TwoDigitPanelGameActivity.class,
                namedIntent(TwoDigitPanelGameActivity.class, "Two Digit Panel"));
        // Two Digit Panel expands 52 into ten bets of 10. After one is deleted in the sheet, 9
        // bets, 90 points and 1000 − 90 = ₹910 remain.
        type(two, R.id.et_digit, "52");
        type(two, R.id.et_points, "10");
        click(two, R.id.btn_add_more);
        click(two, R.id.btn_submit);
        deleteInSheet(0);
        assertEquals("9", text(dialog(), R.id.tv_total_bids));
        assertEquals("90", text(dialog(), R.id.tv_total_amount));
        assertEquals("₹910", text(dialog(), R.id.tv_wallet_after));

        SpMotorGameActivity motor = start(SpMotorGameActivity.class, namedIntent(SpMotorGameActivity.class, "SP Motor"));
        // SP Motor makes four single panas from 1230, 40 points in all. Removing one in the sheet
        // leaves 30, so 1000 − 30 = ₹970.
        type(motor, R.id.et_digits, "1230");
        type(motor, R.id.et_points, "10");
        click(motor, R.id.btn_add_more);
        click(motor, R.id.btn_submit);
        deleteInSheet(0);
        assertEquals("₹970", text(dialog(), R.id.tv_wallet_after));
        // Deleting position 2 on the screen leaves two rows. The submitted bids show exactly the
        // survivors: 123 went in the sheet and 230 went from the list.
        deleteRow(motor.findViewById(R.id.rv_bets), 2);
        assertEquals("2", text(motor, R.id.tv_bids_count));
        click(motor, R.id.btn_submit);
        confirm();
        assertEquals(Arrays.asList("120/10/open/single_pana", "130/10/open/single_pana"), bids());
    }

    /** A locale that writes other digits: the numbers sent and the balances kept stay 0-9. */
    @Test
    public void numbersAndBalancesStayLatinInAnyLocale() throws Exception {
        // Everything in the lambda runs with the app in Arabic. Each assert compares with
        // Latin-digit text, whether read from the screen, the server or preferences.
        inLanguage("ar", () -> {
            TwoDigitPanelGameActivity two = start(TwoDigitPanelGameActivity.class,
                    namedIntent(TwoDigitPanelGameActivity.class, "Two Digit Panel"));
            // The stored balance before any bet is the plain 1000 that the later figures start
            // from.
            assertEquals("1000", prefs().getString("wallet_balance", ""));
            type(two, R.id.et_digit, "52");
            type(two, R.id.et_points, "10");
            click(two, R.id.btn_add_more);
            // submit() is given 10 bets and 100 points and answers ₹900, that is 1000 − 100.
            assertEquals("₹900", submit(two, 10, 100));
            // The first bet sent for 52 is 250, written in Latin digits.
            assertEquals("250/10/open/single_pana", bids().get(0));
            // The kept balance is read back when the screen opens again.
            start(TwoDigitPanelGameActivity.class,
                    namedIntent(TwoDigitPanelGameActivity.class, "Two Digit Panel"));

            PanelGroupGameActivity pg = start(PanelGroupGameActivity.class,
                    marketIntent(PanelGroupGameActivity.class, "Panel Group"));
            add(pg, "123", "10");
            // Panel Group turns 123 into 8 bets of 10. 900 − 80 gives ₹820, and preferences hold
            // the same 820 in Latin digits with no decimal part.
            assertEquals("₹820", submit(pg, 8, 80));
            assertEquals("820", prefs().getString("wallet_balance", ""));

            // The motor screens build their number lists once, as a fresh start loads the class.
            assertEquals("123", ((List<?>) built(SpMotorGameActivity.class, "buildAllSpNumbers")).get(0));
            // Under Arabic, the digit-keyed map still lists 128 first for key 1, in Latin digits
            // like the SP list above. Its digits sum to 11.
            assertEquals("128", ((Map<?, List<?>>) built(SpDpTpGameActivity.class, "buildDigitSpMap")).get(1).get(0));
        });
    }

    /** What a screen's static builder makes, called afresh. */
    private static Object built(Class<?> screen, String builder) throws Exception {
        // The builder is looked up with no parameters. setAccessible lets a non-public one be
        // called, and invoke with a null target only works because it is static.
        Method m = screen.getDeclaredMethod(builder);
        m.setAccessible(true);
        return m.invoke(null);
    }
}
