/*
 * Shows the stored wallet balance and mobile number as read-only text, fills the name and email
 * fields from shared preferences, and on submit sends both fields to the server through Retrofit.
 * Preferences are rewritten only after the server reports success, so the stored name and email
 * always hold the last accepted values rather than what was merely typed. A loading overlay covers
 * the request and is hidden in both the response and the failure callback.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.UpdateProfileRequest;
import com.miratix.rana567.utils.LoadingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profile of the stored login: the mobile number, and the name and email, which are updated on
 * the server and then stored again.
 */
public class MyProfileActivity extends AppCompatActivity {

    private EditText etUsername, etEmail;
    private SharedPreferences sharedPreferences;
    private ApiService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // One preferences file holds the auth token, the balance and the profile fields read here;
        // they are read once in onCreate, so changes made elsewhere show only when this screen is
        // created again.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        apiService = ApiClient.getClient().create(ApiService.class);

        ((TextView) findViewById(R.id.tv_market_name)).setText("MY PROFILE");
        ((TextView) findViewById(R.id.tv_wallet_balance)).setText(sharedPreferences.getString("wallet_balance", "0"));
        ((TextView) findViewById(R.id.tv_mobile_number)).setText(sharedPreferences.getString("user_mobile", ""));
        etUsername = findViewById(R.id.et_username);
        etEmail = findViewById(R.id.editTextEmail);
        etUsername.setText(sharedPreferences.getString("user_name", ""));
        etEmail.setText(sharedPreferences.getString("user_email", ""));

        findViewById(R.id.iv_back).setOnClickListener(new NavigationClickListener(this, 9));
        findViewById(R.id.btn_submit).setOnClickListener(v -> updateProfile());
    }

    private void updateProfile() {
        String name = etUsername.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // Only the name is required; a cleared email field is still sent and then stored as an
        // empty string.
        if (name.isEmpty()) {
            etUsername.setError("Please enter your name");
            etUsername.requestFocus();
            return;
        }

        LoadingUtils.showLoading(this);
        // A missing token is sent as an empty string, and the server's reply decides the outcome.
        String token = sharedPreferences.getString("auth_token", "");
        apiService.updateProfile(token, new UpdateProfileRequest(name, email)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                LoadingUtils.hideLoading(MyProfileActivity.this);
                // All three checks are needed: a 2xx reply whose body has a false success flag
                // takes the failure branch.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The values saved are the locals captured when submit was tapped, so edits
                    // made while the request runs are not stored.
                    sharedPreferences.edit().putString("user_name", name).putString("user_email", email).apply();
                    Toast.makeText(MyProfileActivity.this, "Profile updated", Toast.LENGTH_SHORT).show();
                } else {
                    // Retrofit gives a null body for a non-2xx reply, so that case falls back to
                    // the generic text, as does a body with no message.
                    String message = response.body() != null ? response.body().getMessage() : null;
                    Toast.makeText(MyProfileActivity.this, message != null ? message : "Failed to update profile",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LoadingUtils.hideLoading(MyProfileActivity.this);
                Toast.makeText(MyProfileActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(MyProfileActivity activity, View v) {
        // Closes the screen without sending anything, so unsubmitted edits are dropped.
        activity.finish();
    }
}
