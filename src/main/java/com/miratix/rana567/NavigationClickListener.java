/*
 * Routes clicks from sixteen screens through one listener class, with index choosing the screen;
 * most of the handlers are named as back handlers. The target is typed as KeyEvent.Callback, a
 * supertype shared by Activity and View, so one field can hold either an activity or an
 * ImageButton. onClick casts it to the class its index expects and calls that class's static
 * handler with the clicked view.
 */
package com.miratix.rana567;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shared click listener for simple screen actions; the index selects which
 * handler receives the click.
 */
public final class NavigationClickListener implements View.OnClickListener {

    /**
     * For index 3 this is an ImageButton rather than an activity. Every other index expects an
     * activity of the matching class.
     */
    public final KeyEvent.Callback target;
    public final int index;

    public NavigationClickListener(KeyEvent.Callback target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                BetHistoryActivity.handleBackClick((BetHistoryActivity) target, v);
                return;
            case 1:
                ChartWebViewActivity.handleBackClick((ChartWebViewActivity) target, v);
                return;
            case 2:
                ContentActivity.handleBackClick((ContentActivity) target, v);
                return;
            // Index 3 passes the button itself to FullScreenImageActivity.handleCloseClick, so
            // that handler receives the button, not an activity.
            case 3:
                FullScreenImageActivity.handleCloseClick((ImageButton) target, v);
                return;
            case 4:
                FullScreenImageActivity.handleBackClick((FullScreenImageActivity) target, v);
                return;
            case 5:
                GameRatesActivity.handleBackClick((GameRatesActivity) target, v);
                return;
            case 6:
                GameSelectionActivity.handleBackClick((GameSelectionActivity) target, v);
                return;
            case 7:
                HowToPlayActivity.onBackClick((HowToPlayActivity) target, v);
                return;
            case 8:
                MPINSetupActivity.handleBackClick((MPINSetupActivity) target, v);
                return;
            case 9:
                MyProfileActivity.handleBackClick((MyProfileActivity) target, v);
                return;
            case 10:
                NotificationActivity.handleBackClick((NotificationActivity) target, v);
                return;
            case 11:
                PaymentWebViewActivity.handleBackClick((PaymentWebViewActivity) target, v);
                return;
            case 12:
                PermissionActivity.handleGrantClick((PermissionActivity) target, v);
                return;
            case 13:
                PhoneNumberActivity.onSendOtpClick((PhoneNumberActivity) target, v);
                return;
            case 14:
                ResetMPINActivity.handleBackClick((ResetMPINActivity) target, v);
                return;
            // Any index outside 0 to 14 reaches SettingsActivity. The target must then be a
            // SettingsActivity, or the cast throws ClassCastException.
            default:
                SettingsActivity.handleBackClick((SettingsActivity) target, v);
                return;
        }
    }

}
