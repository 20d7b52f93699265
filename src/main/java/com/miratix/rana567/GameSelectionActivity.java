/*
 * Builds the list of games for one market and starts the chosen game's screen. The static GAMES
 * table gives every game a bit set of the market kinds that offer it. onCreate reads the market
 * extras, turns market_type into one of those bits and keeps the rows whose set contains it.
 * GamesAdapter shows the kept rows in a two-column grid, and a tap passes the row to openGame,
 * which packs the market for the game screen.
 */
package com.miratix.rana567;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.miratix.rana567.models.Game;
import com.miratix.rana567.models.Market;

import java.util.ArrayList;
import java.util.List;

/**
 * The games of the tapped market's kind (main, starline or jackpot). The chosen game's screen gets
 * the market both ways the game screens read it: as Market and Game objects ("market", "game") and
 * as strings ("market_name", "market_actual_name", "market_time", "game_name"), with
 * "market_phase".
 */
public class GameSelectionActivity extends AppCompatActivity {

    /** Kinds of market, as the adapter's "market_type" extra names them (absent = main). */
    public static final int MAIN = 1, STARLINE = 2, JACKPOT = 4;

    /** One game on offer: its name, icon, screen and the kinds of market that offer it. */
    public static final class GameRow {
        final String name;
        final int icon;
        /**
         * Started by openGame with the market extras; any Activity class can be listed.
         */
        final Class<? extends Activity> screen;
        /**
         * A bit set of MAIN, STARLINE and JACKPOT. MAIN | STARLINE is 3, so such a row shows for
         * main and starline markets but not for jackpot, since 3 & 4 is 0.
         */
        final int kinds;

        public GameRow(String name, int icon, Class<? extends Activity> screen, int kinds) {
            this.name = name;
            this.icon = icon;
            this.screen = screen;
            this.kinds = kinds;
        }
    }

