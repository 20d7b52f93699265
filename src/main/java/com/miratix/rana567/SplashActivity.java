/*
 * Runs the launch screen: it sets up the API client and notification topics, asks for the
 * notification permission on Android 13+, and (when a session token is stored) prefetches
 * dashboard and static data into shared preferences and the app cache. It fades the splash logo in
 * and, 2.5 s after start, asks the server for an app update. A maintenance reply hands off to
 * MaintenanceHelper. An update reply opens a bottom sheet that downloads the new archive with
 * DownloadManager, polls its progress every 500 ms and, on the completion broadcast, installs it
 * only if its signers match the running app. Otherwise the user is sent to the MPIN login or the
 * permission screen. The download state (downloadId, progressHandler, progressRunnable,
 * updateDialog) is shared between startDownload, the completion receiver, installApk and
 * onDestroy.
 */
package com.miratix.rana567;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.miratix.rana567.models.AppUpdateResponse;
import com.miratix.rana567.models.ContentResponse;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.GameRates;
import com.miratix.rana567.models.GameRatesResponse;
import com.miratix.rana567.models.StarlineResponse;
import com.miratix.rana567.utils.AppDataCache;
import com.miratix.rana567.utils.MaintenanceHelper;

import java.io.File;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    // Delay before the update check runs, in ms
    private static final int SPLASH_DURATION = 2500;

    /**
     * Holds the session token, user flags and all prefetched rates and content under the string
     * keys used below, so other screens can read them without a network call.
     */
    private SharedPreferences sharedPreferences;
    private ApiService apiService;
    ImageView splashLogo;

    // ── In-App Update ────────────────────────────────────────
    private long downloadId = -1;
    /**
     * Created only when a download starts. While both are null, stopProgressPolling does nothing.
     */
    private android.os.Handler progressHandler;
    private Runnable progressRunnable;
    /**
     * Set by showUpdateSheet before any download can begin, so installApk can dismiss it when the
     * archive is rejected.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog updateDialog;

    /**
     * Runs the app update check; posted after the splash delay.
     */
    public static void runUpdateCheck(SplashActivity activity) {
        // Runs on the main thread through the Handler posted in onCreate, so the network callback
        // and any navigation start there.
        activity.checkForUpdate();
    }

    /**
     * Registered as a field initializer so that registration happens while the activity is being
     * constructed, before it is started. The callback ignores the result, and startup continues
     * whether the permission is granted or not.
     */
    private final androidx.activity.result.ActivityResultLauncher<String>
            notificationPermissionLauncher = registerForActivityResult(
                    new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                    granted -> { /* result is not used */ });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The private preference file is the store shared with other screens. The keys auth_token,
        // user_mobile and has_mpin decide where navigateToNextScreen goes.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);

        // init receives this context before getClient builds the service, and apiService is ready
        // before any of the requests below are made.
        ApiClient.init(this);
        apiService = ApiClient.getClient().create(ApiService.class);

        splashLogo = findViewById(R.id.splash_logo);

        com.miratix.rana567.services.MyFirebaseMessagingService.createNotificationChannel(this);
        com.miratix.rana567.services.MyFirebaseMessagingService.subscribeToDefaultTopics();

        // The per-user session topic is subscribed only when a token was saved earlier. A first
        // launch with an empty token gets only the default topics.
        String token = sharedPreferences.getString("auth_token", "");
        if (!token.isEmpty()) {
            com.miratix.rana567.services.MyFirebaseMessagingService.subscribeToUserSession(token);
        }

        // ✅ Android 13+ (API 33): POST_NOTIFICATIONS runtime permission
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // The request is made only when the permission is missing, so launches after it is
            // granted show no prompt.
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(
                        android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // The preload is asynchronous and returns at once, so its requests run alongside the logo
        // animation and the delayed update check. Nothing waits for them before navigating.
        preloadAllDashboardData();
        startAnimations();

        // Check for an app update once the splash delay has passed.
        new Handler().postDelayed(() -> runUpdateCheck(this), SPLASH_DURATION);
    }

    // ══════════════════════════════════════════════════════════
    private void preloadAllDashboardData() {
        // With no stored token, nothing is prefetched, and the static data below is never
        // requested either.
        String token = sharedPreferences.getString("auth_token", "");
        if (token == null || token.isEmpty()) return;
        apiService.getDashboard(token).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call,
                                   Response<DashboardResponse> response) {
                // The static data is fetched only after a successful dashboard reply. A failed or
                // empty dashboard call leaves every previously cached value untouched, and
                // onFailure deliberately does nothing.
                if (response.isSuccessful() && response.body() != null) {
                    DashboardResponse dashData = response.body();

                    // Save to cache
                    AppDataCache.saveDashboard(SplashActivity.this, dashData);

                    // Fetch the remaining static data
                    prefetchStaticData(token);

                }
            }
            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
            }
        });
    }
    // ══════════════════════════════════════════════════════════
    // STATIC BACKGROUND DATA — fetched here ahead of time and cached
    // ══════════════════════════════════════════════════════════
    private void prefetchStaticData(String token) {

        // ── 1. Game Rates (Main + Starline + Jackpot) ──────────
        apiService.getGameRates(token).enqueue(new Callback<GameRatesResponse>() {
            @Override
            public void onResponse(Call<GameRatesResponse> call,
                                   Response<GameRatesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GameRates data = response.body().getData();
                    if (data == null) return;
                    // All rate keys go through one editor and a single apply, so the three rate
                    // groups are written together.
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // SharedPreferences treats putString with a null value as a removal, so a rate
                    // the server leaves null here deletes its stored key instead of keeping the
                    // old value.
                    if (data.getMainRates() != null) {
                        GameRates.RateData m = data.getMainRates();
                        editor.putString("rate_main_single", m.getSingle());
                        editor.putString("rate_main_jodi",   m.getJodi());
                        editor.putString("rate_main_sp",     m.getSinglePana());
                        editor.putString("rate_main_dp",     m.getDoublePana());
                        editor.putString("rate_main_tp",     m.getTriplePana());
                        editor.putString("rate_main_hs",     m.getHalfSangam());
                        editor.putString("rate_main_fs",     m.getFullSangam());
                    }
                    if (data.getStarlineRates() != null) {
                        GameRates.RateData s = data.getStarlineRates();
                        editor.putString("rate_star_single", s.getSingle());
                        editor.putString("rate_star_sp",     s.getSinglePana());
                        editor.putString("rate_star_dp",     s.getDoublePana());
                        editor.putString("rate_star_tp",     s.getTriplePana());
                    }
                    // The delhi group of the reply is stored under the rate_jack_ keys, with only
                    // single and jodi.
                    if (data.getDelhiRates() != null) {
                        GameRates.RateData j = data.getDelhiRates();
                        editor.putString("rate_jack_single", j.getSingle());
                        editor.putString("rate_jack_jodi",   j.getJodi());
                    }
                    editor.apply();
                }
            }
            @Override
            public void onFailure(Call<GameRatesResponse> call, Throwable t) {}
        });

        // ── 2. Content (Privacy, T&C, How to Play) ─────────────
        String[] contentTypes = {"privacy_policy", "terms_and_condition", "how_to_play"};
        // The three content requests run in parallel, each writing its own key. For example,
        // how_to_play is stored as content_how_to_play.
        for (String type : contentTypes) {
            final String cacheKey = "content_" + type;
            apiService.getContent(token, type).enqueue(new Callback<ContentResponse>() {
                @Override
                public void onResponse(Call<ContentResponse> call,
                                       Response<ContentResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        String content = response.body().getContent();
                        // Null or empty content is not written, so a blank reply keeps any text
                        // cached by an earlier launch.
                        if (content != null && !content.isEmpty()) {
                            sharedPreferences.edit().putString(cacheKey, content).apply();
                        }
                    }
                }
                @Override
                public void onFailure(Call<ContentResponse> call, Throwable t) {}
            });
        }

        // ── 3. Starline Rates ───────────────────────────────────
        apiService.getStarlineData(token).enqueue(new Callback<StarlineResponse>() {
            @Override
            public void onResponse(Call<StarlineResponse> call,
                                   Response<StarlineResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    StarlineResponse data = response.body();
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Unlike the game-rate block, each rate is null-checked, so a missing rate
                    // keeps its earlier stored value instead of removing it.
                    if (data.getRates() != null) {
                        StarlineResponse.StarlineRates rates = data.getRates();
                        if (rates.getSingle() != null)     editor.putString("starline_rate_single", rates.getSingle());
                        if (rates.getSinglePana() != null) editor.putString("starline_rate_sp",     rates.getSinglePana());
                        if (rates.getDoublePana() != null) editor.putString("starline_rate_dp",     rates.getDoublePana());
                        if (rates.getTriplePana() != null) editor.putString("starline_rate_tp",     rates.getTriplePana());
                    }

                    // ✅ Starline games bhi pre-cache karo
                    if (data.getGames() != null) {
                        // The games list is stored as a Gson JSON string because preferences hold
                        // only primitives and strings. Readers must parse it back with the same
                        // element type.
                        String gamesJson = new com.google.gson.Gson().toJson(data.getGames());
                        editor.putString("starline_games_json", gamesJson);
                    }

                    editor.apply();
                }
            }
            @Override
            public void onFailure(Call<StarlineResponse> call, Throwable t) {
            }
        });
    }

    private void startAnimations() {
        // The fade-in runs for 1000 ms. Its end triggers the listener that schedules the next
        // step.
        Animation logoAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        logoAnimation.setDuration(1000);

        // Fade out animation, played after the fade-in
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Once started, this animation waits its 1500 ms start offset and then fades for 800 ms,
        // so it ends 2300 ms after it is started.
        fadeOutAnimation.setDuration(800);
        fadeOutAnimation.setStartOffset(1500); // Fade out starts after 1.5 seconds

        splashLogo.startAnimation(logoAnimation);

        // The listener is attached after startAnimation in the same main-thread pass. Because the
        // animation has not begun ticking yet, onAnimationEnd still reaches the listener.
        logoAnimation.setAnimationListener(new LogoFadeInListener(this, fadeOutAnimation));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the self-reposting progress poll so it stops querying DownloadManager and
        // touching this activity's views.
        stopProgressPolling();
        // The receiver is registered only after a download starts. Unregistering it when it was
        // never registered throws, so that case is swallowed here.
        try { unregisterReceiver(downloadCompleteReceiver); } catch (Exception ignored) {}
    }

    // ── No update: move on to the next screen ─────────────────
    private void navigateToNextScreen() {
        String mobile   = sharedPreferences.getString("user_mobile", null);
        boolean hasMpin = sharedPreferences.getBoolean("has_mpin", false);
        String token    = sharedPreferences.getString("auth_token", null);

        // ✅ Notification bell se aaya ho to MPIN screen ko flag pass karo
        boolean openNotif = getIntent().getBooleanExtra("open_notifications", false)
                || "bell".equals(getIntent().getStringExtra("notification_type"));

        // The MPIN screen needs all three: a non-empty token, a stored mobile number and has_mpin
        // true. Any gap, for example a token without has_mpin, leads to the permission screen
        // instead.
        Intent intent;
        if (token != null && !token.isEmpty() && mobile != null && hasMpin) {
            intent = new Intent(this, MPINLoginActivity.class);
            if (openNotif) intent.putExtra("open_notifications", true);
        } else {
            intent = new Intent(this, PermissionActivity.class);
        }

        startActivity(intent);
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here. The transition override follows the startActivity/finish pair.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // ══════════════════════════════════════════════════════════
    // App update check
    // ══════════════════════════════════════════════════════════
    private void checkForUpdate() {
        int currentVersionCode;
        try {
            // If the package lookup fails, the version is reported as 1, so the server compares
            // against the lowest version.
            currentVersionCode = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            currentVersionCode = 1;
        }
        final int finalVersionCode = currentVersionCode;

        apiService.checkAppUpdate(currentVersionCode).enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call,
                                   Response<AppUpdateResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AppUpdateResponse body = response.body();
                    // Maintenance is checked before the update flag and returns without
                    // navigating, so the helper's screen replaces the normal flow.
                    if (body.isMaintenanceMode()) {
                        MaintenanceHelper.show(SplashActivity.this, body.getMaintenanceMessage());
                        return;
                    }
                    // Both success and update must be true to show the sheet. A reply with update
                    // true but success false falls through to navigation.
                    if (body.isSuccess() && body.isUpdate()) {
                        showUpdateSheet(finalVersionCode, body.getNewVersion(), body.getUpdateLink());
                        return;
                    }
                }
                // Every other reply, including a non-2xx status or an empty body, moves on to the
                // next screen. The update check never blocks startup.
                navigateToNextScreen();
            }

            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
                navigateToNextScreen();
            }
        });
    }

    private void showUpdateSheet(int currentVer, String newVer, String updateUrl) {
        // The sheet is not cancelable and ignores outside touches. Because onBackPressed is empty,
        // the user cannot leave the update once it is shown.
        updateDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_app_update, null);
        updateDialog.setContentView(sheetView);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        // The peek height is 85% of the screen height. For example, a 2000 px tall display gives
        // (int)(2000 × 0.85) = 1700 px.
        updateDialog.getBehavior().setPeekHeight(
                (int) (getResources().getDisplayMetrics().heightPixels * 0.85));

        TextView tvCurrentVer  = sheetView.findViewById(R.id.tv_current_version);
        TextView tvNewVer      = sheetView.findViewById(R.id.tv_new_version);
        ProgressBar progressBar = sheetView.findViewById(R.id.progress_download);
        TextView tvDownloadSize    = sheetView.findViewById(R.id.tv_download_size);
        TextView tvDownloadPercent = sheetView.findViewById(R.id.tv_download_percent);
        TextView tvDownloadHint    = sheetView.findViewById(R.id.tv_download_hint);
        Button btnUpdate       = sheetView.findViewById(R.id.btn_update_now);

        tvCurrentVer.setText("Current Version : " + currentVer);
        tvNewVer.setText("New Version : " + newVer);

        btnUpdate.setOnClickListener(v -> {
            // The button is disabled and greyed on its first tap, so one sheet enqueues only one
            // download and registers the receiver only once.
            btnUpdate.setEnabled(false);
            btnUpdate.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFFBBBBBB));
            progressBar.setVisibility(View.VISIBLE);
            tvDownloadSize.setVisibility(View.VISIBLE);
            tvDownloadPercent.setVisibility(View.VISIBLE);
            tvDownloadHint.setVisibility(View.VISIBLE);
            // The progress views are passed in directly, so the poller updates this sheet's
            // widgets without looking them up again.
            startDownload(updateUrl, progressBar, tvDownloadSize, tvDownloadPercent);
        });

        updateDialog.show();
    }

    private void startDownload(String url, ProgressBar progressBar,
                               TextView tvSize, TextView tvPercent) {
        // The archive is saved under a fixed name in the public Downloads directory. installApk
        // and isSignedLikeThisApp later read that same path.
        android.app.DownloadManager dm =
                (android.app.DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        android.app.DownloadManager.Request request =
                new android.app.DownloadManager.Request(Uri.parse(url))
                        .setTitle("App Update")
                        .setDescription("Downloading new version…")
                        .setNotificationVisibility(
                                android.app.DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS, "naaz777_update.apk")
                        .setMimeType("application/vnd.android.package-archive");

        // A file left by an earlier update goes first: the download manager would save this one
        // under another name, and installApk would open the old one.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "naaz777_update.apk").delete();

        // The id is stored in the field before the receiver is registered, so any completion
        // broadcast is compared against the real id and not the initial -1.
        downloadId = dm.enqueue(request);

        registerReceiver(downloadCompleteReceiver,
                new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        progressHandler = new android.os.Handler();
        // The runnable reposts itself every 500 ms whatever the query returns. It stops only when
        // stopProgressPolling is called, either on this download's completion broadcast or in
        // onDestroy.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                android.app.DownloadManager.Query q =
                        new android.app.DownloadManager.Query();
                q.setFilterById(downloadId);
                Cursor cursor = dm.query(q);
                // The cursor is closed on both branches. When it is null, there is nothing to
                // close, and polling simply continues.
                if (cursor != null && cursor.moveToFirst()) {
                    int bytesDownloaded = cursor.getInt(cursor.getColumnIndexOrThrow(
                            android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytesTotal = cursor.getInt(cursor.getColumnIndexOrThrow(
                            android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    cursor.close();

                    // DownloadManager reports a non-positive total while the size is still
                    // unknown. Skipping that case avoids a division by zero and leaves the bar
                    // where it was.
                    if (bytesTotal > 0) {
                        // The widening to long keeps bytes×100 from overflowing int once more than
                        // about 21 MB has arrived. For example, 5,242,880 of 20,971,520 bytes
                        // gives 524,288,000 / 20,971,520 = 25, shown as "25%" and "Downloading
                        // 5.00 MB / 20.00 MB".
                        int percent = (int) ((long) bytesDownloaded * 100 / bytesTotal);
                        progressBar.setProgress(percent);
                        tvPercent.setText(percent + "%");
                        tvSize.setText("Downloading " + formatMb(bytesDownloaded)
                                + " / " + formatMb(bytesTotal));
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
                progressHandler.postDelayed(this, 500);
            }
        };
        progressHandler.post(progressRunnable);
    }

    /**
     * The download-complete broadcast is sent for every DownloadManager download, successful or
     * failed, so only the id check ties it to this update.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A missing extra yields -1, which never equals an enqueued id, so unrelated or
            // malformed broadcasts are ignored.
            if (id == downloadId) {
                stopProgressPolling();
                installApk();
            }
        }
    };

    private void installApk() {
        File apkFile = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "naaz777_update.apk");
        // The install prompt opens only when the downloaded archive is signed like the running
        // app. A missing file (the download failed) or a foreign archive offers the update afresh,
        // so the user can try again.
        if (!apkFile.exists() || !isSignedLikeThisApp(apkFile)) {
            // A rejected or missing archive closes this sheet and restarts the check. That either
            // shows a fresh sheet or, if the server no longer offers an update, navigates onward.
            updateDialog.dismiss();
            checkForUpdate();
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", apkFile);
        // The installer gets a content URI with a read grant instead of a file path. The authority
        // is the package name plus ".fileprovider", which must match the provider this app
        // declares.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setDataAndType(contentUri,
                "application/vnd.android.package-archive");
        // A new-task flag lets the installer start as its own task from this context.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(installIntent);
    }

    private boolean isSignedLikeThisApp(File apkFile) {
        android.content.pm.PackageManager pm = getPackageManager();
        // On Android P and later the signing-certificate info is requested, and the older
        // signatures array is used below P. The same flags are used for both the archive and the
        // installed package, so the two sides are compared alike.
        int flags = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                ? android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
                : android.content.pm.PackageManager.GET_SIGNATURES;
        android.content.pm.PackageInfo archive =
                pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
        // The archive must parse and carry this app's package name before any signer comparison.
        // An unparseable file or another package fails here.
        if (archive == null || !getPackageName().equals(archive.packageName)) return false;
        try {
            android.content.pm.PackageInfo installed = pm.getPackageInfo(getPackageName(), flags);
            android.content.pm.Signature[] a;
            android.content.pm.Signature[] b;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // On P and later, getApkContentsSigners returns the current signers, so the
                // comparison covers the certificates the archive is signed with now.
                if (archive.signingInfo == null || installed.signingInfo == null) return false;
                a = archive.signingInfo.getApkContentsSigners();
                b = installed.signingInfo.getApkContentsSigners();
            } else {
                a = archive.signatures;
                b = installed.signatures;
            }
            // An empty signer list on the archive is rejected, so two empty arrays can never count
            // as a match.
            if (a == null || b == null || a.length == 0) return false;
            // The comparison is by set, so signer order and duplicates do not matter. For example,
            // {A,B} equals {B,A}, but {A} does not equal {A,B}.
            return new java.util.HashSet<>(java.util.Arrays.asList(a))
                    .equals(new java.util.HashSet<>(java.util.Arrays.asList(b)));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Safe to call before any download has started, and more than once, since removing callbacks
     * that are not queued does nothing.
     */
    private void stopProgressPolling() {
        if (progressHandler != null && progressRunnable != null)
            progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * The value is in binary megabytes with the device locale's decimal separator. For example,
     * 1,572,864 bytes gives 1.5, shown as "1.50 MB", or "1,50 MB" where a comma is the separator.
     */
    private String formatMb(long bytes) {
        return String.format(Locale.getDefault(), "%.2f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Back is swallowed for the whole splash, including while the update sheet is showing. Leaving
     * happens only through navigation, maintenance or the installer.
     */
    @Override
    public void onBackPressed() { /* intentionally empty */ }

    /**
     * The splash logo's listener: when the fade-in ends, the fade-out starts on the logo 500 ms later.
     */
    static class LogoFadeInListener implements Animation.AnimationListener {
        /**
         * The listener is a static nested class that keeps an explicit reference to the activity,
         * used to reach its splash logo.
         */
        final SplashActivity activity;
        final Animation fadeOutAnimation;

        public LogoFadeInListener(SplashActivity activity, Animation fadeOutAnimation) {
            this.activity = activity;
            this.fadeOutAnimation = fadeOutAnimation;
        }

        /** Starts the animation on the listener's splash logo. */
        public static void startLogoAnimation(LogoFadeInListener listener, Animation animation) {
            // Starts the given animation on the splashLogo field of the listener's activity,
            // whichever animation is passed in.
            listener.activity.splashLogo.startAnimation(animation);
        }

        @Override
        public void onAnimationStart(Animation animation) {}

        /**
         * The Handler is created on the thread delivering the callback. It posts a
         * DispatchRunnable built from this listener, the fade-out animation and the value 1, to
         * run after 500 ms.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // Wait 500ms then fade out
            new Handler().postDelayed(new DispatchRunnable(this, fadeOutAnimation, 1), 500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }
}
