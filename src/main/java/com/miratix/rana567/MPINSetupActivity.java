/*
 * Collects a name and a 4-digit MPIN typed twice, checks them on the device, then sends a register
 * request with the mobile number passed in by the starting intent. On success it opens the MPIN
 * login with the same number and clears the task, so setup cannot be returned to. On any failure
 * it shows the server's message or a network error and re-enables the button for another try.
 * Back, whether the key or handleBackClick, restarts from the phone-number screen in a fresh task.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.LoginResponse;
import com.miratix.rana567.models.RegisterRequest;
import com.miratix.rana567.utils.LoadingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After the OTP of a new number: the user's name and a first 4-digit MPIN, typed twice, set on the
 * server; then the MPIN login.
 */
public class MPINSetupActivity extends AppCompatActivity {

    private EditText etUsername, etMpin, etConfirmMpin;
    private Button btnSetup;
    private ApiService apiService;
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin_setup);

        etUsername = findViewById(R.id.et_username);
        etMpin = findViewById(R.id.et_mpin);
        etConfirmMpin = findViewById(R.id.et_confirm_mpin);
        btnSetup = findViewById(R.id.btn_setup);
        ImageView ivBack = findViewById(R.id.iv_back);

        apiService = ApiClient.getClient().create(ApiService.class);
        // Comes only from the starting intent. Nothing here checks it, so a missing extra leaves
        // it null when the request is built.
        mobile = getIntent().getStringExtra("mobile");

        btnSetup.setOnClickListener(v -> setupMpin());
        ivBack.setOnClickListener(new NavigationClickListener(this, 8));
    }

    private void setupMpin() {
        String name = etUsername.getText().toString().trim();
        String mpin = etMpin.getText().toString().trim();
        String confirmMpin = etConfirmMpin.getText().toString().trim();

        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
            return;
        }
        // Requires exactly four digits after trimming: "0123" passes, while "123", "12345" and
        // "12a4" are all rejected.
        if (!mpin.matches("\\d{4}")) {
            Toast.makeText(this, "MPIN must be 4 digits", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the confirmation field is cleared on a mismatch, so the first entry stays and the
        // user retypes just the second.
        if (!mpin.equals(confirmMpin)) {
            Toast.makeText(this, "MPINs do not match", Toast.LENGTH_SHORT).show();
            etConfirmMpin.setText("");
            etConfirmMpin.requestFocus();
            return;
        }

        LoadingUtils.showLoading(this);
        // The button stays disabled while the call is in flight so a second tap cannot send a
        // second register. Both callbacks re-enable it.
        btnSetup.setEnabled(false);
        apiService.register(new RegisterRequest(mobile, name, mpin)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoadingUtils.hideLoading(MPINSetupActivity.this);
                btnSetup.setEnabled(true);
                // Success needs an HTTP 2xx status, a body, and the body's own success flag. A 2xx
                // reply whose flag is false goes to the error branch.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    Toast.makeText(MPINSetupActivity.this, "MPIN set successfully!", Toast.LENGTH_SHORT).show();
                    // As after a reset, the new MPIN is used at once to log in.
                    Intent intent = new Intent(MPINSetupActivity.this, MPINLoginActivity.class);
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                    // Closes this screen and every one below it in the task, so back from the
                    // login cannot land on setup again.
                    finishAffinity();
                } else {
                    // Retrofit leaves the body null on a non-2xx status, so the generic text is
                    // shown then. It is also shown when a body carries no message.
                    String message = response.body() != null ? response.body().getMessage() : null;
                    Toast.makeText(MPINSetupActivity.this, message != null ? message : "Failed to set MPIN",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                LoadingUtils.hideLoading(MPINSetupActivity.this);
                btnSetup.setEnabled(true);
                Toast.makeText(MPINSetupActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No MPIN yet: back starts again from the phone number, as ResetMPINActivity does.
        startActivity(new Intent(this, PhoneNumberActivity.class));
        finishAffinity();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(MPINSetupActivity activity, View v) {
        // Sends the back icon through onBackPressed so both ways out lead to the same phone-number
        // restart.
        activity.onBackPressed();
    }
}
