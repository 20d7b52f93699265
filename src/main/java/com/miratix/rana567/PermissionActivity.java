/*
 * Entry screen where a button tap requests POST_NOTIFICATIONS on Android 13 and later when it is
 * not yet granted, and otherwise goes straight to the phone-number screen. The grant, the denial
 * and the no-request case all end in openPhoneNumber, which finishes this activity so it is not
 * left on the back stack.
 */
package com.miratix.rana567;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * First screen of a new install: asks for the notification permission, then moves on to the phone
 * number whatever the answer.
 */
public class PermissionActivity extends AppCompatActivity {

    // Registered as a field so registration happens before the activity starts. The answer is not
    // used: the flow goes on either way.
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> openPhoneNumber());

    /** Asks for the permission the app uses, or moves on when there is nothing to ask. */
    public static void handleGrantClick(PermissionActivity activity, View v) {
        // The runtime permission exists only from API 33 (TIRAMISU), so an older device, or one
        // where it is already granted, has nothing to ask and moves on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in the launcher's callback, which is what moves the flow
            // on.
            activity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            activity.openPhoneNumber();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Button btnGrant = findViewById(R.id.btn_grant_permissions);
        btnGrant.setOnClickListener(new NavigationClickListener(this, 12));
    }

    private void openPhoneNumber() {
        startActivity(new Intent(this, PhoneNumberActivity.class));
        // Finished so that going back from the phone-number screen does not show this screen
        // again.
        finish();
    }
}
