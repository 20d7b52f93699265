/*
 * Runs each screen the drawer opens the way a user would, against the shared test server: profile,
 * game rates, bid and result history, content pages, charts, the guide, settings, ideas and MPIN
 * change. The helpers build explicit intents, find a list row's text by its leading field, place
 * bets through the app's own API client and fetch server pages directly. Each test checks the data
 * on screen and the prefs or store records the screen leaves, then taps back and expects the
 * screen to finish.
 */
package com.miratix.rana567;

import static com.miratix.rana567.HomeTabsTest.row;
import static com.miratix.rana567.HomeTabsTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import backend.Store;

import com.miratix.rana567.models.BetRequest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The info screens the drawer opens, each as a user runs it. */
public class InfoScreensTest extends GameTestSupport {

    /**
     * An explicit intent for the given screen in the test context, with no extras.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(context(), screen);
    }

    /** The text of the row of a list whose first view reads name, or null. */
    static String rowText(RecyclerView list, String name, int id) {
        // Bid lists are matched on the bet number and every other list on the market name, so a
        // name such as "3" or "KALYAN" picks a row.
        rows(list);
        // Only the list's attached child views are searched, so a row that is not laid out returns
        // null just as a missing one does.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (HomeTabsTest.text(row, list.getId() == R.id.rv_bids ? R.id.tv_bet_number : R.id.tv_market_name).equals(name)) {
                return HomeTabsTest.text(row, id);
            }
        }
        return null;
    }

    /** Places bets through the app's API client with the user's session: digits, points, types. */
    static void placeBets(String market, String digits, String points, String types) throws Exception {
        // The same token goes both as the request's auth value and inside BetRequest. The digits,
        // points and types are comma lists matched by position: "3,250" with "10,20" and
        // "open,open" makes two open bets.
        String token = prefs().getString("auth_token", "");
        assertTrue(ApiClient.getClient().create(ApiService.class)
                .placeBet(token, new BetRequest(digits, points, market, types, token)).execute().body().isSuccess());
    }

    static String page(String url) throws Exception {
        // Reads the whole body of the URL as UTF-8, and the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void profileShowsTheStoredUserAndUpdatesName() {
        prefs().edit().putString("user_mobile", user.mobile).putString("user_name", "Old Name").commit();
        MyProfileActivity a = start(MyProfileActivity.class, intent(MyProfileActivity.class));
        assertEquals(user.mobile, HomeTabsTest.text(a.getWindow().getDecorView(), R.id.tv_mobile_number));
        // A blank name must fail validation, and no request is sent.
        type(a, R.id.et_username, " ");
        click(a, R.id.btn_submit);
        assertEquals("Please enter your name", error(a, R.id.et_username).toString());

        type(a, R.id.et_username, "Ravi Kumar");
        type(a, R.id.editTextEmail, "ravi@example.com");
        click(a, R.id.btn_submit);
        // Waits for the stored name, because the update reply arrives asynchronously.
        idleUntil(() -> "Ravi Kumar".equals(prefs().getString("user_name", "")));
        assertEquals("Profile updated", toast());
        synchronized (SERVER.store) {
            assertEquals("Ravi Kumar", user.name);
            assertEquals("ravi@example.com", user.email);
        }
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void gameRatesShowTheStoredRatesInAccordionSections() {
        // Two main rates are stored, so the main section should hold 2 rows. No starline rate is
        // stored.
        prefs().edit().putString("rate_main_single", "10-95").putString("rate_main_jodi", "10-950")
                .putString("rate_jack_jodi", "10-950").commit();
        GameRatesActivity a = start(GameRatesActivity.class, intent(GameRatesActivity.class));
        LinearLayout game = a.findViewById(R.id.content_game);
        assertEquals(View.GONE, game.getVisibility());
        click(a, R.id.header_game);
        assertEquals(View.VISIBLE, game.getVisibility());
        assertEquals(2, game.getChildCount());
        assertEquals("Jodi : 10-950", ((TextView) game.getChildAt(1)).getText().toString());
        // An open section turns its chevron 180 degrees, and closing it hides the content again.
        assertEquals(180f, a.findViewById(R.id.iv_chevron_game).getRotation(), 0);
        click(a, R.id.header_game);
        assertEquals(View.GONE, game.getVisibility());
        click(a, R.id.header_starline);
        // With no starline rates stored, the section shows a single placeholder row.
        assertEquals("Rates not available",
                ((TextView) ((LinearLayout) a.findViewById(R.id.content_starline)).getChildAt(0)).getText().toString());

        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void gameRatesNotYetStoredAreFetchedStoredAndShown() {
        // Nothing is stored here, so the screen must fetch the rates, show them and cache them.
        GameRatesActivity a = start(GameRatesActivity.class, intent(GameRatesActivity.class));
        LinearLayout jackpot = a.findViewById(R.id.content_jackpot);
        idleUntil(() -> jackpot.getChildCount() == 2);
        assertEquals("Jodi : 10-950", ((TextView) jackpot.getChildAt(1)).getText().toString());
        assertEquals(7, ((LinearLayout) a.findViewById(R.id.content_game)).getChildCount());
        // A fetched starline rate is now stored under its own pref key.
        assertEquals("10-7000", prefs().getString("rate_star_tp", ""));
    }

    @Test
    public void bidHistoryListsTheUsersOwnBidsWithTheirOutcome() throws Exception {
        // Two open bets go in first. The open result 120 then gives digit 3 (1+2+0), so single 3
        // wins and pana 250 loses.
        placeBets("SRIDEVI", "3,250", "10,20", "open,open");
        admin("/admin/result", "{\"market\":\"SRIDEVI\",\"open\":\"120\"}");
        // A jodi placed after the open result is recorded as a close bet and stays pending.
        placeBets("SRIDEVI", "64", "30", "jodi");
        BetHistoryActivity a = start(BetHistoryActivity.class, intent(BetHistoryActivity.class));
        RecyclerView bids = a.findViewById(R.id.rv_bids);
        idleUntil(() -> bids.getAdapter().getItemCount() == 3);
        // The list is newest first, so the jodi is at row 0.
        assertEquals("64", HomeTabsTest.text(row(bids, 0), R.id.tv_bet_number));
        assertEquals("PENDING", rowText(bids, "64", R.id.tv_status));
        assertEquals("Jodi (Close)", rowText(bids, "64", R.id.tv_game_type));
        assertEquals("WON", rowText(bids, "3", R.id.tv_status));
        // Ten points at the single rate 10-95 win ₹95.
        assertEquals("Won: ₹95", rowText(bids, "3", R.id.tv_potential_win));
        assertEquals("LOST", rowText(bids, "250", R.id.tv_status));
        assertEquals("SRIDEVI", rowText(bids, "250", R.id.tv_market));
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultHistoryShowsADaysResultsAndMovesByDay() {
        // KALYAN 123/456 shows as 123-65-456, with 6 from 1+2+3 and 5 from 4+5+6=15. The jackpot
        // row shows only "36", from 1+1+1 and 2+2+2.
        admin("/admin/result", "{\"market\":\"KALYAN\",\"open\":\"123\",\"close\":\"456\"}");
        admin("/admin/result", "{\"market\":\"JACKPOT 05:00 PM\",\"open\":\"111\",\"close\":\"222\"}");
        GameResultHistoryActivity a = start(GameResultHistoryActivity.class, intent(GameResultHistoryActivity.class));
        RecyclerView results = a.findViewById(R.id.rv_results);
        // Used only to wait until at least two rows are laid out.
        row(results, 1);
        assertEquals("123-65-456", rowText(results, "KALYAN", R.id.tv_result));
        assertEquals("36", rowText(results, "JACKPOT 05:00 PM", R.id.tv_result));
        String today = HomeTabsTest.text(a.getWindow().getDecorView(), R.id.btn_select_date);

        click(a, R.id.btn_prev_day);
        // The previous day has no results, so the empty view shows.
        idleUntil(() -> a.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertFalse(today.equals(HomeTabsTest.text(a.getWindow().getDecorView(), R.id.btn_select_date)));
        click(a, R.id.btn_next_day);
        click(a, R.id.btn_next_day);
        // Two next-day taps from yesterday land on today again, so next never goes past today.
        assertEquals(today, HomeTabsTest.text(a.getWindow().getDecorView(), R.id.btn_select_date));
        idleUntil(() -> "123-65-456".equals(rowText(results, "KALYAN", R.id.tv_result)));
        click(a, R.id.btn_select_date);
        assertNotNull(dialog());
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void contentPageShowsTheCachedCopyThenTheServersAndCachesIt() {
        prefs().edit().putString("content_privacy_policy", "<p>Old policy</p>").commit();
        ContentActivity a = start(ContentActivity.class, intent(ContentActivity.class)
                .putExtra("content_type", "privacy_policy").putExtra("title", "PRIVACY POLICY"));
        assertEquals("PRIVACY POLICY", HomeTabsTest.text(a.getWindow().getDecorView(), R.id.tv_market_name));
        // The cached copy is replaced once the server's page arrives.
        idleUntil(() -> HomeTabsTest.text(a.getWindow().getDecorView(), R.id.tv_content).contains("We keep your mobile number"));
        // The server's copy is then written over the cache.
        assertTrue(prefs().getString("content_privacy_policy", "").contains("We keep your mobile number"));
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void chartsOpenTheServersChartPagesInTheWebView() throws Exception {
        admin("/admin/result", "{\"market\":\"TIME BAZAR\",\"open\":\"340\"}");
        String url = ApiClient.getServerBaseUrl() + "charts";
        ChartWebViewActivity a = start(ChartWebViewActivity.class, intent(ChartWebViewActivity.class)
                .putExtra("chart_url", url).putExtra("chart_title", "CHARTS"));
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webview_chart)).getLastLoadedUrl());
        // The chart index links each market with its name URL-encoded, and the market page holds
        // the posted result as "340-7" (3+4+0).
        assertTrue(page(url).contains("href=\"/charts/TIME%20BAZAR\""));
        assertTrue(page(url + "/TIME%20BAZAR").contains("<td>340-7</td>"));
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void howToPlayShowsTheGuideAndRefreshesOnSwipe() {
        HowToPlayActivity a = start(HowToPlayActivity.class, intent(HowToPlayActivity.class));
        View root = a.getWindow().getDecorView();
        idleUntil(() -> HomeTabsTest.text(root, R.id.tvContent).contains("Pick a market"));
        // Keeps the server's current guide so the finally block can put it back for other tests.
        String guide = prefs().getString("content_how_to_play", "");
        try {
            admin("/admin/content", "{\"content_type\":\"how_to_play\",\"content\":\"<p>New guide</p>\"}");
            // This screen's swipe layout uses its own id, so the two-argument helper is needed.
            swipe(root, R.id.swipeRefreshLayout);
            idleUntil(() -> HomeTabsTest.text(root, R.id.tvContent).contains("New guide"));
        } finally {
            // Restores the saved guide even if the check fails, escaping its quotes for the JSON
            // body.
            admin("/admin/content", "{\"content_type\":\"how_to_play\",\"content\":\"" + guide.replace("\"", "\\\"") + "\"}");
        }
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsSwitchesStoreEachTopicChoice() {
        SettingsActivity a = start(SettingsActivity.class, intent(SettingsActivity.class));
        SwitchCompat starline = a.findViewById(R.id.switch_starline_notification);
        // The starline switch starts checked.
        assertTrue(starline.isChecked());
        starline.performClick();
        // Each read uses the opposite default, which proves every click wrote the pref.
        assertFalse(prefs().getBoolean("starline_notification", true));
        starline.performClick();
        assertTrue(prefs().getBoolean("starline_notification", false));
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ideaNeedsBothFieldsAndIsSentWithASuccessSheet() throws Exception {
        UserIdeaActivity a = start(UserIdeaActivity.class, intent(UserIdeaActivity.class));
        click(a, R.id.btn_submit);
        // Title is checked before description, so the description error appears only once a title
        // is typed.
        assertEquals("Please enter a title", error(a, R.id.et_title).toString());
        type(a, R.id.et_title, "Dark mode");
        click(a, R.id.btn_submit);
        assertEquals("Please enter your idea", error(a, R.id.et_description).toString());
        type(a, R.id.et_description, "A dark theme for the night");
        click(a, R.id.btn_submit);
        idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_ok) != null);
        // The idea must reach the server's idea list, and not only show a sheet.
        assertTrue(AuthTestSupport.admin("/admin/ideas", null).toString().contains("A dark theme for the night"));
        tap(R.id.btn_ok);
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeMpinSetsTheNewMpinAndReturnsToTheLogin() {
        // Both stored tokens are set, so the end can prove the change removes them.
        prefs().edit().putString("session_token", "old").putString("user_mobile", user.mobile).commit();
        ChangeMPINActivity a = start(ChangeMPINActivity.class, intent(ChangeMPINActivity.class).putExtra("mobile", user.mobile));
        // The confirm boxes spell 5679, one digit off, to trigger the mismatch.
        String[] boxes = {"5", "6", "7", "8", "5", "6", "7", "9"};
        int[] ids = {R.id.et_new_mpin1, R.id.et_new_mpin2, R.id.et_new_mpin3, R.id.et_new_mpin4,
                R.id.et_confirm_mpin1, R.id.et_confirm_mpin2, R.id.et_confirm_mpin3, R.id.et_confirm_mpin4};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], boxes[i]);
        click(a, R.id.btn_change_mpin);
        assertEquals("MPINs do not match", toast());
        // Rewrites only the confirm boxes with the first four values, so both read 5678.
        for (int i = 4; i < ids.length; i++) type(a, ids[i], boxes[i - 4]);
        click(a, R.id.btn_change_mpin);
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.btn_ok) != null && dialog().isShowing());
        synchronized (SERVER.store) {
            // The server stores the MPIN as a hash of mobile and MPIN, compared here for "5678".
            assertEquals(Store.hash(user.mobile, "5678"), user.mpinHash);
        }
        tap(R.id.btn_ok);
        Intent login = AuthTestSupport.awaitStarted();
        // OK leads to MPIN login for the same mobile, with the session keys already cleared.
        assertEquals(MPINLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(user.mobile, login.getStringExtra("mobile"));
        assertFalse(prefs().contains("auth_token"));
        assertFalse(prefs().contains("session_token"));
    }
}
