/*
 * Shows a welcome dialog built from a home-screen message at most once, recording in shared
 * preferences that it has been shown. The two-argument entry point checks the stored flag, copies
 * the message's text and image into a WelcomePopup with button text "OK", and builds the dialog
 * from that. Closing the dialog any way sets the flag, so later calls return early until
 * resetPopupStatus clears it.
 */
package com.miratix.rana567.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miratix.rana567.R;
import com.miratix.rana567.models.HomeScreenMessage;
import com.miratix.rana567.models.WelcomePopup;

public class WelcomePopupHelper {

    private static final String PREFS_NAME = "WelcomePopupPrefs";
    private static final String KEY_POPUP_SHOWN = "popup_shown";

    /**
     * Does nothing.
     */
    public static void showWelcomePopupIfNeeded(Context context) {
    }

    /**
     * Shows the popup built from the given message, unless it was already shown.
     */
    public static void showWelcomePopupIfNeeded(Context context, HomeScreenMessage homeScreenMessage) {
        // A stored true flag stops the call before the message is read; a null message also shows
        // nothing and leaves the flag unset, so a later call with a real message can still show
        // it.
        if (!shouldShowPopup(context)) return;
        if (homeScreenMessage == null) return;

        // Build WelcomePopup from HomeScreenMessage
        WelcomePopup popup = new WelcomePopup();
        // Null text or image becomes an empty string; an empty image URL later hides the image
        // view instead of asking Glide to load it.
        popup.setContent(homeScreenMessage.getTextMsg() != null ? homeScreenMessage.getTextMsg() : "");
        popup.setImage_url(homeScreenMessage.getImageMsg() != null ? homeScreenMessage.getImageMsg() : "");
        popup.setButton_text("OK"); // default

        showPopupDialog(context, popup);
    }

    public static boolean shouldShowPopup(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key counts as false, so on a fresh install the popup is due.
        return !prefs.getBoolean(KEY_POPUP_SHOWN, false);
    }

    public static void markPopupAsShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_POPUP_SHOWN, true).apply();
    }

    public static void resetPopupStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_POPUP_SHOWN, false).apply();
    }

    private static void showPopupDialog(Context context, WelcomePopup popup) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so Back or a touch outside also closes the dialog; the dismiss listener
        // below still records it as shown.
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_welcome_popup, null);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ImageView ivClose = view.findViewById(R.id.iv_close);
        ImageView ivPopupImage = view.findViewById(R.id.iv_popup_image);
        TextView tvTitle = view.findViewById(R.id.tv_popup_title);
        TextView tvContent = view.findViewById(R.id.tv_popup_content);
        Button btnOkay = view.findViewById(R.id.btn_okay);

        // Set title only if exists
        if (popup.getTitle() != null && !popup.getTitle().isEmpty()) {
            tvTitle.setText(popup.getTitle());
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an absent title takes no space and the content moves
            // up.
            tvTitle.setVisibility(View.GONE);
        }

        tvContent.setText(popup.getContent());

        // Button text
        if (popup.getButton_text() != null && !popup.getButton_text().isEmpty()) {
            btnOkay.setText(popup.getButton_text());
        }

        // Image logic
        if (popup.getImage_url() != null && !popup.getImage_url().isEmpty()) {
            ivPopupImage.setVisibility(View.VISIBLE);

            // Glide ties the load to the given context, so the image is fetched without blocking
            // the dialog from appearing.
            Glide.with(context)
                    .load(popup.getImage_url())
                    .into(ivPopupImage);
        } else {
            ivPopupImage.setVisibility(View.GONE);
        }

        // Button click
        ivClose.setOnClickListener(v -> dismissPopupOnClose(dialog, context, v));
        btnOkay.setOnClickListener(v -> dismissPopupOnOk(dialog, context, v));

        // Fires for every way the dialog closes, including Back and outside touch, which skip both
        // button handlers.
        dialog.setOnDismissListener(d -> markPopupAsShown(context));

        dialog.show();
    }

    private static void dismissPopupOnOk(Dialog dialog, Context context, View view) {
        // Dismissing also triggers the dismiss listener, so the flag ends up true whichever path
        // runs.
        dialog.dismiss();
        markPopupAsShown(context);
    }

    private static void dismissPopupOnClose(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        markPopupAsShown(context);
    }

    /** Public handler for the OK button. */
    public static void onOkClick(Dialog dialog, Context context, View v) {
        dismissPopupOnOk(dialog, context, v);
    }

    /** Public handler for the Close (X) button. */
    public static void onCloseClick(Dialog dialog, Context context, View v) {
        dismissPopupOnClose(dialog, context, v);
    }

}
