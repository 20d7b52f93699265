package com.miratix.rana567.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.shankar.R;

/**
 * Bottom sheet shown when there is no internet connection, with a retry button.
 *
 * Usage:
 *   NoInternetHelper.show(activity, () -> retryAction());
 *   NoInternetHelper.dismiss();
 */
public class NoInternetHelper {

    /**
     * Tracks the visible no-internet sheet. It is null when none is shown.
     */
    private static BottomSheetDialog activeDialog = null;

    // ════════════════════════════════════════════════════════════════════════════
    //  PUBLIC API
    // ════════════════════════════════════════════════════════════════════════════

    @SuppressLint("InflateParams")
    public static void show(Activity activity, Runnable retryAction) {
        // Unlike the other helpers, a visible sheet is kept, not replaced. A later retryAction is
        // ignored until dismiss() runs.
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) return;

        // Already showing — don't stack another dialog
        if (isShowing()) return;

        try {
            BottomSheetDialog dialog = new BottomSheetDialog(
                    activity,
                    R.style.Theme_MaterialComponents_Light_BottomSheetDialog);

            // Back and outside taps do not close it. The sheet stays up, even after a retry, until
            // dismiss() is called.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View v = activity.getLayoutInflater()
                    .inflate(com.miratix.rana567.R.layout.bottom_sheet_no_internet, null);
            dialog.setContentView(v);

            // ── Retry button ──────────────────────────────────────────────────
            CardView btnRetry = v.findViewById(com.miratix.rana567.R.id.btn_try_again);
            // If the layout has no retry view, the sheet still shows, just without a retry action.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(view -> runRetry(retryAction, view));
            }

            // isShowing() asks the screen too: a destroyed screen's sheet has lost its window.
            dialog.setOwnerActivity(activity);
            dialog.show();
            // Stored only after show() returns. If it throws, isShowing() stays false and the next
            // call tries again.
            activeDialog = dialog;

        } catch (Exception e) {
            // Never crash if the dialog can't be shown
        }
    }

    /** Public entry point for the retry click. */
    public static void onRetryClick(Runnable retryAction, View v) {
        runRetry(retryAction, v);
    }

    public static boolean isShowing() {
        Dialog dialog = activeDialog;
        return dialog != null && dialog.isShowing() && !dialog.getOwnerActivity().isDestroyed();
    }

    public static void dismiss() {
        Dialog dialog = activeDialog;
        if (dialog != null && dialog.isShowing()) {
            // Errors from dismissing are swallowed so the reference below is still cleared.
            try { activeDialog.dismiss(); } catch (Exception ignored) {}
        }
        activeDialog = null;
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  PRIVATE HELPERS
    // ════════════════════════════════════════════════════════════════════════════

    private static void runRetry(Runnable retryAction, View v) {
        // The dialog is left open; only the retry action is run.
        if (retryAction != null) retryAction.run();
    }
}
