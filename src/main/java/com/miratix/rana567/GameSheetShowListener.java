/*
 * One OnShowListener shared by many game screens. When a bottom sheet becomes visible, it calls
 * that screen's static sheet-show handler with the activity, the sheet and the DialogInterface.
 * The kind given at construction chooses the screen: 0 to 18 map to specific activities and any
 * other value to TriplePanaGameActivity. The activity is stored under its common AppCompatActivity
 * type and is cast to the concrete class only when the sheet is shown.
 */
package com.miratix.rana567;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Forwards a bottom sheet's show event to the game activity selected by {@code kind}.
 */
public final class GameSheetShowListener implements DialogInterface.OnShowListener {

    /**
     * Selects both the target activity class and its handler. The caller must pair each kind with
     * an activity of the matching class.
     */
    public final int kind;
    /**
     * Stored under the shared supertype so one field serves all twenty screens. The case taken in
     * onShow casts it back.
     */
    public final AppCompatActivity activity;
    /**
     * Passed to the handler next to the DialogInterface argument, so the handler gets the
     * BottomSheetDialog type without casting.
     */
    public final BottomSheetDialog dialog;

    public GameSheetShowListener(AppCompatActivity activity, BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Every case casts before calling. If the kind and the activity class do not match, a
        // ClassCastException is thrown when the sheet appears, not when the listener is built. For
        // example, kind 9 with a JodiGameActivity fails here.
        switch (kind) {
            case 0:
                DigitBasedJodiGameActivity.sheetShow((DigitBasedJodiGameActivity) activity, dialog, dialogInterface);
                break;
            case 1:
                DoublePanaBulkGameActivity.expandConfirmSheet((DoublePanaBulkGameActivity) activity, dialog, dialogInterface);
                break;
            case 2:
                DoublePanaGameActivity.onConfirmSheetShow((DoublePanaGameActivity) activity, dialog, dialogInterface);
                break;
            case 3:
                DpMotorGameActivity.forwardConfirmSheetShow((DpMotorGameActivity) activity, dialog, dialogInterface);
                break;
            case 4:
                FullSangamGameActivity.onConfirmSheetShow((FullSangamGameActivity) activity, dialog, dialogInterface);
                break;
            case 5:
                GameActivity.onConfirmSheetShow((GameActivity) activity, dialog, dialogInterface);
                break;
            case 6:
                GroupJodiGameActivity.onConfirmSheetShow((GroupJodiGameActivity) activity, dialog, dialogInterface);
                break;
            case 7:
                HalfSangamAGameActivity.onConfirmSheetShow((HalfSangamAGameActivity) activity, dialog, dialogInterface);
                break;
            case 8:
                HalfSangamBGameActivity.onConfirmSheetShow((HalfSangamBGameActivity) activity, dialog, dialogInterface);
                break;
            case 9:
                // Kind 9 calls JodiBulkGameActivity's handler. Its name differs from the
                // onConfirmSheetShow pattern, so search by kind, not by method name.
                JodiBulkGameActivity.adjustSheetHeight((JodiBulkGameActivity) activity, dialog, dialogInterface);
                break;
            case 10:
                JodiGameActivity.onConfirmSheetShown((JodiGameActivity) activity, dialog, dialogInterface);
                break;
            case 11:
                PanelGroupGameActivity.prepareConfirmSheet((PanelGroupGameActivity) activity, dialog, dialogInterface);
                break;
            case 12:
                SangamFamilyGameActivity.onConfirmSheetShow((SangamFamilyGameActivity) activity, dialog, dialogInterface);
                break;
            case 13:
                SingleDigitBulkGameActivity.onConfirmSheetShown((SingleDigitBulkGameActivity) activity, dialog, dialogInterface);
                break;
            case 14:
                SingleDigitGameActivity.handleConfirmSheetShow((SingleDigitGameActivity) activity, dialog, dialogInterface);
                break;
            case 15:
                SinglePanaBulkGameActivity.onConfirmSheetShow((SinglePanaBulkGameActivity) activity, dialog, dialogInterface);
                break;
            case 16:
                SinglePanaGameActivity.onConfirmSheetShow((SinglePanaGameActivity) activity, dialog, dialogInterface);
                break;
            case 17:
                SpDpTpGameActivity.expandBottomSheet((SpDpTpGameActivity) activity, dialog, dialogInterface);
                break;
            case 18:
                SpMotorGameActivity.expandBottomSheet((SpMotorGameActivity) activity, dialog, dialogInterface);
                break;
            // There is no range check: 19, 42 or -1 all reach TriplePanaGameActivity. A new screen
            // needs its own case added before this default.
            default:
                TriplePanaGameActivity.onConfirmSheetShow((TriplePanaGameActivity) activity, dialog, dialogInterface);
                break;
        }
    }
}
