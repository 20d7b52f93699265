/*
 * Drives each jodi screen through its real flow against the server: open it with a market or named
 * intent, enter bets, submit, drop one row in the confirm sheet, confirm. Each test then checks
 * the wallet text and the recorded bids, written as number/points/session/type. Screens opened
 * with marketIntent record close-session bids, and those opened with namedIntent record
 * open-session bids. The expected balances are 1000 less the points kept, for example ₹950 after
 * one 50-point bet. The last test runs every screen's input checks.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.shankar.R;

import java.util.Arrays;

import org.junit.Test;

/** The jodi screens: each places real bets end to end (a row deleted in the sheet), then its checks. */
public class JodiGamesTest extends GameTestSupport {

    @Test
    public void jodiPlacesTypedJodisOnClose() {
        JodiGameActivity a = start(JodiGameActivity.class, marketIntent(JodiGameActivity.class, "Jodi"));
        type(a, R.id.et_bet_number, "45");
        type(a, R.id.et_bet_amount, "50");
        click(a, R.id.btn_add_more);
        type(a, R.id.et_bet_number, "07");
        type(a, R.id.et_bet_amount, "20");
        click(a, R.id.btn_add_more);
        click(a, R.id.btn_submit);
        // Row 1 is 07/20, so only the 50 points on 45 are charged and one row stays in the
        // screen's own list.
        deleteInSheet(1);
        assertEquals(1, rows(a.findViewById(R.id.rv_bets)));
        assertEquals("₹950", confirm());
        assertEquals(Arrays.asList("45/50/close/jodi"), bids());
    }

    @Test
    public void jodiBulkAddsEachJodiAsItIsTyped() {
        JodiBulkGameActivity a = start(JodiBulkGameActivity.class, marketIntent(JodiBulkGameActivity.class, "Jodi Bulk"));
        // The amount has to come first: each two-digit number typed then adds a bet at once, so 36
        // and 63 become two rows of 25 points.
        type(a, R.id.et_bet_amount, "25");
        type(a, R.id.et_bet_number, "36");
        type(a, R.id.et_bet_number, "63");
        click(a, R.id.btn_submit);
        // Deleting row 0 drops 36, and one 25-point bet leaves 975 both on screen and in the
        // server wallet, compared with zero tolerance.
        deleteInSheet(0);
        assertEquals("₹975", confirm());
        assertEquals(975, serverWallet(), 0);
        assertEquals(Arrays.asList("63/25/close/jodi"), bids());
    }

    @Test
    public void jodiBulk2PlacesEveryLeftTimesRightPair() {
        JodiBulk2GameActivity a = start(JodiBulk2GameActivity.class, marketIntent(JodiBulk2GameActivity.class, "Jodi Bulk 2"));
        ViewGroup left = a.findViewById(R.id.ll_left_digits);
        // Child positions match the digits: left 1 and 2 against right 3 give 13 and 23, and
        // deleting row 0 leaves 23 at 10 points, so ₹990.
        left.getChildAt(1).performClick();
        left.getChildAt(2).performClick();
        ((ViewGroup) a.findViewById(R.id.ll_right_digits)).getChildAt(3).performClick();
        type(a, R.id.et_bet_amount, "10");
        click(a, R.id.btn_add_bid);
        click(a, R.id.btn_submit);
        deleteInSheet(0);
        assertEquals("₹990", confirm());
        assertEquals(Arrays.asList("23/10/close/jodi"), bids());
    }

