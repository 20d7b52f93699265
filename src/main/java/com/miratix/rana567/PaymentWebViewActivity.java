/*
 * Hosts a payment page in an embedded WebView with JavaScript and DOM storage switched on, showing
 * a progress bar from each page start until that page finishes. The toolbar shows the title from
 * the intent, or "Payment" when none was given, next to the balance cached in preferences. Leaving
 * only finishes the activity; nothing from the page is read or returned here.
 */
package com.miratix.rana567;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.databinding.ActivityPaymentWebviewBinding;

/**
 * Shows a gateway's payment page ("payment_url") inside the app. It decides nothing about the
 * payment: WalletActivity polls the status when the user comes back, whatever the result.
 */
public class PaymentWebViewActivity extends AppCompatActivity {

    private ActivityPaymentWebviewBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPaymentWebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String title = getIntent().getStringExtra("payment_title");
        binding.toolbar.tvMarketName.setText(title != null ? title : "Payment");
        // The stored balance string is shown as it is; an empty default is used here instead of
        // "0".
        binding.toolbar.tvWalletBalance.setText(
                getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE).getString("wallet_balance", ""));
        binding.toolbar.ivBack.setOnClickListener(new NavigationClickListener(this, 11));

        // The page and its redirects stay inside this WebView; the bar shows while a page loads.
        WebView webView = binding.webviewPayment;
        // Both settings are needed by pages that run scripts or keep state in web storage; without
        // them such pages would load but not work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every redirect fires onPageStarted again, so the bar reappears on each hop and
                // hides only when that page finishes.
                binding.progressWebview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                binding.progressWebview.setVisibility(View.GONE);
            }
        });

        String url = getIntent().getStringExtra("payment_url");
        // Without a URL the WebView stays blank while the toolbar still works.
        if (url != null) webView.loadUrl(url);
    }

    public static void handleBackClick(PaymentWebViewActivity activity, View v) {
        // Finishes immediately; any payment in progress on the page is simply left.
        activity.finish();
    }
}
