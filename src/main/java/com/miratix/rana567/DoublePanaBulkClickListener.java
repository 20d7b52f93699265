/*
 * Click listener that hands the activity and the clicked view to one of three static
 * DoublePanaBulkGameActivity handlers. The kind set at construction chooses which one.
 */
package com.miratix.rana567;

import android.view.View;

/**
 * Routes clicks to {@link DoublePanaBulkGameActivity}; {@code kind} selects the handler.
 */
public final class DoublePanaBulkClickListener implements View.OnClickListener {

    public final int kind;
    public final DoublePanaBulkGameActivity activity;

    public DoublePanaBulkClickListener(DoublePanaBulkGameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DoublePanaBulkGameActivity.openGameTypeDialog(activity, view);
                break;
            case 1:
                DoublePanaBulkGameActivity.finishActivity(activity, view);
                break;
            // Kinds other than 0 and 1, negatives included, call the submit handler.
            default:
                DoublePanaBulkGameActivity.submitClicked(activity, view);
                break;
        }
    }
}
