/*
 * Shows an HTML info page whose API type comes from the "content_type" extra, defaulting to
 * "privacy_policy". A cached copy is shown at once, then one request fetches the server's copy,
 * which replaces the text and overwrites the cache. The wallet shown in the header is read from
 * the shared preferences.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.ContentResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An info page (privacy policy, terms and conditions) of the extras "content_type" (the API's
 * type) and "title". The copy the splash and the login cached under content_<type> shows at once;
 * the server's copy then replaces it and is cached. Without either the page says so.
 */
public class ContentActivity extends AppCompatActivity {

    private TextView tvContent;
    private SharedPreferences prefs;
    private String cacheKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        String type = getIntent().getStringExtra("content_type");
        if (type == null) type = "privacy_policy";
        String title = getIntent().getStringExtra("title");
        // One cache entry per type, e.g. "content_privacy_policy"; the request below writes the
        // same key it reads.
        cacheKey = "content_" + type;

        ((TextView) findViewById(R.id.tv_market_name)).setText(title != null ? title : "");
        ((TextView) findViewById(R.id.tv_wallet_balance)).setText(prefs.getString("wallet_balance", "0"));
        findViewById(R.id.iv_back).setOnClickListener(new NavigationClickListener(this, 2));
        tvContent = findViewById(R.id.tv_content);

        String cached = prefs.getString(cacheKey, null);
        // Showing the cache before the request keeps the page readable while offline or while the
        // server is slow.
        if (cached != null) showContent(cached);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getContent(prefs.getString("auth_token", ""), type).enqueue(new Callback<ContentResponse>() {
            @Override
            public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                // A failed response, a missing body or a null content all count as no page.
                String content = response.isSuccessful() && response.body() != null ? response.body().getContent() : null;
                if (content != null && !content.isEmpty()) {
                    // Only non-empty content is cached, so an empty reply never wipes a stored
                    // copy.
                    prefs.edit().putString(cacheKey, content).apply();
                    showContent(content);
                } else {
                    showUnavailable();
                }
            }

            @Override
            public void onFailure(Call<ContentResponse> call, Throwable t) {
                showUnavailable();
            }
        });
    }

    private void showContent(String html) {
        // Parsed as HTML, so tags in the content become formatting rather than showing as text.
        tvContent.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    /** The server had no page: the cached copy stays, else the page says it is not available. */
    private void showUnavailable() {
        // A cached copy, shown earlier in onCreate, is left as it is when a key exists.
        if (!prefs.contains(cacheKey)) tvContent.setText("Content not available right now");
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(ContentActivity activity, View v) {
        activity.finish();
    }
}