    @Test
    public void jodiScreensSendTheSameBetsInAnyLanguage() throws Exception {
        // Turkish lower-cases I without its dot; Arabic writes its own digits.
        for (String language : new String[] {"tr", "ar"}) inLanguage(language, () -> {
            // Each pass pairs left 4 with right 5, so both languages must record the same
            // 45/10/close/jodi bid in plain digits.
            JodiBulk2GameActivity a = start(JodiBulk2GameActivity.class, marketIntent(JodiBulk2GameActivity.class, "Jodi Bulk 2"));
            ((ViewGroup) a.findViewById(R.id.ll_left_digits)).getChildAt(4).performClick();
            ((ViewGroup) a.findViewById(R.id.ll_right_digits)).getChildAt(5).performClick();
            type(a, R.id.et_bet_amount, "10");
            click(a, R.id.btn_add_bid);
            submit(a, 1, 10);
        });
        inLanguage("ar", () -> {
            // Under Arabic, Group Jodi with 04 fans out to 8 jodis (80 points) and Digit Based
            // Jodi with 1 and 3 to 19 (190 points), both on the open session.
            GroupJodiGameActivity group = start(GroupJodiGameActivity.class, namedIntent(GroupJodiGameActivity.class, "Group Jodi"));
            type(group, R.id.et_digit, "04");
            type(group, R.id.et_points, "10");
            click(group, R.id.btn_add_more);
            submit(group, 8, 80);
            DigitBasedJodiGameActivity digit = start(DigitBasedJodiGameActivity.class, namedIntent(DigitBasedJodiGameActivity.class, "Digit Based Jodi"));
            type(digit, R.id.et_left_digit, "1");
            type(digit, R.id.et_right_digit, "3");
            type(digit, R.id.et_points, "10");
            click(digit, R.id.btn_add_more);
            submit(digit, 19, 190);
        });
        // Bids accumulate in order: 2 from the loop, then Group Jodi's 8 starting with 04 at index
        // 2, then the 19 digit-based ones starting with 10 at index 10, 2 + 8 + 19 = 29.
        assertEquals(Arrays.asList("45/10/close/jodi", "45/10/close/jodi"), bids().subList(0, 2));
        assertEquals("04/10/open/jodi", bids().get(2));
        assertEquals("10/10/open/jodi", bids().get(10));
        assertEquals(29, bids().size());
    }

    @Test
    public void groupJodiPlacesTheEightJodisOfTheGroups() {
        GroupJodiGameActivity a = start(GroupJodiGameActivity.class, namedIntent(GroupJodiGameActivity.class, "Group Jodi"));
        // 04 yields the 8 jodis that pair 0 or 5 with 4 or 9 in either order; deleting the 04 row
        // leaves 7 at 10 points, 70 charged, ₹930.
        type(a, R.id.et_digit, "04");
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        click(a, R.id.btn_submit);
        deleteInSheet(0);
        assertEquals(7, rows(a.findViewById(R.id.rv_bets)));
        assertEquals("₹930", confirm());
        assertEquals(Arrays.asList("09/10/open/jodi", "54/10/open/jodi", "59/10/open/jodi", "40/10/open/jodi",
                "45/10/open/jodi", "90/10/open/jodi", "95/10/open/jodi"), bids());
    }

    @Test
    public void digitBasedJodiPlacesNineteenJodisAndTheListFollowsSheetDeletes() {
        DigitBasedJodiGameActivity a = start(DigitBasedJodiGameActivity.class,
                namedIntent(DigitBasedJodiGameActivity.class, "Digit Based Jodi"));
        type(a, R.id.et_left_digit, "1");
        type(a, R.id.et_right_digit, "3");
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        RecyclerView list = a.findViewById(R.id.rv_bets);
        // 19 rows of 10 points, so the sheet shows 190 before the delete.
        assertEquals(19, rows(list));
        click(a, R.id.btn_submit);
        assertEquals("190", text(dialog(), R.id.tv_total_amount));
        // Deleting in the open sheet updates its total to 180 and removes the same row from the
        // screen list, whose first row becomes 11; 1000 less 180 is ₹820.
        deleteInSheet(0);
        assertEquals("180", text(dialog(), R.id.tv_total_amount));
        assertEquals(18, rows(list));
        assertEquals("11", number(list, 0));
        assertEquals("₹820", confirm());
        assertEquals(18, bids().size());
        assertEquals("11/10/open/jodi", bids().get(0));
    }

