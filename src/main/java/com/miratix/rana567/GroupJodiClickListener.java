/*
 * Hands clicks to one of three static GroupJodiGameActivity handlers with the activity and the
 * view. The kind fixed at construction picks add-more, submit or back.
 */
package com.miratix.rana567;

import android.view.View;

/**
 * Routes clicks to {@link GroupJodiGameActivity}; {@code kind} selects the handler.
 */
public final class GroupJodiClickListener implements View.OnClickListener {

    public final int kind;
    public final GroupJodiGameActivity activity;

    public GroupJodiClickListener(GroupJodiGameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                GroupJodiGameActivity.onAddMoreClick(activity, view);
                break;
            case 1:
                GroupJodiGameActivity.onSubmitButtonClick(activity, view);
                break;
            // Unlike several sibling listeners, the default here is back and submit is kind 1. Any
            // kind other than 0 or 1 goes back.
            default:
                GroupJodiGameActivity.onBackClick(activity, view);
                break;
        }
    }
}
