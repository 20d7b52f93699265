/*
 * Stateless helpers for the sign-in and start-up tests. `admin` and `otp` read server state
 * through the operator HTTP calls in AppTest. `type`, `click` and `typeDigits` drive views of a
 * shown activity. `nextStarted` and `awaitStarted` consume Robolectric's queue of started intents,
 * advancing the main looper's clock until the app opens one of its own screens, which `open` then
 * brings to the resumed state.
 */
package com.miratix.rana567;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the start-up and sign-in tests: admin calls, typing, and following started screens. */
final class AuthTestSupport {

    private AuthTestSupport() {}

    /** An operator call to the test's server: GET when body is null, else a JSON POST. */
    static JsonObject admin(String path, String body) throws Exception {
        String reply = AppTest.call(body == null ? "GET" : "POST", path, body);
        // Keeps only the text after the first space and parses it as a JSON object whatever the
        // status; "200 {\"a\":1}" yields {"a":1}, while a body that is not an object throws.
        return JsonParser.parseString(reply.substring(reply.indexOf(' ') + 1)).getAsJsonObject();
    }

    /** The OTP the server last issued to mobile. */
    static String otp(String mobile) throws Exception {
        // The mobile is placed in the query without encoding.
        return admin("/admin/otp?mobile=" + mobile, null).get("otp").getAsString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    /** Types a digit string into boxes, one digit a box. */
    static void typeDigits(Activity activity, String digits, int... boxes) {
        // `digits` needs at least as many characters as there are boxes: "482" into three boxes
        // puts "4", "8" and "2" in order.
        for (int i = 0; i < boxes.length; i++) type(activity, boxes[i], digits.substring(i, i + 1));
    }

    /** The intent of the next screen of the app that was started, or null (others are skipped). */
    static Intent nextStarted() {
        Intent next;
        // Each poll removes the intent from the queue, so intents for other packages are dropped
        // for good, not left for later calls.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the app's clock (50 ms a turn) until the app starts a screen; returns its intent. */
    static Intent awaitStarted() {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] next = new Intent[1];
        AppTest.idleUntil(() -> {
            // Advances the looper clock by 50 ms per turn, so tasks posted with a delay eventually
            // run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return (next[0] = nextStarted()) != null;
        });
        return next[0];
    }

    /** Creates, starts and resumes the screen of the intent. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() moves the activity through create, start and resume and makes it visible before
        // returning it.
        return controller.setup().get();
    }
}
