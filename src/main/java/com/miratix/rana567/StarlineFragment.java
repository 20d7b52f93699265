/*
 * Shows a list of starline markets and four rate labels, fetched from the server with the saved
 * auth token. When the view is created it deletes the stored starline copies, shows the progress
 * bar and fetches. Becoming visible again, or a swipe, starts a quieter fetch that shows no toast
 * on error. A successful response is first written to SharedPreferences, then pushed into the
 * labels and into marketsList, which is refilled in place before the adapter is notified. Every
 * market is tagged with type "starline" before display, and tapping one only shows a toast with
 * its name.
 */
package com.miratix.rana567;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miratix.rana567.adapters.MarketsAdapter;
import com.miratix.rana567.models.Market;
import com.miratix.rana567.models.StarlineResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StarlineFragment extends Fragment {

    private RecyclerView rvStarlineMarkets;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MarketsAdapter marketsAdapter;
    /**
     * This is the same list instance handed to MarketsAdapter at construction; updates clear and
     * refill it rather than assigning a new list, then call notifyDataSetChanged.
     */
    private List<Market> marketsList = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private ApiService apiService;
    private ProgressBar progressBar;

    private CardView btnSingleDigit, btnSinglePana, btnDoublePana, btnTriplePana;
    private TextView tvSingleRate, tvSinglePanaRate, tvDoublePanaRate, tvTriplePanaRate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_starline, container, false);

        // initViews must run before the setup calls below, which use rvStarlineMarkets and
        // swipeRefreshLayout without null checks.
        initViews(view);
        // The same preferences file holds auth_token and the five starline cache keys written by
        // saveToCache.
        sharedPreferences = requireActivity().getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);
        apiService = ApiClient.getClient().create(ApiService.class);

        setupRecyclerView();
        setupSwipeRefresh();

        // Force clear cache and load fresh data
        clearCache();
        
        // Show loading
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        
        // Load fresh data from API
        refreshFromApi(true);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passing false means a failed reload after re-showing raises no toast and does not touch
        // the progress bar; the swipe spinner set here is turned off in either callback.
        if (!hidden) {
            // Fragment became visible - refresh data with visual feedback
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            refreshFromApi(false);
        }
    }

    // ──────────────────────────────────────────────
    // INIT
    // ──────────────────────────────────────────────

    private void initViews(View view) {
        rvStarlineMarkets = view.findViewById(R.id.rv_starline_markets);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        progressBar = view.findViewById(R.id.progress_bar);

        btnSingleDigit = view.findViewById(R.id.btn_single_digit);
        btnSinglePana = view.findViewById(R.id.btn_single_pana);
        btnDoublePana = view.findViewById(R.id.btn_double_pana);
        btnTriplePana = view.findViewById(R.id.btn_triple_pana);

        tvSingleRate = view.findViewById(R.id.tv_single_rate);
        tvSinglePanaRate = view.findViewById(R.id.tv_single_pana_rate);
        tvDoublePanaRate = view.findViewById(R.id.tv_double_pana_rate);
        tvTriplePanaRate = view.findViewById(R.id.tv_triple_pana_rate);
    }

    private void setupRecyclerView() {
        rvStarlineMarkets.setLayoutManager(new LinearLayoutManager(requireContext()));
        marketsAdapter = new MarketsAdapter(requireContext(), marketsList, market -> {
            openMarket(market);
        });
        rvStarlineMarkets.setAdapter(marketsAdapter);
    }

    private void setupSwipeRefresh() {
        // A pull gesture routes to onSwipeRefresh, while SwipeRefreshLayout shows its own spinner.
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
    }

    // ──────────────────────────────────────────────
    // DATA
    // ──────────────────────────────────────────────

    private void onSwipeRefresh() {
        // The quiet mode is used because the swipe spinner already signals loading and ends in
        // either callback.
        refreshFromApi(false);
    }

    /**
     * Query API for latest starline data.
     */
    private void refreshFromApi(boolean showToastOnError) {
        // With no stored token the request is still sent, with an empty string.
        String token = sharedPreferences.getString("auth_token", "");
        // showToastOnError also decides whether the full-screen progress bar appears, so only the
        // initial load in onCreateView shows it.
        if (showToastOnError && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        apiService.getStarlineData(token).enqueue(new Callback<StarlineResponse>() {
            @Override
            public void onResponse(Call<StarlineResponse> call, Response<StarlineResponse> response) {
                // A callback can arrive after the fragment is detached, and requireContext would
                // then throw IllegalStateException, so such late results are dropped.
                if (!isAdded())
                    return;
                // Hide both progress bar and swipe refresh loading
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                
                // On success the cache is written before the UI update; a non-2xx code or an empty
                // body leaves the current list and labels unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    StarlineResponse sd = response.body();
                    saveToCache(sd);
                    updateUI(sd);
                } else if (showToastOnError) {
                    Toast.makeText(requireContext(), "Failed to load starline data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StarlineResponse> call, Throwable t) {
                if (!isAdded())
                    return;
                // Hide both progress bar and swipe refresh loading
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                
                if (showToastOnError) {
                    // If the throwable has no message, string concatenation shows "Network error:
                    // null".
                    Toast.makeText(requireContext(), "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    private void clearCache() {
        // Removes exactly the five keys saveToCache writes and loadFromCache reads; apply commits
        // asynchronously.
        sharedPreferences.edit()
                .remove("starline_rate_single")
                .remove("starline_rate_sp")
                .remove("starline_rate_dp")
                .remove("starline_rate_tp")
                .remove("starline_games_json")
                .apply();
    }

    /**
     * Read cached data from SharedPreferences.
     */
    private boolean loadFromCache() {
        String cachedSingle  = sharedPreferences.getString("starline_rate_single", null);
        String cachedSP      = sharedPreferences.getString("starline_rate_sp", null);
        String cachedDP      = sharedPreferences.getString("starline_rate_dp", null);
        String cachedTP      = sharedPreferences.getString("starline_rate_tp", null);
        String cachedGamesJson = sharedPreferences.getString("starline_games_json", null);

        // This returns false only when both the single-digit rate and the games JSON are missing.
        // For example, with only starline_rate_sp stored it returns false, and with any games JSON
        // present it returns true even if parsing later fails.
        if (cachedSingle == null && cachedGamesJson == null) return false;

        if (tvSingleRate != null && cachedSingle != null) tvSingleRate.setText("Single Digit: " + cachedSingle);
        if (tvSinglePanaRate != null && cachedSP != null) tvSinglePanaRate.setText("Single Pana: " + cachedSP);
        if (tvDoublePanaRate != null && cachedDP != null) tvDoublePanaRate.setText("Double Pana: " + cachedDP);
        if (tvTriplePanaRate != null && cachedTP != null) tvTriplePanaRate.setText("Triple Pana: " + cachedTP);

        if (cachedGamesJson != null) {
            try {
                // TypeToken keeps the generic type List<Market>, so Gson builds Market objects
                // instead of maps.
                Type listType = new TypeToken<List<Market>>() {}.getType();
                List<Market> markets = new Gson().fromJson(cachedGamesJson, listType);
                // fromJson can yield null (for example for an empty string), and the current list
                // is then left as it is.
                if (markets != null) {
                    marketsList.clear();
                    // Add market_type to cached markets
                    for (Market market : markets) {
                        // saveToCache serializes the games before updateUI tags them, so the type
                        // is set again after reading.
                        market.setMarket_type("starline");
                    }
                    marketsList.addAll(markets);
                    marketsAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Unreadable cache is ignored
            }
        }
        return true;
    }

    /**
     * Persist the fetched data to SharedPreferences.
     */
    private void saveToCache(StarlineResponse sd) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each rate is stored only when non-null, so a response missing a rate keeps the
        // previously stored value for that key.
        if (sd.getRates() != null) {
            StarlineResponse.StarlineRates rates = sd.getRates();
            if (rates.getSingle() != null) editor.putString("starline_rate_single", rates.getSingle());
            if (rates.getSinglePana() != null) editor.putString("starline_rate_sp", rates.getSinglePana());
            if (rates.getDoublePana() != null) editor.putString("starline_rate_dp", rates.getDoublePana());
            if (rates.getTriplePana() != null) editor.putString("starline_rate_tp", rates.getTriplePana());
        }
        if (sd.getGames() != null) {
            // The whole games list is stored as one JSON array string, replacing any earlier one.
            String gamesJson = new Gson().toJson(sd.getGames());
            editor.putString("starline_games_json", gamesJson);
        }
        editor.apply();
    }

    /**
     * Push data to UI elements.
     */
    private void updateUI(StarlineResponse sd) {
        if (sd.getRates() != null) {
            StarlineResponse.StarlineRates rates = sd.getRates();
            if (tvSingleRate != null && rates.getSingle() != null) tvSingleRate.setText("Single Digit: " + rates.getSingle());
            if (tvSinglePanaRate != null && rates.getSinglePana() != null) tvSinglePanaRate.setText("Single Pana: " + rates.getSinglePana());
            if (tvDoublePanaRate != null && rates.getDoublePana() != null) tvDoublePanaRate.setText("Double Pana: " + rates.getDoublePana());
            if (tvTriplePanaRate != null && rates.getTriplePana() != null) tvTriplePanaRate.setText("Triple Pana: " + rates.getTriplePana());
        }
        // The list is cleared even when the response has no games, so such a response empties the
        // displayed list, while missing rates leave the labels untouched.
        marketsList.clear();
        if (sd.getGames() != null) {
            // Set market_type for starline games
            for (Market market : sd.getGames()) {
                market.setMarket_type("starline");
            }
            marketsList.addAll(sd.getGames());
        }
        marketsAdapter.notifyDataSetChanged();
    }

    // ──────────────────────────────────────────────
    // NAVIGATION
    // ──────────────────────────────────────────────

    private void openMarket(Market market) {
        // Only shows a toast with the market name; no screen is opened here.
        Toast.makeText(requireContext(), "Opening " + market.getName(), Toast.LENGTH_SHORT).show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleSwipeRefresh(StarlineFragment fragment) { fragment.onSwipeRefresh(); }

    /**
     * This static forwarder lets code that holds a fragment reference reach the private click
     * handler.
     */
    public static void handleMarketClick(StarlineFragment fragment, Market market) { fragment.openMarket(market); }
}
