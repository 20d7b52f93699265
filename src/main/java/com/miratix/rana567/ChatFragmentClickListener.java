/*
 * Sends clicks on three ChatFragment cards to the fragment's static handlers, passing the stored
 * fragment and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// ChatFragment
public final class ChatFragmentClickListener implements View.OnClickListener {
    public final ChatFragment fragment;
    public final int selector;

    public ChatFragmentClickListener(ChatFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // 0 picks the deposit card handler, 1 the withdrawal card handler, and any other value the
        // other-card handler.
        switch (selector) {
            case 0:
                ChatFragment.onDepositCardClick(fragment, v);
                break;
            case 1:
                ChatFragment.onWithdrawalCardClick(fragment, v);
                break;
            default:
                ChatFragment.onOtherCardClick(fragment, v);
                break;
        }
    }
}
