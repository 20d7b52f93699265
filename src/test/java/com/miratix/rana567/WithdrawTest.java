/*
 * Tests WithdrawalActivity end to end against the test backend. Each test makes a user and sets
 * its wallet on the server, then caches the dashboard the screen reads its balance and limits
 * from, and opens the screen past the rules sheet. Submitting an amount first runs device checks
 * against the cached balance and limits, then shows the bank confirmation sheet. On yes, the app
 * sends the request, which the server checks again and debits. The server clock is held at noon so
 * requests fall inside the shown hours, and released after each test.
 */
package com.miratix.rana567;

import static com.miratix.rana567.WalletSupport.clickInSheet;
import static com.miratix.rana567.WalletSupport.sheetText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Withdraw: the rules sheet, the checks, the bank confirmation and the request the server debits. */
public class WithdrawTest extends AppTest {

    /**
     * The backend's own record of the user, so writes to wallet change the server's balance at
     * once.
     */
    private Store.User user;
    /**
     * Kept so tests can pause, stop, restart and destroy the screen.
     */
    private ActivityController<WithdrawalActivity> controller;
    private WithdrawalActivity screen;

    @Before
    public void setUp() {
        // Without the clear, withdraw_bank_available left by an earlier test would satisfy the
        // waits on it at once.
        prefs().edit().clear().commit();
        // The 10000 offset keeps the suffix at five digits, so 42, for example, gives the 10-digit
        // mobile 9200010042; the random part varies the user per test.
        user = loggedIn("92000" + (10000 + SERVER.store.randomInt(89999)), "auth_token");
        // Noon lies inside the 10:00 AM to 06:00 PM window, so only the test that moves the clock
        // is refused for the hour.
        operator("/admin/clock", "{\"time\":\"12:00:00\"}");
    }

    @After
    public void freeClock() {
        // An empty time frees the server clock again, as the /admin/clock route shows.
        operator("/admin/clock", "{\"time\":\"\"}");
    }

    /** Credits the wallet, caches the dashboard as the login does, opens the screen past its rules. */
    private void open(double balance) throws Exception {
        // The server answers on other threads, so the write is made under the store's lock.
        synchronized (SERVER.store) {
            user.wallet = balance;
        }
        // Must come after the wallet is set, since the screen shows the cached balance.
        WalletSupport.cacheDashboard();
        controller = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        screen = controller.get();
        // String.valueOf turns a missing sheet's null into "null", so contains can run before the
        // sheet appears.
        idleUntil(() -> String.valueOf(sheetText(R.id.tv_rules_content)).contains("default bank account"));
        assertEquals("10:00 AM to 06:00 PM", sheetText(R.id.tv_withdraw_timing));
        // Dismisses the rules so later sheetText calls read the screen's next sheet.
        clickInSheet(R.id.btn_understand);
    }

    private void submit(String amount) {
        ((EditText) screen.findViewById(R.id.tv_amount_display)).setText(amount);
        screen.findViewById(R.id.buttonSubmit).performClick();
    }

    @Test
    public void withdrawalToTheDefaultBankDebitsTheWallet() throws Exception {
        WalletSupport.addBank("Ravi Kumar", "123456789012", "SBIN0001234", "State Bank of India");
        open(1000);
        // The screen learns about the bank on a background call; submitting earlier would show the
        // add-bank sheet instead.
        idleUntil(() -> prefs().getBoolean("withdraw_bank_available", false));

        submit("600");
        assertEquals("Ravi Kumar", sheetText(R.id.tv_bank_holder_name));
        assertEquals("123456789012", sheetText(R.id.tv_bank_acno));
        clickInSheet(R.id.btn_bank_yes);
        idleUntil(() -> sheetText(R.id.tv_withdraw_success_amount) != null);
        // 1000 - 600 leaves 400 on the server, and the amount field is emptied for the next
        // request.
        assertEquals("₹600", sheetText(R.id.tv_withdraw_success_amount));
        assertEquals("", ((EditText) screen.findViewById(R.id.tv_amount_display)).getText().toString());
        assertEquals(400, user.wallet, 0.001);
        // The request is recorded as pending while the wallet is already down to 400.
        assertTrue(AppTest.call("GET", "/admin/withdrawals?mobile=" + user.mobile, null)
                .contains("\"amount\":600.0,\"status\":\"pending\""));
    }

