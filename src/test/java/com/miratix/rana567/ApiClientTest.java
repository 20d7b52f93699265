/*
 * Each test starts from an initialised client, cleared preferences and a reset blockDetected flag,
 * so the tests do not depend on their order. Requests go through the real client and its
 * interceptors to the replacement server. The helpers context, prefs, loggedIn and idleUntil are
 * inherited from AppTest.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.Store;

import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.utils.UserBlockedHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;

import retrofit2.Response;

/** ApiClient's interceptors: the stored token goes out as "session"; a block reply is broadcast. */
public class ApiClientTest extends AppTest {

    @Before
    public void setUp() {
        // The client is initialised with the test context before the preferences are cleared, so
        // no token left by an earlier test is picked up.
        ApiClient.init(context());
        prefs().edit().clear().commit();
        // blockDetected is static, so without this reset a value set by the block test would carry
        // into the next test.
        UserBlockedHelper.blockDetected = false;
    }

    /**
     * Every request goes through the full client, so the token interceptor and the block check
     * both run on a real reply.
     */
    private Response<DashboardResponse> home() throws Exception {
        // The header argument is replaced by the interceptor with the stored token.
        return ApiClient.getClient().create(ApiService.class).getDashboard("ignored").execute();
    }

    @Test
    public void tokenLookupFallsBackToSessionThenApiToken() throws Exception {
        // No stored token gives 401, and a valid api_token alone succeeds. An unknown
        // session_token beside it then fails, so session_token is read first. An empty auth_token
        // is passed over, and a valid auth_token succeeds despite the bad session_token. The order
        // is therefore a non-empty auth_token, then session_token, then api_token.
        assertEquals(401, home().code());
        loggedIn("9000000002", "api_token");
        assertTrue(home().isSuccessful());
        prefs().edit().putString("session_token", "unknown").commit();
        assertEquals("session_token wins over api_token", 401, home().code());
        prefs().edit().putString("auth_token", "").commit();
        assertEquals("an empty auth_token is skipped", 401, home().code());
        loggedIn("9000000001", "auth_token");
        assertTrue("auth_token wins over session_token", home().isSuccessful());
    }

    @Test
    public void blockedReplySetsFlagAndBroadcastsMobile() throws Exception {
        Store.User user = loggedIn("9000000003", "auth_token");
        // Marking the server's user record as blocked after login makes the next reply a block
        // reply.
        user.blocked = true;
        AtomicReference<String> mobile = new AtomicReference<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                mobile.set(intent.getStringExtra("blocked_mobile"));
            }
        }, new IntentFilter("ACTION_USER_BLOCKED"));

        // blockDetected is already set when the call returns. The broadcast is delivered only once
        // the main looper runs, so the test idles until the receiver has stored the mobile.
        assertFalse(home().isSuccessful());
        assertTrue(UserBlockedHelper.blockDetected);
        idleUntil(() -> mobile.get() != null);
        assertEquals("9000000003", mobile.get());
    }
}
