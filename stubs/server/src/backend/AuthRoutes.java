/* Part of the replacement backend (see Server): sign-up by OTP, MPIN, login, sessions, app version. */
package backend;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

final class AuthRoutes {

    /** How long an OTP, and the right to set an MPIN that verifying it gives, stay valid. */
    static final int OTP_MINUTES = 5;
    static final int GRANT_MINUTES = 10;

    /** An issued OTP. */
    static final class Otp {
        final String code;
        final LocalDateTime expires;

        Otp(String code, LocalDateTime expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    /** The OTPs by mobile (the last one issued counts) and the mobiles verified by one. */
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, LocalDateTime> grants = new HashMap<>();
    /** The push token each user last reported. */
    private final Map<Store.User, String> fcmTokens = new HashMap<>();
    private final Store store;

    private AuthRoutes(Store store) {
        this.store = store;
    }

    static void register(Server server) {
        AuthRoutes auth = new AuthRoutes(server.store);
        Store store = server.store;

        // The user linked to this device (by its last login), or a block reply for a blocked one.
        server.open("POST", "/api/checkDevice", req -> {
            String device = req.str("device_id");
            for (Store.User u : store.users.values()) {
                if (device.isEmpty() || !device.equals(u.deviceId)) continue;
                if (u.blocked) return blockReply(200, u);
                return Server.Reply.ok("user", Json.obj("username", u.name, "mobile", u.mobile));
            }
            return Server.Reply.fail("Device not linked");
        });

        server.open("POST", "/api/sendOTP", req -> auth.sendOtp(req.str("mobile"), false));
        server.open("POST", "/api/forgotOTP", req -> auth.sendOtp(req.str("mobile"), true));

        // A right OTP creates the user when new and lets the mobile set its MPIN for a while.
        server.open("POST", "/api/verifyOTP", req -> {
            String mobile = req.str("mobile");
            String error = auth.checkOtp(mobile, req.str("otp"));
            if (error != null) return Server.Reply.fail(error);
            return Server.Reply.ok("message", "OTP verified", "user", userJson(store.userOrCreate(mobile)));
        });

        server.open("POST", "/api/verifyForgotOTP", req -> {
            String mobile = req.str("mobile");
            Store.User user = store.user(mobile);
            if (user == null) return Server.Reply.fail("No account for this number");
            String error = auth.checkOtp(mobile, req.str("otp"));
            if (error != null) return Server.Reply.fail(error);
            return Server.Reply.ok("message", "OTP verified", "user", userJson(user));
        });

        // A new user's name and first MPIN, after the OTP: {mobile, name, mpin}.
        server.open("POST", "/api/register", req -> {
            String mobile = req.str("mobile");
            Store.User user = store.user(mobile);
            String name = req.str("name");
            if (name.isEmpty()) return Server.Reply.fail("Name is required");
            if (!req.str("mpin").matches("\\d{4}")) return Server.Reply.fail("MPIN must be 4 digits");
            if (user != null && user.mpinHash != null) return Server.Reply.fail("MPIN is already set. Use Forgot MPIN.");
            if (user == null || !auth.takeGrant(mobile)) return Server.Reply.fail("Please verify your mobile number first");
            user.name = name;
            user.mpinHash = Store.hash(mobile, req.str("mpin"));
            return Server.Reply.ok("message", "Registered", "user", userJson(user));
        });

        // Sets the MPIN of mobile: for its own session, or after an OTP for it.
        server.open("POST", "/api/updatePassword", req -> {
            String mobile = req.str("mobile");
            Store.User user = store.user(mobile);
            if (!req.str("mpin").matches("\\d{4}")) return Server.Reply.fail("MPIN must be 4 digits");
            boolean own = user != null && req.user == user;
            if (user == null || !(own || auth.takeGrant(mobile))) {
                return Server.Reply.fail("Please verify your mobile number first");
            }
            user.mpinHash = Store.hash(mobile, req.str("mpin"));
            return Server.Reply.ok("message", "MPIN updated");
        });

        // MPIN login: a new session, and this device linked to the user.
        server.open("POST", "/api/login", req -> {
            Store.User user = store.user(req.str("mobile"));
            if (user != null && user.blocked) return blockReply(403, user);
            if (user == null || user.mpinHash == null
                    || !user.mpinHash.equals(Store.hash(user.mobile, req.str("mpin")))) {
                return Server.Reply.fail("Invalid MPIN. Please try again.");
            }
            if (!req.str("device_id").isEmpty()) user.deviceId = req.str("device_id");
            return Server.Reply.ok("message", "Login successful", "token", store.newSession(user),
                    "user", userJson(user));
        });

        // Form field session: whether it still names a user.
        server.open("POST", "/validate-session", req -> {
            boolean valid = store.userBySession(req.str("session")) != null;
            return Server.Reply.json(200, Json.obj("success", valid,
                    "message", valid ? "Session valid" : "Session expired"));
        });

        // Form field app_version: maintenance, and whether a newer version exists.
        server.open("POST", "/api/check-app-update", req -> {
            int latest = store.seed.get("latest_version_code").getAsInt();
            int current = req.str("app_version").matches("\\d+") ? Integer.parseInt(req.str("app_version")) : 0;
            return Server.Reply.ok("update", current < latest,
                    "new_version", Json.str(store.seed, "latest_version_name"),
                    "update_link", Json.str(store.seed, "update_link"),
                    "maintenance_mode", store.seed.get("maintenance_mode").getAsBoolean(),
                    "maintenance_message", Json.str(store.seed, "maintenance_message"));
        });

        server.post("/api/update-fcm-token", req -> {
            auth.fcmTokens.put(req.user, req.need("token"));
            return Server.Reply.ok("message", "Token saved");
        });

        // ── Operator and test calls ──────────────────────────────────────────

        // The last OTP issued to ?mobile= (it is also printed on the console).
        server.open("GET", "/admin/otp", req -> {
            Otp otp = auth.otps.get(req.need("mobile"));
            if (otp == null) throw new Server.Refusal(404, "No OTP for this number");
            return Server.Reply.ok("otp", otp.code, "expires", otp.expires.toString());
        });

        // {on:true|false, message?}: the app shows the maintenance sheet at start while on.
        server.open("POST", "/admin/maintenance", req -> {
            store.seed.addProperty("maintenance_mode", !"false".equals(req.str("on")));
            if (!req.str("message").isEmpty()) store.seed.addProperty("maintenance_message", req.str("message"));
            return Server.Reply.ok("maintenance_mode", store.seed.get("maintenance_mode").getAsBoolean());
        });

        // {version_code, version_name, update_link}: the latest version of the app.
        server.open("POST", "/admin/version", req -> {
            store.seed.addProperty("latest_version_code", Integer.parseInt(req.need("version_code")));
            store.seed.addProperty("latest_version_name", req.need("version_name"));
            store.seed.addProperty("update_link", req.str("update_link"));
            return Server.Reply.ok("latest_version_code", store.seed.get("latest_version_code").getAsInt());
        });

        // ?mobile=: the push token the user's app last reported.
        server.open("GET", "/admin/fcm-token", req -> {
            Store.User user = store.user(req.need("mobile"));
            return Server.Reply.ok("token", user == null ? null : auth.fcmTokens.get(user));
        });
    }

    /** A random 4-digit OTP for a 10-digit mobile (an existing user's for a forgotten MPIN). */
    private Server.Reply sendOtp(String mobile, boolean forgot) {
        if (!mobile.matches("\\d{10}")) return Server.Reply.fail("Enter a valid 10-digit mobile number");
        Store.User user = store.user(mobile);
        if (forgot && (user == null || user.mpinHash == null)) return Server.Reply.fail("No account for this number");
        if (user != null && user.blocked) return Server.Reply.fail("This account is blocked");
        String code = String.format("%04d", store.randomInt(10000));
        otps.put(mobile, new Otp(code, store.now().plusMinutes(OTP_MINUTES)));
        System.out.println("OTP for " + mobile + ": " + code);
        return Server.Reply.ok("message", "OTP sent", "user_exists", user != null,
                "has_mpin", user != null && user.mpinHash != null);
    }

    /** null when otp is the live OTP of mobile (then used up, and the mobile verified), else why not. */
    private String checkOtp(String mobile, String otp) {
        Otp issued = otps.get(mobile);
        if (issued == null || !issued.code.equals(otp)) return "Invalid OTP";
        if (store.now().isAfter(issued.expires)) {
            otps.remove(mobile);
            return "OTP expired. Please request a new one.";
        }
        otps.remove(mobile);
        grants.put(mobile, store.now().plusMinutes(GRANT_MINUTES));
        return null;
    }

    /** Uses up the live right of mobile to set its MPIN; false when there is none. */
    private boolean takeGrant(String mobile) {
        LocalDateTime until = grants.remove(mobile);
        return until != null && !store.now().isAfter(until);
    }

    static Object userJson(Store.User u) {
        return Json.obj("id", u.id, "name", u.name, "mobile", u.mobile, "email", u.email, "username", u.name);
    }

    static Server.Reply blockReply(int status, Store.User u) {
        return Server.Reply.json(status, Json.obj("success", false, "message", "Your account is blocked",
                "block_type", "blocked", "blocked_mobile", u.mobile));
    }
}
