/*
 * Shows four notification switches, each stored in SharedPreferences under its topic name and
 * mirrored as a Firebase Cloud Messaging topic subscription. onCreate fills the optional header
 * views, then loadSettings sets the switches from stored values before setupListeners attaches
 * handlers, so those first setChecked calls never subscribe or unsubscribe. Each later switch
 * change saves the new value, starts a subscribe or unsubscribe for its topic, and shows a toast
 * when that task completes.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsActivity extends AppCompatActivity {

    private SwitchCompat switchMainNotification;
    private SwitchCompat switchMarketNotification;
    private SwitchCompat switchStarlineNotification;
    private SwitchCompat switchJackpotNotification;

    private SharedPreferences prefs;

    /**
     * Each constant is both the preference key and the messaging topic name, so changing one
     * string changes both the stored setting and the subscription it controls.
     */
    private static final String TOPIC_MAIN = "main_notification";
    private static final String TOPIC_MARKET = "market_notification";
    private static final String TOPIC_STARLINE = "starline_notification";
    private static final String TOPIC_JACKPOT = "jackpot_notification";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);

        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvMarketName = findViewById(R.id.tv_market_name);
        TextView tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        // The null checks let this screen use a layout that leaves out any of these header views.
        if (ivBack != null) {
            ivBack.setOnClickListener(this::onBackClick);
        }

        if (tvMarketName != null) {
            tvMarketName.setText("SETTINGS");
            tvMarketName.setSelected(true);
        }

        if (tvWalletBalance != null) {
            // Shows the stored balance text unchanged, or "0" if nothing has been saved.
            tvWalletBalance.setText(prefs.getString("wallet_balance", "0"));
        }

        switchMainNotification = findViewById(R.id.switch_main_notification);
        switchMarketNotification = findViewById(R.id.switch_market_notification);
        switchStarlineNotification = findViewById(R.id.switch_starline_notification);
        switchJackpotNotification = findViewById(R.id.switch_jackpot_notification);

        loadSettings();
        setupListeners();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Static entry point that routes to onBackClick and from there to onBackPressed.
     */
    public static void handleBackClick(SettingsActivity activity, View v) { activity.onBackClick(v); }

    private void loadSettings() {
        // Missing keys default to true, so on first launch every switch shows on, yet no subscribe
        // call is made until the user toggles one.
        switchMainNotification.setChecked(prefs.getBoolean(TOPIC_MAIN, true));
        switchMarketNotification.setChecked(prefs.getBoolean(TOPIC_MARKET, true));
        switchStarlineNotification.setChecked(prefs.getBoolean(TOPIC_STARLINE, true));
        switchJackpotNotification.setChecked(prefs.getBoolean(TOPIC_JACKPOT, true));
    }

    private void setupListeners() {
        switchMainNotification.setOnCheckedChangeListener(this::onMainNotificationChanged);
        switchMarketNotification.setOnCheckedChangeListener(this::onMarketNotificationChanged);
        switchStarlineNotification.setOnCheckedChangeListener(this::onStarlineNotificationChanged);
        switchJackpotNotification.setOnCheckedChangeListener(this::onJackpotNotificationChanged);
    }

    private void onMainNotificationChanged(CompoundButton button, boolean isChecked) {
        toggleNotification(TOPIC_MAIN, isChecked);
    }

    private void onMarketNotificationChanged(CompoundButton button, boolean isChecked) {
        toggleNotification(TOPIC_MARKET, isChecked);
    }

    private void onStarlineNotificationChanged(CompoundButton button, boolean isChecked) {
        toggleNotification(TOPIC_STARLINE, isChecked);
    }

    private void onJackpotNotificationChanged(CompoundButton button, boolean isChecked) {
        toggleNotification(TOPIC_JACKPOT, isChecked);
    }

    /**
     * The preference is written before the messaging task starts and whatever its result, so a
     * failed subscribe still leaves the stored value and the switch on. apply() writes to disk
     * asynchronously.
     */
    private void toggleNotification(String topic, boolean isEnabled) {
        prefs.edit().putBoolean(topic, isEnabled).apply();

        // The early return makes each change run exactly one of subscribe or unsubscribe.
        if (isEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> onTopicSubscribed(topic, task));
            return;
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> onTopicUnsubscribed(topic, task));
    }

    /**
     * Builds the toast from the topic label and task result: a successful subscribe to the market
     * topic shows "Market notifications enabled", a failed one "Failed to enable Market
     * notifications".
     */
    private void onTopicSubscribed(String topic, Task<Void> task) {
        String topicName = topicLabel(topic);
        String message = task.isSuccessful()
                ? topicName + " notifications enabled"
                : "Failed to enable " + topicName + " notifications";
        Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    private void onTopicUnsubscribed(String topic, Task<Void> task) {
        String topicName = topicLabel(topic);
        String message = task.isSuccessful()
                ? topicName + " notifications disabled"
                : "Failed to disable " + topicName + " notifications";
        Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the four known topics to display names and returns any other string unchanged; string
     * case labels work because the constants are compile-time values.
     */
    private String topicLabel(String topic) {
        switch (topic) {
            case TOPIC_MAIN:
                return "Main";
            case TOPIC_MARKET:
                return "Market";
            case TOPIC_STARLINE:
                return "Starline";
            case TOPIC_JACKPOT:
                return "Jackpot";
            default:
                return topic;
        }
    }
}
