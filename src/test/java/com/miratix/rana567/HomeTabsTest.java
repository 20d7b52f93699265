/*
 * Drives the home screen through Robolectric against the shared test server: the starline, jackpot
 * and chat tabs, the drawer, toolbar and bottom bar, and the callbacks home runs on its own. The
 * static helpers open home, wait for server-filled rows, read texts, fire a pull-to-refresh and
 * tap bottom bar items, and InfoScreensTest reuses them. Each test posts data through admin,
 * drives the screens, and then checks the started intents, the visible text and the bids and prefs
 * left behind. Because replies arrive asynchronously, every check of server data waits with
 * idleUntil rather than asserting at once.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.Store;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.miratix.rana567.models.NotificationsRequest;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's tabs, drawer, toolbar, bottom bar and callbacks. */
public class HomeTabsTest extends GameTestSupport {

    // ── Helpers of the home screen tests ────────────────────────────────────

    static MainActivity openHome() {
        // Sets popup_shown in WelcomePopupPrefs before the activity starts, so the flag is already
        // true when MainActivity is built with an explicit intent.
        context().getSharedPreferences("WelcomePopupPrefs", 0).edit().putBoolean("popup_shown", true).commit();
        return start(MainActivity.class, new Intent(context(), MainActivity.class));
    }

