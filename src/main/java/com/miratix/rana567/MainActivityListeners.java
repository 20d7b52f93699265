/*
 * Gathers three MainActivity callbacks in one object: a task completion, a market click from the
 * adapters package's MarketsAdapter, and a swipe refresh. Each forwards to a static MainActivity
 * method with the stored activity.
 */
package com.miratix.rana567;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.miratix.rana567.models.Market;

// MainActivity
public final class MainActivityListeners implements OnCompleteListener, com.miratix.rana567.adapters.MarketsAdapter.OnMarketClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public MainActivityListeners(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        MainActivity.onTaskComplete(activity, task);
    }

    @Override
    public void onMarketClick(Market market) {
        MainActivity.handleMarketClick(activity, market);
    }

    @Override
    public void onRefresh() {
        MainActivity.handleRefresh(activity);
    }
}
