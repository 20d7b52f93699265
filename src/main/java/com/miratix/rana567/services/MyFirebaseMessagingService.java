/*
 * The static helpers need no service instance, so other app code can call them directly. The
 * system calls onMessageReceived and onNewToken on the running service. Both sides share the
 * SattaMatkaPrefs preferences: topic switches are read under each topic's own name, and auth_token
 * decides whether a new device token is sent. Every received message is posted on the one channel
 * whose id comes from R.string.default_notification_channel_id, so the channel creation and the
 * builder must use the same string.
 */
package com.miratix.rana567.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miratix.rana567.ApiClient;
import com.miratix.rana567.ApiService;
import com.miratix.rana567.R;
import com.miratix.rana567.SplashActivity;
import com.miratix.rana567.models.FcmTokenRequest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Push messages: the app's notification channel and topics, a received message shown as a
 * notification that opens the app on its notifications, and a new device token sent to the server.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // The topics of the notification switches in SettingsActivity, all on by default there.
    private static final String[] DEFAULT_TOPICS = {
            "main_notification", "market_notification", "starline_notification", "jackpot_notification"};

    /** Creates the channel every notification of the app is posted on (API 26+). */
    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26. Below that, NotificationCompat ignores the
        // channel id, so there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // Creating a channel with an existing id leaves its user-changed settings untouched. That
        // lets onMessageReceived call this before every post.
        NotificationChannel channel = new NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) manager.createNotificationChannel(channel);
    }

    /** Subscribes to the general topics whose switch is on. The tasks are not waited for. */
    public static void subscribeToDefaultTopics() {
        // The method is static and takes no Context, so it borrows FirebaseApp's application
        // context. FirebaseApp must already be initialised, or getInstance throws.
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        for (String topic : DEFAULT_TOPICS) {
            // A missing preference counts as on, so a fresh install subscribes to all four topics.
            // A switch stored as false only skips that topic here; it does not unsubscribe from
            // it.
            if (prefs.getBoolean(topic, true)) FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /** Subscribes to the topic of the logged-in session, for messages to this user only. */
    public static void subscribeToUserSession(String token) {
        // A null or empty token would subscribe to the bare topic "session_", shared by every such
        // call, so the method returns instead.
        if (token == null || token.isEmpty()) return;
        FirebaseMessaging.getInstance().subscribeToTopic("session_" + token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> data = message.getData();
        // A notification payload wins for both title and body. For a data-only message they come
        // from the data keys title and body, with description as the fallback body.
        String title = message.getNotification() != null ? message.getNotification().getTitle() : data.get("title");
        String body = message.getNotification() != null ? message.getNotification().getBody() : data.get("body");
        if (body == null) body = data.get("description");

        // A tap opens the app through the splash, which passes the flag on to the MPIN login.
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK drops any
        // open screens, so a tap always restarts the app from the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("open_notifications", true);
        intent.putExtra("notification_type", "bell");
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // whose extras are replaced by the latest. FLAG_IMMUTABLE is required from API 31.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Called before posting so that a message arriving before any other setup still has a
        // channel.
        createNotificationChannel(this);
        // A null title falls back to the app name. A null body leaves the text empty, and
        // BigTextStyle lets a long body expand past one line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pending);
        try {
            // The id is the low 31 bits of the current time, so each message gets its own
            // notification instead of replacing the last one. Two messages posted in the same
            // millisecond would share an id.
            NotificationManagerCompat.from(this).notify((int) (System.currentTimeMillis() & 0x7fffffff), builder.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS was refused: the message is not shown.
        }
    }

    /** A new device token is sent to the server while a user is logged in. */
    @Override
    public void onNewToken(@NonNull String token) {
        // Reads auth_token from the same SharedPreferences file the topic switches use.
        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        String session = prefs.getString("auth_token", "");
        // With no stored session, nothing is sent and the token is not kept, so it reaches the
        // server only if a later token arrives while logged in.
        if (session.isEmpty()) return;
        // The update runs asynchronously and both callbacks are empty, so a failed update is
        // neither retried nor reported.
        ApiClient.getClient().create(ApiService.class)
                .updateFcmToken(session, new FcmTokenRequest(token))
                .enqueue(new Callback<Void>() {
                    @Override public void onResponse(Call<Void> call, Response<Void> response) {}
                    @Override public void onFailure(Call<Void> call, Throwable t) {}
                });
    }
}
