/*
 * Drives SplashActivity through Robolectric against the test backend and checks where a cold start
 * leads. It covers the logo animation timeline, the notification channel, and routing to
 * PermissionActivity or MPINLoginActivity from stored preferences. It also covers the maintenance
 * and update sheets that hold the splash in place. The backend's maintenance flag and latest
 * version are reset before and after every test, and a test that needs other values sets them with
 * admin calls before starting the splash. The last two tests feed intents straight into
 * MyFirebaseMessagingService to check the posted notification, its tap intent and the token
 * report.
 */
package com.miratix.rana567;

import static com.miratix.rana567.AuthTestSupport.admin;
import static com.miratix.rana567.AuthTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.services.MyFirebaseMessagingService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The cold start, and the splash's routing rules. */
public class StartUpTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Clears the stored session and flags so each test starts as a fresh install unless it
        // writes its own keys afterwards.
        prefs().edit().clear().commit();
        // Grants the notification permission in the shadow application, so code that checks for it
        // finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Maintenance off and a latest version of 8 with no link are the defaults the routing
        // tests expect, so no sheet stops the splash; tests that need a sheet override these
        // before starting it.
        admin("/admin/maintenance", "{\"on\":false}");
        admin("/admin/version", "{\"version_code\":8,\"version_name\":\"1.0.8\",\"update_link\":\"\"}");
    }

    @After
    public void tearDown() throws Exception {
        // The backend keeps the maintenance flag and version beyond this test, so they are put
        // back here; otherwise a test that turned maintenance on or set version 9 would hold later
        // splashes on a sheet.
        setUp();
    }

    private SplashActivity startSplash(Intent intent) {
        // setup() runs create, start and resume. The 2500 ms idle then covers the whole logo
        // timeline (1000 ms fade-in, 500 ms wait, 800 ms fade-out, 2300 ms in all), so routing has
        // run when the caller checks it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void coldStartAnimatesLogoCreatesChannelAndOpensPermissionScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first animation recorded on the logo is the fade-in. Its listener is read through
        // reflection because Animation offers no getter for it.
        Animation fadeIn = shadowOf(splash.splashLogo).getAnimations().get(0);
        assertEquals(1000, fadeIn.getDuration());
        assertTrue(ReflectionHelpers.getField(fadeIn, "mListener") instanceof SplashActivity.LogoFadeInListener);

        // Half a second after the fade-in ends, the fade-out starts on the logo.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        // By 1600 ms the fade-in (1000) and the half-second wait (ending at 1500) are over, so the
        // last recorded animation is the 800 ms fade-out.
        List<Animation> animations = shadowOf(splash.splashLogo).getAnimations();
        assertEquals(800, animations.get(animations.size() - 1).getDuration());

        // 900 more ms brings the total to 2500, past the fade-out's end at 2300, so the channel
        // must exist and the next screen must have been started.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        NotificationManager nm = context().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(context().getString(R.string.default_notification_channel_id)));

        Intent next = awaitStarted();
        // With prefs cleared there is no session, so the cold start goes to the permission screen.
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedSessionOpensMpinLoginPassingTheNotificationFlagAndWarmsCaches() {
        // A token alone does not send the splash to MPIN login; user_mobile and has_mpin are
        // stored as well, and tokenWithoutMpinStillStartsAtPermissionScreen covers the case
        // without them.
        loggedIn("9100000001", "auth_token");
        prefs().edit().putString("user_mobile", "9100000001").putBoolean("has_mpin", true).commit();

        // The notification_type of a push tap must come out as the open_notifications extra on the
        // next screen's intent.
        startSplash(new Intent().putExtra("notification_type", "bell"));

        Intent next = awaitStarted();
        assertEquals(MPINLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("open_notifications", false));
        // The caches are filled by background calls that can finish after the next screen starts,
        // so the test polls until all four keys are written.
        idleUntil(() -> prefs().contains("rate_main_single") && prefs().contains("content_how_to_play")
                && prefs().contains("starline_games_json") && prefs().contains("dashboard_json"));
        // The cached rate must be the value the backend serves, not a default.
        assertEquals("10-95", prefs().getString("rate_main_single", ""));
    }

    @Test
    public void tokenWithoutMpinStillStartsAtPermissionScreen() {
        loggedIn("9100000002", "auth_token");
        // has_mpin is left unset, the only difference from the stored-session test.
        prefs().edit().putString("user_mobile", "9100000002").commit();

        startSplash(null);

        assertEquals(PermissionActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void maintenanceShowsItsSheetAndStays() throws Exception {
        admin("/admin/maintenance", "{\"on\":true,\"message\":\"Back at noon\"}");

        SplashActivity splash = startSplash(null);

        // The sheet appears only after the update check replies, so the test waits for it instead
        // of reading it at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Back at noon", ((android.widget.TextView) sheet.findViewById(R.id.tv_maintenance_message)).getText().toString());
        // While maintenance is on, the splash starts no other screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        sheet.findViewById(R.id.btn_maintenance_close).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceSheetShowsAgainOnARecreatedSplash() throws Exception {
        admin("/admin/maintenance", "{\"on\":true,\"message\":\"Back at noon\"}");
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // Same 2500 ms idle as startSplash, but the controller is kept so the activity can be torn
        // down.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        BottomSheetDialog old = (BottomSheetDialog) ShadowDialog.getLatestDialog();

        // Turned, the screen is destroyed and its windows (the sheet's too) go with it, as on a phone.
        SplashActivity gone = first.get();
        first.pause().stop().destroy();
        // closeAll removes every window registered under the old activity's token, the sheet's
        // included, as the system does when a screen is recreated.
        WindowManagerGlobal.getInstance().closeAll(gone.getActivityToken(), gone.getClass().getName(), "Activity");
        startSplash(null);

        // getLatestDialog would still return the old sheet, so it is compared by identity; only a
        // dialog from the recreated splash passes.
        idleUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Back at noon", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_maintenance_message)).getText().toString());
    }

    @Test
    public void newerVersionShowsTheUpdateSheet() throws Exception {
        // Version 9 is above the 8 from setUp, so check-app-update reports an update with this
        // name and link.
        admin("/admin/version", "{\"version_code\":9,\"version_name\":\"1.0.9\",\"update_link\":\"http://127.0.0.1/app.apk\"}");

        SplashActivity splash = startSplash(null);

        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("New Version : 1.0.9", ((android.widget.TextView) sheet.findViewById(R.id.tv_new_version)).getText().toString());
        // The update sheet holds routing just as maintenance does.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void updateDownloadsAfreshAndAFailedDownloadCanBeTriedAgain() throws Exception {
        admin("/admin/version", "{\"version_code\":9,\"version_name\":\"1.0.9\",\"update_link\":\"http://127.0.0.1/app.apk\"}");
        // The file an earlier update downloaded is still there.
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "naaz777_update.apk");
        // Leaves a stale file with the update's name in public Downloads, so the test can see
        // whether the app removes it before downloading.
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "1.0.8".getBytes(StandardCharsets.UTF_8));
        startSplash(null);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.btn_update_now).performClick();
        // The button is disabled at once on the tap, before any download result arrives.
        assertFalse(sheet.findViewById(R.id.btn_update_now).isEnabled());
        assertFalse("the new download takes the file's name, not a copy's", old.exists());

        // The download ends without a file (it failed): the update is offered again.
        DownloadManager dm = context().getSystemService(DownloadManager.class);
        // Takes the id of the last row the shadow DownloadManager lists, which is the download the
        // tap queued; -1 stays if the query returns none.
        long id = -1;
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        // The shadow DownloadManager never completes a download, so the completion broadcast is
        // sent by hand. No file has been written, which the app must treat as a failed download.
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A new sheet replaces the old one and is found by identity, as in the recreation test.
        idleUntil(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sheet.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_now).isEnabled());
    }

    @Test
    public void pushMessageIsShownOnTheChannelAndItsTapOpensTheAppOnNotifications() {
        // setupService creates the service, so intents can be handed to it directly with no
        // messaging connection.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // The RECEIVE action delivers a data message, and the service reads its title and body
        // from the extras.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Result").putExtra("body", "KALYAN 123-6"));

        // The first notification the shadow manager recorded, the one this message posted.
        Notification shown = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(context().getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertEquals("KALYAN 123-6", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent into the intent a tap would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap reopens the splash rather than a notifications screen. It carries the same
        // notification_type that the stored-session test turns into open_notifications on MPIN
        // login.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("open_notifications", false));
        assertEquals("bell", tap.getStringExtra("notification_type"));
    }

    @Test
    public void newDeviceTokenIsSentToTheServerForTheLoggedInUser() {
        // The server stores the token against the session's user, so a logged-in user is needed
        // for it to know whose token it is.
        loggedIn("9100000003", "auth_token");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // NEW_TOKEN makes the service report the token to the server on a background call.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"));

        // Polls the admin read of the stored token until the background call has landed.
        idleUntil(() -> {
            try {
                com.google.gson.JsonObject reply = admin("/admin/fcm-token?mobile=9100000003", null);
                return reply.has("token") && "device-token-1".equals(reply.get("token").getAsString());
            } catch (Exception e) {
                // Wrapped unchecked because the idleUntil lambda cannot throw admin's checked
                // exception.
                throw new IllegalStateException(e);
            }
        });
    }
}
