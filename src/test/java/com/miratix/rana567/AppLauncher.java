/*
 * Drives the app through the steps while mirroring the system's activity handling in its own stack
 * of Screen records, bottom to top. settle advances the main looper's clock in 50 ms slices, turns
 * recorded starts into new Screens, and closes finished ones, passing results back to their
 * callers. roots reads every window from the window manager and keeps only the top screen's, so
 * find, list and show see what a person would see. The shots and toastsShown counters persist
 * across steps, numbering screenshots and printing each toast once.
 */
package com.miratix.rana567;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (not a test; its name keeps it out of the test run): launches the app from its
 * launcher activity against the replacement server, doing the phone's part only. It follows each
 * activity the app starts, keeps the main looper and the clock going, and after each step prints
 * the top screen with the visible text of its views and dialogs, the toasts shown since the last
 * step and the inputs' errors, and saves a screenshot to target/screens/. Steps come from
 * -Dsteps=FILE, one a line: "type ID TEXT" ({otp:MOBILE} in TEXT is the code of the last OTP SMS
 * sent to MOBILE, which the server prints), "click ID", "click \"visible text\"" (ID#N or
 * "text"#N: the Nth such view), "back", "wait MS", "shot NAME", and the operator's
 * "admin PATH JSON" (a POST to the replacement server's /admin/ calls); "#" starts a comment.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    /**
     * Loaded by Class.forName in start, the same way as any activity the app starts itself.
     */
    private static final String LAUNCHER = "com.miratix.rana567.SplashActivity";

    /** A running activity and, when it was started for a result, its caller and request. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * Set only for a start for a result. closeFinished delivers the result to this caller if
         * it is still on the stack when this screen finishes.
         */
        final Screen caller;
        final int requestCode;
        /**
         * The intent this screen was started with. ShadowActivity.receiveResult uses it to find
         * the caller's request code.
         */
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode,
                Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }

        /**
         * Asks the controller on each call; a controller always returns the same activity instance
         * for the screen's whole life.
         */
        Activity activity() {
            return controller.get();
        }
    }

    /**
     * Bottom to top, with the last entry as the top screen. An empty list means the app has
     * closed.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Counts the saved screenshots so each file name gets the next number, starting at 01.
     */
    private int shots;
    /**
     * How many of the application's shown toasts have already been printed, so show prints only
     * the newer ones.
     */
    private int toastsShown;

    @Test
    public void launch() throws Exception {
        // The port comes from the server AppTest runs; it is printed so the server can be reached
        // from outside the run.
        System.out.println("Replacement server: http://127.0.0.1:" + SERVER.port() + "/");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(context(), LAUNCHER));
        // A plain start with no caller and request code -1, since the launcher is not started for
        // a result.
        start(launcher, null, -1);
        // Runs 3000 ms of app time, and at least 400 ms of real time, before the first printout.
        settle(3000);
        show("start");
        String steps = System.getProperty("steps", "");
        // Without -Dsteps, only the start screen is printed and the run ends there.
        if (steps.isEmpty()) return;
        // Read as the steps go, so a pipe can feed steps that depend on the output (e.g. an OTP).
        java.io.BufferedReader reader = Files.newBufferedReader(Path.of(steps));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // find and top both need a screen, so once the app has closed the remaining steps
            // cannot run.
            if (stack.isEmpty()) {
                System.out.println("(the app has closed; the remaining steps are skipped)");
                return;
            }
            System.out.println("\n> " + line);
            String name;
            try {
                // An unknown step word or a missing view throws IllegalArgumentException, which is
                // reported and skipped without printing the screen again. Any other exception ends
                // the run.
                name = step(line);
            } catch (IllegalArgumentException e) {
                System.out.println("(step not done: " + e.getMessage() + ")");
                continue;
            }
            // 800 ms of app time lets a step's effects land before printing, such as a new screen
            // starting or a server reply arriving.
            settle(800);
            show(name);
        }
    }

    // ── Steps ────────────────────────────────────────────────────────────────

    /** Runs one step; returns the name for its screenshot. */
    private String step(String line) throws Exception {
        // Splits into at most three parts so the TEXT of a type step may contain spaces. For
        // example, "type note two words" gives [type, note, two words].
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "type": {
                // As a keyboard does: into the field, then wherever the focus moves as it types.
                TextView field = (TextView) find(parts[1]);
                // With no TEXT, the field is cleared and nothing is typed, which leaves it empty.
                String text = parts.length > 2 ? sms(parts[2]) : "";
                // Cleared first so typing replaces the field's text instead of adding to it.
                field.setText("");
                field.requestFocus();
                for (char c : text.toCharArray()) {
                    // The focus is looked up before each character, so a code field that moves
                    // focus to its next box after one digit receives the following digits there. A
                    // focused view that is not an EditText falls back to the starting field.
                    View focused = field.getRootView().findFocus();
                    ((TextView) (focused instanceof EditText ? focused : field)).append(String.valueOf(c));
                }
                return "type-" + parts[1];
            }
            case "click": {
                // Takes the rest of the line instead of parts[1], so quoted text with spaces stays
                // whole, as in click "Log in".
                String target = line.substring(5).trim();
                View view = find(target);
                // Climbs to the nearest clickable ancestor, as a tap on a label inside a row
                // reaches the row. If none is clickable, it stops at the window's root view.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                // A tick box or switch that toggles has done what a click does, listener or not.
                boolean toggle = view instanceof CompoundButton;
                boolean checked = toggle && ((CompoundButton) view).isChecked();
                // performClick returns false when no listener ran. A CompoundButton toggles itself
                // inside performClick, so a changed checked state also counts as a click that did
                // something.
                if (!view.performClick() && !(toggle && ((CompoundButton) view).isChecked() != checked)) {
                    System.out.println("(nothing happened on a click on " + target + ")");
                }
                // Each run of other characters becomes one underscore, so click "Add Money" gives
                // the name click-_Add_Money_.
                return "click-" + target.replaceAll("[^A-Za-z0-9_]+", "_");
            }
            case "back": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The key goes to a dialog only if it is showing and belongs to the top screen; a
                // dialog left over from a screen below is ignored.
                if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == top()) {
                    dialog.onBackPressed();
                } else {
                    // As the system does: the activity's own onBackPressed (which, when not
                    // overridden, hands the key to the back dispatcher).
                    top().onBackPressed();
                }
                return "back";
            }
            case "admin": {
                // The operator's part: a POST to the replacement server's /admin/ calls.
                String[] admin = line.split("\\s+", 3);
                // With no JSON given, an empty body is sent.
                System.out.println("(operator: " + call("POST", admin[1], admin.length > 2 ? admin[2] : "") + ")");
                return "admin";
            }
            case "wait":
                // A non-numeric time throws NumberFormatException, which is an
                // IllegalArgumentException, so launch skips the step like an unknown one.
                settle(Long.parseLong(parts[1]));
                return "wait";
            case "shot":
                // Does nothing to the app; settle and show still run afterwards and save the
                // screenshot under this name.
                return parts[1];
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** The text with each {otp:MOBILE} replaced by the code of the last OTP SMS sent to MOBILE. */
    private static String sms(String text) {
        // For each {otp:MOBILE}, asks the server's /admin/otp for that mobile and takes the first
        // "otp":"digits" in the reply. A reply with no code replaces the placeholder with an empty
        // string.
        Matcher m = Pattern.compile("\\{otp:(\\d+)}").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Matcher otp = Pattern.compile("\"otp\":\"(\\d+)\"")
                    .matcher(call("GET", "/admin/otp?mobile=" + m.group(1), null));
            // appendReplacement treats $ and \ specially, but the replacement is only digits or
            // empty, so it is inserted as it stands.
            m.appendReplacement(out, otp.find() ? otp.group(1) : "");
        }
        return m.appendTail(out).toString();
    }

    /**
     * The shown view with this id name, or with this text when quoted, topmost window first;
     * "#N" after either picks the Nth of them. As a person does, the lists are scrolled down (then
     * up) until the view is there, and the view is scrolled into sight.
     */
    private View find(String target) {
        // matches() must run before group() can be read. The pattern accepts any string: "Pay#2"
        // gives wanted Pay and nth 2, while "Pay" gives nth 1.
        Matcher m = Pattern.compile("(.*?)(?:#(\\d+))?").matcher(target);
        m.matches();
        // A target starting with a quote is matched against visible text with its quotes removed.
        // For example, "Submit"#3 picks the third shown view whose whole text is Submit.
        boolean byText = target.startsWith("\"");
        String wanted = byText ? m.group(1).replace("\"", "") : m.group(1);
        int nth = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
        // Makes up to 200 tries, scrolling a list down half its height each time until no list can
        // go further down, then switching to scrolling up for the rest. When no list can move in
        // the current direction, it stops and throws.
        for (int scrolls = 0, direction = 1; scrolls < 200; scrolls++) {
            List<View> found = new ArrayList<>();
            List<View> roots = roots();
            // Roots are walked from the top window down, so a match inside a dialog is found
            // before one in the activity beneath it.
            for (int i = roots.size() - 1; i >= 0; i--) find(roots.get(i), wanted, byText, found);
            if (found.size() >= nth) {
                View view = found.get(nth - 1);
                // immediate=true scrolls any enclosing ScrollView at once, so the view is on
                // screen before it is clicked or typed into.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                return view;
            }
            RecyclerView list = list(direction);
            if (list == null && direction == 1) list = list(direction = -1);
            if (list == null) break;
            // Moving half a height per try keeps some overlap between looks, so no item is
            // skipped.
            list.scrollBy(0, direction * list.getHeight() / 2);
        }
        throw new IllegalArgumentException("no view " + target + " on " + top().getClass().getSimpleName());
    }

    private static void find(View view, String wanted, boolean byText, List<View> found) {
        // A hidden view's whole subtree is skipped, so nothing inside a gone container can match.
        if (!view.isShown()) return;
        // Text mode needs the whole trimmed text to be equal, not just contain the target. Id mode
        // compares the view's resource entry name.
        if (byText ? view instanceof TextView && wanted.equals(((TextView) view).getText().toString().trim())
                : wanted.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), wanted, byText, found);
        }
    }

    /** The first shown list (topmost window first) with more to see down (1) or up (-1). */
    private RecyclerView list(int direction) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            RecyclerView list = list(roots.get(i), direction);
            if (list != null) return list;
        }
        return null;
    }

    private static RecyclerView list(View view, int direction) {
        if (!view.isShown()) return null;
        // A RecyclerView with zero height, or with nothing more to show in that direction, is
        // passed over for one deeper or further back.
        if (view instanceof RecyclerView && view.getHeight() > 0 && view.canScrollVertically(direction)) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) { // the child drawn on top first
                RecyclerView list = list(group.getChildAt(i), direction);
                if (list != null) return list;
            }
        }
        return null;
    }

    // ── Activities and time ──────────────────────────────────────────────────

    private Activity top() {
        // Requires a non-empty stack; every caller reaches this only after checking or while a
        // screen is running.
        return stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Screen caller, int requestCode) throws Exception {
        // A runtime-permission request arrives as a started activity. Instead of starting
        // anything, it grants every asked permission and answers the caller with all results 0,
        // which is PERMISSION_GRANTED.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && caller != null) {
            // The phone's permission dialog: the person allows.
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            System.out.println("(permission asked and allowed: " + String.join(", ", asked) + ")");
            caller.activity().onRequestPermissionsResult(requestCode, asked, new int[asked.length]);
            return;
        }
        ComponentName component = intent.getComponent();
        // Any start without an explicit component in this package, such as a browser or dialer
        // intent, is printed and not followed.
        if (component == null || !component.getPackageName().equals(context().getPackageName())) {
            System.out.println("(opens outside the app: " + intent + ")");
            return;
        }
        // As on a phone, a cleared task's top screen pauses, the new screen starts and resumes, and
        // only then are the cleared screens stopped and destroyed: the app never passes the background.
        List<Screen> cleared = new ArrayList<>();
        // Every old screen is marked finished first, so a later closeFinished does not treat them
        // as live. Only the old top is paused, since it is the only resumed one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
            for (Screen s : stack) s.activity().finish();
            stack.get(stack.size() - 1).controller.pause();
            cleared.addAll(stack);
            stack.clear();
        }
        // An unknown class name throws ClassNotFoundException, which is not caught by the step
        // loop and ends the run.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(component.getClassName());
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // A screen below that is already finishing is left for closeFinished to pause and remove.
        if (below != null && !below.activity().isFinishing()) below.controller.pause();
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), caller, requestCode, intent);
        stack.add(screen);
        // setup runs create, start, postCreate and resume, then makes the window visible.
        screen.controller.setup();
        if (below != null && !below.activity().isFinishing()) {
            below.controller.stop();
            // As on a phone, a stopped activity's window is no longer shown.
            below.activity().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        // The cleared screens are destroyed in reverse order, old top first, only after the new
        // screen is resumed.
        for (int i = cleared.size() - 1; i >= 0; i--) cleared.get(i).controller.stop().destroy();
    }

    /** Runs the app for the given time on its clock, letting server replies arrive meanwhile. */
    private void settle(long millis) throws Exception {
        // At least 400 ms of real time also passes, so replies the server produces on other
        // threads can reach the looper even during a short wait.
        long realEnd = System.currentTimeMillis() + 400;
        // Each pass advances the app clock by 50 ms. For example, settle(800) makes at least 16
        // passes, and more if 400 real milliseconds have not yet gone by.
        for (long done = 0; done < millis || System.currentTimeMillis() < realEnd; done += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Starts are followed before finished screens are closed, so a screen that starts
            // another and finishes in the same callback hands over without the stack ever being
            // empty.
            followStarts();
            closeFinished();
            // An empty stack means the app closed, so there are no windows left to run or draw.
            if (stack.isEmpty()) return;
            // Steps Scroller-driven motion one frame for every shown window.
            for (View root : roots()) drawFrame(root);
            // A short real sleep gives the server's threads time to run between slices.
            Thread.sleep(15);
        }
    }

    /** As a phone's frames do, moves each view's scroll animation on (e.g. a drawer sliding). */
    private static void drawFrame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) drawFrame(group.getChildAt(i));
        }
    }

    private void followStarts() throws Exception {
        // The most recent start comes out first: the starts are followed in the order they were made
        // (a task stack, e.g. home below the notifications, is started as a list).
        List<Intent> started = new ArrayList<>();
        // Pulling every recorded start empties the application's queue, so each start is followed
        // exactly once.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        // Starts for a result, as the instrumentation records them (without their caller: the
        // screen on top when the start was made).
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        // Only the top screen's shadow is asked. A start for a result recorded by any other screen
        // is followed as a plain start.
        for (ShadowActivity.IntentForResult r; !stack.isEmpty()
                && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            forResult.add(r);
        }
        for (Intent next : started) {
            Screen caller = null;
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResult) {
                // Matched with filterEquals, which compares action, data, type, class and
                // categories but not extras. A negative request code is a plain start. The record
                // is removed once matched, so two identical starts pair with two records.
                if (r.requestCode >= 0 && r.intent.filterEquals(next)) {
                    forResult.remove(r);
                    caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                    requestCode = r.requestCode;
                    break;
                }
            }
            start(next, caller, requestCode);
        }
    }

    private void closeFinished() {
        boolean topClosed = false;
        // Walks from the top down, so removing an entry by index does not shift the entries still
        // to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            // Only the top screen is resumed, so only it needs a pause before stop and destroy.
            if (wasTop) s.controller.pause();
            s.controller.stop().destroy();
            stack.remove(i);
            topClosed |= wasTop;
            // The result goes to the caller only while it is still on the stack. For example, a
            // screen that calls setResult(RESULT_OK, data) and then finish delivers RESULT_OK and
            // data to the onActivityResult of the screen that started it.
            if (s.caller != null && stack.contains(s.caller)) {
                var shadow = shadowOf(s.activity());
                shadowOf(s.caller.activity()).receiveResult(s.intent, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
        }
        // The new top is restarted and resumed once, however many screens above it closed. Its
        // window is then made visible again, since start hid it when it was stopped.
        if (topClosed && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
            top().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    // ── Output ───────────────────────────────────────────────────────────────

    private List<View> roots() {
        // Reads WindowManagerGlobal's mViews field by reflection to get every window, including
        // dialogs and popups. This depends on that internal class and field name.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(AppLauncher.class.getClassLoader(),
                        "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        // Bottom to top: activity windows under the dialogs; only the top screen's windows are
        // shown (a stopped or destroyed activity's dialogs are not).
        List<View> shown = new ArrayList<>();
        // Two passes fix the order: pass 0 collects activity base windows and pass 1 all others,
        // such as dialogs, so dialogs come after the activity they cover.
        for (int layer = 0; layer < 2; layer++) {
            for (View v : views) {
                boolean base = ((WindowManager.LayoutParams) v.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
                Activity owner = owner(v.getContext());
                // Windows with no owning activity are always kept. Those of any activity other
                // than the top screen are dropped, including a stopped screen's dialogs.
                if (v.isShown() && base == (layer == 0) && (owner == null || owner == top())) shown.add(v);
            }
        }
        return shown;
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private void show(String name) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("(the app has closed)");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Toast has no public getter for its text, so it is read from the shadow's text field. The
        // text is blank for a toast with only a custom view.
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            String text = ReflectionHelpers.getField(shadowOf(toast), "text");
            System.out.println("  (toast) " + (text != null ? text : ""));
            // A toast with a custom view also has that view tree printed.
            if (toast.getView() != null) print(toast.getView());
        }
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            // The first window prints without a header; each later one, usually a dialog, gets a
            // numbered header.
            if (i > 0) System.out.println("  -- window " + (i + 1) + " --");
            print(roots.get(i));
        }
        Bitmap bitmap;
        try {
            bitmap = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
        } catch (Throwable e) {
            // Robolectric's path for a single window calls List.getFirst(), which needs Java 21.
            View root = roots.get(0);
            bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
        }
        if (bitmap != null) {
            File dir = new File("target/screens");
            dir.mkdirs();
            // Two-digit numbers make the files sort in step order, for example 01-start.png then
            // 02-click-_Next_.png.
            File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (screenshot " + file.getPath() + ")");
        }
    }

    private static void print(View view) {
        // A hidden view and all of its children are left out of the listing.
        if (!view.isShown()) return;
        String id = idName(view);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim().replace('\n', ' ');
            if (view instanceof EditText) {
                String hint = tv.getHint() == null ? "" : tv.getHint().toString();
                // An input prints its text, its hint only when the text is empty, and its error if
                // set, for example [mobile] input "" (hint) (error: text).
                System.out.println("  [" + id + "] input \"" + text + "\"" + (text.isEmpty() && !hint.isEmpty() ? " (" + hint + ")" : "")
                        + (tv.getError() != null ? " (error: " + tv.getError() + ")" : ""));
            } else if (view instanceof CompoundButton) {
                System.out.println("  [" + id + "] " + (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text);
            } else if (!text.isEmpty()) {
                System.out.println("  [" + id + "] " + (view instanceof Button ? "button " : "") + text);
            }
        } else if (view instanceof WebView) {
            System.out.println("  [" + id + "] web page " + ((WebView) view).getUrl());
        } else if (view.isClickable() && id != null) {
            System.out.println("  [" + id + "] (tap)");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private static String idName(View view) {
        // A NO_ID view has no name. An id outside the app's resources, such as a generated one,
        // makes getResourceEntryName throw, which also yields null.
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
