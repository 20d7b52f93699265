/* Part of the replacement backend (see Server): the state every area shares, and the clock. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static final class User {
        public final int id;
        public final String mobile;
        public String name;
        public String email = "";
        public String mpinHash;
        public double wallet;
        public boolean blocked;
        public String deviceId;

        User(int id, String mobile) {
            this.id = id;
            this.mobile = mobile;
            this.name = "User" + mobile.substring(Math.max(0, mobile.length() - 4));
        }
    }

    /** One bet on one number; settled by a declared result. */
    public static final class Bid {
        public int id;
        public User user;
        public String market;
        public String slot = "";
        public String date;
        public String session;
        public String number;
        public String kind;
        public int points;
        public String status = "pending";
        public double win;
        public String createdAt;
    }

    /** A declared result of a market or slot on a day: its open and close panas ("" until declared). */
    public static final class Result {
        public String openPana = "";
        public String closePana = "";
    }

    /** The seed data: markets, slots, rates, settings, pages, gateways, IFSC codes, versions. */
    public final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Bid> bids = new ArrayList<>();
    /** Declared results by "<market or slot name>|<yyyy-MM-dd>". */
    public final Map<String, Result> results = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private LocalTime fixedTime;

    Store(JsonObject seed) {
        this.seed = seed;
    }

    /** The seed file stubs/server/seed.json (or the path in -Drana567.seed). */
    public static Store fromSeed() throws IOException {
        Path file = Path.of(System.getProperty("rana567.seed", "stubs/server/seed.json"));
        String text;
        if (Files.exists(file)) {
            text = Files.readString(file);
        } else {
            try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
                if (in == null) throw new IOException("seed file not found: " + file.toAbsolutePath());
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    public User user(String mobile) {
        return users.get(mobile);
    }

    /** The user of mobile, created on first use with an empty wallet and no MPIN. */
    public User userOrCreate(String mobile) {
        return users.computeIfAbsent(mobile, m -> new User(users.size() + 1, m));
    }

    /** A new random session token for the user. */
    public String newSession(User user) {
        byte[] b = new byte[32];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        sessions.put(token.toString(), user);
        return token.toString();
    }

    public User userBySession(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Ends every session of the user: its tokens are no longer known. */
    public void endSessions(User user) {
        sessions.values().removeIf(u -> u == user);
    }

    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** SHA-256 of the MPIN salted with the mobile. */
    public static String hash(String mobile, String secret) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((mobile + ":" + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's time: the real one, or today at a time of day fixed by /admin/clock. */
    public LocalDateTime now() {
        return fixedTime == null ? LocalDateTime.now() : LocalDate.now().atTime(fixedTime);
    }

    void fixTime(LocalTime time) {
        fixedTime = time;
    }

    /** A seed setting's value ("settings" object of the seed). */
    public String setting(String key) {
        return Json.str(seed.getAsJsonObject("settings"), key);
    }

    /** The seed's array of the given name as a list of objects. */
    public List<JsonObject> seedList(String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray a = seed.getAsJsonArray(name);
        if (a != null) for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }
}
