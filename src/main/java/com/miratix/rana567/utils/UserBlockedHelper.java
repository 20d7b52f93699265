package com.miratix.rana567.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.shankar.R;

/**
 * Non-cancelable sheet for a blocked account. Its support button removes stored auth keys and
 * exits the app.
 */
public class UserBlockedHelper {

    /**
     * Set when a blocked-user response is detected. SessionExpiredHelper checks
     * this flag so a session-expired popup is not shown for a blocked user.
     */
    public static volatile boolean blockDetected = false;

    /**
     * Tracks the visible blocked sheet. It is null after dismiss().
     */
    private static BottomSheetDialog activeDialog = null;


    /**
     * mobile may be null or empty. The number row is then left as the layout defines it.
     */
    public static void show(Activity activity, String mobile) {
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) return;

        // Dismissing first keeps at most one blocked sheet on screen.
        dismiss(); // close any existing dialog first

        try {
            BottomSheetDialog dialog = new BottomSheetDialog(
                    activity,
                    R.style.Theme_MaterialComponents_Light_BottomSheetDialog);

            // Back and outside taps are ignored. The support button is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View v = activity.getLayoutInflater()
                    .inflate(com.miratix.rana567.R.layout.bottom_sheet_blocked, null);
            dialog.setContentView(v);

            BottomSheetBehavior<android.widget.FrameLayout> behavior = dialog.getBehavior();
            // Opens with no collapsed step, and the peek height is computed from the content.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);

            TextView tvTitle   = v.findViewById(com.miratix.rana567.R.id.tv_block_title);
            TextView tvMessage = v.findViewById(com.miratix.rana567.R.id.tv_block_message);
            TextView tvNumber  = v.findViewById(com.miratix.rana567.R.id.tv_blocked_number);
            Button   btnSupport = v.findViewById(com.miratix.rana567.R.id.btn_contact_support);

            // Static texts
            tvTitle.setText("Account Blocked");
            tvMessage.setText("Your account has been blocked by the admin. Please contact support.");

            // Show the number masked except for its last four digits
            if (mobile != null && !mobile.isEmpty()) {
                tvNumber.setVisibility(View.VISIBLE);
                // Always six X's plus the last four characters, e.g. "9876543210" becomes
                // "XXXXXX3210". Four characters or fewer are shown unmasked.
                tvNumber.setText("📱 " + (mobile.length() > 4
                        ? "XXXXXX" + mobile.substring(mobile.length() - 4) : mobile));
            }

            // ── Support button — clears session and exits ─────────────────────
            btnSupport.setOnClickListener(view -> clearSessionAndExit(activity, view));

            dialog.show();
            // Stored only after show() returns. On failure the app exits instead.
            activeDialog = dialog;

        } catch (Exception e) {
            // Never crash — if dialog can't be shown, just close app cleanly
            activity.finishAffinity();
        }
    }

    /** Dismiss the blocked dialog programmatically. */
    public static void dismiss() {
        Dialog dialog = activeDialog;
        if (dialog != null && dialog.isShowing()) {
            // A sheet whose screen was destroyed has lost its window, and dismissing it throws;
            // that is swallowed so the reference below is still cleared.
            try { activeDialog.dismiss(); } catch (Exception ignored) {}
        }
        activeDialog = null;
    }

    /** Clears the session and exits the app. */
    public static void onLogoutClick(Activity activity, View v) {
        clearSessionAndExit(activity, v);
    }

    public static boolean isShowing() {
        Dialog dialog = activeDialog;
        return dialog != null && dialog.isShowing();
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  PRIVATE HELPERS
    // ════════════════════════════════════════════════════════════════════════════

    /**
     * Clears all saved auth tokens so the user is fully logged out,
     * then closes the entire app task stack.
     */
    private static void clearSessionAndExit(Activity activity, View v) {
        // The removals are in a try so that exiting still happens if they fail. apply() writes in
        // the background.
        try {
            // Clear all auth-related SharedPreferences so session is fully invalidated
            activity.getSharedPreferences("SattaMatkaPrefs", Activity.MODE_PRIVATE)
                    .edit()
                    .remove("auth_token")
                    .remove("api_token")
                    .remove("session_token")
                    .remove("has_mpin")
                    .remove("is_logged_in")
                    .apply();
        } catch (Exception ignored) {}

        // Close the entire app task stack
        activity.finishAffinity();
    }
}
