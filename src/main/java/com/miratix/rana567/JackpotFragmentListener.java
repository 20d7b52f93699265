/*
 * Implements both the swipe-to-refresh listener and the adapter's market-click listener on one
 * object. Each event goes to a static JackpotFragment method with the held fragment.
 */
package com.miratix.rana567;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miratix.rana567.adapters.MarketsAdapter;
import com.miratix.rana567.models.Market;

/**
 * Forwards refresh and market click events to {@link JackpotFragment}.
 */
public final class JackpotFragmentListener implements SwipeRefreshLayout.OnRefreshListener, MarketsAdapter.OnMarketClickListener {

    public final JackpotFragment fragment;

    public JackpotFragmentListener(JackpotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMarketClick(Market market) {
        // Passes the clicked Market through unchanged; the fragment method decides what to do with
        // it.
        JackpotFragment.openMarket(fragment, market);
    }

    @Override
    public final void onRefresh() {
        // Each pull-to-refresh gesture calls the reload method once.
        JackpotFragment.reloadJackpotData(fragment);
    }
}
