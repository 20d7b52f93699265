package com.miratix.rana567.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.shankar.R;

/**
 * Shows a non-cancelable maintenance bottom sheet whose close button exits the app.
 */
public class MaintenanceHelper {

    /**
     * Holds the one maintenance sheet that is tracked at a time. show() replaces it and dismiss()
     * sets it back to null.
     */
    private static BottomSheetDialog activeDialog = null;

    // ════════════════════════════════════════════════════════════════════════════
    //  PUBLIC API
    // ════════════════════════════════════════════════════════════════════════════

    /** Dismisses the active maintenance dialog, if any. */
    public static void dismiss() {
        // Copied to a local so the null check and isShowing() act on the same reference.
        Dialog dialog = activeDialog;
        if (dialog != null && dialog.isShowing()) {
            // A sheet whose screen was destroyed has lost its window, and dismissing it throws;
            // that is swallowed so the reference below is still cleared.
            try { activeDialog.dismiss(); } catch (Exception ignored) {}
        }
        // Cleared even when the sheet was already hidden, so isShowing() returns false afterwards.
        activeDialog = null;
    }

    @SuppressLint("InflateParams")
    public static void show(Activity activity, String message) {
        // A finishing or destroyed activity cannot host a new window, so the call does nothing.
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) return;

        // Dismissing first keeps at most one maintenance sheet on screen.
        dismiss(); // close any existing dialog first

        try {
            BottomSheetDialog dialog = new BottomSheetDialog(
                    activity,
                    R.style.Theme_MaterialComponents_Light_BottomSheetDialog);

            // Back and outside taps are ignored. The close button, which exits the app, is the
            // only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View v = activity.getLayoutInflater()
                    .inflate(com.miratix.rana567.R.layout.bottom_sheet_maintenance, null);
            dialog.setContentView(v);

            // ── Behavior ──────────────────────────────────────────────────────
            com.google.android.material.bottomsheet.BottomSheetBehavior<android.widget.FrameLayout> behavior =
                    dialog.getBehavior();
            // Opens fully expanded with no collapsed step, so the whole layout shows at once.
            behavior.setSkipCollapsed(true);
            behavior.setState(
                    com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);

            // ── Views ─────────────────────────────────────────────────────────
            TextView tvMessage  = v.findViewById(com.miratix.rana567.R.id.tv_maintenance_message);
            Button   btnClose   = v.findViewById(com.miratix.rana567.R.id.btn_maintenance_close);

            // A null or blank message keeps the text set in the layout.
            if (message != null && !message.trim().isEmpty()) {
                tvMessage.setText(message);
            }

            btnClose.setOnClickListener(view -> finishTask(activity, view));

            dialog.show();
            // Stored only after show() returns, so a failed show leaves nothing tracked.
            activeDialog = dialog;

        } catch (Exception e) {
            // Never crash — close the app if the dialog can't be shown
            activity.finishAffinity();
        }
    }

    /** Closes the app's task stack. */
    public static void onCloseClick(Activity activity, View v) {
        finishTask(activity, v);
    }

    public static boolean isShowing() {
        Dialog dialog = activeDialog;
        return dialog != null && dialog.isShowing();
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  PRIVATE HELPERS (View-based)
    // ════════════════════════════════════════════════════════════════════════════

    private static void finishTask(Activity activity, View v) {
        // Finishes this activity and those below it in the task with the same affinity. The view
        // is not used.
        activity.finishAffinity();
    }
}
