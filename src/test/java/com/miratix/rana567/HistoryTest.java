/*
 * Fills the test server with payments and withdrawals for a freshly logged-in user, through the
 * app's API client and the operator endpoints. It then opens the two history screens and reads
 * their rows, status labels, pagination and empty states. rowText forces a RecyclerView layout so
 * row views exist before they are read. rows counts only while the list is visible, so a hidden
 * list reads as empty.
 */
package com.miratix.rana567;

import static com.miratix.rana567.WalletSupport.admin;
import static com.miratix.rana567.WalletSupport.api;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.miratix.rana567.models.GatewayPaymentRequest;
import com.miratix.rana567.models.WithdrawRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Deposit and withdrawal histories: rows with their states, paging back and forth, empty states. */
public class HistoryTest extends AppTest {

    /**
     * The user logged in for the current test. The withdrawal test reads and writes its
     * server-side wallet directly.
     */
    private Store.User user;

    @Before
    public void setUp() {
        prefs().edit().clear().commit();
        // Each test logs in a new mobile, so histories left by other users on the shared server
        // don't appear.
        user = loggedIn("94000" + (10000 + SERVER.store.randomInt(89999)), "auth_token");
    }

    private static String rowText(Activity screen, int list, int position, int id) {
        RecyclerView rv = screen.findViewById(list);
        // Before a measure and layout pass the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition returns null. A 5000 px height leaves room for a full
        // page of ten.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int rows(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        // A list hidden for the empty state counts as zero rows, whatever its adapter holds.
        return rv.getVisibility() == View.VISIBLE ? rv.getAdapter().getItemCount() : 0;
    }

    @Test
    public void depositHistoryListsTenRowsAPageAndPagesBackAndForth() throws Exception {
        // Twelve payments of 100 to 111 are started, and only the first, 100, is marked paid.
        String first = api().startGatewayPayment("", "rupeetechnew", new GatewayPaymentRequest(100)).execute()
                .body().getPaymentId();
        for (int i = 1; i < 12; i++) {
            api().startGatewayPayment("", "rupeetechnew", new GatewayPaymentRequest(100 + i)).execute();
        }
        admin("/admin/payment", "{\"payment_id\":\"" + first + "\",\"status\":\"paid\"}");

        DepositHistoryActivity screen = Robolectric.buildActivity(DepositHistoryActivity.class).setup().get();
        int list = R.id.rv_deposit_history;
        // The newest payment comes first, so row 0 is the pending 111. 12 entries at 10 a page
        // give 2 page-number buttons.
        idleUntil(() -> rows(screen, list) == 10);
        assertEquals("₹111", rowText(screen, list, 0, R.id.tv_amount));
        assertEquals("PENDING", rowText(screen, list, 0, R.id.tv_status));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_pagination).getVisibility());
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.ll_page_numbers)).getChildCount());

        screen.findViewById(R.id.btn_next).performClick();
        // The second page holds the other 2, with the paid 100 last, shown as SUCCESS with its
        // payment id.
        assertEquals(2, rows(screen, list));
        assertEquals("₹100", rowText(screen, list, 1, R.id.tv_amount));
        assertEquals("SUCCESS", rowText(screen, list, 1, R.id.tv_status));
        assertEquals("Order: " + first, rowText(screen, list, 1, R.id.tv_order_id));

        screen.findViewById(R.id.btn_prev).performClick();
        assertEquals(10, rows(screen, list));
    }

    @Test
    public void withdrawalHistoryShowsApprovedAndRejectedRequestsAndRejectRefunds() throws Exception {
        // The store is shared with the server's threads, so the wallet is set under its lock.
        synchronized (SERVER.store) {
            user.wallet = 2000;
        }
        WalletSupport.addBank("Ravi Kumar", "123456789012", "HDFC0000001", "HDFC Bank");
        // The server clock is fixed at 12:00 only while the requests are made. It is cleared in
        // finally so later tests get the real time.
        admin("/admin/clock", "{\"time\":\"12:00:00\"}");
        try {
            api().createWithdrawRequest("", new WithdrawRequest("600.0", "")).execute();
            api().createWithdrawRequest("", new WithdrawRequest("700.0", "")).execute();
        } finally {
            admin("/admin/clock", "{\"time\":\"\"}");
        }
        // Both requests are debited when made: 2000 − 600 − 700 = 700.
        assertEquals(700, user.wallet, 0.001);
        JsonArray requests = JsonParser.parseString(AppTest.call("GET",
                "/admin/withdrawals?mobile=" + user.mobile, null).substring(4)).getAsJsonObject().getAsJsonArray("data");
        // The operator list puts the 700 request first, so index 1 (600) is approved and index 0
        // (700) is rejected. The refund gives 700 + 700 = 1400.
        admin("/admin/withdrawal", "{\"id\":\"" + requests.get(1).getAsJsonObject().get("id") + "\",\"action\":\"approve\"}");
        admin("/admin/withdrawal", "{\"id\":\"" + requests.get(0).getAsJsonObject().get("id") + "\",\"action\":\"reject\"}");
        assertEquals("the rejected 700 is refunded", 1400, user.wallet, 0.001);

        WithdrawalHistoryActivity screen = Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup().get();
        int list = R.id.rv_withdraw_history;
        idleUntil(() -> rows(screen, list) == 2);
        // Screen rows are also newest first. Two rows fit on one page, so pagination is hidden.
        assertEquals("₹700", rowText(screen, list, 0, R.id.tv_amount));
        assertEquals("REJECTED", rowText(screen, list, 0, R.id.tv_status));
        assertEquals("APPROVED", rowText(screen, list, 1, R.id.tv_status));
        assertEquals("HDFC Bank", rowText(screen, list, 1, R.id.tv_bank_name));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_pagination).getVisibility());
    }

    @Test
    public void withNothingYetBothHistoriesShowTheirEmptyState() {
        // The new user has no payments or withdrawals, so each screen must switch to its empty
        // state once loading ends.
        Activity deposits = Robolectric.buildActivity(DepositHistoryActivity.class).setup().get();
        idleUntil(() -> deposits.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        Activity withdrawals = Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup().get();
        idleUntil(() -> withdrawals.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, withdrawals.findViewById(R.id.rv_withdraw_history).getVisibility());
    }
}
