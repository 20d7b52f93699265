/*
 * Shows the stored game rates as three sections that open and close on a tap. onCreate takes the
 * presence of rate_main_single as the sign that rates are stored and builds the sections at once.
 * Otherwise it fetches the rates, saves whatever came back and builds the sections in the
 * callback, on failure too, so the screen is always filled. showRates hands each section a table
 * of label and key pairs, and section turns each stored key into a row and gives the header a
 * DialogClickListener holding the content and chevron.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.GameRates;
import com.miratix.rana567.models.GameRatesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The game rates in three accordion sections (main markets, starline, jackpot), read from the
 * rate_main_*, rate_star_* and rate_jack_* keys the splash and the login store; when they are not
 * stored (a first session), fetched with getGameRates and stored under the same keys first.
 */
public class GameRatesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rates);

        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        ((TextView) findViewById(R.id.tv_market_name)).setText("GAME RATES");
        ((TextView) findViewById(R.id.tv_wallet_balance)).setText(prefs.getString("wallet_balance", "0"));
        findViewById(R.id.iv_back).setOnClickListener(new NavigationClickListener(this, 5));

        // Only this one key is checked: if it exists but other rate keys do not, the missing ones
        // are simply left out of their sections.
        if (prefs.contains("rate_main_single")) {
            showRates(prefs);
            return;
        }
        ApiClient.getClient().create(ApiService.class).getGameRates(prefs.getString("auth_token", ""))
                .enqueue(new Callback<GameRatesResponse>() {
                    @Override
                    public void onResponse(Call<GameRatesResponse> call, Response<GameRatesResponse> response) {
                        // A failed status, a missing body or missing data all leave data null, so
                        // nothing is saved and showRates falls back to what is already stored, or
                        // to the placeholder row.
                        GameRates data = response.isSuccessful() && response.body() != null ? response.body().getData() : null;
                        // The jackpot rates come from getDelhiRates and are stored under the
                        // rate_jack_* keys.
                        if (data != null) saveRates(prefs.edit(), data.getMainRates(), data.getStarlineRates(), data.getDelhiRates());
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so showRates already sees the new values here.
                        showRates(prefs);
                    }

                    @Override
                    public void onFailure(Call<GameRatesResponse> call, Throwable t) {
                        showRates(prefs);
                    }
                });
    }

    /** Stores the rates under the keys the splash and the login use. */
    private static void saveRates(SharedPreferences.Editor editor, GameRates.RateData m, GameRates.RateData s, GameRates.RateData j) {
        // A null group is skipped and its keys stay as they were; if the main group is null,
        // rate_main_single stays unset and the next visit fetches again. A null value given to
        // putString removes that key, so it is later left out of its section.
        if (m != null) editor.putString("rate_main_single", m.getSingle()).putString("rate_main_jodi", m.getJodi())
                .putString("rate_main_sp", m.getSinglePana()).putString("rate_main_dp", m.getDoublePana())
                .putString("rate_main_tp", m.getTriplePana()).putString("rate_main_hs", m.getHalfSangam())
                .putString("rate_main_fs", m.getFullSangam());
        if (s != null) editor.putString("rate_star_single", s.getSingle()).putString("rate_star_sp", s.getSinglePana())
                .putString("rate_star_dp", s.getDoublePana()).putString("rate_star_tp", s.getTriplePana());
        if (j != null) editor.putString("rate_jack_single", j.getSingle()).putString("rate_jack_jodi", j.getJodi());
        editor.apply();
    }

    /**
     * Each pair is a label and the preference key its value is read from; the order of pairs is
     * the order of rows.
     */
    private void showRates(SharedPreferences prefs) {
        section(prefs, R.id.header_game, R.id.content_game, R.id.iv_chevron_game, new String[][]{
                {"Single Digit", "rate_main_single"}, {"Jodi", "rate_main_jodi"}, {"Single Pana", "rate_main_sp"},
                {"Double Pana", "rate_main_dp"}, {"Triple Pana", "rate_main_tp"}, {"Half Sangam", "rate_main_hs"},
                {"Full Sangam", "rate_main_fs"}});
        section(prefs, R.id.header_starline, R.id.content_starline, R.id.iv_chevron_starline, new String[][]{
                {"Single Digit", "rate_star_single"}, {"Single Pana", "rate_star_sp"},
                {"Double Pana", "rate_star_dp"}, {"Triple Pana", "rate_star_tp"}});
        section(prefs, R.id.header_jackpot, R.id.content_jackpot, R.id.iv_chevron_jackpot, new String[][]{
                {"Single Digit", "rate_jack_single"}, {"Jodi", "rate_jack_jodi"}});
    }

    /** Fills a section with its stored rates ("Jodi : 10-950") and opens or closes it on a tap. */
    private void section(SharedPreferences prefs, int header, int contentId, int chevronId, String[][] rates) {
        LinearLayout content = findViewById(contentId);
        ImageView chevron = findViewById(chevronId);
        for (String[] rate : rates) {
            // A missing key produces no row, so a section can have fewer rows than its table; a
            // starline section with only rate_star_single stored shows one row.
            String value = prefs.getString(rate[1], null);
            if (value == null) continue;
            // The four-argument constructor applies HomeRateRow as the row's default style.
            TextView row = new TextView(this, null, 0, R.style.HomeRateRow);
            row.setText(rate[0] + " : " + value);
            content.addView(row);
        }
        // Empty only when none of the section's keys is stored; one placeholder row then keeps the
        // section from opening onto nothing.
        if (content.getChildCount() == 0) {
            TextView row = new TextView(this, null, 0, R.style.HomeRateRow);
            row.setText("Rates not available");
            content.addView(row);
        }
        findViewById(header).setOnClickListener(new DialogClickListener(content, chevron, 3));
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void toggleAccordion(LinearLayout content, ImageView chevron, View v) {
        // Opens when the content is GONE or INVISIBLE and closes otherwise. A hidden section
        // becomes VISIBLE with the chevron turned 180 degrees, and a second tap hides it and turns
        // the chevron back to 0.
        boolean open = content.getVisibility() != View.VISIBLE;
        content.setVisibility(open ? View.VISIBLE : View.GONE);
        chevron.setRotation(open ? 180 : 0);
    }

    public static void handleBackClick(GameRatesActivity activity, View v) {
        activity.finish();
    }
}
