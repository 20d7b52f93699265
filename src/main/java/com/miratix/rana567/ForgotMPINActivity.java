/*
 * Lets a user who has forgotten the MPIN prove they hold the mobile number with a 4-digit OTP.
 * onCreate finds the number, wires the four OTP boxes and the two buttons, then calls sendOtp.
 * Because that call sits in onCreate, a fresh OTP is requested each time the activity is created,
 * not only on first open. The verify button and resend link reach verifyOtp and sendOtp through
 * the static entry points. Only a successful verification moves on, handing the same number to
 * ResetMPINActivity.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.LoginResponse;
import com.miratix.rana567.models.OtpRequest;
import com.miratix.rana567.models.OtpResponse;
import com.miratix.rana567.models.VerifyOtpRequest;
import com.miratix.rana567.utils.LoadingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forgotten MPIN: an OTP is sent to the number as the screen opens (and again on request); the
 * right one leads to ResetMPINActivity.
 */
public class ForgotMPINActivity extends AppCompatActivity {

    private EditText etOtp1, etOtp2, etOtp3, etOtp4;
    private Button btnVerifyOtp;
    private ApiService apiService;
    /**
     * The number every request uses, resolved once in onCreate and passed on to ResetMPINActivity
     * or MPINLoginActivity.
     */
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_mpin);

        etOtp1 = findViewById(R.id.et_otp1);
        etOtp2 = findViewById(R.id.et_otp2);
        etOtp3 = findViewById(R.id.et_otp3);
        etOtp4 = findViewById(R.id.et_otp4);
        btnVerifyOtp = findViewById(R.id.btn_verify_otp);
        TextView tvMobileNumber = findViewById(R.id.tv_mobile_number);
        TextView tvResendOtp = findViewById(R.id.tv_resend_otp);

        apiService = ApiClient.getClient().create(ApiService.class);
        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        mobile = getIntent().getStringExtra("mobile");
        // The intent extra wins; the saved user_mobile is read only when the extra is missing or
        // empty, and defaults to an empty string.
        if (mobile == null || mobile.isEmpty()) mobile = prefs.getString("user_mobile", "");
        tvMobileNumber.setText("OTP sent to +91 " + mobile);

        // Each watcher is given a box and the box after it; the fourth box is last, so it gets
        // none.
        etOtp1.addTextChangedListener(new ChangeMPINActivity.MpinTextWatcher(etOtp1, etOtp2));
        etOtp2.addTextChangedListener(new ChangeMPINActivity.MpinTextWatcher(etOtp2, etOtp3));
        etOtp3.addTextChangedListener(new ChangeMPINActivity.MpinTextWatcher(etOtp3, etOtp4));
        etOtp1.requestFocus();

        // 0 and 1 are the codes ForgotMPINClickListener receives for the verify button and the
        // resend link.
        btnVerifyOtp.setOnClickListener(new ForgotMPINClickListener(this, 0));
        tvResendOtp.setOnClickListener(new ForgotMPINClickListener(this, 1));

        // Runs after the views and apiService are set, since sendOtp uses both.
        sendOtp();
    }

    private void sendOtp() {
        LoadingUtils.showLoading(this);
        apiService.forgotOTP(new OtpRequest(mobile, "forgot")).enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                LoadingUtils.hideLoading(ForgotMPINActivity.this);
                OtpResponse body = response.body();
                // A reply counts as sent only with an HTTP success, a body, and success set in
                // that body.
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    Toast.makeText(ForgotMPINActivity.this, "OTP Sent Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    // A server error text is preferred to its message, and either to the fixed
                    // text; with no body at all the fixed "Failed to send OTP" is shown.
                    String message = body == null ? null : body.getError() != null ? body.getError() : body.getMessage();
                    Toast.makeText(ForgotMPINActivity.this, message != null ? message : "Failed to send OTP",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                LoadingUtils.hideLoading(ForgotMPINActivity.this);
                Toast.makeText(ForgotMPINActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void verifyOtp() {
        // Each box is trimmed before joining, so a box holding only spaces adds nothing and the
        // length check below fails.
        String otp = etOtp1.getText().toString().trim() + etOtp2.getText().toString().trim()
                + etOtp3.getText().toString().trim() + etOtp4.getText().toString().trim();
        if (otp.length() != 4) {
            Toast.makeText(this, "Please enter the 4-digit OTP", Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingUtils.showLoading(this);
        // Disabled while the request is in flight so a second tap cannot send it again; both
        // callbacks enable it again.
        btnVerifyOtp.setEnabled(false);
        apiService.verifyForgotOTP(new VerifyOtpRequest(mobile, otp)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoadingUtils.hideLoading(ForgotMPINActivity.this);
                btnVerifyOtp.setEnabled(true);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    Intent intent = new Intent(ForgotMPINActivity.this, ResetMPINActivity.class);
                    // ResetMPINActivity gets the same number that was verified here.
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                    // Finished so back from the reset screen does not return to this OTP step.
                    finish();
                } else {
                    String message = response.body() != null ? response.body().getMessage() : null;
                    Toast.makeText(ForgotMPINActivity.this, message != null ? message : "Invalid OTP",
                            Toast.LENGTH_LONG).show();
                    // The wrong OTP is cleared from all four boxes and focus returns to the first,
                    // ready for a new attempt.
                    etOtp1.setText("");
                    etOtp2.setText("");
                    etOtp3.setText("");
                    etOtp4.setText("");
                    etOtp1.requestFocus();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                LoadingUtils.hideLoading(ForgotMPINActivity.this);
                btnVerifyOtp.setEnabled(true);
                Toast.makeText(ForgotMPINActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // MPINLoginActivity finished itself when it opened this screen: back returns to it.
        Intent intent = new Intent(this, MPINLoginActivity.class);
        intent.putExtra("mobile", mobile);
        startActivity(intent);
        finish();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void verifyOtpClick(ForgotMPINActivity activity, View v) {
        activity.verifyOtp();
    }

    public static void resendOtpClick(ForgotMPINActivity activity, View v) {
        activity.sendOtp();
    }
}