    @Test
    public void redBracketPlacesTheHalfBracket() {
        RedBracketGameActivity a = start(RedBracketGameActivity.class, namedIntent(RedBracketGameActivity.class, "Red Bracket"));
        click(a, R.id.rb_half_bracket);
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        RecyclerView list = a.findViewById(R.id.rv_bets);
        // The half bracket makes 10 rows; deleting row 0 leaves 9 at 10 points, 90 in all and
        // ₹910, and the bids' first two characters keep list order.
        assertEquals(10, rows(list));
        click(a, R.id.btn_submit);
        deleteInSheet(0);
        assertEquals("90", text(dialog(), R.id.tv_total_amount));
        assertEquals(9, rows(list));
        assertEquals("16", number(list, 0));
        assertEquals("₹910", confirm());
        assertEquals(Arrays.asList("16", "27", "38", "49", "50", "61", "72", "83", "94"),
                Arrays.asList(bids().stream().map(b -> b.substring(0, 2)).toArray()));
    }

    @Test
    public void jodiScreensCheckTheirInput() {
        JodiGameActivity jodi = start(JodiGameActivity.class, marketIntent(JodiGameActivity.class, "Jodi"));
        // A one-digit jodi is flagged on the number field; a valid 45 with 5 points then fails the
        // ₹10 minimum on the amount field.
        type(jodi, R.id.et_bet_number, "7");
        click(jodi, R.id.btn_add_more);
        assertEquals("Jodi must be exactly 2 digits (00–99)", error(jodi, R.id.et_bet_number).toString());
        type(jodi, R.id.et_bet_number, "45");
        type(jodi, R.id.et_bet_amount, "5");
        click(jodi, R.id.btn_add_more);
        assertEquals("Minimum is ₹10", error(jodi, R.id.et_bet_amount).toString());

        JodiBulkGameActivity bulk = start(JodiBulkGameActivity.class, marketIntent(JodiBulkGameActivity.class, "Jodi Bulk"));
        // Jodi Bulk checks as each number is typed: with no amount the error lands on the amount
        // field, and after a 5-point amount is refused the typed number is wiped.
        type(bulk, R.id.et_bet_number, "36");
        assertEquals("Please enter points amount first", error(bulk, R.id.et_bet_amount).toString());
        type(bulk, R.id.et_bet_amount, "5");
        type(bulk, R.id.et_bet_number, "36");
        assertEquals("Minimum bet amount is ₹10", error(bulk, R.id.et_bet_amount).toString());
        assertEquals("", ((android.widget.EditText) bulk.findViewById(R.id.et_bet_number)).getText().toString());

        JodiBulk2GameActivity bulk2 = start(JodiBulk2GameActivity.class, marketIntent(JodiBulk2GameActivity.class, "Jodi Bulk 2"));
        click(bulk2, R.id.btn_add_bid);
        assertEquals("Select at least one LEFT digit", toast());

        GroupJodiGameActivity group = start(GroupJodiGameActivity.class, namedIntent(GroupJodiGameActivity.class, "Group Jodi"));
        // 1 and 6 count as one pair here, as 0 and 5 do for 04, so 16 is refused.
        type(group, R.id.et_digit, "16");
        type(group, R.id.et_points, "10");
        click(group, R.id.btn_add_more);
        assertEquals("Both digits are in the same pair — try e.g. 04, 12, 37", error(group, R.id.et_digit).toString());

        DigitBasedJodiGameActivity digit = start(DigitBasedJodiGameActivity.class,
                namedIntent(DigitBasedJodiGameActivity.class, "Digit Based Jodi"));
        click(digit, R.id.btn_add_more);
        assertEquals("Enter Left Digit (0–9)", error(digit, R.id.et_left_digit).toString());

        RedBracketGameActivity red = start(RedBracketGameActivity.class, namedIntent(RedBracketGameActivity.class, "Red Bracket"));
        type(red, R.id.et_points, "5");
        click(red, R.id.btn_add_more);
        assertEquals("Minimum points per bet: 10", error(red, R.id.et_points).toString());
    }

    /**
     * getChildAt counts only the row views laid out, so the row asked for must be on screen.
     */
    private static String number(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_bet_number)).getText().toString();
    }
}
