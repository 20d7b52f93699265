/*
 * Lets a returning user sign in with a four-digit MPIN typed into four single-character boxes, or
 * with the device's biometric or lock-screen check. It then opens the main screen or, when the
 * launching intent asks for it, the notifications screen with its parent stack. Text watchers move
 * focus forward and fire the login once the last box gets a digit, while key listeners move focus
 * back on delete. A successful MPIN login writes the token and user details into the shared
 * preferences that the biometric path, the prefetch calls and later screens read back. When a
 * token is already stored, creation also fires background requests that cache game rates, content
 * pages, dashboard data and the notification count without blocking the screen.
 */
package com.miratix.rana567;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.ContentResponse;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.GameRates;
import com.miratix.rana567.models.GameRatesResponse;
import com.miratix.rana567.models.LoginRequest;
import com.miratix.rana567.models.LoginResponse;
import com.miratix.rana567.models.NotificationsRequest;
import com.miratix.rana567.models.NotificationsResponse;
import com.miratix.rana567.models.User;
import com.miratix.rana567.services.MyFirebaseMessagingService;
import com.miratix.rana567.utils.AppDataCache;
import com.miratix.rana567.utils.LoadingUtils;
import com.miratix.rana567.utils.UserBlockedHelper;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MPINLoginActivity extends AppCompatActivity {

    /**
     * The four boxes hold one MPIN digit each; loginWithMpin joins them in order one to four, so
     * box order is digit order.
     */
    private EditText etMpin1, etMpin2, etMpin3, etMpin4;
    private Button btnLogin;
    private TextView tvForgotMpin;
    private ImageView ivBiometric;
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    /**
     * Mobile number sent with the MPIN; it comes from the launching intent's "mobile" extra or the
     * stored "user_mobile" value, and it is passed on to the forgot-MPIN screen.
     */
    private String mobile;

    // Double MPIN verification rokne ka flag
    private boolean isVerifying = false;

    // Biometric
    private BiometricPrompt biometricPrompt;
    /**
     * Both prompt objects stay null when the device cannot authenticate, and showBiometricPrompt
     * checks for that before using them.
     */
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A white status bar with the light-status-bar flag makes the status icons draw dark so
        // they stay visible.
        getWindow().setStatusBarColor(android.graphics.Color.WHITE); getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_mpin_login);

        etMpin1 = findViewById(R.id.et_mpin1);
        etMpin2 = findViewById(R.id.et_mpin2);
        etMpin3 = findViewById(R.id.et_mpin3);
        etMpin4 = findViewById(R.id.et_mpin4);
        btnLogin = findViewById(R.id.btn_login);
        tvForgotMpin = findViewById(R.id.tv_forgot_mpin);
        ivBiometric = findViewById(R.id.iv_biometric);

        // This service instance is created before any client reset below, and every request made
        // by this activity goes through it.
        apiService = ApiClient.getClient().create(ApiService.class);
        // The same preference file supplies the stored token and mobile, and it receives the login
        // result and the prefetched data.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);

        mobile = getIntent().getStringExtra("mobile");
        // An empty extra is treated like a missing one; if no value is stored either, the mobile
        // becomes an empty string rather than null.
        if (mobile == null || mobile.isEmpty()) {
            mobile = sharedPreferences.getString("user_mobile", "");
        }

        // Box listeners are attached before any input arrives, so the first typed digit already
        // advances focus.
        setupMpinBoxes();
        setupBiometric();

        btnLogin.setOnClickListener(v -> loginWithMpin());
        tvForgotMpin.setOnClickListener(v -> forgotMpin());

        // Runs last and does nothing unless a token from an earlier login is stored.
        prefetchStaticData();
    }

    // =========================================================================
    // BIOMETRIC SETUP
    // =========================================================================

    private void setupBiometric() {
        // Checks whether weak biometrics or the device PIN, pattern or password can be used; the
        // prompt is given the same authenticator set, so the check and the prompt agree.
        BiometricManager biometricManager = BiometricManager.from(this);
        int canAuth = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
                        | BiometricManager.Authenticators.DEVICE_CREDENTIAL
        );

        // Only BIOMETRIC_SUCCESS shows the icon; any other result, such as missing hardware or
        // nothing enrolled, hides it.
        if (canAuth == BiometricManager.BIOMETRIC_SUCCESS) {
            ivBiometric.setVisibility(View.VISIBLE);
            // The icon's parent container is shown or hidden together with the icon, so any
            // wrapper around it follows the same state.
            if (ivBiometric.getParent() instanceof View) {
                ((View) ivBiometric.getParent()).setVisibility(View.VISIBLE);
            }
            buildBiometricPrompt();
            ivBiometric.setOnClickListener(v -> showBiometricPrompt());
        } else {
            // When the parent is a View the whole container is hidden; the icon alone is hidden
            // only in the other case.
            if (ivBiometric.getParent() instanceof View) {
                ((View) ivBiometric.getParent()).setVisibility(View.GONE);
            } else {
                ivBiometric.setVisibility(View.GONE);
            }
        }
    }

    private void buildBiometricPrompt() {
        // A main-thread executor lets the callbacks show toasts and start activities directly.
        Executor executor = ContextCompat.getMainExecutor(this);

        biometricPrompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Cancellations by the user, the negative button or the system stay
                        // silent; other errors, such as a lockout, are shown with the system's own
                        // message.
                        if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON && errorCode != BiometricPrompt.ERROR_USER_CANCELED && errorCode != BiometricPrompt.ERROR_CANCELED) {
                            Toast.makeText(MPINLoginActivity.this,
                                    "Biometric error: " + errString, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        onBiometricSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        // Called for each rejected attempt while the prompt stays open, and the
                        // prompt keeps waiting for another try.
                        Toast.makeText(MPINLoginActivity.this,
                                "Fingerprint not recognised. Try again.", Toast.LENGTH_SHORT).show();
                    }
                });

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Verify Identity")
                .setSubtitle("Use your fingerprint or device lock to login")
                .setAllowedAuthenticators(
                        BiometricManager.Authenticators.BIOMETRIC_WEAK
                                | BiometricManager.Authenticators.DEVICE_CREDENTIAL
                )
                .build();
    }

    private void showBiometricPrompt() {
        // Guards the case where setupBiometric found no usable authenticator and never built the
        // prompt.
        if (biometricPrompt != null && promptInfo != null) {
            biometricPrompt.authenticate(promptInfo);
        }
    }

    /**
     * Biometric success makes no server call; it relies on the token saved by an earlier MPIN
     * login and goes straight to the next screen.
     */
    private void onBiometricSuccess() {
        // Token already exists in SharedPreferences — directly open app
        String token = sharedPreferences.getString("auth_token", "");
        // With no stored token the user stays on this screen and has to enter the MPIN.
        if (token.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login with MPIN.", Toast.LENGTH_LONG).show();
            return;
        }

        // Biometric login pe bhi ApiClient reset karo
        ApiClient.init(this);
        ApiClient.resetClient();

        // When launched with this extra, the notifications screen opens on top of its declared
        // parent stack, so Back leads to the parent rather than out of the app.
        if (getIntent().getBooleanExtra("open_notifications", false)) {
            TaskStackBuilder tsb = TaskStackBuilder.create(this);
            tsb.addParentStack(NotificationActivity.class);
            tsb.addNextIntent(new Intent(this, NotificationActivity.class));
            tsb.startActivities();
            // finishAffinity closes this activity and any below it in the task, so Back from the
            // next screen cannot return to the login.
            finishAffinity();
        } else {
            Intent intent = new Intent(MPINLoginActivity.this, MainActivity.class);
            // Marked as not preloaded, while the MPIN path passes true after starting its own
            // dashboard request.
            intent.putExtra("preloaded", false);
            startActivity(intent);
            finishAffinity();
        }
    }

    // =========================================================================
    // MPIN BOXES
    // =========================================================================

    private void setupMpinBoxes() {
        // Each watcher knows the next box; the last one has none, so a digit in box four triggers
        // the login.
        etMpin1.addTextChangedListener(new MpinTextWatcher(etMpin1, etMpin2));
        etMpin2.addTextChangedListener(new MpinTextWatcher(etMpin2, etMpin3));
        etMpin3.addTextChangedListener(new MpinTextWatcher(etMpin3, etMpin4));
        etMpin4.addTextChangedListener(new MpinTextWatcher(etMpin4, null));

        // Each key listener knows the previous box; the first one has none, so delete in box one
        // does nothing extra.
        etMpin1.setOnKeyListener(new MpinKeyListener(null, etMpin1));
        etMpin2.setOnKeyListener(new MpinKeyListener(etMpin1, etMpin2));
        etMpin3.setOnKeyListener(new MpinKeyListener(etMpin2, etMpin3));
        etMpin4.setOnKeyListener(new MpinKeyListener(etMpin3, etMpin4));

        etMpin1.requestFocus();
    }

    /**
     * Moves focus forward one box at a time and submits when the fourth box is filled; it acts
     * only when the box holds exactly one character.
     */
    public class MpinTextWatcher implements TextWatcher {
        private EditText currentView;
        private EditText nextView;

        public MpinTextWatcher(EditText currentView, EditText nextView) {
            this.currentView = currentView;
            this.nextView = nextView;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // A cleared box has length 0 and matches neither branch, so clearMpinBoxes neither
            // moves focus nor starts a login.
            if (text.length() == 1 && nextView != null) {
                nextView.requestFocus();
            } else if (text.length() == 1 && nextView == null) {
                hideKeyboard();
                loginWithMpin();
            }
        }
    }

    /**
     * Handles backspace on a box that is already empty: focus moves to the previous box and that
     * box's digit is erased in the same press.
     */
    public class MpinKeyListener implements View.OnKeyListener {
        private EditText previousView;
        private EditText currentView;

        public MpinKeyListener(EditText previousView, EditText currentView) {
            this.previousView = previousView;
            this.currentView = currentView;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down event counts, so one press does not act twice, once on down and
            // once on up.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                // When the box has text, false is returned and the normal delete removes the
                // character instead.
                if (currentView.getText().toString().isEmpty() && previousView != null) {
                    previousView.requestFocus();
                    previousView.setText("");
                    // Returning true consumes the event, so the delete is not applied a second
                    // time to the newly focused box.
                    return true;
                }
            }
            return false;
        }
    }

    // =========================================================================
    // LOGIN WITH MPIN
    // =========================================================================

    private void loginWithMpin() {
        // Each box is trimmed, so a box holding only a space counts as empty.
        String mpin1 = etMpin1.getText().toString().trim();
        String mpin2 = etMpin2.getText().toString().trim();
        String mpin3 = etMpin3.getText().toString().trim();
        String mpin4 = etMpin4.getText().toString().trim();

        if (mpin1.isEmpty() || mpin2.isEmpty() || mpin3.isEmpty() || mpin4.isEmpty()) {
            Toast.makeText(this, "Please enter complete MPIN", Toast.LENGTH_SHORT).show();
            return;
        }

        // Digits 1, 2, 3 and 4 in boxes one to four give the string "1234".
        String mpin = mpin1 + mpin2 + mpin3 + mpin4;

        // Agar already loading hai toh dobara call mat karo
        if (isVerifying) return;
        // The flag is set before the request and cleared in both callbacks, so the auto-submit
        // from box four and a tap on the button cannot send two requests at once.
        isVerifying = true;

        LoadingUtils.showLoading(this);
        btnLogin.setEnabled(false);

        // The device identifier and the manufacturer-plus-model name are sent with the mobile and
        // the MPIN; the second argument is an empty string.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

        LoginRequest loginRequest = new LoginRequest(mobile, "", mpin, androidId, deviceName);

        apiService.login(loginRequest).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Loading, button and flag are reset before anything else, so every outcome below
                // leaves the screen usable again.
                LoadingUtils.hideLoading(MPINLoginActivity.this);
                btnLogin.setEnabled(true);
                isVerifying = false;

                // A non-2xx status or an empty body is treated as a wrong MPIN, not as a network
                // error.
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse loginResponse = response.body();
                    if (loginResponse.isSuccess()) {
                        String token = loginResponse.getToken();
                        User user = loginResponse.getUser();

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The same token is stored under three keys, so code reading any of them
                        // sees the new session.
                        editor.putString("auth_token", token);
                        editor.putString("api_token", token);
                        editor.putString("session_token", token);
                        // A reply without the user keeps the user's details stored before.
                        if (user != null) {
                            editor.putString("user_id", String.valueOf(user.getId()));
                            editor.putString("user_mobile", user.getMobile());
                            editor.putString("user_number", user.getMobile());
                            editor.putString("user_name", user.getName());
                            editor.putString("user_email", user.getEmail() != null ? user.getEmail() : "");
                        }
                        editor.putBoolean("has_mpin", true);
                        editor.putBoolean("is_logged_in", true);
                        // commit, unlike apply, finishes the write before returning, so the stored
                        // token is in place before the following calls and the navigation.
                        editor.commit();

                        // FCM topic subscribe
                        MyFirebaseMessagingService.subscribeToUserSession(token);

                        // ApiClient reset for the new token
                        ApiClient.init(MPINLoginActivity.this);
                        ApiClient.resetClient();

                        // Preload & navigate
                        preloadDashboardData(token);

                        // Navigation waits 200 ms after the dashboard request is sent; the request
                        // itself is not awaited, so it may still be running when the next screen
                        // opens.
                        new Handler().postDelayed(() -> {
                            if (getIntent().getBooleanExtra("open_notifications", false)) {
                                TaskStackBuilder tsb = TaskStackBuilder.create(MPINLoginActivity.this);
                                tsb.addParentStack(NotificationActivity.class);
                                tsb.addNextIntent(new Intent(MPINLoginActivity.this, NotificationActivity.class));
                                tsb.startActivities();
                                finishAffinity();
                            } else {
                                Intent intent = new Intent(MPINLoginActivity.this, MainActivity.class);
                                // True tells the main screen that a dashboard request was started
                                // here.
                                intent.putExtra("preloaded", true);
                                startActivity(intent);
                                finishAffinity();
                            }
                        }, 200);

                    } else {
                        String errMsg = loginResponse.getMessage();
                        // The server's message is shown when present; otherwise a fixed fallback
                        // text is used.
                        if (errMsg == null || errMsg.isEmpty()) errMsg = "Invalid MPIN. Please try again.";
                        showMpinErrorSheet(errMsg);
                        // Clearing all boxes also returns focus to box one for a fresh attempt.
                        clearMpinBoxes();
                    }
                } else {
                    // Sirf error sheet dikhao — MainActivity tak mat jao
                    showMpinErrorSheet("Invalid MPIN. Please try again.");
                    clearMpinBoxes();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Transport failures get their own message but reset the form the same way a
                // rejected MPIN does.
                LoadingUtils.hideLoading(MPINLoginActivity.this);
                btnLogin.setEnabled(true);
                isVerifying = false;
                showMpinErrorSheet("Network error. Please check your connection.");
                clearMpinBoxes();
            }
        });
    }

    /**
     * A fire-and-forget warm-up using the stored token: each response fills a cache and each
     * failure is ignored, so nothing here changes the screen.
     */
    private void prefetchStaticData() {
        String token = sharedPreferences.getString("auth_token", "");
        if (token.isEmpty()) return;

        // 1. GAME RATES
        apiService.getGameRates(token).enqueue(new Callback<GameRatesResponse>() {
            @Override
            public void onResponse(Call<GameRatesResponse> call, Response<GameRatesResponse> response) {
                // Each rate group is written only if present, so groups missing from the reply
                // keep their earlier cached values.
                if (response.isSuccessful() && response.body() != null) {
                    GameRates rates = response.body().getData();
                    if (rates != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (rates.getMainRates() != null) {
                            GameRates.RateData md = rates.getMainRates();
                            editor.putString("rate_main_single", md.getSingle());
                            editor.putString("rate_main_jodi", md.getJodi());
                            editor.putString("rate_main_sp", md.getSinglePana());
                            editor.putString("rate_main_dp", md.getDoublePana());
                            editor.putString("rate_main_tp", md.getTriplePana());
                            editor.putString("rate_main_hs", md.getHalfSangam());
                            editor.putString("rate_main_fs", md.getFullSangam());
                        }
                        if (rates.getStarlineRates() != null) {
                            GameRates.RateData sd = rates.getStarlineRates();
                            editor.putString("rate_star_single", sd.getSingle());
                            editor.putString("rate_star_sp", sd.getSinglePana());
                            editor.putString("rate_star_dp", sd.getDoublePana());
                            editor.putString("rate_star_tp", sd.getTriplePana());
                        }
                        if (rates.getDelhiRates() != null) {
                            GameRates.RateData jd = rates.getDelhiRates();
                            editor.putString("rate_jack_single", jd.getSingle());
                            editor.putString("rate_jack_jodi", jd.getJodi());
                        }
                        editor.apply(); // Background mein chalega, lag nahi ayega
                    }
                }
            }
            @Override public void onFailure(Call<GameRatesResponse> call, Throwable t) {}
        });

        // 2. CONTENTS
        String[] tables = {"privacy_policy", "terms_and_condition", "how_to_play"};
        // One request per content page, cached under "content_" plus the page name, for example
        // "content_how_to_play"; null or empty content is not stored, so an earlier cached page
        // stays.
        for (String table : tables) {
            apiService.getContent(token, table).enqueue(new Callback<ContentResponse>() {
                @Override
                public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        String html = response.body().getContent();
                        if (html != null && !html.isEmpty()) {
                            sharedPreferences.edit().putString("content_" + table, html).apply();
                        }
                    }
                }
                @Override public void onFailure(Call<ContentResponse> call, Throwable t) {}
            });
        }

        // 3. DASHBOARD DATA
        preloadDashboardData(token);

        // 4. NOTIFICATION PRELOAD (BELL KA BACKGROUND COUNT)
        preloadNotificationCount(token);
    }

    /**
     * Shared by the prefetch and by the MPIN login; the response body goes to AppDataCache, and
     * any message image URL is preloaded into Glide's cache.
     */
    private void preloadDashboardData(String token) {
        apiService.getDashboard(token).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse data = response.body();
                    AppDataCache.saveDashboard(MPINLoginActivity.this, data);
                    // Errors while reading the message block or starting the preload are
                    // swallowed, so they cannot undo the dashboard already saved above.
                    try {
                        if (data.getMsgs() != null) {
                            String imageUrl = data.getMsgs().getImageMsg();
                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                Glide.with(MPINLoginActivity.this)
                                        .load(imageUrl)
                                        .preload();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            @Override public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {
            }
        });
    }
    private void preloadNotificationCount(String token) {
        // The request is built with the values "1" and "50"; the cached count is the size of the
        // returned list, or 0 when the list is absent.
        NotificationsRequest req = new NotificationsRequest("1", "50");
        apiService.getBellNotifications(token, req).enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(@NonNull Call<NotificationsResponse> call, @NonNull Response<NotificationsResponse> response) {
                // A body whose success flag is false leaves the earlier cached count untouched.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    int count = response.body().getData() != null ? response.body().getData().size() : 0;

                    // Count ko prefs mein cache kar diya
                    sharedPreferences.edit().putInt("cached_notification_count", count).apply();
                }
            }
            @Override public void onFailure(@NonNull Call<NotificationsResponse> call, @NonNull Throwable t) {}
        });
    }
    /**
     * Writes the same token and user keys as the MPIN success path, then subscribes and resets the
     * client; it expects the response to carry a user.
     */
    private void saveUserData(LoginResponse loginResponse) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String token = loginResponse.getToken();

        editor.putString("auth_token", token);
        editor.putString("api_token", token);
        editor.putString("session_token", token);
        editor.putString("user_id", String.valueOf(loginResponse.getUser().getId()));
        editor.putString("user_mobile", loginResponse.getUser().getMobile());
        editor.putString("user_number", loginResponse.getUser().getMobile());
        editor.putString("user_name", loginResponse.getUser().getName());
        editor.putString("user_email", loginResponse.getUser().getEmail() != null ? loginResponse.getUser().getEmail() : "");
        editor.putBoolean("has_mpin", true);
        editor.putBoolean("is_logged_in", true);
        editor.commit();

        // FCM topic subscribe
        MyFirebaseMessagingService.subscribeToUserSession(token);

        ApiClient.init(MPINLoginActivity.this);
        ApiClient.resetClient();
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity and all activities below it in the task instead of returning
        // to an earlier screen.
        finishAffinity();
    }
    /**
     * Clearing box four leaves it at length 0, so its watcher does not submit, and focus ends on
     * box one.
     */
    private void clearMpinBoxes() {
        etMpin1.setText("");
        etMpin2.setText("");
        etMpin3.setText("");
        etMpin4.setText("");
        etMpin1.requestFocus();
    }
    /**
     * The mobile is passed along and this screen is finished, so Back from the forgot-MPIN screen
     * does not come back here.
     */
    private void forgotMpin() {
        Intent intent = new Intent(this, ForgotMPINActivity.class);
        intent.putExtra("mobile", mobile);
        startActivity(intent);
        finish();
    }
    /**
     * Hides the keyboard of whichever view has focus and does nothing when no view is focused.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    /**
     * Builds a new bottom sheet on each call; callers clear the boxes themselves, so the sheet
     * only shows the message and returns focus.
     */
    private void showMpinErrorSheet(String message) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_mpin_error, null);
        bottomSheetDialog.setContentView(sheetView);

        TextView tvMessage = sheetView.findViewById(R.id.tv_error_message);
        ImageView ivClose = sheetView.findViewById(R.id.iv_close);
        Button btnTryAgain = sheetView.findViewById(R.id.btn_try_again);

        tvMessage.setText(message);

        ivClose.setOnClickListener(v -> bottomSheetDialog.dismiss());

        btnTryAgain.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            // clearMpinBoxes() already hua hai — sirf focus wapas laao
            etMpin1.requestFocus();
        });

        bottomSheetDialog.show();
    }

    /**
     * Registered in onResume and unregistered in onPause, so the blocked-user notice can appear
     * only while this screen is in front; the finishing check skips a screen that is going away.
     */
    private final BroadcastReceiver userBlockedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) return;
            String blockedMobile = intent.getStringExtra("blocked_mobile");
            UserBlockedHelper.show(MPINLoginActivity.this, blockedMobile);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each resume adds exactly one registration that
        // the next pause removes.
        LocalBroadcastManager.getInstance(this).registerReceiver(userBlockedReceiver, new IntentFilter("ACTION_USER_BLOCKED"));
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userBlockedReceiver);
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBiometricClick(MPINLoginActivity activity, View v) {
        // These static forwarders take the activity explicitly and call the same private handlers
        // as the listeners set in code.
        activity.showBiometricPrompt();
    }

    public static void onLoginClick(MPINLoginActivity activity, View v) {
        activity.loginWithMpin();
    }

    public static void onForgotClick(MPINLoginActivity activity, View v) {
        activity.forgotMpin();
    }

    /** The error sheet's "Try again": the boxes were already cleared, focus goes back to the first. */
    public static void onTryAgainClick(MPINLoginActivity activity, BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        activity.etMpin1.requestFocus();
    }

    /** The error sheet's close icon. */
    public static void onErrorSheetCloseClick(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }
}
