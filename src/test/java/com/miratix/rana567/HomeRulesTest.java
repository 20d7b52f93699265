package com.miratix.rana567;

import static com.miratix.rana567.HomeTabsTest.openHome;
import static com.miratix.rana567.HomeTabsTest.row;
import static com.miratix.rana567.HomeTabsTest.swipe;
import static com.miratix.rana567.InfoScreensTest.placeBets;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import backend.Store;

import com.miratix.rana567.models.BetRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Issue 4: the rules the home jobs rest on (market phases, result settlement, content from cache). */
public class HomeRulesTest extends GameTestSupport {

    /** The user's bids as "number:status". */
    private List<String> outcomes() {
        List<String> out = new ArrayList<>();
        synchronized (SERVER.store) {
            for (Store.Bid b : SERVER.store.bids) if (b.user == user) out.add(b.number + ":" + b.status);
        }
        return out;
    }

    @Test
    public void mainMarketsShowTheirPhaseAndOnlyOpenOrCloseOnlyOnesOpenTheGames() {
        MainActivity home = openHome();
        View root = home.getWindow().getDecorView();
        RecyclerView markets = home.findViewById(R.id.rv_active_markets);
        row(markets, 0); // the first load is back before the clock moves
        String[][] phases = {{"10:00:00", "Running Now", "open"}, {"12:00:00", "Running for Close", "close_only"},
                {"13:00:00", "Closed for Today", null}, {"holiday", "Market Holiday", null}};
        try {
            for (String[] p : phases) {
                if (p[0].equals("holiday")) admin("/admin/holiday", "{\"market\":\"SRIDEVI\"}");
                else clock(p[0]);
                swipe(root);
                idleUntil(() -> p[1].equals(HomeTabsTest.text(row(markets, 0), R.id.tv_status_text)));
                row(markets, 0).findViewById(R.id.circular_element).performClick();
                if (p[2] != null) {
                    Intent games = AuthTestSupport.awaitStarted();
                    assertEquals(GameSelectionActivity.class.getName(), games.getComponent().getClassName());
                    assertEquals(p[2], games.getStringExtra("market_phase"));
                } else {
                    assertEquals(p[1], text(dialog(), R.id.tv_status_badge));
                    dialog().dismiss();
                    assertEquals(null, AuthTestSupport.nextStarted());
                }
            }
        } finally {
            admin("/admin/holiday", "{\"market\":\"SRIDEVI\",\"holiday\":false}");
        }
    }

    @Test
    public void openResultSettlesOpenSinglesAndPanasThenCloseResultTheRest() throws Exception {
        placeBets(MARKET, "3,4,120,7,250,37,38,3-250,120-7,120-250,120-256", "10,10,10,10,10,10,10,10,10,10,10",
                "open,open,open,close,close,jodi,jodi,close,close,close,close");
        assertEquals(890, serverWallet(), 0);

        admin("/admin/result", "{\"market\":\"sridevi\",\"open\":\"210\"}");
        assertEquals(List.of("3:won", "4:lost", "120:won", "7:pending", "250:pending", "37:pending", "38:pending",
                "3-250:pending", "120-7:pending", "120-250:pending", "120-256:pending"), outcomes());
        assertEquals(890 + 95 + 1500, serverWallet(), 0);

        admin("/admin/result", "{\"market\":\"SRIDEVI\",\"close\":\"520\"}");
        assertEquals(List.of("3:won", "4:lost", "120:won", "7:won", "250:won", "37:won", "38:lost",
                "3-250:won", "120-7:won", "120-250:won", "120-256:lost"), outcomes());
        assertEquals(2485 + 95 + 1500 + 950 + 10000 + 10000 + 100000, serverWallet(), 0);
    }

    @Test
    public void slotResultsSettleTheirOwnSlotsBidsAtTheirRates() throws Exception {
        String token = prefs().getString("auth_token", "");
        ApiService api = ApiClient.getClient().create(ApiService.class);
        api.placeBet(token, new BetRequest("5,6", "10,10", "STARLINE 12:00 PM", "open,open", token, "12:00 PM")).execute();
        api.placeBet(token, new BetRequest("45", "20", "JACKPOT 11:00 AM", "jodi", token)).execute();
        placeBets(MARKET, "5", "10", "open");

        admin("/admin/result", "{\"market\":\"12:00 PM\",\"open\":\"159\"}");
        admin("/admin/result", "{\"market\":\"JACKPOT 11:00 AM\",\"open\":\"112\",\"close\":\"249\"}");
        assertEquals(List.of("5:won", "6:lost", "45:won", "5:pending"), outcomes());
        assertEquals(1000 - 50 + 95 + 20 * 95, serverWallet(), 0);
    }

    @Test
    public void contentFallsBackToTheCachedCopyWhenTheServerHasNone() throws Exception {
        String token = prefs().getString("auth_token", "");
        String terms = ApiClient.getClient().create(ApiService.class).getContent(token, "terms_and_condition")
                .execute().body().getContent();
        Intent intent = new Intent(context(), ContentActivity.class).putExtra("content_type", "terms_and_condition");
        try {
            admin("/admin/content", "{\"content_type\":\"terms_and_condition\",\"content\":\"\"}");
            ContentActivity none = start(ContentActivity.class, intent);
            idleUntil(() -> "Content not available right now".equals(HomeTabsTest.text(none.getWindow().getDecorView(), R.id.tv_content)));

            prefs().edit().putString("content_terms_and_condition", "<p>Cached terms</p>").commit();
            ContentActivity cached = start(ContentActivity.class, intent);
            long until = System.currentTimeMillis() + 500;
            idleUntil(() -> System.currentTimeMillis() > until);
            assertEquals("Cached terms", HomeTabsTest.text(cached.getWindow().getDecorView(), R.id.tv_content).trim());
        } finally {
            admin("/admin/content", "{\"content_type\":\"terms_and_condition\",\"content\":\""
                    + terms.replace("\"", "\\\"") + "\"}");
        }
    }
}
