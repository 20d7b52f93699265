/*
 * Collects a mobile number, asks the server whether this device is blocked or already linked to a
 * user, and then requests an OTP before moving to OTPActivity. A tap on the send button runs
 * handleSendOtp. Its device-check callback either shows the blocked notice, shows the
 * linked-account bottom sheet, or calls sendOtp directly, and the sheet's continue button also
 * reaches sendOtp. The loading overlay and the button's enabled state are switched around each
 * network call, so further taps do nothing while a request is pending. The forgot-MPIN flag read
 * in onCreate is only carried forward to the next screen.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.DeviceCheckRequest;
import com.miratix.rana567.models.DeviceCheckResponse;
import com.miratix.rana567.models.OtpRequest;
import com.miratix.rana567.models.OtpResponse;
import com.miratix.rana567.utils.LoadingUtils;
import com.miratix.rana567.utils.UserBlockedHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneNumberActivity extends AppCompatActivity {

    private EditText etMobile;
    private Button btnSendOtp;
    private ApiService apiService;
    /**
     * Read from Settings.Secure.ANDROID_ID in onCreate, and it is the only value sent in the
     * device-check request.
     */
    private String deviceId;
    /**
     * Copied from the launching intent's "is_forgot_mpin" extra, defaulting to false, and
     * forwarded unchanged to OTPActivity.
     */
    private boolean isForgotMpin = false;

    // Checks this device before sending the OTP
    private void handleSendOtp() {
        // Trimmed so that surrounding spaces don't count toward the length check below.
        String enteredMobile = etMobile.getText().toString().trim();

        if (enteredMobile.isEmpty()) {
            Toast.makeText(this, "Mobile number is required", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a minimum length is enforced: a 9-character entry is rejected, while 10 or more
        // characters go on to the device check.
        if (enteredMobile.length() < 10) {
            Toast.makeText(this, "Enter valid mobile number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the request and re-enabled in both callbacks, so every way out of the
        // call restores the button.
        btnSendOtp.setEnabled(false);
        LoadingUtils.showLoading(this);

        DeviceCheckRequest request = new DeviceCheckRequest(deviceId);

        apiService.checkDevice(request).enqueue(new Callback<DeviceCheckResponse>() {
            @Override
            public void onResponse(Call<DeviceCheckResponse> call, Response<DeviceCheckResponse> response) {
                // The loader is hidden here because sendOtp shows it again at once on the
                // fall-through path.
                LoadingUtils.hideLoading(PhoneNumberActivity.this);
                btnSendOtp.setEnabled(true);

                // An unsuccessful HTTP status or an empty body skips both checks and falls through
                // to sendOtp, just as a network failure does.
                if (response.isSuccessful() && response.body() != null) {
                    DeviceCheckResponse resp = response.body();

                    // Blocked: show the blocked notice and stop
                    if (resp.getBlockType() != null && !resp.getBlockType().isEmpty()) {
                        UserBlockedHelper.show(PhoneNumberActivity.this, resp.getBlockedMobile());
                        return;
                    }

                    // Device already linked to a user: show bottom sheet
                    if (resp.isSuccess() && resp.getUser() != null &&
                            resp.getUser().getUsername() != null &&
                            resp.getUser().getMobile() != null) {

                        String username = resp.getUser().getUsername();
                        String mobile = resp.getUser().getMobile();

                        showDeviceInfoBottomSheet(username, mobile);
                        return;
                    }
                }

                // Not blocked and no linked user -> send OTP
                sendOtp(enteredMobile);
            }

            @Override
            public void onFailure(Call<DeviceCheckResponse> call, Throwable t) {
                LoadingUtils.hideLoading(PhoneNumberActivity.this);
                btnSendOtp.setEnabled(true);

                // Fail-safe -> still send OTP
                sendOtp(enteredMobile);
            }
        });
    }

    /**
     * Sends the OTP to the mobile returned by the device check, not to the number typed into the
     * field.
     */
    private void onDeviceContinueClick(BottomSheetDialog dialog, String mobile, View v) {
        dialog.dismiss();
        sendOtp(mobile);
    }

    private void sendOtp(String mobile) {
        LoadingUtils.showLoading(this);
        btnSendOtp.setEnabled(false);

        // The purpose is always "signup"; the forgot-MPIN case differs only in the extra passed to
        // OTPActivity.
        OtpRequest request = new OtpRequest(mobile, "signup");
        apiService.sendOtp(request).enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                LoadingUtils.hideLoading(PhoneNumberActivity.this);
                btnSendOtp.setEnabled(true);

                if (response.isSuccessful() && response.body() != null) {
                    OtpResponse otpResponse = response.body();

                    if (otpResponse.isSuccess()) {
                        Toast.makeText(PhoneNumberActivity.this, "OTP Sent Successfully", Toast.LENGTH_LONG).show();

                        Intent otpIntent = new Intent(PhoneNumberActivity.this, OTPActivity.class);
                        otpIntent.putExtra("mobile", mobile);
                        // The server's user_exists and has_mpin flags are passed along with the
                        // mobile as intent extras under these keys.
                        otpIntent.putExtra("user_exists", otpResponse.isUserExists());
                        otpIntent.putExtra("has_mpin", otpResponse.isHasMpin());
                        otpIntent.putExtra("is_forgot_mpin", isForgotMpin);
                        startActivity(otpIntent);
                        // Finishing removes this screen from the back stack, so going back from
                        // OTPActivity does not return here.
                        finish();
                    } else {
                        // The text shown is the server's error if present, otherwise its message,
                        // otherwise this default.
                        String errorMessage = "Failed to send OTP";
                        if (otpResponse.getError() != null) {
                            errorMessage = otpResponse.getError();
                        } else if (otpResponse.getMessage() != null) {
                            errorMessage = otpResponse.getMessage();
                        }
                        Toast.makeText(PhoneNumberActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PhoneNumberActivity.this, "Failed to send OTP", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                LoadingUtils.hideLoading(PhoneNumberActivity.this);
                btnSendOtp.setEnabled(true);
                Toast.makeText(PhoneNumberActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showDeviceInfoBottomSheet(String username, String mobile) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Inflated with a null parent because the dialog supplies the container through
        // setContentView.
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_device_info, null);
        dialog.setContentView(sheetView);

        TextView tvUsername = sheetView.findViewById(R.id.tv_username);
        ImageView ivClose = sheetView.findViewById(R.id.iv_close);
        Button btnContinue = sheetView.findViewById(R.id.btn_continue);

        tvUsername.setText(username);

        // Closing only dismisses the sheet; no OTP is requested, and the button was already
        // re-enabled, so the user can try again.
        ivClose.setOnClickListener(v -> dialog.dismiss());
        btnContinue.setOnClickListener(v -> onDeviceContinueClick(dialog, mobile, v));

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);

        etMobile = findViewById(R.id.et_mobile);
        btnSendOtp = findViewById(R.id.btn_send_otp);
        apiService = ApiClient.getClient().create(ApiService.class);

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        isForgotMpin = getIntent().getBooleanExtra("is_forgot_mpin", false);

        btnSendOtp.setOnClickListener(v -> handleSendOtp());
    }

    public String getAndroidDeviceId() {
        return deviceId;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so Back leaves the flow instead of returning to an earlier screen.
        finishAffinity();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onSendOtpClick(PhoneNumberActivity activity, View v) {
        // Lets code that holds only an activity reference run the same validation and device-check
        // path as the button.
        activity.handleSendOtp();
    }
}