    /**
     * The games, in the order shown. A game screen joins with one row, in the form
     * GAMES.add(new GameRow("Single Digit", R.drawable.ic_singledigits, SingleDigitGameActivity.class, MAIN | STARLINE));
     */
    public static final List<GameRow> GAMES = new ArrayList<>();
    static {
        // Rows are shown in this order after filtering; a row whose kinds hold none of the three
        // bits never shows.
        GAMES.add(new GameRow("All In One", R.drawable.ic_game_default, GameActivity.class, MAIN));
        GAMES.add(new GameRow("Single Digit", R.drawable.ic_singledigits, SingleDigitGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("Single Digit Bulk", R.drawable.ic_singledigits, SingleDigitBulkGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("Jodi", R.drawable.jodi, JodiGameActivity.class, MAIN | JACKPOT));
        GAMES.add(new GameRow("Jodi Bulk", R.drawable.jodi_new, JodiBulkGameActivity.class, MAIN | JACKPOT));
        GAMES.add(new GameRow("Jodi Bulk 2", R.drawable.jodi_new, JodiBulk2GameActivity.class, MAIN | JACKPOT));
        GAMES.add(new GameRow("Group Jodi", R.drawable.group_jodi, GroupJodiGameActivity.class, MAIN));
        GAMES.add(new GameRow("Digit Based Jodi", R.drawable.digit_based_jodi, DigitBasedJodiGameActivity.class, MAIN));
        GAMES.add(new GameRow("Red Bracket", R.drawable.red_bracket, RedBracketGameActivity.class, MAIN));
        GAMES.add(new GameRow("Odd Even", R.drawable.ic_game_default, OddEvenGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("Single Pana", R.drawable.single_pana, SinglePanaGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("Single Pana Bulk", R.drawable.single_pana, SinglePanaBulkGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("Double Pana", R.drawable.doublepana, DoublePanaGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("Double Pana Bulk", R.drawable.doublepana, DoublePanaBulkGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("Triple Pana", R.drawable.triplepana, TriplePanaGameActivity.class, MAIN | STARLINE));
        GAMES.add(new GameRow("SP Motor", R.drawable.spdptp, SpMotorGameActivity.class, MAIN));
        GAMES.add(new GameRow("DP Motor", R.drawable.spdptp, DpMotorGameActivity.class, MAIN));
        GAMES.add(new GameRow("SP DP TP", R.drawable.spdptp, SpDpTpGameActivity.class, MAIN));
        GAMES.add(new GameRow("Two Digit Panel", R.drawable.twodigit, TwoDigitPanelGameActivity.class, MAIN));
        GAMES.add(new GameRow("Choice Pana", R.drawable.choicepana, ChoicePanaGameActivity.class, MAIN));
        GAMES.add(new GameRow("Panel Group", R.drawable.ic_group, PanelGroupGameActivity.class, MAIN));
        GAMES.add(new GameRow("Half Sangam A", R.drawable.half_sangam, HalfSangamAGameActivity.class, MAIN));
        GAMES.add(new GameRow("Half Sangam B", R.drawable.half_sangam, HalfSangamBGameActivity.class, MAIN));
        GAMES.add(new GameRow("Full Sangam", R.drawable.sangam, FullSangamGameActivity.class, MAIN));
        GAMES.add(new GameRow("Sangam Family", R.drawable.sangamfamily, SangamFamilyGameActivity.class, MAIN));
    }

    /**
     * The rows of GAMES kept for this market, filled once in onCreate and read by GamesAdapter by
     * position.
     */
    private final List<GameRow> games = new ArrayList<>();
    private int marketId;
    private String marketName, marketActualName, marketTime, marketPhase, marketType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_selection);

        // A missing market_id becomes 0 and is passed on as such, both as the Market id and as the
        // int extra.
        marketId = getIntent().getIntExtra("market_id", 0);
        marketName = getIntent().getStringExtra("market_name");
        marketActualName = getIntent().getStringExtra("market_actual_name");
        marketTime = getIntent().getStringExtra("market_time");
        marketPhase = getIntent().getStringExtra("market_phase");
        marketType = getIntent().getStringExtra("market_type");
        // A missing phase becomes open, and that default is what the game screen receives.
        if (marketPhase == null) marketPhase = "open";

        // Any market_type other than starline or jackpot, null included, counts as a main market.
        int kind = "starline".equals(marketType) ? STARLINE : "jackpot".equals(marketType) ? JACKPOT : MAIN;
        for (GameRow row : GAMES) {
            // A row is kept when its kinds share at least one bit with this market's kind.
            if ((row.kinds & kind) != 0) games.add(row);
        }

        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvMarketName = findViewById(R.id.tv_market_name);
        TextView tvEmpty = findViewById(R.id.tv_empty);
        RecyclerView rvGames = findViewById(R.id.rv_games);

        tvMarketName.setText(marketName);
        // The empty message shows only when the filter kept no rows.
        tvEmpty.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
        // Two games per grid row.
        rvGames.setLayoutManager(new GridLayoutManager(this, 2));
        rvGames.setAdapter(new GamesAdapter());
        ivBack.setOnClickListener(new NavigationClickListener(this, 6));
    }

    private void openGame(GameRow row) {
        // A starline slot bets under its own name; the title shows "STARLINE <time>".
        String betName = marketActualName != null && !marketActualName.isEmpty() ? marketActualName : marketName;
        // The Market and Game objects are made by turning JSON objects into instances with Gson,
        // so their fields are filled as Gson maps these property names onto the classes, with no
        // constructor needed; a property with no matching field is ignored.
        Gson gson = new Gson();
        JsonObject market = new JsonObject();
        market.addProperty("id", marketId);
        // The Market object carries the bet name, while the market_name string extra keeps the
        // name shown in the title; when market_actual_name is null or empty, both are the display
        // name.
        market.addProperty("name", betName);
        // addProperty with a null string stores a JSON null, so a missing time or type leaves that
        // field null on the Market.
        market.addProperty("time", marketTime);
        market.addProperty("current_phase", marketPhase);
        market.addProperty("market_type", marketType);
        JsonObject game = new JsonObject();
        game.addProperty("name", row.name);

        Intent intent = new Intent(this, row.screen);
        // putExtra can carry these objects only if Market and Game are Serializable or Parcelable,
        // since those are the object types the extras accept.
        intent.putExtra("market", gson.fromJson(market, Market.class));
        intent.putExtra("game", gson.fromJson(game, Game.class));
        // The string extras repeat the same market, with market_actual_name unchanged, for screens
        // that read strings instead of the objects.
        intent.putExtra("market_id", marketId);
        intent.putExtra("market_name", marketName);
        intent.putExtra("market_actual_name", marketActualName);
        intent.putExtra("market_time", marketTime);
        intent.putExtra("market_phase", marketPhase);
        intent.putExtra("market_type", marketType);
        intent.putExtra("game_name", row.name);
        // Starts the game on top of this screen, which stays open for the back button.
        startActivity(intent);
    }

    private class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            GameRow row = games.get(position);
            holder.tvGameName.setText(row.name);
            holder.ivGameIcon.setImageResource(row.icon);
            // The listener captures this row, so each rebinding of a recycled holder replaces it
            // with the row now shown.
            holder.itemView.setOnClickListener(v -> openGame(row));
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView ivGameIcon;
            final TextView tvGameName;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivGameIcon = itemView.findViewById(R.id.iv_game_icon);
                tvGameName = itemView.findViewById(R.id.tv_game_name);
            }
        }
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(GameSelectionActivity activity, View v) {
        activity.finish();
    }
}
