/*
 * Checks the first home screen against the shared test server, whose clock each test pins to noon:
 * the wallet and market phases, the bell's notification list, logout, the back-button exit sheet
 * and the game selection list. setUp clears prefs, marks the welcome popup as shown and logs a
 * user in, and tearDown posts the clock again. Tests change the store's user or results directly,
 * or post through admin, and then wait with idleUntil for the screen to show them.
 */
package com.miratix.rana567;

import static com.miratix.rana567.AuthTestSupport.admin;
import static com.miratix.rana567.AuthTestSupport.awaitStarted;
import static com.miratix.rana567.AuthTestSupport.click;
import static com.miratix.rana567.AuthTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.Store;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.miratix.rana567.models.Game;
import com.miratix.rana567.models.Market;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The first home screen, its bell, logout and exit sheet, and the game selection. */
public class HomeTest extends AppTest {

    /**
     * The server's record for the logged-in mobile, and tests edit its wallet directly to change
     * what the server reports.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        // Clearing first keeps tokens or flags from an earlier test from reaching this one.
        prefs().edit().clear().commit();
        context().getSharedPreferences("WelcomePopupPrefs", 0).edit().putBoolean("popup_shown", true).commit();
        user = loggedIn("9300000001", "auth_token");
        // Every test in this class starts at 12:00:00 server time, which decides the market phases
        // asserted.
        admin("/admin/clock", "{\"time\":\"12:00:00\"}");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failing or not, so the value posted in setUp does not stay in
        // place for other test classes.
        admin("/admin/clock", "{\"time\":\"\"}");
    }

    /**
     * Same wait as HomeTabsTest.row, tied to the main markets list.
     */
    private static View row(MainActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.rv_active_markets);
        idleUntil(() -> list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsWalletAndMarketsByServerClockAndOpensGamesOfAnOpenMarket() throws Exception {
        user.wallet = 750;
        Store.Result result = new Store.Result();
        result.openPana = "123";
        // The result is stored straight into the store under the market name and today's date.
        // With only an open pana, the row shows "123-6" (1+2+3=6).
        SERVER.store.results.put("SRIDEVI|" + LocalDate.now(), result);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("preloaded", false)).setup();
        MainActivity home = controller.get();

        View sridevi = row(home, 0);
        assertEquals("SRIDEVI", text(sridevi, R.id.tv_market_name));
        assertEquals("123-6", text(sridevi, R.id.tv_result));
        assertEquals("Running for Close", text(sridevi, R.id.tv_status_text));
        // Open bidding closed at 11:35 AM, before the pinned noon, which is why the phase is for
        // close.
        assertEquals("Open Bid: 11:35 AM", text(sridevi, R.id.tv_open_time));
        idleUntil(() -> "₹750".equals(text(home.getWindow().getDecorView(), R.id.toolbar_wallet_balance)));
        assertEquals("750", prefs().getString("wallet_balance", ""));

        sridevi.findViewById(R.id.circular_element).performClick();
        Intent games = awaitStarted();
        assertEquals(GameSelectionActivity.class.getName(), games.getComponent().getClassName());
        assertEquals(1, games.getIntExtra("market_id", 0));
        assertEquals("SRIDEVI", games.getStringExtra("market_name"));
        // The row passes its phase on, so game selection knows only close bets remain.
        assertEquals("close_only", games.getStringExtra("market_phase"));

        // Pull to refresh reloads the wallet, and the phases on the server's clock.
        user.wallet = 900;
        // Moving the clock back to 10:00 before the refresh returns SRIDEVI to its open phase.
        admin("/admin/clock", "{\"time\":\"10:00:00\"}");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idleUntil(() -> "₹900".equals(text(home.getWindow().getDecorView(), R.id.toolbar_wallet_balance)));
        idleUntil(() -> "Running Now".equals(text(row(home, 0), R.id.tv_status_text)));

        // Back on home from another screen, the balance is the server's again.
        user.wallet = 3275;
        // Restart and resume must reload the balance without a swipe, so the server's 3275
        // replaces the 900 shown.
        controller.pause().stop().restart().resume();
        idleUntil(() -> "₹3275".equals(text(home.getWindow().getDecorView(), R.id.toolbar_wallet_balance)));
    }

