/*
 * Collects a four-digit OTP from four single-character boxes, checks it with the server for the
 * mobile number passed in the intent, and on success chooses the next screen from three boolean
 * intent flags. Each of the first three boxes gets a ChangeMPINActivity.MpinTextWatcher paired
 * with the box after it. The verify button is disabled while the request runs, so a second tap
 * cannot send a duplicate, and both callbacks enable it again. Resend asks for a new code and
 * clears the boxes only when the server confirms the send.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.os.Bundle;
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
 * Verifies the OTP sent by PhoneNumberActivity. Then a forgotten MPIN is reset, a user with an MPIN
 * logs in with it, and anyone else sets a name and a first MPIN.
 */
public class OTPActivity extends AppCompatActivity {

    private EditText etOtp1, etOtp2, etOtp3, etOtp4;
    private Button btnVerifyOtp;
    private ApiService apiService;
    private String mobile;
    private boolean userExists;
    private boolean hasMpin;
    private boolean isForgotMpin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // All flags default to false, so an intent that carries none of them leads to MPIN setup
        // after a successful verification.
        mobile = getIntent().getStringExtra("mobile");
        userExists = getIntent().getBooleanExtra("user_exists", false);
        hasMpin = getIntent().getBooleanExtra("has_mpin", false);
        isForgotMpin = getIntent().getBooleanExtra("is_forgot_mpin", false);

        etOtp1 = findViewById(R.id.et_otp1);
        etOtp2 = findViewById(R.id.et_otp2);
        etOtp3 = findViewById(R.id.et_otp3);
        etOtp4 = findViewById(R.id.et_otp4);
        btnVerifyOtp = findViewById(R.id.btn_verify_otp);
        TextView tvMobileNumber = findViewById(R.id.tv_mobile_number);
        TextView tvResendOtp = findViewById(R.id.tv_resend_otp);

        apiService = ApiClient.getClient().create(ApiService.class);
        tvMobileNumber.setText("OTP sent to +91 " + mobile);

        // Only three watchers are added, since the fourth box has no box after it to pair with.
        etOtp1.addTextChangedListener(new ChangeMPINActivity.MpinTextWatcher(etOtp1, etOtp2));
        etOtp2.addTextChangedListener(new ChangeMPINActivity.MpinTextWatcher(etOtp2, etOtp3));
        etOtp3.addTextChangedListener(new ChangeMPINActivity.MpinTextWatcher(etOtp3, etOtp4));
        etOtp1.requestFocus();

        btnVerifyOtp.setOnClickListener(v -> verifyOtp());
        tvResendOtp.setOnClickListener(v -> resendOtp());
    }

    private void verifyOtp() {
        // Each box is trimmed before joining, so a box holding only a space counts as empty; for
        // example "1" + "" + "3" + "4" gives "134", length 3, which the next check rejects.
        String otp = etOtp1.getText().toString().trim() + etOtp2.getText().toString().trim()
                + etOtp3.getText().toString().trim() + etOtp4.getText().toString().trim();
        if (otp.length() != 4) {
            Toast.makeText(this, "Please enter the 4-digit OTP", Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingUtils.showLoading(this);
        // Disabled before the call and enabled again in both callbacks, so a tap cannot start a
        // second verification while one is pending.
        btnVerifyOtp.setEnabled(false);
        apiService.verifyOtp(new VerifyOtpRequest(mobile, otp)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoadingUtils.hideLoading(OTPActivity.this);
                btnVerifyOtp.setEnabled(true);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    openNextScreen();
                } else {
                    String message = response.body() != null ? response.body().getMessage() : null;
                    Toast.makeText(OTPActivity.this, message != null ? message : "Invalid OTP",
                            Toast.LENGTH_LONG).show();
                    // The boxes are cleared only when the code is rejected; after a network
                    // failure they keep their digits so the same code can be sent again.
                    clearOtpBoxes();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                LoadingUtils.hideLoading(OTPActivity.this);
                btnVerifyOtp.setEnabled(true);
                Toast.makeText(OTPActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openNextScreen() {
        Class<?> next;
        // The forgot-MPIN flag wins over the others; otherwise only an existing user who also has
        // an MPIN logs in, and for example userExists true with hasMpin false goes to
        // MPINSetupActivity.
        if (isForgotMpin) {
            next = ResetMPINActivity.class;
        } else if (userExists && hasMpin) {
            next = MPINLoginActivity.class;
        } else {
            next = MPINSetupActivity.class;
        }
        Intent intent = new Intent(this, next);
        // Only the mobile number is passed on; the flags are not forwarded to the next screen.
        intent.putExtra("mobile", mobile);
        startActivity(intent);
        // Finished so that going back from the next screen does not return to this one.
        finish();
    }

    private void resendOtp() {
        LoadingUtils.showLoading(this);
        // The purpose sent is always "signup", for every combination of flags.
        apiService.sendOtp(new OtpRequest(mobile, "signup")).enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                LoadingUtils.hideLoading(OTPActivity.this);
                boolean sent = response.isSuccessful() && response.body() != null && response.body().isSuccess();
                Toast.makeText(OTPActivity.this, sent ? "OTP Sent Successfully" : "Failed to send OTP",
                        Toast.LENGTH_SHORT).show();
                // On a failed send the typed digits are kept.
                if (sent) clearOtpBoxes();
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                LoadingUtils.hideLoading(OTPActivity.this);
                Toast.makeText(OTPActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void clearOtpBoxes() {
        etOtp1.setText("");
        etOtp2.setText("");
        etOtp3.setText("");
        etOtp4.setText("");
        etOtp1.requestFocus();
    }
}
