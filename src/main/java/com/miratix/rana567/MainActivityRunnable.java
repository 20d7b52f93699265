package com.miratix.rana567;

// MainActivity
public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int selector;

    public MainActivityRunnable(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Retries the home load for selector 0 and refreshes the markets for any other value.
        switch (selector) {
            case 0:
                MainActivity.retryHomeLoad(activity);
                break;
            default:
                MainActivity.refreshMarkets(activity);
                break;
        }
    }
}
