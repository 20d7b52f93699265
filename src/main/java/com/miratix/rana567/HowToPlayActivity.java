/*
 * Shows the how-to-play HTML text, displaying the last cached copy at once and then fetching fresh
 * content from the server. onCreate and pull-to-refresh both run refreshFromApi. Each successful,
 * non-empty reply overwrites the cache and replaces the text on screen. The header's wallet value
 * comes only from shared preferences and is never fetched here.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miratix.rana567.models.ContentResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HowToPlayActivity extends AppCompatActivity {

    /**
     * The shared-preferences key under which the last fetched HTML is kept between launches.
     */
    private static final String CACHE_KEY = "content_how_to_play";

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvContent;
    private ApiService apiService;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);

        prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);

        // Header: back button, title and wallet balance
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvMarketName = findViewById(R.id.tv_market_name);
        TextView tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        // Each header view is null-checked so the layout may leave any of them out.
        if (ivBack != null) ivBack.setOnClickListener(v -> onBackPressed());
        if (tvMarketName != null) {
            tvMarketName.setText("HOW TO PLAY");
            tvMarketName.setSelected(true);
        }
        if (tvWalletBalance != null) {
            // The saved wallet text is shown as is, or "0" when nothing was saved.
            String bal = prefs.getString("wallet_balance", "0");
            tvWalletBalance.setText(bal);
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        tvContent = findViewById(R.id.tvContent);

        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary, R.color.colorAccent, R.color.colorSecondary);
        // A pull gesture runs the same request as the first load.
        swipeRefreshLayout.setOnRefreshListener(this::refreshFromApi);

        // ApiClient.init is called before getClient builds the service.
        ApiClient.init(this);
        apiService = ApiClient.getClient().create(ApiService.class);

        // Show cached content immediately, then refresh from API in background
        String cached = prefs.getString(CACHE_KEY, null);
        // With no cached copy the text stays empty until the first successful reply.
        if (cached != null) {
            showContent(cached);
        }
        refreshFromApi();
    }

    private void refreshFromApi() {
        String token = prefs.getString("auth_token", "");
        apiService.getContent(token, "how_to_play")
                .enqueue(new Callback<ContentResponse>() {
                    @Override
                    public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                        // The spinner is stopped in both callbacks. It is only showing when the
                        // request came from a pull gesture.
                        if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful() && response.body() != null) {
                            String content = response.body().getContent();
                            // Null or empty content leaves both the cache and the displayed text
                            // as they were.
                            if (content != null && !content.isEmpty()) {
                                prefs.edit().putString(CACHE_KEY, content).apply();
                                showContent(content);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ContentResponse> call, Throwable t) {
                        if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void showContent(String html) {
        // Renders the HTML tags as styled text. Compact mode separates block elements with single
        // line breaks.
        tvContent.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackClick(HowToPlayActivity activity, View v) { activity.onBackPressed(); }

    /**
     * Runs the same request without turning on the refresh spinner.
     */
    public static void handleRefresh(HowToPlayActivity activity) { activity.refreshFromApi(); }
}
