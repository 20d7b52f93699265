/*
 * Sets up the Full Sangam betting screen for Half Sangam B by overriding its hooks. It supplies
 * its own layout, the name shown when none is given, sort selector 2, four dispatcher codes, and
 * listener objects that call back into this class. The static entry points pass each click on to
 * the parent's shared handlers. All rules for adding, submitting and confirming a bet therefore
 * stay in the parent.
 */
package com.miratix.rana567;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Betting screen for Half Sangam B: an open pana with a close digit ("123-5"). The rest is the Full Sangam screen's: the
 * layout's digit field takes one digit, its pana field one of the 220 panas.
 */
public class HalfSangamBGameActivity extends FullSangamGameActivity {

    @Override int layout() { return R.layout.activity_half_sangam_b_game; }
    @Override String defaultGameName() { return "Half Sangam"; }
    @Override int sortSelector() { return 2; }
    /**
     * All four codes differ from Half Sangam A's {10, 7, 16, 17}. Which code drives which step is
     * decided by the parent.
     */
    @Override int[] dispatcherCodes() { return new int[] {11, 8, 18, 19}; }
    @Override View.OnClickListener clickListener(int kind) { return new HalfSangamBClickListener(this, kind); }
    @Override View.OnClickListener sheetListener(BottomSheetDialog dialog, int kind) {
        return new HalfSangamBSheetClickListener(this, dialog, kind);
    }

    // ── Static entry points for listeners ──────────────────────────────────

    static void onAddBidClick(HalfSangamBGameActivity a, View v) { addBetClick(a, v); }
    static void onSubmitClick(HalfSangamBGameActivity a, View v) { submitClick(a, v); }
    static void onBackClick(HalfSangamBGameActivity a, View v) { backClick(a, v); }
    static void onSheetOkClick(HalfSangamBGameActivity a, BottomSheetDialog d, View v) { successOkClick(a, d, v); }
    static void onSheetConfirmClick(HalfSangamBGameActivity a, BottomSheetDialog d, View v) { confirmSubmitClick(a, d, v); }
}
