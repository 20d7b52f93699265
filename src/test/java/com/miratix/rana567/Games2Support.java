package com.miratix.rana567;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.Store;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miratix.rana567.models.Game;
import com.miratix.rana567.models.Market;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared setup of the part-2 game screen tests: a logged-in user with a wallet, the server's clock
 * at 10:00 (SRIDEVI takes open bets, the 12:00 PM starline slot runs), and the steps of a bet.
 */
public abstract class Games2Support extends AppTest {

    protected static final String MOBILE = "9100000002";
    protected Store.User user;

    @Before
    public void setUpUser() throws Exception {
        ApiClient.init(context());
        prefs().edit().clear().commit();
        user = loggedIn(MOBILE, "auth_token");
        synchronized (SERVER.store) {
            SERVER.store.bids.removeIf(b -> b.user == user);
        }
        wallet(1000);
        clock("10:00:00");
    }

    @After
    public void freeClock() throws Exception {
        clock("");
    }

    /** The server's and the app's wallet. */
    protected void wallet(double amount) {
        user.wallet = amount;
        prefs().edit().putString("wallet_balance", String.format("%.0f", amount)).commit();
    }

    /** Fixes the server's time of day through its operator call ("" frees it). */
    protected static void clock(String time) throws Exception {
        operator("/admin/clock", "{\"time\":\"" + time + "\"}");
    }

    /** Family A extras: the Market and Game objects, the phase and an optional slot time. */
    protected static Intent familyA(Class<?> screen, String market, String game, String phase, String time) {
        Intent intent = new Intent(context(), screen);
        intent.putExtra("market", new Gson().fromJson("{\"name\":\"" + market + "\"}", Market.class));
        intent.putExtra("game", new Gson().fromJson("{\"name\":\"" + game + "\"}", Game.class));
        intent.putExtra("market_phase", phase);
        if (time != null) intent.putExtra("market_time", time);
        return intent;
    }

    /** Family B extras as the starline launch gives them when time is set, else a main market's. */
    protected static Intent familyB(Class<?> screen, String market, String game, String phase, String time) {
        Intent intent = new Intent(context(), screen);
        intent.putExtra("market_name", time == null ? market : "STARLINE " + time);
        intent.putExtra("game_name", game);
        intent.putExtra("market_phase", phase);
        if (time != null) {
            intent.putExtra("market_actual_name", market);
            intent.putExtra("market_time", time);
        }
        return intent;
    }

    /** The screen as its caller starts it, once the calls it makes on start have been answered. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) ApiClient.getClient().callFactory();
        idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the delete button of a row of a bet list (the screen's rv_bets, a sheet's rv_confirm_bets). */
    protected static void deleteRow(RecyclerView rv, int position) {
        // Laid out at a phone's size, so the row is bound even where the test window leaves no room.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_delete).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Submit, Confirm in the sheet, and the server's answer: the success sheet or a toast. */
    protected static void submitAndConfirm(Activity a) {
        click(a, R.id.btn_submit);
        Dialog confirm = latestDialog();
        int toasts = ShadowToast.shownToastCount();
        click(confirm, R.id.btn_confirm_submit);
        idleUntil(() -> latestDialog() != confirm || ShadowToast.shownToastCount() > toasts);
    }

    /** The success sheet's new balance, after its OK closed the screen. */
    protected static String successBalance(Activity a) {
        Dialog success = latestDialog();
        String balance = ((TextView) success.findViewById(R.id.tv_new_balance)).getText().toString();
        click(success, R.id.btn_success_ok);
        assertEquals(true, a.isFinishing());
        return balance;
    }

    /** The user's bids on the server, as "number/points/session/kind". */
    protected List<String> bids() {
        return bidsOf(user);
    }

    protected static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
