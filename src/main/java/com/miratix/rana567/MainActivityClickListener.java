/*
 * Routes clicks on fourteen MainActivity controls to static MainActivity handlers. One instance is
 * created per control with a fixed selector, and each call passes the stored activity and the
 * clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// MainActivity
public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int selector;

    public MainActivityClickListener(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 to 3 are menu, bell, drawer close and wallet. 4 to 6 are the main markets, starline
        // and jackpot tabs. 7 to 11 are home, my bids, funds, chat and profile, and 12 is
        // WhatsApp. Any other value reaches the call handler, so a new control needs its own case
        // before default, or its clicks will run the call handler.
        switch (selector) {
            case 0:
                MainActivity.onMenuClick(activity, v);
                break;
            case 1:
                MainActivity.onBellClick(activity, v);
                break;
            case 2:
                MainActivity.onDrawerCloseClick(activity, v);
                break;
            case 3:
                MainActivity.onWalletClick(activity, v);
                break;
            case 4:
                MainActivity.onMainMarketsTabClick(activity, v);
                break;
            case 5:
                MainActivity.onStarlineTabClick(activity, v);
                break;
            case 6:
                MainActivity.onJackpotTabClick(activity, v);
                break;
            case 7:
                MainActivity.onHomeClick(activity, v);
                break;
            case 8:
                MainActivity.onMyBidsClick(activity, v);
                break;
            case 9:
                MainActivity.onFundsClick(activity, v);
                break;
            case 10:
                MainActivity.onChatClick(activity, v);
                break;
            case 11:
                MainActivity.onProfileClick(activity, v);
                break;
            case 12:
                MainActivity.onWhatsAppClick(activity, v);
                break;
            default:
                MainActivity.onCallClick(activity, v);
                break;
        }
    }
}
