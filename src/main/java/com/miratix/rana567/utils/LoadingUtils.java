/*
 * Both calls reach the content frame through contentOf and look up the overlay by
 * R.id.loading_overlay. The inflated layout must therefore carry that id: showLoading uses it to
 * refuse a second overlay, and hideLoading uses it to find the view to remove. Both change the
 * view tree, so they run on the UI thread.
 */
package com.miratix.rana567.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.miratix.rana567.R;

/**
 * Full-screen progress overlay laid over an activity's content. Both calls accept a null or
 * finishing activity and may be repeated; at most one overlay is shown per activity.
 */
public class LoadingUtils {

    public static void showLoading(Activity activity) {
        ViewGroup content = contentOf(activity);
        if (content == null || content.findViewById(R.id.loading_overlay) != null) return;
        // Inflated with attachToRoot false so the layout keeps its own parameters. It is then
        // added as the last child, drawn above the content's other views.
        View overlay = activity.getLayoutInflater().inflate(R.layout.loading_overlay, content, false);
        content.addView(overlay);
    }

    public static void hideLoading(Activity activity) {
        ViewGroup content = contentOf(activity);
        if (content == null) return;
        View overlay = content.findViewById(R.id.loading_overlay);
        if (overlay != null) content.removeView(overlay);
    }

    private static ViewGroup contentOf(Activity activity) {
        // A finishing or destroyed activity yields null, which turns both public calls into
        // no-ops.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
        return activity.findViewById(android.R.id.content);
    }
}
