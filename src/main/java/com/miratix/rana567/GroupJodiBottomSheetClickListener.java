package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class GroupJodiBottomSheetClickListener implements View.OnClickListener {
    public final GroupJodiGameActivity activity;
    public final BottomSheetDialog dialog;
    public final int selector;

    public GroupJodiBottomSheetClickListener(GroupJodiGameActivity activity, BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selector 0 goes to the confirm sheet's submit handler, and any other value goes to the
        // success sheet's OK handler. Both receive the same activity and sheet.
        switch (selector) {
            case 0:
                GroupJodiGameActivity.onConfirmSubmitClick(activity, dialog, v);
                break;
            default:
                GroupJodiGameActivity.onSuccessOkClick(activity, dialog, v);
                break;
        }
    }
}