    @Test
    public void bellOpensNotificationsNewestFirstWhichRefreshAndGoBack() throws Exception {
        admin("/admin/notification", "{\"title\":\"Result\",\"description\":\"Kalyan declared\"}");
        MainActivity home = open(MainActivity.class, null);
        // The bell starts NotificationActivity, which the test then opens from the intent it
        // started.
        click(home, R.id.toolbar_notification_bell);

        NotificationActivity notifications = open(NotificationActivity.class, awaitStarted());
        RecyclerView list = notifications.findViewById(R.id.rv_notifications);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // This notification is posted after the list first loaded, so it can only appear through
        // the swipe below.
        admin("/admin/notification", "{\"title\":\"Holiday\",\"description\":\"Closed on Sunday\"}");
        SwipeRefreshLayout swipe = notifications.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Holiday was posted last and must sit at position 0, which means the list is newest
        // first.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && "Holiday".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_notification_title)));
        // At least the two posted here, and earlier notifications on the shared server may add
        // more.
        assertTrue(list.getAdapter().getItemCount() >= 2);

        click(notifications, R.id.iv_back);
        assertTrue(notifications.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheSplash() {
        // Fills every login key, so the loop below can prove logout removes each one.
        prefs().edit().putBoolean("has_mpin", true).putString("api_token", "t").putString("session_token", "t")
                .putBoolean("is_logged_in", true).putString("user_mobile", "9300000001").commit();
        MainActivity home = open(MainActivity.class, null);
        click(home, R.id.toolbar_menu_button);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);

        Intent splash = awaitStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash must start with CLEAR_TASK, so home is not left behind it.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        for (String key : new String[]{"auth_token", "api_token", "session_token", "has_mpin", "is_logged_in"}) {
            assertFalse(key, prefs().contains(key));
        }
        // The mobile is kept while the session keys go.
        assertEquals("9300000001", prefs().getString("user_mobile", ""));
    }

    @Test
    public void backShowsTheExitSheetWhichStaysOrExits() {
        MainActivity home = open(MainActivity.class, null);

        home.onBackPressed();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // Stay must only dismiss the sheet, and home keeps running.
        sheet.findViewById(R.id.btnStayInApp).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnExitApp).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void gameSelectionListsTheGamesOfTheMarketKindAndStartsTheChosenOne() {
        // These are the extras a starline row passes when its slot is open.
        Intent starline = new Intent().putExtra("market_id", 3).putExtra("market_name", "STARLINE 02:00 PM")
                .putExtra("market_actual_name", "02:00 PM").putExtra("market_time", "02:00 PM")
                .putExtra("market_phase", "open").putExtra("market_type", "starline");

        GameSelectionActivity selection = open(GameSelectionActivity.class, starline);
        RecyclerView list = selection.findViewById(R.id.rv_games);
        // A starline market lists 8 games.
        assertEquals(8, list.getAdapter().getItemCount());
        View single = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Single Digit", text(single, R.id.tv_game_name));
        single.performClick();

        Intent game = awaitStarted();
        assertEquals(SingleDigitGameActivity.class.getName(), game.getComponent().getClassName());
        // The game screen gets a Market built from the actual name ("02:00 PM") and flagged as
        // starline, while market_name keeps the full title.
        Market market = (Market) game.getSerializableExtra("market");
        assertEquals("02:00 PM", market.getName());
        assertTrue(market.isStarlineMarket());
        assertEquals("Single Digit", ((Game) game.getSerializableExtra("game")).getName());
        assertEquals("Single Digit", game.getStringExtra("game_name"));
        assertEquals("02:00 PM", game.getStringExtra("market_time"));
        assertEquals("STARLINE 02:00 PM", game.getStringExtra("market_name"));
        assertEquals("open", game.getStringExtra("market_phase"));

        // With no market_type extra, the main market kind applies and 25 games are listed.
        Intent main = new Intent().putExtra("market_id", 4).putExtra("market_name", "KALYAN").putExtra("market_phase", "close_only");
        GameSelectionActivity kalyan = open(GameSelectionActivity.class, main);
        assertEquals(25, ((RecyclerView) kalyan.findViewById(R.id.rv_games)).getAdapter().getItemCount());
        click(kalyan, R.id.iv_back);
        assertTrue(kalyan.isFinishing());
        // Back only finishes the screen and starts no other activity.
        assertNull(AuthTestSupport.nextStarted());
    }
}
