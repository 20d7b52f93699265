package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class MultiActivityBottomSheetClickListener implements View.OnClickListener {
    /**
     * Shared across many classes. It keeps only the sheet, so the static handlers get the dialog
     * and the clicked view but no activity reference.
     */
    public final BottomSheetDialog dialog;
    public final int selector;

    public MultiActivityBottomSheetClickListener(BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // From 0 to 25, selectors come in pairs per class: an even value picks that class's first
        // sheet handler, and the next odd value picks its second. From 26 on, each class has a
        // single handler: 26 is MPINLoginActivity, 27 is MainActivity and 28 is MarketsAdapter. 29
        // and any unlisted value fall to OddEvenGameActivity. A new entry needs a fresh number,
        // because reusing or renumbering one reroutes existing callers.
        switch (selector) {
            case 0:
                ChoicePanaGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 1:
                ChoicePanaGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 2:
                DigitBasedJodiGameActivity.onSheetFirstClick(dialog, v);
                break;
            case 3:
                DigitBasedJodiGameActivity.onSheetSecondClick(dialog, v);
                break;
            case 4:
                DoublePanaBulkGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 5:
                DoublePanaBulkGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 6:
                DoublePanaGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 7:
                DoublePanaGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 8:
                DpMotorGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 9:
                DpMotorGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 10:
                FullSangamGameActivity.onSheetFirstClick(dialog, v);
                break;
            case 11:
                FullSangamGameActivity.onSheetSecondClick(dialog, v);
                break;
            case 12:
                GameActivity.dismissConfirmSheet(dialog, v);
                break;
            case 13:
                GameActivity.cancelConfirmSheet(dialog, v);
                break;
            case 14:
                GroupJodiGameActivity.onSheetFirstClick(dialog, v);
                break;
            case 15:
                GroupJodiGameActivity.onSheetSecondClick(dialog, v);
                break;
            case 16:
                HalfSangamAGameActivity.onSheetFirstClick(dialog, v);
                break;
            case 17:
                HalfSangamAGameActivity.onSheetSecondClick(dialog, v);
                break;
            case 18:
                HalfSangamBGameActivity.onSheetFirstClick(dialog, v);
                break;
            case 19:
                HalfSangamBGameActivity.onSheetSecondClick(dialog, v);
                break;
            case 20:
                JodiBulk2GameActivity.onSheetFirstClick(dialog, v);
                break;
            case 21:
                JodiBulk2GameActivity.onSheetSecondClick(dialog, v);
                break;
            case 22:
                JodiBulkGameActivity.onSheetFirstClick(dialog, v);
                break;
            case 23:
                JodiBulkGameActivity.onSheetSecondClick(dialog, v);
                break;
            case 24:
                JodiGameActivity.onSheetFirstClick(dialog, v);
                break;
            case 25:
                JodiGameActivity.onSheetSecondClick(dialog, v);
                break;
            case 26:
                MPINLoginActivity.onSheetClick(dialog, v);
                break;
            case 27:
                MainActivity.onSheetClick(dialog, v);
                break;
            case 28:
                MarketsAdapter.onSheetClick(dialog, v);
                break;
            default:
                OddEvenGameActivity.onSheetClick(dialog, v);
                break;
        }
    }
}
