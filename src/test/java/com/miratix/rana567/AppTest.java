package com.miratix.rana567;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.Server;
import backend.Store;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the application as the app starts it, and its replacement server. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected static final Server SERVER = AppTestRunner.server();

    /**
     * Each test is a fresh start of the app; LocalBroadcastManager keeps its instance (and the
     * receivers of earlier tests' screens) in a static, so it starts afresh too.
     */
    @Before
    public void freshBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);
    }

    /** A user of the server with a session stored under the given preference key. */
    protected static Store.User loggedIn(String mobile, String tokenKey) {
        Store.User user;
        String token;
        synchronized (SERVER.store) {
            user = SERVER.store.userOrCreate(mobile);
            token = SERVER.store.newSession(user);
        }
        prefs().edit().putString(tokenKey, token).commit();
        return user;
    }

    /** Runs the main looper (where Retrofit replies arrive) until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
