/*
 * Prepares every game screen test before it runs and undoes the clock setting afterwards.
 * Subclasses build a screen's intent with marketIntent or namedIntent, start it with start(),
 * which waits until its start-up requests are answered, and then drive it with type, click and the
 * dialog helpers. submit and confirm chain the confirm sheet and the success sheet, returning once
 * the server's reply has shown either a new sheet or a toast. wallet and serverWallet read and
 * write the user's server balance under SERVER.store's lock.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Store;

import com.google.gson.Gson;
import com.miratix.rana567.models.Game;
import com.miratix.rana567.models.Market;
import com.miratix.shankar.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared setup of the game screen tests: a logged-in user with 1000 in the wallet (server and
 * prefs alike), the server's clock at 10:00 (SRIDEVI opens 11:35 and closes 12:35, every day; the
 * 12:00 PM starline slot runs), screens started with the extras their callers give, and the steps
 * a user takes.
 */
public abstract class GameTestSupport extends AppTest {

    /**
     * The market name that both intent builders put into every screen's intent.
     */
    static final String MARKET = "SRIDEVI";
    /**
     * Gives each test in the JVM its own mobile number, e.g. the first test uses 9300000001.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();

    protected Store.User user;

    @Before
    public void setUpUser() {
        // ApiClient is initialised first, so start() can read its OkHttp client.
        ApiClient.init(context());
        prefs().edit().clear().commit();
        clock("10:00:00");
        user = loggedIn(String.valueOf(9300000000L + MOBILES.incrementAndGet()), "auth_token");
        // The bet limits are cached as strings, like wallet_balance.
        prefs().edit().putString("min_single_bet_amount", "10").putString("max_single_bet_amount", "10000").commit();
        wallet(1000);
    }

    @After
    public void freeClock() {
        // An empty time frees the server clock, so later tests see real time again.
        clock("");
    }

    /** Sets the user's wallet on the server and the cached one in prefs. */
    protected void wallet(double amount) {
        // Writes under the same lock that serverWallet reads under.
        synchronized (SERVER.store) {
            user.wallet = amount;
        }
        // The prefs copy drops the fraction, e.g. 1000.0 is stored as '1000' and 12.5 as '12'.
        prefs().edit().putString("wallet_balance", String.valueOf((int) amount)).commit();
    }

    protected double serverWallet() {
        synchronized (SERVER.store) {
            return user.wallet;
        }
    }

    /** The user's recorded bids as "number/points/session/kind". */
    protected List<String> bids() {
        return bidsOf(user);
    }

    /** Steps that may throw. */
    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps on a device set to the language (e.g. "ar", whose digits are not 0-9), then sets it back. */
    static void inLanguage(String language, Steps steps) throws Exception {
        Locale saved = Locale.getDefault();
        // Locale.setDefault changes the whole JVM; the finally block restores it even if the steps
        // throw.
        Locale.setDefault(new Locale(language));
        try {
            steps.run();
        } finally {
            Locale.setDefault(saved);
        }
    }

    /** Fixes the server's time of day ("" frees it). */
    static void clock(String time) {
        admin("/admin/clock", "{\"time\":\"" + time + "\"}");
    }

    /** An operator call to the server. */
    static void admin(String path, String json) {
        operator(path, json);
    }

    /** The extras of the Market/Game screens: Serializable market and game, then key/value pairs. */
    static Intent marketIntent(Class<? extends Activity> screen, String game, String... extras) {
        // Market and Game are parsed from JSON holding only a name, so only their name field is
        // set.
        Gson gson = new Gson();
        Intent intent = new Intent(context(), screen)
                .putExtra("market", gson.fromJson("{\"name\":\"" + MARKET + "\"}", Market.class))
                .putExtra("game", gson.fromJson("{\"name\":\"" + game + "\"}", Game.class));
        // Extras are read as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** The extras of the name-based screens: market_name and game_name, then key/value pairs. */
    static Intent namedIntent(Class<? extends Activity> screen, String game, String... extras) {
        Intent intent = new Intent(context(), screen).putExtra("market_name", MARKET).putExtra("game_name", game);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** The screen as its caller starts it, once the calls it makes on start have been answered. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The cast assumes ApiClient's call factory is an OkHttp client. The wait ends when its
        // dispatcher has no running calls, which covers the requests the screen queued during
        // setup.
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) ApiClient.getClient().callFactory();
        idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        return activity;
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when a view has no click listener, yet a CompoundButton still
        // toggles, so for one a false result still counts as a click.
        assertTrue("click " + a.getResources().getResourceEntryName(id), v.performClick() || v instanceof CompoundButton);
        // Idling runs whatever the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // null when the field shows no error.
        return e == null ? null : e.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        // Idling first lets a dialog posted by the last action be shown before the latest dialog
        // is read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view of the top dialog (session picker, confirm or success sheet). */
    static void tap(int id) {
        assertTrue(dialog().findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows a list shows once laid out (forces a layout, as the screen would draw it). */
    static int rows(RecyclerView rv) {
        // Measures 1080 px wide and up to 20000 px tall, so every row fits and becomes a child;
        // getChildCount then counts the rows laid out, not the adapter's items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.getChildCount();
    }

    /** Taps the delete button of a row of a bet list (a screen's rv_bets, a sheet's rv_confirm_bets). */
    static void deleteRow(RecyclerView rv, int index) {
        // Lays the list out first so that the row exists as a child that can be tapped.
        rows(rv);
        assertTrue(rv.getChildAt(index).findViewById(R.id.btn_delete).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Deletes the row at index in the open confirm sheet. */
    static void deleteInSheet(int index) {
        deleteRow(dialog().findViewById(R.id.rv_confirm_bets), index);
    }

    /**
     * Opens the confirm sheet with the screen's submit button, checks its totals, confirms, waits
     * for the server's reply and returns the success sheet's balance text.
     */
    static String submit(Activity a, int bids, int points) {
        click(a, R.id.btn_submit);
        Dialog sheet = dialog();
        // The totals are compared as text, e.g. 3 bids of 10 points each must show '3' and '30'.
        assertEquals(String.valueOf(bids), text(sheet, R.id.tv_total_bids));
        assertEquals(String.valueOf(points), text(sheet, R.id.tv_total_amount));
        return confirm();
    }

    /** Confirms the open sheet and returns the success sheet's balance ("" if none came). */
    static String confirm() {
        Dialog sheet = dialog();
        // Counting toasts before the tap lets an error reply, which shows a toast instead of a new
        // sheet, also end the wait.
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.btn_confirm_submit);
        // Ends once a different dialog is on top or a new toast has shown.
        idleUntil(() -> dialog() != sheet || ShadowToast.shownToastCount() > toasts);
        Dialog success = dialog();
        // Only a dialog other than the confirm sheet that has a tv_new_balance view counts as the
        // success sheet; otherwise the result is ''.
        return success != sheet && success.findViewById(R.id.tv_new_balance) != null
                ? text(success, R.id.tv_new_balance) : "";
    }
}
