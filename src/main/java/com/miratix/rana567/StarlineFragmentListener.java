/*
 * Lets one object serve a StarlineFragment as both its swipe-refresh listener and its market-click
 * listener, forwarding each callback to a static handler of the fragment.
 */
package com.miratix.rana567;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miratix.rana567.models.Market;

/**
 * Refresh and market-click listener that forwards both callbacks to the
 * captured {@link StarlineFragment}.
 */
public final class StarlineFragmentListener
        implements SwipeRefreshLayout.OnRefreshListener,
                   com.miratix.rana567.adapters.MarketsAdapter.OnMarketClickListener {

    public final StarlineFragment fragment;

    public StarlineFragmentListener(StarlineFragment fragment) { this.fragment = fragment; }

    @Override
    public void onRefresh() {
        StarlineFragment.handleSwipeRefresh(fragment);
    }

    /**
     * The clicked Market goes to the fragment's handler unchanged.
     */
    @Override
    public void onMarketClick(Market market) {
        StarlineFragment.handleMarketClick(fragment, market);
    }

}
