package com.miratix.rana567.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.MPINLoginActivity;
import com.miratix.shankar.R;

/**
 * Session-expired bottom sheet with a "Login Again" button that navigates
 * to MPINLoginActivity.
 *
 *   SessionExpiredHelper.show(getActivity());
 *   SessionExpiredHelper.dismiss();
 */
public class SessionExpiredHelper {

    /**
     * Tracks the visible session-expired sheet. openLogin() also clears it.
     */
    private static BottomSheetDialog activeDialog = null;

    // ════════════════════════════════════════════════════════════════════════════
    //  PUBLIC API
    // ════════════════════════════════════════════════════════════════════════════

    @SuppressLint("InflateParams")
    public static void show(Activity activity) {
        // A finishing or destroyed activity cannot host a window, so nothing is shown.
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) return;

        // User is blocked — session-expired dialog must not show.
        if (UserBlockedHelper.blockDetected) return;

        // This runs after the block check, so when blocked, an existing session sheet is left as
        // it is.
        dismiss(); // close any existing dialog first

        try {
            BottomSheetDialog dialog = new BottomSheetDialog(
                    activity,
                    R.style.Theme_MaterialComponents_Light_BottomSheetDialog);

            // Neither Back nor an outside tap closes it. "Login Again" is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View v = activity.getLayoutInflater()
                    .inflate(com.miratix.rana567.R.layout.bottom_sheet_session_expired, null);
            dialog.setContentView(v);

            // Start the timer animation
            LottieAnimationView lottie =
                    v.findViewById(com.miratix.rana567.R.id.lottie_session_timer);
            // The animation and the login button are optional in the layout, so each is
            // null-checked before use.
            if (lottie != null) lottie.playAnimation();

            // Login again button
            CardView btnLogin =
                    v.findViewById(com.miratix.rana567.R.id.btn_session_login);

            if (btnLogin != null) {
                btnLogin.setOnClickListener(view -> openLogin(dialog, activity, view));
            }

            dialog.show();
            // Stored only after show() succeeds.
            activeDialog = dialog;

        } catch (Exception e) {
            // Never crash — if dialog can't be shown, just navigate to login
            // Fallback: go straight to login. A second failure is swallowed, so show() never
            // throws.
            try {
                Intent i = new Intent(activity, MPINLoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the task's existing activities, so Back cannot
                // return to them.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.finish();
            } catch (Exception e1) {
            }
        }
    }

    /** Dismiss the session-expired bottom sheet if it is currently showing. */
    public static void dismiss() {
        Dialog dialog = activeDialog;
        if (dialog != null && dialog.isShowing()) {
            // A sheet whose screen was destroyed has lost its window, and dismissing it throws;
            // that is swallowed so the reference below is still cleared.
            try { activeDialog.dismiss(); } catch (Exception ignored) {}
        }
        activeDialog = null;
    }

    /** Returns true if the session-expired dialog is currently visible. */
    public static boolean isShowing() {
        Dialog dialog = activeDialog;
        return dialog != null && dialog.isShowing();
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  PUBLIC CLICK HANDLER
    // ════════════════════════════════════════════════════════════════════════════

    @SuppressWarnings("unused")
    public static void onLoginClick(BottomSheetDialog dialog, Activity activity, View v) {
        // The dialog must be non-null, because openLogin() dismisses it directly.
        openLogin(dialog, activity, v);
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  PRIVATE HELPERS
    // ════════════════════════════════════════════════════════════════════════════

    /**
     * Dismisses the dialog and navigates to MPINLoginActivity, clearing the
     * existing task so the user cannot press Back to reach the previous screens.
     */
    private static void openLogin(BottomSheetDialog dialog,
                                  Activity          activity,
                                  View              v) {
        // Clears the tracked field even if the given dialog is not the tracked one.
        dialog.dismiss();
        activeDialog = null;

        Intent i = new Intent(activity, MPINLoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        // The current activity is finished as well as the task being cleared.
        activity.finish();
    }
}
