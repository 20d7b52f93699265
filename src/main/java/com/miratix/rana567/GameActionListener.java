/*
 * One object serves as a bet-delete listener for several adapters and activities, an
 * activity-result callback and a swipe-refresh listener. The creator picks the interface by where
 * it registers the object and picks the concrete screen with index. Each callback casts the stored
 * activity to that screen's class and calls its static handler. Because the casts are unchecked,
 * index and activity must be chosen together, or the first callback throws ClassCastException.
 */
package com.miratix.rana567;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miratix.rana567.adapters.BetListAdapter;

/**
 * Shared listener for delete, activity-result and refresh callbacks; the
 * index selects which activity handler receives the call.
 */
public final class GameActionListener
        implements DoublePanaBulkGameActivity.OnDeleteListener,
                   SinglePanaBulkGameActivity.OnDeleteListener,
                   ActivityResultCallback,
                   BetListAdapter.OnDeleteListener,
                   SwipeRefreshLayout.OnRefreshListener {

    /**
     * Chooses the screen for onDelete and onRefresh. onActivityResult ignores it.
     */
    public final int index;
    /**
     * Held as AppCompatActivity so that any screen fits. Each branch narrows it to the class its
     * handler needs.
     */
    public final AppCompatActivity activity;

    public GameActionListener(AppCompatActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * Whatever the index, the activity must be a ChatActivity, and the raw result is cast to
     * ActivityResult. This object therefore fits a launcher whose contract produces ActivityResult
     * values.
     */
    @Override
    public void onActivityResult(Object result) {
        ChatActivity.handleActivityResult((ChatActivity) activity, (ActivityResult) result);
    }

    /**
     * The position is passed on unchanged, and range handling is left to the screen's handler.
     */
    @Override
    public void onDelete(int position) {
        switch (index) {
            case 0:
                DoublePanaBulkGameActivity.handleDeleteBet((DoublePanaBulkGameActivity) activity, position);
                return;
            case 1:
                SinglePanaBulkGameActivity.handleDeleteBet((SinglePanaBulkGameActivity) activity, position);
                return;
            case 3:
                ChoicePanaGameActivity.handleDeleteBet((ChoicePanaGameActivity) activity, position);
                return;
            case 4:
                DigitBasedJodiGameActivity.handleDeleteBet((DigitBasedJodiGameActivity) activity, position);
                return;
            // Example: an instance built with index 5 turns onDelete(3) into
            // DoublePanaGameActivity.handleDeleteBet(activity, 3).
            case 5:
                DoublePanaGameActivity.handleDeleteBet((DoublePanaGameActivity) activity, position);
                return;
            case 6:
                DpMotorGameActivity.handleDeleteBet((DpMotorGameActivity) activity, position);
                return;
            case 7:
                FullSangamGameActivity.handleDeleteBet((FullSangamGameActivity) activity, position);
                return;
            // Index 8 calls GameActivity.removeBetAt rather than a handleDeleteBet method, so
            // changes to that screen's delete flow go there.
            case 8:
                GameActivity.removeBetAt((GameActivity) activity, position);
                return;
            case 9:
                GroupJodiGameActivity.handleDeleteBet((GroupJodiGameActivity) activity, position);
                return;
            case 10:
                HalfSangamAGameActivity.handleDeleteBet((HalfSangamAGameActivity) activity, position);
                return;
            case 11:
                HalfSangamBGameActivity.handleDeleteBet((HalfSangamBGameActivity) activity, position);
                return;
            case 13:
                JodiBulk2GameActivity.handleDeleteBet((JodiBulk2GameActivity) activity, position);
                return;
            case 14:
                JodiBulkGameActivity.handleDeleteBet((JodiBulkGameActivity) activity, position);
                return;
            case 15:
                JodiGameActivity.handleDeleteBet((JodiGameActivity) activity, position);
                return;
            case 17:
                OddEvenGameActivity.handleDeleteBet((OddEvenGameActivity) activity, position);
                return;
            case 18:
                PanelGroupGameActivity.handleDeleteBet((PanelGroupGameActivity) activity, position);
                return;
            case 19:
                RedBracketGameActivity.handleDeleteBet((RedBracketGameActivity) activity, position);
                return;
            case 20:
                SangamFamilyGameActivity.handleDeleteBet((SangamFamilyGameActivity) activity, position);
                return;
            case 21:
                SinglePanaGameActivity.handleDeleteBet((SinglePanaGameActivity) activity, position);
                return;
            case 22:
                SpDpTpGameActivity.handleDeleteBet((SpDpTpGameActivity) activity, position);
                return;
            case 23:
                SpMotorGameActivity.handleDeleteBet((SpMotorGameActivity) activity, position);
                return;
            case 24:
                TriplePanaGameActivity.handleDeleteBet((TriplePanaGameActivity) activity, position);
                return;
            // Every index without its own case, negatives included, reaches
            // TwoDigitPanelGameActivity, so the activity must be that class here.
            default:
                TwoDigitPanelGameActivity.handleDeleteBet((TwoDigitPanelGameActivity) activity, position);
                return;
        }
    }

    /**
     * Refresh has two targets. Index 12 goes to HowToPlayActivity, and every other index goes to
     * NotificationActivity.
     */
    @Override
    public void onRefresh() {
        switch (index) {
            case 12:
                HowToPlayActivity.handleRefresh((HowToPlayActivity) activity);
                return;
            default:
                NotificationActivity.handleRefresh((NotificationActivity) activity);
                return;
        }
    }

}
