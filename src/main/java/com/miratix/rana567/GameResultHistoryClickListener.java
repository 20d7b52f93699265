/*
 * Sends clicks on the result history screen's back, previous day, next day and date controls to
 * static GameResultHistoryActivity handlers, along with the stored activity and the clicked view.
 */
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
        // 0 is back, 1 is previous day and 2 is next day; any other value goes to the date
        // handler.
        switch (selector) {
            case 0:
                GameResultHistoryActivity.onBackButtonClick(activity, v);
                break;
            case 1:
                GameResultHistoryActivity.onPrevDayClick(activity, v);
                break;
            case 2:
                GameResultHistoryActivity.onNextDayClick(activity, v);
                break;
            default:
                GameResultHistoryActivity.onDateClick(activity, v);
                break;
        }
    }
}
