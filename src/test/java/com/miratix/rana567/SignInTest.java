/*
 * Walks the sign-in screens against the test server. First launch goes from the permission request
 * through phone number, OTP and MPIN setup to home. The rest cover OTP expiry, MPIN setup
 * refusals, device-linked and blocked accounts, MPIN and biometric login, and the forgotten-MPIN
 * reset. Each step opens an activity with the intent the previous screen started and drives its
 * views with the AuthTestSupport helpers. Users are placed directly in the shared server store
 * under its lock, admin calls issue OTPs and move the server clock, and checks read the saved
 * preferences and the store.
 */
package com.miratix.rana567;

import static com.miratix.rana567.AuthTestSupport.admin;
import static com.miratix.rana567.AuthTestSupport.awaitStarted;
import static com.miratix.rana567.AuthTestSupport.click;
import static com.miratix.rana567.AuthTestSupport.open;
import static com.miratix.rana567.AuthTestSupport.otp;
import static com.miratix.rana567.AuthTestSupport.type;
import static com.miratix.rana567.AuthTestSupport.typeDigits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import backend.Store;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

/** First launch and sign-up, MPIN login (and biometric), forgotten MPIN; their rules. */
public class SignInTest extends AppTest {

    /**
     * The four single-digit fields of the MPIN, in the order typeDigits fills them.
     */
    private static final int[] MPIN_BOXES = {R.id.et_mpin1, R.id.et_mpin2, R.id.et_mpin3, R.id.et_mpin4};
    /**
     * The OTP's four boxes, in the same order.
     */
    private static final int[] OTP_BOXES = {R.id.et_otp1, R.id.et_otp2, R.id.et_otp3, R.id.et_otp4};

    @Before
    public void setUp() {
        // Every test starts with no saved mobile, token or login flag left by the one before.
        prefs().edit().clear().commit();
    }

    /** A user with an MPIN, as after sign-up. */
    private static Store.User member(String mobile, String mpin) {
        // The server reads the same store, so this runs under its lock; an existing user is reused
        // and only its MPIN hash is replaced.
        synchronized (SERVER.store) {
            Store.User user = SERVER.store.userOrCreate(mobile);
            user.mpinHash = Store.hash(mobile, mpin);
            return user;
        }
    }

    private static BottomSheetDialog sheet() {
        // Waits until a dialog is showing; the cast fails if the newest dialog is not a bottom
        // sheet.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAsksPermissionThenSignsUpWithOtpSetsMpinAndLogsIn() throws Exception {
        PermissionActivity permission = open(PermissionActivity.class, null);
        click(permission, R.id.btn_grant_permissions);
        ShadowActivity.IntentForResult ask = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // A result of -1 is a denial, and the flow still goes on to the phone number screen.
        permission.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{-1});

        PhoneNumberActivity phone = open(PhoneNumberActivity.class, awaitStarted());
        type(phone, R.id.et_mobile, "9200000001");
        click(phone, R.id.btn_send_otp);
        Intent toOtp = awaitStarted();
        assertEquals("9200000001", toOtp.getStringExtra("mobile"));
        // A number the store has not seen goes on with user_exists false, which leads to MPIN
        // setup after the OTP.
        assertFalse(toOtp.getBooleanExtra("user_exists", true));

        OTPActivity otpScreen = open(OTPActivity.class, toOtp);
        typeDigits(otpScreen, otp("9200000001"), OTP_BOXES);
        click(otpScreen, R.id.btn_verify_otp);
        Intent toSetup = awaitStarted();
        assertEquals(MPINSetupActivity.class.getName(), toSetup.getComponent().getClassName());

        MPINSetupActivity setup = open(MPINSetupActivity.class, toSetup);
        type(setup, R.id.et_username, "Asha");
        type(setup, R.id.et_mpin, "2468");
        type(setup, R.id.et_confirm_mpin, "2468");
        click(setup, R.id.btn_setup);
        Intent toLogin = awaitStarted();
        assertEquals("9200000001", toLogin.getStringExtra("mobile"));

