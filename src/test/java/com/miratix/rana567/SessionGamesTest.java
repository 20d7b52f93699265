/*
 * Runs the screens that bet on an Open or Close session end to end against the server. The
 * intent's market_phase, and for one screen market_time, decides which sessions are offered. Bets
 * are added, one row is dropped from the confirm sheet, and the wallet, recorded bids and saved
 * balance are checked. Each screen's input errors are checked alongside, and a small helper adds
 * All In One bets.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.shankar.R;

import java.util.Arrays;

import org.junit.Test;

/** The screens with an Open/Close session: each places real bets end to end, then its own checks. */
public class SessionGamesTest extends GameTestSupport {

    @Test
    public void allInOnePlacesSingleJodiAndPanaAfterAConfirmSheetDelete() {
        GameActivity a = start(GameActivity.class, marketIntent(GameActivity.class, "All In One", "market_phase", "open"));
        // A one-digit bet goes on the open session; the session is then switched to close before
        // the jodi 12 and the pana 128.
        add(a, "5", "20");
        click(a, R.id.ll_session_picker);
        tap(R.id.ll_option_close);
        add(a, "12", "30");
        add(a, "128", "10");
        click(a, R.id.btn_submit);
        assertEquals("CLOSE", text(dialog(), R.id.tv_confirm_game_type));
        // Row 0 is the digit 5, so 30 + 10 = 40 remains and 1000 − 40 gives ₹960, also saved as
        // the wallet_balance preference.
        deleteInSheet(0);
        assertEquals("40", text(dialog(), R.id.tv_total_amount));
        assertEquals(2, rows(a.findViewById(R.id.rv_bets)));

        assertEquals("₹960", confirm());
        assertEquals(960, serverWallet(), 0);
        assertEquals(Arrays.asList("12/30/close/jodi", "128/10/close/single_pana"), bids());
        assertEquals("960", prefs().getString("wallet_balance", ""));
        // Dismissing the success sheet finishes the screen.
        tap(R.id.btn_success_ok);
        assertTrue(a.isFinishing());
    }

