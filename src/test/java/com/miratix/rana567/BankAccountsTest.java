/*
 * Tests the bank-account screens end to end against the replacement server. Each test clears
 * preferences and signs in a new random user, so accounts from earlier tests never appear. Screens
 * are built with Robolectric, and `idleUntil` waits for server replies to reach the UI. The list's
 * RecyclerView is laid out by hand before rows are read, and results between screens are passed on
 * explicitly. The IFSC lookup goes to the server's "/ifsc/" path configured by the runner.
 */
package com.miratix.rana567;

import static com.miratix.rana567.WalletSupport.clickInSheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Bank accounts: list, add (with the IFSC lookup), make default, delete. */
public class BankAccountsTest extends AppTest {

    @Before
    public void setUp() {
        // Removes tokens and any other values left by earlier tests before a new session is
        // stored.
        prefs().edit().clear().commit();
        // A new random mobile gives a new server user with no accounts; the token goes under
        // "auth_token".
        loggedIn("93000" + (10000 + SERVER.store.randomInt(89999)), "auth_token");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View row(BankDetailsActivity screen, int position) {
        RecyclerView rv = screen.findViewById(R.id.rv_bank_accounts);
        // Robolectric performs no layout pass by itself. Without this measure and layout, no view
        // holder exists and the lookup returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(BankDetailsActivity screen) {
        // Counts adapter items, which needs no layout, unlike `row`.
        return ((RecyclerView) screen.findViewById(R.id.rv_bank_accounts)).getAdapter().getItemCount();
    }

    @Test
    public void addAccountVerifiesTheIfscFillsTheBankAndListsIt() {
        BankDetailsActivity screen = Robolectric.buildActivity(BankDetailsActivity.class).setup().get();
        // The empty state shows only after the first list load has come back with no accounts.
        idleUntil(() -> screen.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_add_new_bank).performClick();
        // The add screen is opened for a result, and its count extra reports how many accounts are
        // already listed.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(0, started.intent.getIntExtra("account_count", -1));
        AddBankAccountActivity add = Robolectric.buildActivity(AddBankAccountActivity.class, started.intent)
                .setup().get();
        // The add button starts disabled with all fields empty.
        assertFalse(add.findViewById(R.id.btn_add_account).isEnabled());
        type(add, R.id.et_account_holder_name, "Ravi Kumar");
        type(add, R.id.et_account_number, "123456789012");
        // Typed in lower case. The list later shows it upper-cased in the IFSC line.
        type(add, R.id.et_ifsc_code, "sbin0001234");
        // The lookup is asynchronous, so this waits for the ✓ status rather than asserting
        // straight away.
        idleUntil(() -> text(add, R.id.tv_ifsc_status).startsWith("✓"));
        assertEquals("✓ State Bank of India – Fort, Mumbai", text(add, R.id.tv_ifsc_status));
        assertEquals("State Bank of India", text(add, R.id.et_bank_name));
        assertTrue(add.findViewById(R.id.btn_add_account).isEnabled());
        add.findViewById(R.id.btn_add_account).performClick();
        // Saving happens on the server first; the screen finishes only after the reply arrives.
        idleUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not hand the add screen's result back, so it is delivered by hand to
        // make the list reload.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> rows(screen) == 1);
        View row = row(screen, 0);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.tv_account_holder_name)).getText().toString());
        assertEquals("IFSC SBIN0001234", ((TextView) row.findViewById(R.id.tv_ifsc_code)).getText().toString());
        // The only account is shown as the default.
        assertEquals("DEFAULT", ((TextView) row.findViewById(R.id.tv_status_badge)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_state).getVisibility());
    }

    @Test
    public void anotherAccountCanBeMadeDefaultAndOneDeleted() throws Exception {
        WalletSupport.addBank("Ravi Kumar", "111111111111", "SBIN0001234", "State Bank of India");
        WalletSupport.addBank("Ravi Kumar", "222222222222", "HDFC0000001", "HDFC Bank");
        BankDetailsActivity screen = Robolectric.buildActivity(BankDetailsActivity.class).setup().get();
        idleUntil(() -> rows(screen) == 2);
        // With two accounts, only the first is default and the second offers to become it.
        TextView second = row(screen, 1).findViewById(R.id.tv_status_badge);
        assertEquals("SET AS DEFAULT", second.getText().toString());

        // Clicking the badge makes that account the default; the first row then offers "SET AS
        // DEFAULT" again.
        second.performClick();
        idleUntil(() -> "DEFAULT".equals(((TextView) row(screen, 1).findViewById(R.id.tv_status_badge)).getText()
                .toString()));
        assertEquals("SET AS DEFAULT",
                ((TextView) row(screen, 0).findViewById(R.id.tv_status_badge)).getText().toString());

        // Delete asks for confirmation in a sheet naming the account number and bank.
        row(screen, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals("Delete the account 111111111111 (State Bank of India)?",
                WalletSupport.sheetText(R.id.tv_dialog_message));
        clickInSheet(R.id.btn_yes);
        // Confirming removes the first account, leaving the second as row 0.
        idleUntil(() -> rows(screen) == 1);
        assertEquals("A/C 222222222222",
                ((TextView) row(screen, 0).findViewById(R.id.tv_account_number)).getText().toString());
    }

    @Test
    public void unknownIfscIsNotVerifiedAndTheAccountCannotBeAdded() {
        // Built with no intent, so no account count is passed.
        AddBankAccountActivity add = Robolectric.buildActivity(AddBankAccountActivity.class).setup().get();
        type(add, R.id.et_account_holder_name, "Ravi Kumar");
        type(add, R.id.et_bank_name, "Some Bank");
        type(add, R.id.et_account_number, "123456789012");
        type(add, R.id.et_ifsc_code, "ABCD0123456");
        // The unknown code gets a ✗ status from the lookup, and the button stays disabled although
        // the other fields are filled.
        idleUntil(() -> text(add, R.id.tv_ifsc_status).startsWith("✗"));
        assertEquals("✗ IFSC not found", text(add, R.id.tv_ifsc_status));
        assertFalse(add.findViewById(R.id.btn_add_account).isEnabled());
    }
}
