/*
 * Drives the home and permission screens into each gate the app can raise, and checks the sheet
 * shown and what its button does. The server-side user state (blocked, logged out) is set through
 * the test server. A lost connection is faked by routing local calls through the run's unreachable
 * proxy. shown() tells sheets apart by a button only that sheet has. The three helpers keep static
 * state, so setUp clears it along with the stored login before every test.
 */
package com.miratix.rana567;

import static com.miratix.rana567.AuthTestSupport.awaitStarted;
import static com.miratix.rana567.AuthTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import backend.Store;

import com.miratix.rana567.utils.NoInternetHelper;
import com.miratix.rana567.utils.SessionExpiredHelper;
import com.miratix.rana567.utils.UserBlockedHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The gates: blocked, session expired, no internet, the welcome popup, and App's foreground check. */
public class GatesTest extends AppTest {

    @Before
    public void setUp() {
        // The welcome popup is marked as already shown, so it can't become the latest dialog while
        // a test waits for a gate sheet.
        prefs().edit().clear().commit();
        context().getSharedPreferences("WelcomePopupPrefs", 0).edit().putBoolean("popup_shown", true).commit();
        // The helpers keep this flag and their dialogs in static fields, which would otherwise
        // carry one test's gate into the next.
        UserBlockedHelper.blockDetected = false;
        UserBlockedHelper.dismiss();
        SessionExpiredHelper.dismiss();
        NoInternetHelper.dismiss();
    }

    private static Dialog shown(int viewId) {
        // The wait ends only on a showing dialog that holds the given view. A sheet is therefore
        // recognised by its own button, not just by being the latest dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Lets half a second pass, time enough for a local call to come back. */
    static void settle() {
        // Real time is used, and idleUntil re-checks the condition. The 500 ms is a bound for
        // asserting that nothing appears.
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void blockedUserOnHomeGetsTheBlockSheetWhichClearsTheLogin() {
        Store.User user = loggedIn("9400000001", "auth_token");
        // These keys are set only so the assertions can see the block sheet clear them together
        // with auth_token.
        prefs().edit().putBoolean("has_mpin", true).putString("session_token", "x").commit();
        // The block is set on the server's user after login, so home can only learn of it from the
        // server.
        user.blocked = true;

        MainActivity home = open(MainActivity.class, null);

        Dialog sheet = shown(R.id.btn_contact_support);
        sheet.findViewById(R.id.btn_contact_support).performClick();
        assertFalse(prefs().contains("auth_token"));
        assertFalse(prefs().contains("session_token"));
        assertFalse(prefs().contains("has_mpin"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiredSessionOnHomeAsksToLogInAgain() {
        loggedIn("9400000005", "auth_token");
        // The operator logout ends the server session while the device still holds its token.
        operator("/admin/logout", "{\"mobile\":\"9400000005\"}");

        open(MainActivity.class, null);

        Dialog sheet = shown(R.id.btn_session_login);
        sheet.findViewById(R.id.btn_session_login).performClick();
        Intent login = awaitStarted();
        assertEquals(MPINLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must start with CLEAR_TASK, so no earlier screen stays beneath it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void noInternetOnHomeShowsASheetWhoseRetryReloads() {
        Store.User user = loggedIn("9400000002", "auth_token");
        user.wallet = 321;
        // Local calls go through the unreachable proxy of the test run, as with no connection.
        System.setProperty("http.nonProxyHosts", "");
        MainActivity home;
        try {
            // The property is cleared in finally, so the retry and later tests reach the local
            // server again.
            home = open(MainActivity.class, null);
            shown(R.id.btn_try_again);
        } finally {
            System.clearProperty("http.nonProxyHosts");
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_try_again).performClick();

        // Retry with the connection back closes the sheet and reloads. The ₹321 set on the server
        // shows the reload reached it.
        idleUntil(() -> !sheet.isShowing());
        TextView wallet = home.findViewById(R.id.toolbar_wallet_balance);
        idleUntil(() -> "₹321".equals(wallet.getText().toString()));
    }

    /**
     * Opens home until it shows the sheet with that button, destroys it as a phone does when it
     * turns (its windows, the sheet's too, go with it), and checks that the new home shows the
     * sheet again.
     */
    private static void showsAgainOnATurnedHome(int button) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog before = shown(button);
        MainActivity gone = home.get();
        home.pause().stop().destroy();
        // This closes the destroyed home's windows, its sheet included. The dialog awaited next
        // can then only come from the new home.
        WindowManagerGlobal.getInstance().closeAll(gone.getActivityToken(), gone.getClass().getName(), "Activity");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for a dialog other than before is what shows the new home raised its own sheet.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(button) != null);
    }

    @Test
    public void sheetsOfATurnedHomeShowAgainOnTheNewHome() {
        loggedIn("9400000006", "auth_token");
        // No internet is tried first, with the proxy change limited to it. The session and block
        // gates that follow need the server reachable.
        System.setProperty("http.nonProxyHosts", "");
        try {
            showsAgainOnATurnedHome(R.id.btn_try_again);
        } finally {
            System.clearProperty("http.nonProxyHosts");
        }

        operator("/admin/logout", "{\"mobile\":\"9400000006\"}");
        showsAgainOnATurnedHome(R.id.btn_session_login);

        // loggedIn makes a fresh session after the logout, and the block is set on that same user.
        loggedIn("9400000006", "auth_token").blocked = true;
        showsAgainOnATurnedHome(R.id.btn_contact_support);
    }

    @Test
    public void welcomePopupShowsTheDashboardMessageOnce() {
        // Clearing the popup's preferences lets it show in this test, undoing setUp.
        context().getSharedPreferences("WelcomePopupPrefs", 0).edit().clear().commit();
        Store.User user = loggedIn("9400000003", "auth_token");

        open(MainActivity.class, null);
        Dialog popup = shown(R.id.btn_okay);
        assertEquals("Welcome! Markets open daily. Play responsibly.",
                ((TextView) popup.findViewById(R.id.tv_popup_content)).getText().toString());
        popup.findViewById(R.id.btn_okay).performClick();
        assertFalse(popup.isShowing());

        // reset() forgets earlier dialogs, so a null latest dialog later means none was shown
        // after this point.
        ShadowDialog.reset();
        user.wallet = 5;
        MainActivity again = open(MainActivity.class, null);
        TextView wallet = again.findViewById(R.id.toolbar_wallet_balance);
        // Waiting for the ₹5 wallet makes sure the second home has loaded before asserting that no
        // popup came.
        idleUntil(() -> "₹5".equals(wallet.getText().toString()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void returningToTheForegroundChecksTheStoredSession() {
        // The stored token belongs to no session the server knows.
        prefs().edit().putString("auth_token", "stale").commit();
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class).setup();
        settle();
        assertNull("a cold start is not checked", ShadowDialog.getLatestDialog());

        // Stopping and restarting the screen counts as a return to the foreground, and that return
        // runs the session check.
        screen.pause().stop();
        screen.restart().resume();

        Dialog sheet = shown(R.id.btn_session_login);
        assertTrue(sheet.isShowing());

        // A session the server knows passes the check.
        sheet.dismiss();
        ShadowDialog.reset();
        // loggedIn supplies a session the server knows, so the next return passes without a sheet.
        loggedIn("9400000004", "auth_token");
        screen.pause().stop();
        screen.restart().resume();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
