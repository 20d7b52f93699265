package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.miratix.shankar.R;

import java.util.Collections;

import org.junit.Test;

/** The server's place-bet rules as the screens meet them: a refused bet shows the server's message. */
public class PlaceBetRulesTest extends GameTestSupport {

    @Test
    public void openBetsCloseAtTheOpenTimeAndEverythingAtTheCloseTime() {
        clock("12:00:00");
        GameActivity a = start(GameActivity.class, marketIntent(GameActivity.class, "All In One", "market_phase", "open"));
        add(a, "5", "10");
        add(a, "12", "10");
        click(a, R.id.btn_submit);
        assertEquals("", confirm());
        assertEquals("Open bidding is closed for SRIDEVI", toast());
        assertEquals(1000, serverWallet(), 0);

        JodiGameActivity jodi = start(JodiGameActivity.class, marketIntent(JodiGameActivity.class, "Jodi"));
        type(jodi, R.id.et_bet_number, "12");
        type(jodi, R.id.et_bet_amount, "10");
        click(jodi, R.id.btn_add_more);
        click(jodi, R.id.btn_submit);
        assertEquals("", confirm());
        assertEquals("Jodi bidding is closed for SRIDEVI", toast());

        TwoDigitPanelGameActivity panel = start(TwoDigitPanelGameActivity.class,
                namedIntent(TwoDigitPanelGameActivity.class, "Two Digit Panel", "market_phase", "close_only"));
        panelBids(panel, "12", "10");
        assertEquals("₹900", submit(panel, 10, 100));

        clock("12:35:00");
        OddEvenGameActivity oddEven = start(OddEvenGameActivity.class,
                namedIntent(OddEvenGameActivity.class, "Odd Even", "market_phase", "close_only"));
        click(oddEven, R.id.cb_even);
        type(oddEven, R.id.et_points, "10");
        click(oddEven, R.id.btn_add_more);
        assertEquals("", submit(oddEven, 5, 50));
        assertEquals("Bidding is closed for SRIDEVI", toast());
        assertEquals(900, serverWallet(), 0);
        assertEquals(10, bids().size());
    }

    @Test
    public void starlineSlotClosesAtItsTime() {
        SingleDigitGameActivity a = start(SingleDigitGameActivity.class, marketIntent(SingleDigitGameActivity.class,
                "Single Digit", "market_phase", "open", "market_time", "10:00 AM"));
        type(a.findViewById(R.id.card_digit_1), R.id.et_digit_amount, "10");
        assertEquals("", submit(a, 1, 10));
        assertEquals("Bidding is closed for STARLINE 10:00 AM", toast());
    }

    @Test
    public void holidayMarketRefusesBets() {
        admin("/admin/holiday", "{\"market\":\"" + MARKET + "\",\"holiday\":true}");
        try {
            RedBracketGameActivity a = start(RedBracketGameActivity.class, namedIntent(RedBracketGameActivity.class, "Red Bracket"));
            type(a, R.id.et_points, "10");
            click(a, R.id.btn_add_more);
            assertEquals("", submit(a, 10, 100));
            assertEquals("SRIDEVI is closed today (holiday)", toast());
        } finally {
            admin("/admin/holiday", "{\"market\":\"" + MARKET + "\",\"holiday\":false}");
        }
        assertEquals(Collections.emptyList(), bids());
    }

    @Test
    public void serverRefusesWhatTheWalletCannotPay() {
        synchronized (SERVER.store) {
            user.wallet = 30;
        }
        // Odd Even, Two Digit Panel and Digit Based Jodi check no balance themselves.
        OddEvenGameActivity a = start(OddEvenGameActivity.class, namedIntent(OddEvenGameActivity.class, "Odd Even"));
        click(a, R.id.cb_odd);
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        assertEquals("", submit(a, 5, 50));
        assertEquals("Insufficient wallet balance", toast());
        assertEquals(30, serverWallet(), 0);

        // Group Jodi checks at add time, against the wallet the dashboard reported.
        GroupJodiGameActivity group = start(GroupJodiGameActivity.class, namedIntent(GroupJodiGameActivity.class, "Group Jodi"));
        idleUntil(() -> "30".equals(((TextView) group.findViewById(R.id.tv_wallet_balance)).getText().toString()));
        type(group, R.id.et_digit, "04");
        type(group, R.id.et_points, "10");
        click(group, R.id.btn_add_more);
        assertEquals("Insufficient wallet balance", toast());
        assertEquals(Collections.emptyList(), bids());
    }

    @Test
    public void serverHoldsEachAmountToTheSettingsLimits() {
        prefs().edit().putString("min_single_bet_amount", "1").putString("max_single_bet_amount", "99999").commit();
        GameActivity a = start(GameActivity.class, marketIntent(GameActivity.class, "All In One"));
        add(a, "5", "9");
        click(a, R.id.btn_submit);
        assertEquals("", confirm());
        assertEquals("Minimum bid is 10 points", toast());
        wallet(20000);
        add(a, "6", "10001");
        click(a, R.id.btn_submit);
        deleteInSheet(0);
        assertEquals("", confirm());
        assertEquals("Maximum bid is 10000 points", toast());
        assertEquals(Collections.emptyList(), bids());
    }

    private static void add(GameActivity a, String number, String points) {
        type(a, R.id.et_bet_number, number);
        type(a, R.id.et_bet_amount, points);
        click(a, R.id.btn_add_more);
    }

    private static void panelBids(Activity a, String digits, String points) {
        type(a, R.id.et_digit, digits);
        type(a, R.id.et_points, points);
        click(a, R.id.btn_add_more);
        assertTrue(toast().endsWith("bids added"));
    }
}
