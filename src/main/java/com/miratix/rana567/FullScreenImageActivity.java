/*
 * Shows one image full screen from the "extra_image_url" string extra. The close button and the
 * image each get a NavigationClickListener, one built from the button and one from the activity,
 * and handleCloseClick and handleBackClick each end the screen.
 */
package com.miratix.rana567;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/** A chat image on its own screen (ChatMessageAdapter passes "extra_image_url"). */
public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);

        ImageView ivImage = findViewById(R.id.iv_fullscreen_image);
        ImageButton btnClose = findViewById(R.id.btn_close);
        // Glide ties the load to this activity's lifecycle and shows ic_image until the image
        // arrives.
        Glide.with(this).load(getIntent().getStringExtra("extra_image_url"))
                .placeholder(R.drawable.ic_image).into(ivImage);

        btnClose.setOnClickListener(new NavigationClickListener(btnClose, 3));
        ivImage.setOnClickListener(new NavigationClickListener(this, 4));
    }

    /** Closes the screen the button sits on. */
    public static void handleCloseClick(ImageButton button, View v) {
        Context context = button.getContext();
        // A view's context can be a wrapper around the activity, such as a theme wrapper, so
        // wrappers are unwound until an Activity is reached; if none is found, nothing is
        // finished.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) ((Activity) context).finish();
    }

    public static void handleBackClick(FullScreenImageActivity activity, View v) {
        activity.finish();
    }
}