    @Test
    public void replyAfterTheScreenIsLeftShowsNoSheet() throws Exception {
        WalletSupport.addBank("Ravi Kumar", "123456789012", "SBIN0001234", "State Bank of India");
        open(1000);
        idleUntil(() -> prefs().getBoolean("withdraw_bank_available", false));
        submit("600");
        clickInSheet(R.id.btn_bank_yes);
        // The user leaves while the request is out; the server takes it meanwhile.
        long end = System.currentTimeMillis() + 500;
        while (user.wallet != 400 || System.currentTimeMillis() < end) Thread.sleep(20);
        // The loop above exits only once the server has debited (wallet 400) and at least 500 ms
        // have passed, so the reply is sent or queued before the screen is destroyed.
        controller.pause().stop().destroy();
        // Runs any queued reply callback after destruction; no sheet may then show.
        ShadowLooper.idleMainLooper();
        assertNull(WalletSupport.sheet());
    }

    @Test
    public void amountOutsideTheLimitsOrOverTheBalanceIsRefused() throws Exception {
        WalletSupport.addBank("Ravi Kumar", "123456789012", "SBIN0001234", "State Bank of India");
        open(800);
        // With a cached balance of 800, 400 is under the minimum of 500, 100000 is over the
        // maximum of 99999, and 900 is over the balance. All three are refused on the device.
        submit("400");
        assertEquals("Minimum withdrawal amount is ₹500", sheetText(R.id.tv_validation_message));
        submit("100000");
        assertEquals("Maximum withdrawal amount is ₹99999", sheetText(R.id.tv_validation_message));
        submit("900");
        assertEquals("Insufficient balance. Your current balance is ₹800", sheetText(R.id.tv_validation_message));

        // The shown balance is a cache: the server checks the balance again.
        synchronized (SERVER.store) {
            // The server now holds 300 while the cache still says 800, so 600 passes the device
            // checks and only the server refuses it.
            user.wallet = 300;
        }
        idleUntil(() -> prefs().getBoolean("withdraw_bank_available", false));
        submit("600");
        clickInSheet(R.id.btn_bank_yes);
        idleUntil(() -> "Insufficient balance".equals(sheetText(R.id.tv_validation_message)));
        // A refused request leaves the wallet untouched.
        assertEquals(300, user.wallet, 0.001);

        // The server takes requests only within the hours the rules sheet shows.
        operator("/admin/clock", "{\"time\":\"20:00:00\"}");
        // 20:00 is past 6 PM, while 500 passes every device check (minimum 500, cached 800), so
        // the refusal can only come from the server's hours.
        submit("500");
        clickInSheet(R.id.btn_bank_yes);
        idleUntil(() -> "Withdrawals are accepted from 10:00 AM to 06:00 PM".equals(sheetText(R.id.tv_validation_message)));
    }

    @Test
    public void withoutABankAccountTheAddBankSheetLeadsToBankDetails() throws Exception {
        open(1000);
        // Waits only for the key to exist, since its value here is false.
        idleUntil(() -> prefs().contains("withdraw_bank_available"));
        submit("600");
        assertEquals("Please add your bank account details before withdrawing.", sheetText(R.id.tv_error_message));
        clickInSheet(R.id.btn_add_bank);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BankDetailsActivity.class.getName(), next.getComponent().getClassName());

        // Back from adding one there, the account is known without reopening the screen.
        controller.pause().stop();
        WalletSupport.addBank("Ravi Kumar", "123456789012", "SBIN0001234", "State Bank of India");
        // The pause, stop and restart mirror leaving for BankDetailsActivity and coming back; the
        // screen must look up the bank again on its return without being recreated.
        controller.restart().resume();
        idleUntil(() -> prefs().getBoolean("withdraw_bank_available", false));
        submit("600");
        assertEquals("Ravi Kumar", sheetText(R.id.tv_bank_holder_name));
    }
}
