/*
 * Fetches the user's whole deposit history in one request, keeps it in memory, and pages through
 * it locally ten rows at a time. Paging uses prev/next buttons and a strip of numbered page
 * buttons. After each fetch, allItems, totalPages and currentPage are set; showCurrentPage then
 * slices allItems for the adapter, and buildPagination redraws the buttons. While a request is
 * running, isLoading blocks a second fetch and any page change. An unsuccessful response or a
 * network error leaves an empty list, so the empty-state view shows.
 */
package com.miratix.rana567;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.rana567.adapters.DepositHistoryAdapter;
import com.miratix.rana567.models.DepositHistoryRequest;
import com.miratix.rana567.models.DepositHistoryResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepositHistoryActivity extends AppCompatActivity {

    private RecyclerView rvDepositHistory;
    private DepositHistoryAdapter adapter;
    private ApiService apiService;
    private String authToken;

    // Full list of entries fetched from API
    private List<DepositHistoryResponse.DepositItem> allItems = new ArrayList<>();

    // Pagination state
    private static final int PER_PAGE = 10;
    /**
     * currentPage is 1-based, and totalPages is at least 1 even when the list is empty.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    /**
     * True from the start of fetchAllHistory until either callback runs; the page handlers ignore
     * clicks while it is set.
     */
    private boolean isLoading = false;

    private TextView btnPrev;
    private TextView btnNext;
    private LinearLayout llPageNumbers;
    private LinearLayout llEmptyState;
    private LinearLayout layoutPagination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);

        // Falls back to an empty string when no token is stored, and that empty value is still
        // sent with the request.
        authToken = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE)
                .getString("auth_token", "");

        apiService = ApiClient.getClient().create(ApiService.class);

        rvDepositHistory = findViewById(R.id.rv_deposit_history);
        llEmptyState = findViewById(R.id.ll_empty_state);
        layoutPagination = findViewById(R.id.layout_pagination);
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        llPageNumbers = findViewById(R.id.ll_page_numbers);

        TextView tvMarqueeTitle = findViewById(R.id.tv_market_name);
        if (tvMarqueeTitle != null) {
            tvMarqueeTitle.setText("DEPOSIT HISTORY");
            tvMarqueeTitle.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
            tvMarqueeTitle.setMarqueeRepeatLimit(-1);
            tvMarqueeTitle.setSingleLine(true);
            tvMarqueeTitle.setSelected(true);
        }

        TextView tvWallet = findViewById(R.id.tv_wallet_balance);
        if (tvWallet != null) {
            try {
                // The balance is stored as a string; any parse failure shows "0". "%.0f" rounds to
                // a whole number, so "125.6" shows as 126.
                String balance = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE)
                        .getString("wallet_balance", "0");
                double val = Double.parseDouble(balance);
                tvWallet.setText(String.format("%.0f", val));
            } catch (Exception e) {
                tvWallet.setText("0");
            }
        }

        android.widget.ImageView ivBack = findViewById(R.id.iv_back);
        if (ivBack != null)
            ivBack.setOnClickListener(this::exitScreen);

        adapter = new DepositHistoryAdapter(this, new ArrayList<>());
        rvDepositHistory.setLayoutManager(new LinearLayoutManager(this));
        rvDepositHistory.setAdapter(adapter);

        btnPrev.setOnClickListener(this::goToPrevPage);
        btnNext.setOnClickListener(this::goToNextPage);

        fetchAllHistory();
    }

    private void fetchAllHistory() {
        if (isLoading)
            return;
        isLoading = true;
        com.miratix.rana567.utils.LoadingUtils.showLoading(this);
        // All three areas are hidden while loading; showCurrentPage later reveals either the list
        // or the empty state.
        rvDepositHistory.setVisibility(View.GONE);
        llEmptyState.setVisibility(View.GONE);
        layoutPagination.setVisibility(View.GONE);

        // Empty filter values
        DepositHistoryRequest request = new DepositHistoryRequest("", "");

        apiService.getDepositHistory2(authToken, request).enqueue(new Callback<DepositHistoryResponse>() {
            @Override
            public void onResponse(Call<DepositHistoryResponse> call, Response<DepositHistoryResponse> response) {
                isLoading = false;
                com.miratix.rana567.utils.LoadingUtils.hideLoading(DepositHistoryActivity.this);

                if (response.isSuccessful() && response.body() != null) {
                    List<DepositHistoryResponse.DepositItem> fetched = response.body().getData();
                    allItems = (fetched != null) ? fetched : new ArrayList<>();
                } else {
                    allItems = new ArrayList<>();
                    Toast.makeText(DepositHistoryActivity.this, "Failed to load deposit history", Toast.LENGTH_SHORT)
                            .show();
                }

                // For example, 23 items give 23 / 10 = 2.3, which rounds up to 3 pages; 0 items
                // give 0, which max raises to 1.
                totalPages = Math.max(1, (int) Math.ceil((double) allItems.size() / PER_PAGE));
                currentPage = 1;
                showCurrentPage();
            }

            @Override
            public void onFailure(Call<DepositHistoryResponse> call, Throwable t) {
                isLoading = false;
                com.miratix.rana567.utils.LoadingUtils.hideLoading(DepositHistoryActivity.this);

                allItems = new ArrayList<>();
                totalPages = 1;
                currentPage = 1;
                showCurrentPage();
                Toast.makeText(DepositHistoryActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void showCurrentPage() {
        // For example, page 3 of 23 items gives from = 20 and to = min(30, 23) = 23, so the page
        // shows three rows.
        int from = (currentPage - 1) * PER_PAGE;
        int to = Math.min(from + PER_PAGE, allItems.size());

        // An empty list shows the empty-state view and hides the pagination bar, without touching
        // the adapter.
        if (allItems.isEmpty()) {
            rvDepositHistory.setVisibility(View.GONE);
            llEmptyState.setVisibility(View.VISIBLE);
            layoutPagination.setVisibility(View.GONE);
            return;
        }

        List<DepositHistoryResponse.DepositItem> pageItems = allItems.subList(from, to);
        // subList is a view backed by allItems, so it is copied before being handed to the
        // adapter.
        adapter.replaceItems(new ArrayList<>(pageItems));
        rvDepositHistory.setVisibility(View.VISIBLE);
        // Each newly shown page starts at its top row.
        rvDepositHistory.scrollToPosition(0);
        llEmptyState.setVisibility(View.GONE);
        buildPagination();
    }

    // Builds numeric page buttons (max 6 visible)
    private void buildPagination() {
        if (totalPages <= 1) {
            layoutPagination.setVisibility(View.GONE);
            return;
        }
        layoutPagination.setVisibility(View.VISIBLE);

        // The buttons are only dimmed at the ends, not disabled; goToPrevPage and goToNextPage
        // ignore out-of-range clicks.
        btnPrev.setAlpha(currentPage > 1 ? 1f : 0.35f);
        btnNext.setAlpha(currentPage < totalPages ? 1f : 0.35f);

        llPageNumbers.removeAllViews();

        int maxVisible = 6;
        int half = maxVisible / 2;
        // The window holds up to 6 pages around the current one. For currentPage 5 of 12, start =
        // 2 and end = 7. For page 11 of 12, start = 8 and end = 12; that span is too short, so
        // start moves back to 7.
        int start = Math.max(1, currentPage - half);
        int end = Math.min(totalPages, start + maxVisible - 1);
        if ((end - start) < (maxVisible - 1))
            start = Math.max(1, end - maxVisible + 1);

        for (int i = start; i <= end; i++) {
            llPageNumbers.addView(makePageButton(i));
        }
    }

    private TextView makePageButton(int page) {
        TextView tv = new TextView(this);
        tv.setText(String.valueOf(page));
        tv.setTextSize(13f);
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setTypeface(null, android.graphics.Typeface.BOLD);

        // The button is a square 34dp by 34dp, so the oval background is drawn as a circle.
        int size = dp(34);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(dp(2), 0, dp(2), 0);
        tv.setLayoutParams(params);

        // Only the current page gets the red circle; both branches use white text.
        if (page == currentPage) {
            tv.setTextColor(Color.WHITE);
            tv.setBackground(makeCircle("#E53935"));
        } else {
            tv.setTextColor(Color.WHITE);
            tv.setBackground(null);
        }

        // Tapping the current page's button does nothing, because selectPage returns early.
        tv.setOnClickListener(v -> selectPage(page, v));
        return tv;
    }

    private Drawable makeCircle(String colorHex) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.parseColor(colorHex));
        return d;
    }

    private int dp(int dp) {
        // Converts dp to pixels by multiplying by the screen density, rounded; at density 2.0,
        // 34dp becomes 68 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void exitScreen(View view) {
        finish();
    }

    private void goToPrevPage(View view) {
        // No page change is allowed during a fetch or on the first page.
        if (isLoading || currentPage <= 1)
            return;
        currentPage--;
        showCurrentPage();
    }

    private void goToNextPage(View view) {
        if (isLoading || currentPage >= totalPages)
            return;
        currentPage++;
        showCurrentPage();
    }

    private void selectPage(int page, View view) {
        // Re-selecting the current page is ignored, so the list and buttons are not rebuilt.
        if (isLoading || page == currentPage)
            return;
        currentPage = page;
        showCurrentPage();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackButtonClick(DepositHistoryActivity activity, View v) {
        activity.exitScreen(v);
    }

    public static void onPrevButtonClick(DepositHistoryActivity activity, View v) {
        activity.goToPrevPage(v);
    }

    public static void onNextButtonClick(DepositHistoryActivity activity, View v) {
        activity.goToNextPage(v);
    }
}
