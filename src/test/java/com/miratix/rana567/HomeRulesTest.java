/*
 * Checks home behaviour that depends on server data: the status a market row shows for each clock
 * phase, where tapping it leads, and how the content screen copes when the server has no text. The
 * server's clock, holiday flag and content are changed through operator calls, and the holiday and
 * content are put back in finally blocks.
 */
package com.miratix.rana567;

import static com.miratix.rana567.HomeTabsTest.openHome;
import static com.miratix.rana567.HomeTabsTest.row;
import static com.miratix.rana567.HomeTabsTest.swipe;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** The rules the home screens rest on (market phases, content from cache). */
public class HomeRulesTest extends GameTestSupport {

    @Test
    public void mainMarketsShowTheirPhaseAndOnlyOpenOrCloseOnlyOnesOpenTheGames() {
        MainActivity home = openHome();
        View root = home.getWindow().getDecorView();
        RecyclerView markets = home.findViewById(R.id.rv_active_markets);
        row(markets, 0); // the first load is back before the clock moves
        // Each entry gives the server clock time or holiday, the status the row should show, and
        // the market_phase extra the game screen should get. Null means the tap shows a status
        // dialog and starts nothing.
        String[][] phases = {{"10:00:00", "Running Now", "open"}, {"12:00:00", "Running for Close", "close_only"},
                {"13:00:00", "Closed for Today", null}, {"holiday", "Market Holiday", null}};
        try {
            for (String[] p : phases) {
                if (p[0].equals("holiday")) admin("/admin/holiday", "{\"market\":\"SRIDEVI\"}");
                else clock(p[0]);
                // A swipe reloads the list, so the first row picks up the new clock or holiday.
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
                    // A null here shows no game screen was opened for a closed market.
                    assertEquals(null, AuthTestSupport.nextStarted());
                }
            }
        } finally {
            admin("/admin/holiday", "{\"market\":\"SRIDEVI\",\"holiday\":false}");
        }
    }

    @Test
    public void contentFallsBackToTheCachedCopyWhenTheServerHasNone() throws Exception {
        String token = prefs().getString("auth_token", "");
        // The current terms are read first so the finally block can put them back.
        String terms = ApiClient.getClient().create(ApiService.class).getContent(token, "terms_and_condition")
                .execute().body().getContent();
        Intent intent = new Intent(context(), ContentActivity.class).putExtra("content_type", "terms_and_condition");
        try {
            admin("/admin/content", "{\"content_type\":\"terms_and_condition\",\"content\":\"\"}");
            ContentActivity none = start(ContentActivity.class, intent);
            // With empty server content and nothing cached, the fixed fallback message is shown.
            idleUntil(() -> "Content not available right now".equals(HomeTabsTest.text(none.getWindow().getDecorView(), R.id.tv_content)));

            prefs().edit().putString("content_terms_and_condition", "<p>Cached terms</p>").commit();
            ContentActivity cached = start(ContentActivity.class, intent);
            // The half second lets the server's empty reply come back. The check then sees the
            // final text: the cached HTML, shown without its tags.
            long until = System.currentTimeMillis() + 500;
            idleUntil(() -> System.currentTimeMillis() > until);
            assertEquals("Cached terms", HomeTabsTest.text(cached.getWindow().getDecorView(), R.id.tv_content).trim());
        } finally {
            // Quotes in the saved terms are escaped so they fit inside the JSON string.
            admin("/admin/content", "{\"content_type\":\"terms_and_condition\",\"content\":\""
                    + terms.replace("\"", "\\\"") + "\"}");
        }
    }
}
