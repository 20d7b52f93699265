package com.miratix.rana567;

import android.view.View;

// GameResultHistoryActivity
public final class GameResultHistoryClickListener implements View.OnClickListener {
    public final GameResultHistoryActivity activity;
    public final int selector;

    public GameResultHistoryClickListener(GameResultHistoryActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Selectors 0 to 2 are explicit. 3 and every other value, including negative ones, go to
        // the fourth handler, so no click is dropped.
        switch (selector) {
            case 0:
                GameResultHistoryActivity.onFirstClick(activity, v);
                break;
            case 1:
                GameResultHistoryActivity.onSecondClick(activity, v);
                break;
            case 2:
                GameResultHistoryActivity.onThirdClick(activity, v);
                break;
            default:
                GameResultHistoryActivity.onFourthClick(activity, v);
                break;
        }
    }
}