        MPINLoginActivity login = open(MPINLoginActivity.class, toLogin);
        typeDigits(login, "2468", MPIN_BOXES);
        Intent home = awaitStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The MPIN path marks home as preloaded, and the saved auth_token must map back to this
        // user's session in the store.
        assertTrue(home.getBooleanExtra("preloaded", false));
        assertEquals("Asha", prefs().getString("user_name", ""));
        assertEquals("9200000001", prefs().getString("user_mobile", ""));
        assertTrue(prefs().getBoolean("has_mpin", false));
        assertEquals(SERVER.store.user("9200000001"), SERVER.store.userBySession(prefs().getString("auth_token", "")));
    }

    @Test
    public void otpMustBeTheLiveOneAndWrongOrExpiredCodesAreRefused() throws Exception {
        member("9200000002", "1111");
        admin("/api/sendOTP", "{\"mobile\":\"9200000002\",\"purpose\":\"signup\"}");
        Intent intent = new Intent(context(), OTPActivity.class).putExtra("mobile", "9200000002")
                .putExtra("user_exists", true).putExtra("has_mpin", true);
        OTPActivity screen = open(OTPActivity.class, intent);
        String code = otp("9200000002");

        // Picks a code sure to differ from the live one: 0000, or 1111 when 0000 is the real code.
        typeDigits(screen, code.equals("0000") ? "1111" : "0000", OTP_BOXES);
        click(screen, R.id.btn_verify_otp);
        idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        try {
            // Pins the server clock at 10:00, issues the code then, and moves six minutes on so
            // that code is refused as expired.
            admin("/admin/clock", "{\"time\":\"10:00:00\"}");
            admin("/api/sendOTP", "{\"mobile\":\"9200000002\",\"purpose\":\"signup\"}");
            admin("/admin/clock", "{\"time\":\"10:06:00\"}");
            typeDigits(screen, otp("9200000002"), OTP_BOXES);
            click(screen, R.id.btn_verify_otp);
            idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("OTP expired"));

            // A resent code works; a known user with an MPIN goes on to the MPIN login.
            click(screen, R.id.tv_resend_otp);
            idleUntil(() -> "OTP Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
            typeDigits(screen, otp("9200000002"), OTP_BOXES);
            click(screen, R.id.btn_verify_otp);
            assertEquals(MPINLoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        } finally {
            // An empty time releases the clock, inside finally so a failed assertion cannot leave
            // later tests on a fixed time.
            admin("/admin/clock", "{\"time\":\"\"}");
        }
    }

    @Test
    public void mpinSetupNeedsMatchingMpinsAndAVerifiedNumber() throws Exception {
        MPINSetupActivity setup = open(MPINSetupActivity.class,
                new Intent(context(), MPINSetupActivity.class).putExtra("mobile", "9200000003"));
        type(setup, R.id.et_username, "Ravi");
        type(setup, R.id.et_mpin, "1234");
        type(setup, R.id.et_confirm_mpin, "1243");
        click(setup, R.id.btn_setup);
        // The mismatch is reported first; with matching MPINs the server then refuses a number
        // that never passed OTP, and no user is created for it.
        assertEquals("MPINs do not match", ShadowToast.getTextOfLatestToast());

        type(setup, R.id.et_confirm_mpin, "1234");
        click(setup, R.id.btn_setup);
        idleUntil(() -> "Please verify your mobile number first".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SERVER.store.user("9200000003"));

        click(setup, R.id.iv_back);
        assertEquals(PhoneNumberActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void linkedDeviceOffersItsAccountAndBlockedDeviceShowsTheBlockSheet() throws Exception {
        // Sets this device's ANDROID_ID and binds the owner to it, so signing up here with another
        // number is steered to the owner's account.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        Store.User owner = member("9200000004", "1357");
        owner.deviceId = "device-42";

        PhoneNumberActivity phone = open(PhoneNumberActivity.class, null);
        type(phone, R.id.et_mobile, "9200000099");
        click(phone, R.id.btn_send_otp);
        BottomSheetDialog linked = sheet();
        assertEquals(owner.name, ((TextView) linked.findViewById(R.id.tv_username)).getText().toString());
        // Continuing carries on as the owner: the next screen gets the owner's mobile, not the one
        // typed.
        linked.findViewById(R.id.btn_continue).performClick();
        assertEquals("9200000004", awaitStarted().getStringExtra("mobile"));

        // With the owner blocked, the same device gets the block sheet, showing only the last four
        // digits of the owner's number.
        owner.blocked = true;
        phone = open(PhoneNumberActivity.class, null);
        type(phone, R.id.et_mobile, "9200000099");
        click(phone, R.id.btn_send_otp);
        BottomSheetDialog blocked = sheet();
        assertEquals("📱 XXXXXX0004", ((TextView) blocked.findViewById(R.id.tv_blocked_number)).getText().toString());
    }

    @Test
    public void returningUserLogsInWithMpinAndAWrongMpinShowsTheErrorSheet() throws Exception {
        member("9200000005", "4321");
        prefs().edit().putString("user_mobile", "9200000005").commit();
        MPINLoginActivity login = open(MPINLoginActivity.class, null);

        // One wrong digit, 4322 against 4321, opens the error sheet and empties the boxes for a
        // retry.
        typeDigits(login, "4322", MPIN_BOXES);
        BottomSheetDialog error = sheet();
        assertEquals("Invalid MPIN. Please try again.",
                ((TextView) error.findViewById(R.id.tv_error_message)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.et_mpin4)).getText().toString());
        error.findViewById(R.id.btn_try_again).performClick();
        assertFalse(error.isShowing());

        typeDigits(login, "4321", MPIN_BOXES);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        String token = prefs().getString("auth_token", "");
        // The same session token is saved under three keys, along with the store id, the number
        // and the login flag.
        for (String key : new String[]{"api_token", "session_token"}) assertEquals(token, prefs().getString(key, ""));
        assertEquals(String.valueOf(SERVER.store.user("9200000005").id), prefs().getString("user_id", ""));
        assertEquals("9200000005", prefs().getString("user_number", ""));
        assertTrue(prefs().getBoolean("is_logged_in", false));
    }

    @Test
    public void loginFromANotificationTapOpensTheNotificationsAboveHome() {
        member("9200000008", "8642");
        prefs().edit().putString("user_mobile", "9200000008").commit();
        // The open_notifications extra makes a successful login start two screens.
        MPINLoginActivity login = open(MPINLoginActivity.class,
                new Intent(context(), MPINLoginActivity.class).putExtra("open_notifications", true));

        typeDigits(login, "8642", MPIN_BOXES);

        // A task stack: the notifications, and home below them (the most recent start comes out first).
        assertEquals(NotificationActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // nextStarted then gives the earlier start, home, which sits below the notifications.
        assertEquals(MainActivity.class.getName(), AuthTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void biometricUnlockOpensHomeWithTheStoredSession() {
        // The shadow BiometricManager reports that authentication is possible, so the biometric
        // button leads to a prompt.
        ShadowBiometricManager biometrics = Shadow.extract(
                context().getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        loggedIn("9200000006", "auth_token");
        MPINLoginActivity login = open(MPINLoginActivity.class, null);

        click(login, R.id.iv_biometric);
        idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        Intent home = awaitStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A successful prompt opens home without the preloaded flag that the MPIN login sets.
        assertFalse(home.getBooleanExtra("preloaded", true));
    }

    @Test
    public void forgotMpinSendsOtpVerifiesItAndResetsTheMpin() throws Exception {
        member("9200000007", "1111");
        prefs().edit().putString("user_mobile", "9200000007").commit();
        MPINLoginActivity login = open(MPINLoginActivity.class, null);
        click(login, R.id.tv_forgot_mpin);

        ForgotMPINActivity forgot = open(ForgotMPINActivity.class, awaitStarted());
        // Forgot MPIN sends the OTP as soon as its screen opens, before any tap.
        idleUntil(() -> "OTP Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        typeDigits(forgot, otp("9200000007"), OTP_BOXES);
        click(forgot, R.id.btn_verify_otp);

        ResetMPINActivity reset = open(ResetMPINActivity.class, awaitStarted());
        // The new MPIN and its confirmation each have their own four boxes.
        typeDigits(reset, "9090", R.id.et_new_mpin1, R.id.et_new_mpin2, R.id.et_new_mpin3, R.id.et_new_mpin4);
        typeDigits(reset, "9090", R.id.et_confirm_mpin1, R.id.et_confirm_mpin2, R.id.et_confirm_mpin3, R.id.et_confirm_mpin4);
        click(reset, R.id.btn_reset_mpin);

        Intent back = awaitStarted();
        assertEquals(MPINLoginActivity.class.getName(), back.getComponent().getClassName());
        // The expected hash is built the same way member builds one, from the mobile and the new
        // 9090.
        assertEquals(Store.hash("9200000007", "9090"), SERVER.store.user("9200000007").mpinHash);
        // The right to set the MPIN was used up.
        assertFalse(admin("/api/updatePassword", "{\"mobile\":\"9200000007\",\"mpin\":\"0000\"}").get("success").getAsBoolean());
    }
}
