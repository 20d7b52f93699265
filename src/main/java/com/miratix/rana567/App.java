/*
 * Sets up Firebase and the two API clients when the process starts, then registers a lifecycle
 * tracker that counts started activities to tell a cold start from a return to the foreground.
 * notifyForeground reads the stored auth token through the tracker's current activity and asks the
 * server to validate it. SessionCheckCallback reads that same current activity only when the
 * answer comes, to report an expired session on it. The tracker's count, flag and current activity
 * are plain fields changed by the lifecycle callbacks and read by the session check.
 */
package com.miratix.rana567;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.miratix.rana567.models.SessionValidateResponse;
import com.miratix.rana567.utils.SessionExpiredHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The application: hands the API clients their context before any screen calls the server. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase's init provider does this on a device; here it may not have run.
        FirebaseApp.initializeApp(this);
        ApiClient.init(this);
        ChatApiClient.init(this);
        // Registered once for the process, so the tracker sees the start, resume, stop and destroy
        // of every activity from here on.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    /**
     * Follows the activity on screen and notices the app coming back to the foreground (an activity
     * started after every one had stopped). The stored session is then checked with the server, and
     * an expired one is reported on the activity on screen.
     */
    public static class ForegroundTracker implements ActivityLifecycleCallbacks {
        /**
         * Number of activities between onStart and onStop; it returns to zero only when every
         * activity has stopped.
         */
        int startedCount;
        /**
         * Set when the count drops to zero and cleared on the next start, so it is false during
         * the cold start and true only while every activity is stopped.
         */
        boolean inBackground;
        /**
         * Activity most recently started or resumed; cleared when that activity is destroyed, so
         * it may be null between screens.
         */
        Activity current;

        /** Validates the stored token once the app is in the foreground again. */
        public static void notifyForeground(ForegroundTracker tracker) {
            // With no activity there are no preferences to read the token from, so the check is
            // skipped.
            if (tracker.current == null) return;
            String token = tracker.current.getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE)
                    .getString("auth_token", "");
            // Nothing is stored before the first login, so there is no session to check.
            if (token.isEmpty()) return;
            // The answer is handled by SessionCheckCallback, which reads the tracker's current
            // activity when it arrives rather than the one seen here.
            ApiClient.getClient().create(ApiService.class).validateSession(token)
                    .enqueue(new SessionCheckCallback(tracker));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            current = activity;
            // The cold start is not a return to the foreground.
            if (startedCount++ == 0 && inBackground) {
                inBackground = false;
                // Posted to the main looper rather than run inline, so it runs after this
                // lifecycle callback has returned.
                new Handler(Looper.getMainLooper()).post(new DeferredTask(this, 1));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = activity;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the stop that brings the count to zero marks the app as in the background; when
            // moving between two activities the next one starts before the last stops, keeping the
            // count above zero.
            if (--startedCount == 0) inBackground = true;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity clears the field; destroying some other activity leaves
            // the current one in place.
            if (current == activity) current = null;
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }

    /**
     * The session check run when the app returns to the foreground. A session the server no longer
     * knows is reported on the activity on screen when the answer arrives; a failed call says nothing.
     */
    static class SessionCheckCallback implements Callback<SessionValidateResponse> {
        /**
         * Tracker whose current activity is read when the answer arrives.
         */
        final App.ForegroundTracker tracker;

        public SessionCheckCallback(App.ForegroundTracker tracker) {
            this.tracker = tracker;
        }

        /** Shows the session-expired sheet on the activity. */
        public static void showSessionExpired(Activity activity) {
            SessionExpiredHelper.show(activity);
        }

        @Override
        public void onResponse(Call<SessionValidateResponse> call, Response<SessionValidateResponse> response) {
            // Only a successful HTTP answer whose body says the session is not valid goes on; HTTP
            // errors, an empty body and a valid session are ignored, like a failed call.
            if (response.isSuccessful() && response.body() != null && !response.body().isSuccess()) {
                Activity activity = tracker.current;
                new Handler(Looper.getMainLooper()).post(new DeferredTask(activity, 0));
            }
        }

        @Override
        public void onFailure(Call<SessionValidateResponse> call, Throwable t) {}
    }
}