    @Test
    public void allInOneChecksItsInput() {
        GameActivity a = start(GameActivity.class, marketIntent(GameActivity.class, "All In One", "market_phase", "close_only"));
        assertEquals("CLOSE", ((android.widget.TextView) a.findViewById(R.id.tv_selected_session)).getText().toString());
        click(a, R.id.ll_session_picker);
        assertTrue("Open cannot be picked once the open time has passed", !dialog().findViewById(R.id.ll_option_open).isClickable());
        tap(R.id.btn_dialog_close);
        // The number's length picks the game: empty and four-digit numbers are refused, and a pana
        // out of order is refused with a hint giving its digits sorted, 352 to 235.
        add(a, "", "20");
        assertEquals("Enter bid digits", error(a, R.id.et_bet_number).toString());
        add(a, "1234", "20");
        assertTrue(error(a, R.id.et_bet_number).toString().startsWith("1 digit"));
        add(a, "352", "20");
        assertTrue(error(a, R.id.et_bet_number).toString().endsWith("Did you mean 235?"));
        add(a, "7", "5");
        assertEquals("Minimum points: 10", error(a, R.id.et_bet_amount).toString());
        // After the open time a jodi brings up the jodi-closed dialog instead of a row, and none
        // of these attempts left a bet in the list.
        add(a, "45", "20");
        assertTrue("Jodi is closed once the open time has passed", dialog().findViewById(R.id.btn_jodi_closed_ok) != null);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_bets)).getAdapter().getItemCount());
    }

    @Test
    public void singleDigitPlacesStarlineBets() {
        SingleDigitGameActivity a = start(SingleDigitGameActivity.class, marketIntent(SingleDigitGameActivity.class,
                "Single Digit", "market_phase", "open", "market_time", "08:00 PM"));
        // With this market_time the game-type card is hidden, yet the bids still record the open
        // session.
        assertEquals(View.GONE, a.findViewById(R.id.ll_game_type_card).getVisibility());
        type(a.findViewById(R.id.card_digit_3), R.id.et_digit_amount, "20");
        type(a.findViewById(R.id.card_digit_7), R.id.et_digit_amount, "30");
        click(a, R.id.btn_submit);
        // Deleting row 0 drops digit 3's 20 points, leaving 30 on 7 and ₹970.
        deleteInSheet(0);
        assertEquals("₹970", confirm());
        assertEquals(970, serverWallet(), 0);
        assertEquals(Arrays.asList("7/30/open/single"), bids());
    }

    @Test
    public void singleDigitBulkAddsPointsPerTap() {
        // The saved balance is fractional here, 1000.50, while the charged result is still checked
        // as ₹980.
        prefs().edit().putString("wallet_balance", "1000.50").commit();
        SingleDigitBulkGameActivity a = start(SingleDigitBulkGameActivity.class,
                marketIntent(SingleDigitBulkGameActivity.class, "Single Digit Bulk", "market_phase", "open"));
        click(a, R.id.btn_digit_4);
        assertEquals("Enter points first", error(a, R.id.et_points).toString());
        type(a, R.id.et_points, "5");
        click(a, R.id.btn_digit_4);
        assertEquals("Minimum: 10", error(a, R.id.et_points).toString());
        type(a, R.id.et_points, "10");
        // Each tap adds the typed points to that digit, so two taps on 4 give the badge's 20 and 9
        // gets 10; deleting row 1, the 9, leaves 20 charged.
        click(a, R.id.btn_digit_4);
        click(a, R.id.btn_digit_4);
        click(a, R.id.btn_digit_9);
        assertEquals("20", ((android.widget.TextView) a.findViewById(R.id.badge_4)).getText().toString());
        click(a, R.id.btn_submit);
        deleteInSheet(1);
        assertEquals("₹980", confirm());
        assertEquals(Arrays.asList("4/20/open/single"), bids());
    }

    @Test
    public void singleDigitChecksEachAmount() {
        SingleDigitGameActivity a = start(SingleDigitGameActivity.class,
                marketIntent(SingleDigitGameActivity.class, "Single Digit", "market_phase", "open"));
        click(a, R.id.btn_submit);
        assertEquals("Enter amount for at least one digit", toast());
        // Below the 10-point minimum the error lands on that card's own field, while 2000, more
        // than the balance, is refused with a toast.
        type(a.findViewById(R.id.card_digit_2), R.id.et_digit_amount, "5");
        click(a, R.id.btn_submit);
        assertEquals("Min: 10", ((android.widget.EditText) a.findViewById(R.id.card_digit_2).findViewById(R.id.et_digit_amount)).getError().toString());
        type(a.findViewById(R.id.card_digit_2), R.id.et_digit_amount, "2000");
        click(a, R.id.btn_submit);
        assertEquals("Insufficient wallet balance", toast());
    }

    @Test
    public void oddEvenPlacesFiveDigitsPerChoice() {
        OddEvenGameActivity a = start(OddEvenGameActivity.class, namedIntent(OddEvenGameActivity.class, "Odd Even", "market_phase", "open"));
        click(a, R.id.btn_add_more);
        assertEquals("Select Odd or Even (or both)", toast());
        click(a, R.id.cb_odd);
        type(a, R.id.et_points, "0");
        click(a, R.id.btn_add_more);
        assertEquals("Points must be > 0", error(a, R.id.et_points).toString());
        type(a, R.id.et_points, "10");
        // Odd with 10 points adds the five odd digits; deleting row 0, digit 1, leaves 3, 5, 7 and
        // 9 for 40 points, ₹960.
        click(a, R.id.btn_add_more);
        click(a, R.id.btn_submit);
        deleteInSheet(0);
        assertEquals(4, rows(a.findViewById(R.id.rv_bets)));
        assertEquals("40", text(dialog(), R.id.tv_total_amount));
        assertEquals("₹960", confirm());
        assertEquals(Arrays.asList("3/10/open/single", "5/10/open/single", "7/10/open/single", "9/10/open/single"), bids());
    }

    @Test
    public void twoDigitPanelPlacesTenPanasOnClose() {
        TwoDigitPanelGameActivity a = start(TwoDigitPanelGameActivity.class,
                namedIntent(TwoDigitPanelGameActivity.class, "Two Digit Panel", "market_phase", "open"));
        // 55 fails because its digits match; the session is then switched to close for the real
        // bet.
        type(a, R.id.et_digit, "55");
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        assertEquals("Both digits must be different", error(a, R.id.et_digit).toString());
        click(a, R.id.ll_game_type_selector);
        tap(R.id.ll_option_close);
        type(a, R.id.et_digit, "52");
        type(a, R.id.et_points, "9");
        click(a, R.id.btn_add_more);
        assertEquals("Minimum points: 10", error(a, R.id.et_points).toString());
        type(a, R.id.et_points, "10");
        // 52 expands to ten panas at 10 points, 100 in all; deleting row 0 leaves 9, ₹910.
        click(a, R.id.btn_add_more);
        click(a, R.id.btn_submit);
        assertEquals("100", text(dialog(), R.id.tv_total_amount));
        deleteInSheet(0);
        assertEquals("₹910", confirm());
        // Sent as 512, 522, ... 592: each pana is kept in the usual order (0 counts as ten).
        assertEquals("125/10/close/single_pana", bids().get(0));
        // Index 4 is 552, whose repeated 5 makes it a double pana.
        assertEquals("255/10/close/double_pana", bids().get(4));
        assertEquals(9, bids().size());
    }

    /**
     * Fills the number and points fields of All In One and presses add, the three steps every bet
     * here needs.
     */
    private static void add(GameActivity a, String number, String points) {
        type(a, R.id.et_bet_number, number);
        type(a, R.id.et_bet_amount, points);
        click(a, R.id.btn_add_more);
    }
}
