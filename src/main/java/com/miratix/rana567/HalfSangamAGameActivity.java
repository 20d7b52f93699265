/*
 * Sets up the Full Sangam betting screen for Half Sangam A by overriding its hooks. It supplies
 * its own layout, the name shown when none is given, sort selector 1, four dispatcher codes, and
 * listener objects that call back into this class. The static entry points pass each click on to
 * the parent's shared handlers. All rules for adding, submitting and confirming a bet therefore
 * stay in the parent.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Betting screen for Half Sangam A: an open digit with a close pana ("5-123"). The rest is the Full Sangam screen's: the
 * layout's digit field takes one digit, its pana field one of the 220 panas.
 */
public class HalfSangamAGameActivity extends FullSangamGameActivity {

    @Override int layout() { return R.layout.activity_half_sangam_a_game; }
    @Override String defaultGameName() { return "Half Sangam"; }
    @Override int sortSelector() { return 1; }
    /**
     * All four codes differ from Half Sangam B's {11, 8, 18, 19}. Which code drives which step is
     * decided by the parent.
     */
    @Override int[] dispatcherCodes() { return new int[] {10, 7, 16, 17}; }
    @Override View.OnClickListener clickListener(int kind) { return new HalfSangamAClickListener(this, kind); }
    @Override View.OnClickListener sheetListener(BottomSheetDialog dialog, int kind) {
        return new HalfSangamASheetClickListener(this, dialog, kind);
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void onAddBidClick(HalfSangamAGameActivity a, View v) { addBetClick(a, v); }
    static void onSubmitClick(HalfSangamAGameActivity a, View v) { submitClick(a, v); }
    static void onBackClick(HalfSangamAGameActivity a, View v) { backClick(a, v); }
    static void onSheetOkClick(HalfSangamAGameActivity a, BottomSheetDialog d, View v) { successOkClick(a, d, v); }
    static void onSheetConfirmClick(HalfSangamAGameActivity a, BottomSheetDialog d, View v) { confirmSubmitClick(a, d, v); }
}
