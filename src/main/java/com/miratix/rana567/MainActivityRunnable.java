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
        // Runs the first action for selector 0 and the second action for any other value.
        switch (selector) {
            case 0:
                MainActivity.runFirstAction(activity);
                break;
            default:
                MainActivity.runSecondAction(activity);
                break;
        }
    }
}
