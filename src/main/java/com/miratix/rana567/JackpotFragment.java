/*
 * Shows the jackpot market list and keeps it current. onCreateView binds the views, reads the
 * "UserPrefs" preferences, builds the API service, attaches the list adapter and pull-to-refresh,
 * then starts the first fetch. Each fetch (initial, swipe or unhide) sends the stored session
 * token asynchronously. On a successful body flagged as success, the callback updates the Jodi
 * header and replaces the contents of marketsList, which the adapter displays. The setup steps
 * must run before loadJackpotData, because it reads sharedPreferences, apiService and
 * swipeRefreshLayout.
 */
package com.miratix.rana567;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miratix.rana567.adapters.MarketsAdapter;
import com.miratix.rana567.models.JackpotResponse;
import com.miratix.rana567.models.Market;
import com.miratix.rana567.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JackpotFragment extends Fragment {

    private RecyclerView rvJackpotMarkets;
    private MarketsAdapter marketsAdapter;
    /**
     * The adapter is given this exact list instance, so updateJackpotData changes it in place
     * instead of reassigning it; a new list object would never reach the adapter.
     */
    private List<Market> marketsList = new ArrayList<>();
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvJodiRate; // Header mein Jodi rate dikhane ke liye

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jackpot, container, false);

        // Order matters: the views must be bound before the RecyclerView and swipe setup use them,
        // and preferences and the API service must exist before loadJackpotData runs.
        initViews(view);
        setupSharedPreferences();
        setupApiService();
        setupRecyclerView();
        setupSwipeRefresh();
        loadJackpotData();

        return view;
    }

    private void initViews(View view) {
        rvJackpotMarkets = view.findViewById(R.id.rv_jackpot_markets);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        tvJodiRate = view.findViewById(R.id.tv_jodi_rate);
    }

    private void setupSharedPreferences() {
        sharedPreferences = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    private void setupApiService() {
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    private void setupRecyclerView() {
        rvJackpotMarkets.setLayoutManager(new LinearLayoutManager(requireContext()));
        marketsAdapter = new MarketsAdapter(requireContext(), marketsList, new MarketsAdapter.OnMarketClickListener() {
            @Override
            public void onMarketClick(Market market) {
                onMarketClicked(market);
            }
        });
        rvJackpotMarkets.setAdapter(marketsAdapter);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> loadJackpotData());
    }

    private void loadJackpotData() {
        // Pull-to-refresh chal raha ho to full screen loader nahi dikhana
        boolean shouldShowFullScreenLoader = swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing();
        if (shouldShowFullScreenLoader) {
            LoadingUtils.showLoading(getActivity());
        }

        // If no token is stored, an empty string is sent as is.
        String sessionToken = sharedPreferences.getString("session_token", "");
        apiService.getJackpotData(sessionToken).enqueue(new Callback<JackpotResponse>() {
            @Override
            public void onResponse(Call<JackpotResponse> call, Response<JackpotResponse> response) {
                // The response can arrive after the fragment is detached, and requireContext would
                // throw then, so the callback stops here.
                if (!isAdded())
                    return;
                if (shouldShowFullScreenLoader) {
                    LoadingUtils.hideLoading(getActivity());
                }
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful() && response.body() != null) {
                    JackpotResponse jackpotResponse = response.body();
                    if (jackpotResponse.isSuccess()) {
                        updateJackpotData(jackpotResponse);
                    } else {
                        Toast.makeText(requireContext(), "No jackpot data available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to load jackpot data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JackpotResponse> call, Throwable t) {
                if (!isAdded())
                    return;
                if (shouldShowFullScreenLoader) {
                    LoadingUtils.hideLoading(getActivity());
                }
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Toast.makeText(requireContext(), "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Trims the last character from each side of a two-part dash string; for example "123-456"
     * becomes "12-45". Any input that does not split into exactly two parts is returned unchanged.
     */
    private String removeLastDigit(String s) {
        // "ab-cd" ke dono hisson ka aakhri character hata deta hai
        String[] parts = s.split("-");
        if (parts.length == 2) {
            String first = parts[0];
            String firstTrimmed = first.substring(0, first.length() - 1);
            String second = parts[1];
            s = firstTrimmed + "-" + second.substring(0, second.length() - 1);
        }
        return s;
    }

    private void updateJackpotData(JackpotResponse response) {
        // 1. Rates Update karein
        if (response.getRates() != null) {
            // Header update
            String jodiRate = response.getRates().getJodi();
            // A null or empty rate leaves the header showing whatever text it had before.
            if (jodiRate != null && !jodiRate.isEmpty()) {
                tvJodiRate.setText("Jodi: " + jodiRate);
            }
        }

        // 2. Jackpot Market Data Update karein
        marketsList.clear();
        // The list is cleared before this check, so a response without games leaves the list empty
        // rather than stale.
        if (response.getGames() != null) {
            // Har market ko jackpot type mark karein
            for (Market market : response.getGames()) {
                // Every market from the response is marked with type "jackpot" before it is added
                // to the shown list.
                market.setMarket_type("jackpot");
            }
            marketsList.addAll(response.getGames());
        }

        // A full refresh is used because the whole list content has been replaced.
        marketsAdapter.notifyDataSetChanged();
    }

    private void onMarketClicked(Market market) {
        Toast.makeText(requireContext(), "Opening " + market.getName(), Toast.LENGTH_SHORT).show();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void openMarket(JackpotFragment fragment, Market market) { fragment.onMarketClicked(market); }

    /**
     * Lets outside code trigger a reload through a fragment instance, because loadJackpotData is
     * private.
     */
    public static void reloadJackpotData(JackpotFragment fragment) { fragment.loadJackpotData(); }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (swipeRefreshLayout != null) {
                // Turning the spinner on first makes loadJackpotData skip the full-screen loader.
                // The callback then turns the spinner off on success or failure.
                swipeRefreshLayout.setRefreshing(true);
            }
            loadJackpotData();
        }
    }
}
