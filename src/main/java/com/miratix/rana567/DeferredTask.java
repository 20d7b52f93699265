/*
 * Packs a target object and an index into one Runnable so that six different deferred actions
 * share a class. run() casts the target to the type its index expects and calls the matching
 * static handler once.
 */
package com.miratix.rana567;

import android.app.Activity;
import android.widget.TextView;

/**
 * Runnable that dispatches, by index, to one of several posted actions on
 * the captured target.
 */
public final class DeferredTask implements Runnable {

    public final Object target;
    public final int index;

    public DeferredTask(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 0:
                App.SessionCheckCallback.showSessionExpired((Activity) target);
                return;
            case 1:
                App.ForegroundTracker.notifyForeground((App.ForegroundTracker) target);
                return;
            case 2:
                ChatActivity.MessagesLoadCallback.dispatchHideShimmerRunnable((ChatActivity.MessagesLoadCallback) target);
                return;
            case 3:
                WithdrawalActivity.WithdrawInfoCallback.updateText((TextView) target);
                return;
            case 4:
                ChatActivity.dispatchHideShimmerEnd((ChatActivity) target);
                return;
            // Every index outside 0 to 4, negatives included, lands here. The target must then be
            // a SplashActivity, or the cast throws ClassCastException.
            default:
                SplashActivity.runUpdateCheck((SplashActivity) target);
                return;
        }
    }

}
