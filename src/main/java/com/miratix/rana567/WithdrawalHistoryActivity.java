/*
 * Shows the user's withdrawal history as a paged list. onCreate reads the stored auth token and
 * wallet balance, wires the views, and calls fetchAllHistory once. That single request loads the
 * whole history into allItems. After that, paging is local: showCurrentPage takes PER_PAGE items
 * at a time, and buildPagination redraws the previous and next buttons and a window of numbered
 * page buttons. The response callbacks and click handlers share currentPage, totalPages and
 * isLoading, and page clicks are ignored while the request is in flight.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.rana567.adapters.WithdrawalHistoryAdapter;
import com.miratix.rana567.models.WithdrawHistoryRequest;
import com.miratix.rana567.models.WithdrawHistoryResponse;
import com.miratix.rana567.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawalHistoryActivity extends AppCompatActivity {

    private RecyclerView rvWithdrawHistory;
    private LinearLayout llEmptyState, layoutPagination, llPageNumbers;
    private TextView btnPrev, btnNext;
    private WithdrawalHistoryAdapter adapter;
    private ApiService apiService;
    private String authToken;
    /**
     * Page size for local paging. The total page count and each page's slice bounds are both
     * derived from it.
     */
    private static final int PER_PAGE = 10;
    /**
     * Holds the full history from the last response. The callbacks replace it with a new list each
     * time and never mutate it in place.
     */
    private List<WithdrawHistoryResponse.WithdrawItem> allItems = new ArrayList<>();
    /**
     * One-based. Callers keep it between 1 and totalPages before calling showCurrentPage.
     */
    private int currentPage = 1;
    /**
     * Never below 1, even when there are no items.
     */
    private int totalPages = 1;
    /**
     * Set before the request and cleared first thing in both callbacks. fetchAllHistory checks it
     * to refuse a second request, and the page handlers check it to refuse clicks.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_history);

        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        // Falls back to an empty token when nothing is stored. The request is still sent with it.
        authToken = prefs.getString("auth_token", "");
        apiService = ApiClient.getClient().create(ApiService.class);

        rvWithdrawHistory            = findViewById(R.id.rv_withdraw_history);
        llEmptyState                 = findViewById(R.id.ll_empty_state);
        layoutPagination             = findViewById(R.id.layout_pagination);
        btnPrev                      = findViewById(R.id.btn_prev);
        btnNext                      = findViewById(R.id.btn_next);
        llPageNumbers                = findViewById(R.id.ll_page_numbers);

        TextView tvMarketNameHead = findViewById(R.id.tv_market_name);
        if (tvMarketNameHead != null) {
            tvMarketNameHead.setText("WITHDRAWAL HISTORY");
            tvMarketNameHead.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvMarketNameHead.setMarqueeRepeatLimit(-1);
            tvMarketNameHead.setSingleLine(true);
            tvMarketNameHead.setSelected(true);
        }

        TextView tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        if (tvWalletBalance != null) {
            try {
                // Rounds to a whole number. For example, a stored "125.6" shows as "126". A value
                // that is not numeric shows "0".
                String bal = prefs.getString("wallet_balance", "0");
                double balVal = Double.parseDouble(bal);
                tvWalletBalance.setText(String.format("%.0f", balVal));
            } catch (Exception e) {
                tvWalletBalance.setText("0");
            }
        }

        ImageView ivBack = findViewById(R.id.iv_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(v -> onBackClick());
        }

        // Starts empty. The adapter gets its first rows only through replaceItems in
        // showCurrentPage.
        adapter = new WithdrawalHistoryAdapter(this, new ArrayList<>());
        rvWithdrawHistory.setLayoutManager(new LinearLayoutManager(this));
        rvWithdrawHistory.setAdapter(adapter);

        btnPrev.setOnClickListener(v -> onPrevClick());
        btnNext.setOnClickListener(v -> onNextClick());

        fetchAllHistory();
    }

    private void onBackClick() {
        finish();
    }

    private void fetchAllHistory() {
        // Drops a second call while a request is pending.
        if (isLoading) return;
        isLoading = true;

        LoadingUtils.showLoading(this);
        // Hides the list, empty state and pagination until the response decides which of them to
        // show.
        rvWithdrawHistory.setVisibility(View.GONE);
        llEmptyState.setVisibility(View.GONE);
        layoutPagination.setVisibility(View.GONE);

        WithdrawHistoryRequest request = new WithdrawHistoryRequest("", "");

        apiService.getWithdrawHistory2(authToken, request).enqueue(new Callback<WithdrawHistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<WithdrawHistoryResponse> call,
                                   @NonNull Response<WithdrawHistoryResponse> response) {
                // Cleared before anything else so the page buttons work again however the response
                // turns out.
                isLoading = false;
                LoadingUtils.hideLoading(WithdrawalHistoryActivity.this);

                // Counted as success only with an HTTP success code, a body, and the body's own
                // success flag. Anything else shows the empty state and a toast.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<WithdrawHistoryResponse.WithdrawItem> fetchedData = response.body().getData();
                    // A null data field becomes an empty list, so later size and subList calls
                    // never see null.
                    allItems = fetchedData != null ? fetchedData : new ArrayList<>();
                } else {
                    allItems = new ArrayList<>();
                    String msg = (response.body() != null && response.body().getMsg() != null)
                            ? response.body().getMsg() : "Failed to load history";
                    Toast.makeText(WithdrawalHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                // Rounds up, with a floor of 1. For example, 23 items give ceil(2.3) = 3 pages,
                // and 0 items give 1.
                totalPages = Math.max(1, (int) Math.ceil(allItems.size() / (double) PER_PAGE));
                currentPage = 1;
                showCurrentPage();
            }

            @Override
            public void onFailure(@NonNull Call<WithdrawHistoryResponse> call, @NonNull Throwable t) {
                // The empty state is shown first, and then a toast with the exception message.
                isLoading = false;
                LoadingUtils.hideLoading(WithdrawalHistoryActivity.this);
                allItems = new ArrayList<>();
                totalPages = 1;
                currentPage = 1;
                showCurrentPage();
                Toast.makeText(WithdrawalHistoryActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCurrentPage() {
        // Converts the one-based page to a slice. For example, page 3 of 23 items gives start 20
        // and end min(30, 23) = 23.
        int start = (currentPage - 1) * PER_PAGE;
        int end   = Math.min(start + PER_PAGE, allItems.size());

        // The empty case returns here, before subList, so the empty-state view is the only thing
        // shown.
        if (allItems.isEmpty()) {
            rvWithdrawHistory.setVisibility(View.GONE);
            llEmptyState.setVisibility(View.VISIBLE);
            layoutPagination.setVisibility(View.GONE);
            return;
        }

        List<WithdrawHistoryResponse.WithdrawItem> page = allItems.subList(start, end);
        // subList returns a view backed by allItems, so the page is copied before the adapter gets
        // it.
        adapter.replaceItems(new ArrayList<>(page));

        rvWithdrawHistory.setVisibility(View.VISIBLE);
        // Scrolls back to the top so a new page is not shown at the old scroll position.
        rvWithdrawHistory.scrollToPosition(0);
        llEmptyState.setVisibility(View.GONE);

        buildPagination();
    }

    private void buildPagination() {
        // A single page needs no pagination controls.
        if (totalPages <= 1) {
            layoutPagination.setVisibility(View.GONE);
            return;
        }
        layoutPagination.setVisibility(View.VISIBLE);

        // Only dims the end buttons. The click handlers still receive the clicks and ignore them.
        btnPrev.setAlpha(currentPage > 1         ? 1f : 0.35f);
        btnNext.setAlpha(currentPage < totalPages ? 1f : 0.35f);

        // The number buttons are rebuilt on every page change, so the old ones are removed first.
        llPageNumbers.removeAllViews();
        int windowSize = 6;
        // Shows up to 6 page numbers, starting three before the current page. For example, page 5
        // of 20 gives 2 to 7. Near the end the start moves back to keep six buttons: page 19 of 20
        // gives 16 to 20, which becomes 15 to 20. With 4 pages the clamps give 1 to 4.
        int startPage  = Math.max(1, currentPage - 3);
        int endPage    = Math.min(totalPages, startPage + windowSize - 1);
        if (endPage - startPage < windowSize - 1)
            startPage = Math.max(1, endPage - windowSize + 1);

        for (int i = startPage; i <= endPage; i++)
            llPageNumbers.addView(makePageButton(i));
    }

    private TextView makePageButton(int page) {
        TextView tv = new TextView(this);
        tv.setText(String.valueOf(page));
        tv.setTextSize(13);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);

        // The button is a 34 dp square with 2 dp on each side, converted to pixels by dp().
        int size = dp(34);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(dp(2), 0, dp(2), 0);
        tv.setLayoutParams(lp);

        // Only the current page gets a filled oval background. The text colour is white either
        // way.
        if (page == currentPage) {
            tv.setTextColor(Color.WHITE);
            tv.setBackground(makeCircle("#E53935"));
        } else {
            tv.setTextColor(Color.WHITE);
            tv.setBackground(null);
        }
        // Each button captures its own page number, so clicks stay correct after the window moves.
        tv.setOnClickListener(v -> onPageClick(page));
        return tv;
    }

    private void onPrevClick() {
        // Ignored while loading or on the first page.
        if (isLoading || currentPage <= 1) return;
        currentPage--;
        showCurrentPage();
    }

    private void onNextClick() {
        // Ignored while loading or on the last page.
        if (isLoading || currentPage >= totalPages) return;
        currentPage++;
        showCurrentPage();
    }

    private void onPageClick(int page) {
        // Clicking the page already shown does nothing.
        if (isLoading || page == currentPage) return;
        currentPage = page;
        showCurrentPage();
    }

    private int dp(int value) {
        // Rounds density-independent pixels to whole pixels. For example, at density 2.0, dp(34)
        // returns 68.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private Drawable makeCircle(String color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        d.setColor(Color.parseColor(color));
        return d;
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackButtonClick(WithdrawalHistoryActivity activity, View v) {
        // These static methods take the activity as an argument and call its private handlers. The
        // View argument is ignored.
        activity.onBackClick();
    }

    public static void onPrevButtonClick(WithdrawalHistoryActivity activity, View v) {
        activity.onPrevClick();
    }

    public static void onNextButtonClick(WithdrawalHistoryActivity activity, View v) {
        activity.onNextClick();
    }
}
