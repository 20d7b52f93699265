/*
 * Lowers the server wallet to 30 and checks that bets costing more are refused. Odd Even is
 * refused by the server at submit, with the balance untouched. Group Jodi refuses at add time
 * against the balance its screen shows, so no bid is recorded.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.miratix.shankar.R;

import java.util.Collections;

import org.junit.Test;

/** The server's place-bet rules as the screens meet them: a refused bet shows the server's message. */
public class PlaceBetRulesTest extends GameTestSupport {

    @Test
    public void serverRefusesWhatTheWalletCannotPay() {
        // The server reads the same store, so the balance is changed under its lock.
        synchronized (SERVER.store) {
            user.wallet = 30;
        }
        // Odd Even, Two Digit Panel and Digit Based Jodi check no balance themselves.
        OddEvenGameActivity a = start(OddEvenGameActivity.class, namedIntent(OddEvenGameActivity.class, "Odd Even"));
        click(a, R.id.cb_odd);
        type(a, R.id.et_points, "10");
        click(a, R.id.btn_add_more);
        // Five odd digits at 10 points cost 50, more than the 30 held.
        assertEquals("", submit(a, 5, 50));
        assertEquals("Insufficient wallet balance", toast());
        assertEquals(30, serverWallet(), 0);

        // Group Jodi checks at add time, against the wallet the dashboard reported.
        GroupJodiGameActivity group = start(GroupJodiGameActivity.class, namedIntent(GroupJodiGameActivity.class, "Group Jodi"));
        // Group Jodi compares against the balance it shows, so the add waits for 30 to appear; its
        // 8 jodis would need 80.
        idleUntil(() -> "30".equals(((TextView) group.findViewById(R.id.tv_wallet_balance)).getText().toString()));
        type(group, R.id.et_digit, "04");
        type(group, R.id.et_points, "10");
        click(group, R.id.btn_add_more);
        assertEquals("Insufficient wallet balance", toast());
        assertEquals(Collections.emptyList(), bids());
    }
}