    /** The laid-out row at position of a list, once the server's reply filled it. */
    static View row(RecyclerView list, int position) {
        // Rows come from an asynchronous server reply, so this idles until the adapter holds more
        // than position items and the holder at position is laid out. Until then
        // findViewHolderForAdapterPosition returns null and the next line would throw.
        idleUntil(() -> list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void swipe(View root) {
        swipe(root, R.id.swipe_refresh_layout);
    }

    /**
     * SwipeRefreshLayout has no public getter for its listener, so its field is read by reflection
     * and onRefresh is called directly. This runs the same reload a pull gives, without simulating
     * a gesture.
     */
    static void swipe(View root, int id) {
        SwipeRefreshLayout swipe = root.findViewById(id);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Taps a bottom bar item (its icon and label). */
    static void bottom(MainActivity home, int icon) {
        ((View) home.findViewById(icon).getParent()).performClick();
        // The click goes to the icon's parent, which holds both icon and label. Idling the main
        // looper then runs the tab switch before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment tab(MainActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Store.Bid lastBid() {
        // Takes the store's lock while reading, as every other store read in these tests does.
        // With no bids, get(-1) throws.
        synchronized (SERVER.store) {
            return SERVER.store.bids.get(SERVER.store.bids.size() - 1);
        }
    }

    // ── Starline and jackpot tabs ───────────────────────────────────────────

    @Test
    public void starlineTabListsSlotsRefreshesAndASingleDigitIsPlacedOnAnOpenSlot() {
        MainActivity home = openHome();
        // Opening the starline tab must show its fragment under the tag "starline" and hide the
        // home content.
        click(home, R.id.tab_starline);
        Fragment starline = tab(home, "starline");
        assertTrue(starline.isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.home_content).getVisibility());
        RecyclerView slots = starline.requireView().findViewById(R.id.rv_starline_markets);
        // At the test's clock the first slot, STARLINE 10:00 AM, is already closed.
        assertEquals("Closed for Today", text(row(slots, 0), R.id.tv_status_text));
        assertEquals("Single Digit: 10-95", text(starline.requireView(), R.id.tv_single_rate));

        // A closed slot shows its info sheet; the swipe brings today's result.
        row(slots, 0).findViewById(R.id.circular_element).performClick();
        assertEquals("STARLINE 10:00 AM", text(dialog(), R.id.tv_market_title).trim());
        assertEquals("Closed for Today", text(dialog(), R.id.tv_status_badge));
        dialog().dismiss();
        // The result is posted under the slot's full name. The row changes only after the swipe
        // below, and the expected "348-5" pairs the pana with 5, the last digit of 3+4+8=15.
        admin("/admin/result", "{\"market\":\"STARLINE 10:00 AM\",\"open\":\"348\"}");
        swipe(starline.requireView());
        idleUntil(() -> "348-5".equals(text(row(slots, 0), R.id.tv_result)));

        View noon = row(slots, 1);
        assertEquals("12:00 PM", text(noon, R.id.tv_market_name));
        noon.findViewById(R.id.circular_element).performClick();
        // A tap on the open noon slot starts game selection, with the kind and the slot time as
        // extras, instead of an info sheet.
        Intent games = AuthTestSupport.awaitStarted();
        assertEquals("starline", games.getStringExtra("market_type"));
        assertEquals("12:00 PM", games.getStringExtra("market_time"));
        // Position 0 of a starline game list is Single Digit, so this opens
        // SingleDigitGameActivity.
        row(start(GameSelectionActivity.class, games).findViewById(R.id.rv_games), 0).performClick();
        SingleDigitGameActivity game = start(SingleDigitGameActivity.class, AuthTestSupport.awaitStarted());
        type(game.findViewById(R.id.card_digit_7), R.id.et_digit_amount, "20");
        // The ₹980 left over is the 1000 balance the home test in this file stores, less the 20
        // points.
        assertEquals("₹980", submit(game, 1, 20));
        // bids() lists digit/points/session/type, and a starline single is recorded as an open
        // bid.
        assertEquals(Arrays.asList("7/20/open/single"), bids());
        // The bid keeps "STARLINE" as its market and the time as a separate slot.
        assertEquals("STARLINE 12:00 PM", lastBid().market + " " + lastBid().slot);
    }

    @Test
    public void jackpotTabHidesStarlineAndAJodiIsPlacedOnAnOpenSlot() {
        MainActivity home = openHome();
        click(home, R.id.tab_starline);
        click(home, R.id.tab_jackpot);
        // Switching from starline to jackpot only hides the starline fragment, so its view and
        // list survive for the last step of this test.
        assertTrue(tab(home, "starline").isHidden());
        Fragment jackpot = tab(home, "jackpot");
        RecyclerView slots = jackpot.requireView().findViewById(R.id.rv_jackpot_markets);
        View first = row(slots, 0);
        assertEquals("JACKPOT 11:00 AM", text(first, R.id.tv_market_name));
        assertEquals("Running Now", text(first, R.id.tv_status_text));
        assertEquals("Jodi: 10-950", text(jackpot.requireView(), R.id.tv_jodi_rate));

        first.findViewById(R.id.circular_element).performClick();
        Intent games = AuthTestSupport.awaitStarted();
        assertEquals("jackpot", games.getStringExtra("market_type"));
        row(start(GameSelectionActivity.class, games).findViewById(R.id.rv_games), 0).performClick();
        JodiGameActivity game = start(JodiGameActivity.class, AuthTestSupport.awaitStarted());
        type(game, R.id.et_bet_number, "45");
        type(game, R.id.et_bet_amount, "50");
        click(game, R.id.btn_add_more);
        // The 50 points leave 1000 - 50 = 950.
        assertEquals("₹950", submit(game, 1, 50));
        // Unlike the starline single, a jackpot jodi is recorded with the close session.
        assertEquals(Arrays.asList("45/50/close/jodi"), bids());
        assertEquals("JACKPOT 11:00 AM", lastBid().market + " " + lastBid().slot);

        // Shown again, starline refreshes itself: a result declared meanwhile appears.
        admin("/admin/result", "{\"market\":\"10:00 AM\",\"open\":\"119\"}");
        // The result was posted under the bare slot name, yet it lands on starline row 0. No swipe
        // happens, so only showing the tab again can bring the "119-1" (1+1+9=11) in.
        click(home, R.id.tab_starline);
        assertTrue(jackpot.isHidden());
        RecyclerView starline = tab(home, "starline").requireView().findViewById(R.id.rv_starline_markets);
        idleUntil(() -> "119-1".equals(text(row(starline, 0), R.id.tv_result)));
    }

    @Test
    public void aTabsReplyThatArrivesAfterHomeIsLeftIsDropped() throws Exception {
        // Set once, before both passes of the loop below.
        context().getSharedPreferences("WelcomePopupPrefs", 0).edit().putBoolean("popup_shown", true).commit();
        for (int tabId : new int[]{R.id.tab_starline, R.id.tab_jackpot}) {
            // Built through a controller rather than start, so the test can pause, stop and
            // destroy home itself.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Settles home's own startup work before the toast baseline is taken, so only the tab
            // click can change the count.
            GatesTest.settle();
            int toasts = ShadowToast.shownToastCount();
            // The tab's first load fails (no connection), and the user leaves home before it comes back.
            System.setProperty("http.nonProxyHosts", "");
            // The property is cleared in finally even if the click throws, so later requests in
            // the run are not affected.
            try {
                controller.get().findViewById(tabId).performClick();
                // Gives the tab's failing request time to run in the background before home is
                // left.
                Thread.sleep(500);
            } finally {
                System.clearProperty("http.nonProxyHosts");
            }
            controller.pause().stop().destroy();
            // Drains the main looper after destroy, so any late reply callback runs now, against
            // the destroyed activity.
            ShadowLooper.idleMainLooper();
            // An unchanged toast count shows the late failure was dropped and no error toast
            // appeared.
            assertEquals(toasts, ShadowToast.shownToastCount());
        }
    }

    // ── Drawer, toolbar, bottom bar and chat tab ────────────────────────────

    @Test
    public void drawerToolbarAndBottomBarOpenTheirScreensAndTheChatTab() {
        MainActivity home = openHome();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Pairs each drawer item with the activity it must start. Privacy and terms both open
        // ContentActivity and differ only in extras.
        Object[][] items = {{R.id.nav_profile, MyProfileActivity.class}, {R.id.nav_my_bids, BetHistoryActivity.class},
                {R.id.nav_results, GameResultHistoryActivity.class}, {R.id.nav_funds, FundsActivity.class},
                {R.id.nav_game_rates, GameRatesActivity.class}, {R.id.nav_how_to_play, HowToPlayActivity.class},
                {R.id.nav_charts, ChartWebViewActivity.class}, {R.id.nav_notifications, NotificationActivity.class},
                {R.id.nav_settings, SettingsActivity.class}, {R.id.nav_users_idea, UserIdeaActivity.class},
                {R.id.nav_change_mpin, ChangeMPINActivity.class}, {R.id.nav_privacy_policy, ContentActivity.class},
                {R.id.nav_terms_conditions, ContentActivity.class}};
        Intent last = null;
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            last = AuthTestSupport.awaitStarted();
            assertEquals(((Class<?>) item[1]).getName(), last.getComponent().getClassName());
        }
        // After the loop, last holds the terms intent, whose content_type tells the two content
        // pages apart.
        assertEquals("terms_and_condition", last.getStringExtra("content_type"));

        Object[][] taps = {{R.id.toolbar_wallet_section, WalletActivity.class}, {R.id.nav_profile_image, MyProfileActivity.class}};
        for (Object[] t : taps) {
            home.findViewById((Integer) t[0]).performClick();
            assertEquals(((Class<?>) t[1]).getName(), AuthTestSupport.awaitStarted().getComponent().getClassName());
        }
        // The bids and funds bottom items start their own screens rather than switching a tab.
        bottom(home, R.id.icon_my_bids);
        assertEquals(BetHistoryActivity.class.getName(), AuthTestSupport.awaitStarted().getComponent().getClassName());
        bottom(home, R.id.icon_funds);
        assertEquals(FundsActivity.class.getName(), AuthTestSupport.awaitStarted().getComponent().getClassName());

        bottom(home, R.id.icon_chat);
        assertTrue(tab(home, "chat").isVisible());
        // The chat tab hides the market tabs container as well as the home content.
        assertEquals(View.GONE, home.findViewById(R.id.market_tabs_container).getVisibility());
        bottom(home, R.id.icon_home);
        assertTrue(tab(home, "chat").isHidden());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_content).getVisibility());
        // The drawer's chat item shows the same "chat" fragment the bottom bar shows.
        nav.getMenu().performIdentifierAction(R.id.nav_chat, 0);
        assertTrue(tab(home, "chat").isVisible());
    }

    @Test
    public void chatTabLooksForAnOpenChatEachTimeItIsShownAndNeverBehindAnotherTab() {
        // Copies the login's auth token into session_token before home is built.
        prefs().edit().putString("session_token", prefs().getString("auth_token", "")).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        bottom(home, R.id.icon_chat);
        // The chat tab's first look finishes here, while the user has no chat yet.
        GatesTest.settle();
        bottom(home, R.id.icon_home);
        // The support message is posted only after the user is back on the home tab.
        admin("/admin/chat", "{\"mobile\":\"" + user.mobile + "\",\"message\":\"We credited your deposit\"}");

        // Back from another screen on the home tab: no chat opens over home.
        controller.pause().stop().restart().resume();
        GatesTest.settle();
        // After the restart nothing is started, so no chat opens while the home tab is on top.
        assertNull(AuthTestSupport.nextStarted());
        bottom(home, R.id.icon_chat);
        // Showing the chat tab again looks again, and this time it starts the chat screen titled
        // "Support Chat".
        assertEquals("Support Chat", AuthTestSupport.awaitStarted().getStringExtra("extra_title"));
    }

    // ── The home screen's callbacks ─────────────────────────────────────────

    @Test
    public void homeStoresSettingsShowsTheBadgeSendsThePushTokenAndReloadsMarkets() throws Exception {
        // At least one notification exists before home opens, so the badge has a non-zero count to
        // show.
        admin("/admin/notification", "{\"title\":\"Result\",\"description\":\"Kalyan declared\"}");
        MainActivity home = openHome();
        // Reads the count with the same request the badge uses (page "1", 50 per page), so the
        // badge is compared with what the server really returns.
        int count = ApiClient.getClient().create(ApiService.class).getBellNotifications(prefs().getString("auth_token", ""),
                new NotificationsRequest("1", "50")).execute().body().getData().size();
        idleUntil(() -> String.valueOf(count).equals(text(home.getWindow().getDecorView(), R.id.toolbar_notification_badge)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar_notification_badge).getVisibility());
        // Settings arrive asynchronously, so the test waits for one key to be stored and then
        // reads the rest straight away.
        idleUntil(() -> "50000".equals(prefs().getString("max_deposit_amount", "")));
        assertEquals("100", prefs().getString("min_deposit_amount", ""));
        assertEquals("100,500,1000,2000,5000,10000", prefs().getString("quick_deposit_amounts", ""));
        assertEquals("500", prefs().getString("min_withdraw", ""));
        assertEquals("1000", prefs().getString("wallet_balance", ""));

        // Calls the completion callback directly with an already-finished Task, as if the push
        // token had just arrived.
        MainActivity.onTaskComplete(home, Tasks.forResult("push-token-1"));
        idleUntil(() -> {
            try {
                // Polls the server's token record for this user, and the lambda wraps the checked
                // exception because it cannot throw one.
                return AuthTestSupport.admin("/admin/fcm-token?mobile=" + user.mobile, null).toString().contains("push-token-1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        home.findViewById(R.id.btn_whatsapp_1).performClick();
        // The first contact button starts a web link view, and the second one starts a dial intent
        // with the phone number.
        assertEquals("https://wa.me/919000000001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        home.findViewById(R.id.btn_whatsapp_2).performClick();
        assertEquals("tel:9000000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // While shown, the markets follow the server's clock a minute later.
        RecyclerView markets = home.findViewById(R.id.rv_active_markets);
        assertEquals("Running Now", text(row(markets, 0), R.id.tv_status_text));
        clock("12:00:00");
        // The server clock is moved to noon and the looper advanced a minute, so home's timed
        // reload fetches the markets again and the status moves from Running Now to Running for
        // Close.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        idleUntil(() -> "Running for Close".equals(text(row(markets, 0), R.id.tv_status_text)));
        assertFalse(home.isFinishing());
    }
}
