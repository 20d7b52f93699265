/*
 * A shared base for Robolectric tests that drive the app against one replacement server. Helpers
 * seed the server's in-memory store directly, always under the store's monitor, and save the
 * session token into the app's preferences. `call` and `operator` reach the same server over HTTP.
 * `idleUntil` pumps the main looper until an asynchronous reply has changed the screen. Every
 * subclass shares the `SERVER` object, so users and bids persist across tests unless a test
 * creates a fresh user.
 */
package com.miratix.rana567;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.Server;
import backend.Store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the application as the app starts it, and its replacement server. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * The runner has already started this server before any sandbox existed, and the backend
     * classes are not re-loaded per sandbox, so this is the same object the server threads use.
     */
    protected static final Server SERVER = AppTestRunner.server();

    /**
     * Each test is a fresh start of the app; LocalBroadcastManager keeps its instance (and the
     * receivers of earlier tests' screens) in a static, so it starts afresh too.
     */
    @Before
    public void freshBroadcasts() {
        // The next getInstance call then builds a new manager, so broadcasts sent in this test
        // cannot reach activities left over from an earlier test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // The same private preferences file that `loggedIn` writes tokens into and that subclasses
        // clear in their set-up.
        return context().getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);
    }

    /** A user of the server with a session stored under the given preference key. */
    protected static Store.User loggedIn(String mobile, String tokenKey) {
        Store.User user;
        String token;
        // Both steps run under one hold of the store's monitor, so no other code locking the store
        // sees the user without its session.
        synchronized (SERVER.store) {
            user = SERVER.store.userOrCreate(mobile);
            token = SERVER.store.newSession(user);
        }
        // `commit` writes synchronously, so the token is in place before the test builds any
        // screen.
        prefs().edit().putString(tokenKey, token).commit();
        return user;
    }

    /** The user's bids recorded by the server, as "number/points/session/kind". */
    protected static List<String> bidsOf(Store.User user) {
        List<String> out = new ArrayList<>();
        synchronized (SERVER.store) {
            for (Store.Bid b : SERVER.store.bids) {
                // Matching is by identity, so only the exact User object returned by `loggedIn` or
                // `userOrCreate` finds its bids.
                if (b.user == user) out.add(b.number + "/" + b.points + "/" + b.session + "/" + b.kind);
            }
        }
        return out;
    }

    /** A call to the replacement server (its operator calls are under /admin/): "STATUS BODY". */
    protected static String call(String method, String path, String json) {
        try {
            // The path must begin with "/", as in "/admin/otp?mobile=…".
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SERVER.port() + path)
                    .openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For 4xx and 5xx codes getInputStream throws, so the error stream is read instead; a
            // 404 with body "x" returns "404 x".
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Unchecked so the helper can be used inside lambdas and tests that declare no
            // exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /** An operator POST that must succeed; returns the reply's body. */
    protected static String operator(String path, String json) {
        String reply = call("POST", path, json);
        // Any non-200 status fails the test and carries the whole reply as the message.
        if (!reply.startsWith("200 ")) throw new AssertionError(path + ": " + reply);
        // Drops the status and its space: "200 {}" gives "{}".
        return reply.substring(4);
    }

    /** Runs the main looper (where Retrofit replies arrive) until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The condition gets ten seconds of wall-clock time before the wait fails.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Pending main-thread tasks run before each check, so a condition already met by
            // queued work returns at once.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Server replies come from other threads, so the loop sleeps briefly to let them
                // be posted rather than spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without the condition, leaving the
                // caller's own assertions to fail.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
