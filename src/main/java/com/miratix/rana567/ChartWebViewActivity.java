/*
 * Displays the chart URL from the intent in a WebView, titled from the intent with a fallback, and
 * makes back walk the page history before the screen closes.
 */
package com.miratix.rana567;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A chart page in a WebView: extras "chart_url" and "chart_title". Links open in the same view,
 * and back goes back through the visited pages first.
 */
public class ChartWebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_webview);

        String title = getIntent().getStringExtra("chart_title");
        ((TextView) findViewById(R.id.tv_market_name)).setText(title != null ? title : "CHARTS");
        ((TextView) findViewById(R.id.tv_wallet_balance)).setText(
                getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE).getString("wallet_balance", "0"));
        findViewById(R.id.iv_back).setOnClickListener(new NavigationClickListener(this, 1));

        webView = findViewById(R.id.webview_chart);
        // Without a WebViewClient, links would be handed to another app; with the default one they
        // load inside this view.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("chart_url");
        // With no URL the view stays blank and nothing reports it.
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Uses the WebView's own history, so each back press undoes one navigation until the first
        // page is reached.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(ChartWebViewActivity activity, View v) {
        // Goes through onBackPressed so this entry point also steps back through the page history
        // first.
        activity.onBackPressed();
    }
}
