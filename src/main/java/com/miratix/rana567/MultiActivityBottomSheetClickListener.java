/*
 * Shares one click listener class among the bottom sheets of many screens. It calls static
 * handlers that take only the sheet and the clicked view, so no activity is stored. The selector
 * alone chooses the screen and action, from thirty handlers in total. Thirteen game screens each
 * use two adjacent numbers: the even one for a close or dismiss handler and the odd one for a
 * cancel handler.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class MultiActivityBottomSheetClickListener implements View.OnClickListener {
    /**
     * The sheet the clicked button belongs to; each handler receives it so it can act on that
     * sheet.
     */
    public final BottomSheetDialog dialog;
    public final int selector;

    public MultiActivityBottomSheetClickListener(BottomSheetDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The pairs are: 0-1 ChoicePanaGameActivity, 2-3 DigitBasedJodiGameActivity, 4-5
        // DoublePanaBulkGameActivity, 6-7 DoublePanaGameActivity, 8-9 DpMotorGameActivity, 10-11
        // FullSangamGameActivity, 12-13 GameActivity's confirm sheet, 14-15 GroupJodiGameActivity,
        // 16-17 HalfSangamAGameActivity, 18-19 HalfSangamBGameActivity, 20-21
        // JodiBulk2GameActivity, 22-23 JodiBulkGameActivity and 24-25 JodiGameActivity.
        switch (selector) {
            case 0:
                ChoicePanaGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 1:
                ChoicePanaGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 2:
                DigitBasedJodiGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 3:
                DigitBasedJodiGameActivity.onSheetCancelClick(dialog, v);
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
                FullSangamGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 11:
                FullSangamGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 12:
                GameActivity.dismissConfirmSheet(dialog, v);
                break;
            case 13:
                GameActivity.cancelConfirmSheet(dialog, v);
                break;
            case 14:
                GroupJodiGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 15:
                GroupJodiGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 16:
                HalfSangamAGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 17:
                HalfSangamAGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 18:
                HalfSangamBGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 19:
                HalfSangamBGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 20:
                JodiBulk2GameActivity.onSheetCloseClick(dialog, v);
                break;
            case 21:
                JodiBulk2GameActivity.onSheetCancelClick(dialog, v);
                break;
            case 22:
                JodiBulkGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 23:
                JodiBulkGameActivity.onSheetCancelClick(dialog, v);
                break;
            case 24:
                JodiGameActivity.onSheetCloseClick(dialog, v);
                break;
            case 25:
                JodiGameActivity.onSheetCancelClick(dialog, v);
                break;
            // From 26 on, each number has a single handler: 26 closes the MPIN login error sheet,
            // 27 is MainActivity's stay-in-app button, and 28 is the MarketsAdapter sheet handler.
            case 26:
                MPINLoginActivity.onErrorSheetCloseClick(dialog, v);
                break;
            case 27:
                MainActivity.onStayInAppClick(dialog, v);
                break;
            case 28:
                MarketsAdapter.onSheetClick(dialog, v);
                break;
            // Every value above 28 and every negative value reaches OddEvenGameActivity, so a new
            // entry needs its own case before default, or its clicks will go there.
            default:
                OddEvenGameActivity.onSheetClick(dialog, v);
                break;
        }
    }
}
