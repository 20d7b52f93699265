package com.miratix.rana567;

import android.view.View;

// MainActivity
public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int selector;

    /**
     * The selector is stored once and never changes, so each instance always runs the same
     * handler.
     */
    public MainActivityClickListener(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Fourteen handlers share this class. Values 0 to 12 map one-to-one to handlers. 13 and
        // any value outside that range go to the fourteenth, so a mistyped selector runs that
        // handler rather than throwing.
        switch (selector) {
            case 0:
                MainActivity.onFirstClick(activity, v);
                break;
            case 1:
                MainActivity.onSecondClick(activity, v);
                break;
            case 2:
                MainActivity.onThirdClick(activity, v);
                break;
            case 3:
                MainActivity.onFourthClick(activity, v);
                break;
            case 4:
                MainActivity.onFifthClick(activity, v);
                break;
            case 5:
                MainActivity.onSixthClick(activity, v);
                break;
            case 6:
                MainActivity.onSeventhClick(activity, v);
                break;
            case 7:
                MainActivity.onEighthClick(activity, v);
                break;
            case 8:
                MainActivity.onNinthClick(activity, v);
                break;
            case 9:
                MainActivity.onTenthClick(activity, v);
                break;
            case 10:
                MainActivity.onEleventhClick(activity, v);
                break;
            case 11:
                MainActivity.onTwelfthClick(activity, v);
                break;
            case 12:
                MainActivity.onThirteenthClick(activity, v);
                break;
            default:
                MainActivity.onFourteenthClick(activity, v);
                break;
        }
    }
}
