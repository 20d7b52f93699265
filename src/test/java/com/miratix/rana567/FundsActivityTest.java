/*
 * Starts FundsActivity with 1000 cached in prefs and 400 on the server, waits until the label
 * shows the server's 400, then checks that each of the five rows starts its own screen and that
 * back finishes the activity.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The funds menu shows the server's balance and opens each money screen; back closes it. */
public class FundsActivityTest extends AppTest {

    @Test
    public void eachRowOpensItsScreenAndBackCloses() {
        prefs().edit().clear().putString("wallet_balance", "1000").commit();
        // The server wallet differs from the cached 1000, so a label of 400 proves the value came
        // from the server's answer.
        loggedIn("9200000400", "auth_token").wallet = 400;
        FundsActivity funds = Robolectric.buildActivity(FundsActivity.class).setup().get();
        TextView balance = funds.findViewById(R.id.tv_wallet_balance);
        idleUntil(() -> "400".equals(balance.getText().toString()));

        int[] rows = {R.id.ll_add_fund, R.id.ll_withdraw_fund, R.id.ll_bank_details,
                R.id.ll_deposit_history, R.id.ll_withdraw_history};
        Class<?>[] screens = {WalletActivity.class, WithdrawalActivity.class, BankDetailsActivity.class,
                DepositHistoryActivity.class, WithdrawalHistoryActivity.class};
        // rows and screens are paired by index; each click must start the screen at the same
        // index.
        for (int i = 0; i < rows.length; i++) {
            funds.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(funds).getNextStartedActivity().getComponent().getClassName());
        }
        funds.findViewById(R.id.iv_back).performClick();
        assertTrue(funds.isFinishing());
    }
}
