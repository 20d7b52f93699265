/*
 * Exercises WalletActivity's add-money flow against the test server: amount limits, the gateway's
 * payment page, and the status checks that follow a payment. setUp logs in a new user with a
 * random mobile number, caches the dashboard and builds the wallet screen. Each poll is driven by
 * advancing the main looper 3 seconds and then waiting until statusPollHandler again holds
 * statusPollRunnable, which means one answer came back and the next check is queued. Payment
 * outcomes are forced through admin calls that mark a payment paid or failed.
 */
package com.miratix.rana567;

import static com.miratix.rana567.WalletSupport.admin;
import static com.miratix.rana567.WalletSupport.sheetText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.webkit.WebView;

import backend.Store;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Add money: amount checks, the gateway, the payment page, and the status polls until settled. */
public class DepositTest extends AppTest {

    /**
     * The server's record of this user; its wallet field shows whether a deposit was credited.
     */
    private Store.User user;
    private WalletActivity wallet;

    @Before
    public void setUp() throws Exception {
        prefs().edit().clear().commit();
        // The number is '91000' plus a five-digit suffix of 10000 plus randomInt(89999), e.g. a
        // draw of 123 gives 9100010123.
        user = loggedIn("91000" + (10000 + SERVER.store.randomInt(89999)), "auth_token");
        // The dashboard is cached before the screen is built, so the screen starts with its
        // settings.
        WalletSupport.cacheDashboard();
        wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
    }

    private void deposit(String amount) {
        ((EditText) wallet.findViewById(R.id.tv_amount_display)).setText(amount);
        wallet.findViewById(R.id.buttonAddMoney).performClick();
    }

    /** Lets the 3 s wait pass and waits until the answer has scheduled the next poll. */
    private void pollPending() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // hasCallbacks turns true only once the answer has re-posted the runnable, so two calls in
        // a row cover two complete polls.
        idleUntil(() -> wallet.statusPollHandler.hasCallbacks(wallet.statusPollRunnable));
    }

    @Test
    public void depositStaysPendingUntilMarkedPaidThenBalanceShowsIt() throws Exception {
        // A quick amount fills the field.
        GridLayout grid = wallet.findViewById(R.id.gridQuickAmounts);
        assertEquals("₹100", ((TextView) grid.getChildAt(0)).getText().toString());
        // The second quick amount fills in 500, the amount later credited.
        grid.getChildAt(1).performClick();
        wallet.findViewById(R.id.buttonAddMoney).performClick();
        // The gateway request answers off the main thread; the payment page is started only after
        // it does.
        idleUntil(() -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(PaymentWebViewActivity.class.getName(), page.getComponent().getClassName());
        String paymentId = page.getStringExtra("payment_id");
        assertEquals("Add Money", page.getStringExtra("payment_title"));

        // The payment page loads the gateway's page, which offers no way to pay; back leaves it.
        ActivityController<PaymentWebViewActivity> web =
                Robolectric.buildActivity(PaymentWebViewActivity.class, page).setup();
        String url = page.getStringExtra("payment_url");
        // The WebView loads exactly the payment_url extra.
        assertEquals(url, shadowOf((WebView) web.get().findViewById(R.id.webview_payment)).getLastLoadedUrl());
        // The test fetches the page's path from the server directly to see what the page offers.
        String html = call("GET", url.substring(url.indexOf("/pay/")), null);
        assertTrue(html, html.contains("Waiting for the payment") && !html.contains("<form"));
        web.get().findViewById(R.id.iv_back).performClick();
        assertTrue(web.get().isFinishing());

        // Backing out returns RESULT_CANCELED, yet the screen still polls the payment's status.
        shadowOf(wallet).receiveResult(page, Activity.RESULT_CANCELED, null);
        pollPending();
        pollPending();
        // While the payment is pending, no success sheet shows and no money is credited.
        assertNull(sheetText(R.id.tv_success_amount));
        assertEquals(0, user.wallet, 0.001);

        // Once the payment is marked paid, the next poll credits 500, shows it in the balance and
        // in prefs, opens the success sheet and stops scheduling polls.
        admin("/admin/payment", "{\"payment_id\":\"" + paymentId + "\",\"status\":\"paid\"}");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        idleUntil(() -> "500".equals(((TextView) wallet.findViewById(R.id.tv_wallet_balance)).getText().toString()));
        assertEquals("500", prefs().getString("wallet_balance", ""));
        assertEquals("+ ₹500", sheetText(R.id.tv_success_amount));
        assertFalse("polling ends", wallet.statusPollHandler.hasCallbacks(wallet.statusPollRunnable));
    }

    @Test
    public void collectRequestPollsZiropgAndAFailureSaysSo() throws Exception {
        deposit("25000");
        // 25000 takes the collect-request path: a toast asks the user to approve in the UPI app,
        // and a PaymentStatusPoll does the polling.
        idleUntil(() -> wallet.statusPollRunnable != null);
        assertEquals("Payment request sent to your UPI app. Please approve it.", ShadowToast.getTextOfLatestToast());
        assertTrue(wallet.statusPollRunnable instanceof WalletActivity.PaymentStatusPoll);
        pollPending();

        // The order id is read from the deposit history, since no page intent carries it on this
        // path; this user's only deposit is the first entry.
        String id = WalletSupport.api().getDepositHistory2("", new com.miratix.rana567.models.DepositHistoryRequest("", ""))
                .execute().body().getData().get(0).getOrderId();
        admin("/admin/payment", "{\"payment_id\":\"" + id + "\",\"status\":\"failed\"}");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A failed status ends polling with a toast, and the wallet stays at 0.
        idleUntil(() -> "Payment failed or was declined. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wallet.statusPollHandler.hasCallbacks(wallet.statusPollRunnable));
        assertEquals(0, user.wallet, 0.001);
    }

    @Test
    public void pendingPaymentIsPolledTwentyTimesThenTimesOut() {
        deposit("25000");
        idleUntil(() -> wallet.statusPollRunnable != null);
        // Every one of the twenty polls finds the payment still pending.
        for (int i = 0; i < 20; i++) pollPending();
        // The check after the twentieth wait gives up with the timeout toast; statusPollCount
        // stays at 20 and nothing more is scheduled.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Payment verification timed out. Please check your wallet balance.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(20, wallet.statusPollCount);
        assertFalse(wallet.statusPollHandler.hasCallbacks(wallet.statusPollRunnable));
    }

    @Test
    public void amountOutsideTheDepositLimitsIsRefusedBeforeAnyPayment() {
        // The limits are the dashboard's settings (100 to 50000 in the seed).
        deposit("50");
        // Both 50 (below the limit) and 50001 (above it) get the same message.
        assertEquals("Deposit amount must be between ₹100 - ₹50000", sheetText(R.id.tv_validation_message));
        deposit("50001");
        assertEquals("Deposit amount must be between ₹100 - ₹50000", sheetText(R.id.tv_validation_message));
        ShadowLooper.idleMainLooper();
        // Neither amount opens a payment page or creates a poller.
        assertNull(shadowOf(wallet).getNextStartedActivityForResult());
        assertNull(wallet.statusPollRunnable);
    }
}
