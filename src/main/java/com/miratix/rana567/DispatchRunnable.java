/*
 * Holds a target, an argument and a kind, and on run() calls one of three static callbacks. The
 * kind decides both the callback and the types that target and argument are cast to.
 */
package com.miratix.rana567;

import android.view.animation.Animation;

/**
 * Runs a deferred callback on the target selected by {@code kind}.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    /**
     * Typed as Object and cast only in run(). A target or argument that does not match the kind
     * throws ClassCastException when the runnable runs, not when it is built.
     */
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AddBankAccountActivity.IfscLookupCallback.showLookupError((AddBankAccountActivity.IfscLookupCallback) target, (String) argument);
                break;
            case 1:
                SplashActivity.LogoFadeInListener.startLogoAnimation((SplashActivity.LogoFadeInListener) target, (Animation) argument);
                break;
            // Any kind other than 0 or 1 casts to the wallet balance callback and a String.
            default:
                WalletActivity.BalanceRefreshCallback.showBalance((WalletActivity.BalanceRefreshCallback) target, (String) argument);
                break;
        }
    }
}
