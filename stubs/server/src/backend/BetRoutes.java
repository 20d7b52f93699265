/* Part of the replacement backend (see Server): placing bets, and crediting a test user's wallet. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class BetRoutes {

    private static final DateTimeFormatter SLOT_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    private BetRoutes() {}

    static void register(Server server) {
        Store store = server.store;

        // Places every bet of one request, or none: {digits, points, game_type} are parallel comma
        // lists; market is a main market's name, or a starline/jackpot slot given by market_time
        // (or named with its time). Answers the new wallet balance.
        server.post("/api/place-bet", req -> {
            String refusal = null;
            List<Store.Bid> bids = new ArrayList<>();
            try {
                bids = bids(store, req);
            } catch (IllegalArgumentException e) {
                refusal = e.getMessage();
            }
            int total = 0;
            for (Store.Bid b : bids) total += b.points;
            if (refusal == null && total > req.user.wallet) refusal = "Insufficient wallet balance";
            if (refusal != null) {
                return Server.Reply.json(200, Json.obj("success", false, "message", refusal,
                        "error_message", refusal));
            }
            req.user.wallet -= total;
            for (Store.Bid b : bids) {
                b.id = store.bids.size() + 1;
                store.bids.add(b);
            }
            return Server.Reply.ok("message", "Bid placed successfully", "wallet", req.user.wallet);
        });

        // Declares or lifts an operator holiday of a main market: {market, holiday:true|false}.
        server.open("POST", "/admin/holiday", req -> {
            JsonObject market = mainMarket(store, req.need("market"));
            if (market == null) throw new Server.Refusal(404, "No such market");
            market.addProperty("is_holiday", !"false".equals(req.str("holiday")));
            return Server.Reply.ok("is_holiday", market.get("is_holiday").getAsBoolean());
        });

        // Credits (or with a negative amount debits) a user's wallet: {mobile, amount}.
        server.open("POST", "/admin/wallet", req -> {
            Store.User user = store.user(req.need("mobile"));
            if (user == null) throw new Server.Refusal(404, "No such user");
            user.wallet += Double.parseDouble(req.need("amount"));
            return Server.Reply.ok("wallet", user.wallet);
        });
    }

    /** The request's bids, checked; an IllegalArgumentException carries the refusal's message. */
    private static List<Store.Bid> bids(Store store, Server.Req req) {
        String[] numbers = req.str("digits").split(",", -1);
        String[] points = req.str("points").split(",", -1);
        String[] types = req.str("game_type").split(",", -1);
        if (req.str("digits").isEmpty() || numbers.length != points.length || numbers.length != types.length) {
            throw new IllegalArgumentException("Invalid bid data");
        }
        LocalDateTime now = store.now();
        String marketName = req.str("market");
        String slotTime = req.str("market_time");
        String market;
        String slot = "";
        String slotKind = null;
        JsonObject main = slotTime.isEmpty() ? mainMarket(store, marketName) : null;
        if (main != null) {
            market = Json.str(main, "name");
            String phase = phase(main, now);
            if ("holiday".equals(phase)) throw new IllegalArgumentException(market + " is closed today (holiday)");
            if ("closed".equals(phase)) throw new IllegalArgumentException("Bidding is closed for " + market);
        } else {
            String key = (slotTime.isEmpty() ? marketName : slotTime).trim();
            slotKind = "starline";
            slot = slot(store, "starline_slots", key, !slotTime.isEmpty());
            if (slot == null) {
                slotKind = "jackpot";
                slot = slot(store, "jackpot_slots", key, !slotTime.isEmpty());
            }
            if (slot == null) throw new IllegalArgumentException("Unknown market " + marketName);
            market = slotKind.toUpperCase(Locale.ROOT);
            if (!now.toLocalTime().isBefore(slotTime(slot))) {
                throw new IllegalArgumentException("Bidding is closed for " + market + " " + slot);
            }
        }
        int min = limit(store, "min_single_bet_amount", limit(store, "min_bet", 1));
        int max = limit(store, "max_single_bet_amount", Integer.MAX_VALUE);
        List<Store.Bid> bids = new ArrayList<>();
        for (int i = 0; i < numbers.length; i++) {
            String number = numbers[i].trim();
            String type = types[i].trim().toLowerCase(Locale.ROOT);
            String kind = kind(number);
            if (kind == null) throw new IllegalArgumentException("Invalid number " + number);
            if (slotKind != null && ("jodi".equals(kind) != "jackpot".equals(slotKind) || kind.endsWith("sangam"))) {
                throw new IllegalArgumentException(kind + " bids are not taken in " + market);
            }
            String session;
            if ("open".equals(type)) session = "open";
            else if ("close".equals(type) || "jodi".equals(type)) session = "close";
            else throw new IllegalArgumentException("Invalid session " + types[i].trim());
            if (main != null && !"open".equals(phase(main, now)) && ("open".equals(session) || closesAtOpen(kind))) {
                String what = "open".equals(session) ? "Open" : Character.toUpperCase(kind.charAt(0)) + kind.substring(1).replace('_', ' ');
                throw new IllegalArgumentException(what + " bidding is closed for " + market);
            }
            int amount;
            try {
                amount = Integer.parseInt(points[i].trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid points " + points[i].trim());
            }
            if (amount < min) throw new IllegalArgumentException("Minimum bid is " + min + " points");
            if (amount > max) throw new IllegalArgumentException("Maximum bid is " + max + " points");
            Store.Bid bid = new Store.Bid();
            bid.user = req.user;
            bid.market = market;
            bid.slot = slot;
            bid.date = now.toLocalDate().toString();
            bid.session = session;
            bid.number = kind.endsWith("pana") ? pana(number) : kind.endsWith("sangam") ? sangam(number) : number;
            bid.kind = kind;
            bid.points = amount;
            bid.createdAt = now.toString();
            bids.add(bid);
        }
        return bids;
    }

    /**
     * The kind of a number by its shape, named as the seed's rates: "single" (1 digit), "jodi"
     * (2 digits), "single_pana" / "double_pana" / "triple_pana" (3 digits in any order: three
     * different digits, two alike, all alike); sangams, the open part then "-" then the close part
     * as the app's sangam screens send them: "half_sangam" (open digit with close pana "5-123", or
     * open pana with close digit "123-5"), "full_sangam" (open pana with close pana "123-456");
     * null when it is none of them.
     */
    static String kind(String number) {
        if (number.matches("\\d")) return "single";
        if (number.matches("\\d{2}")) return "jodi";
        if (number.matches("\\d{3}")) {
            char a = number.charAt(0), b = number.charAt(1), c = number.charAt(2);
            if (a == b && b == c) return "triple_pana";
            if (a == b || b == c || a == c) return "double_pana";
            return "single_pana";
        }
        if (number.matches("\\d-\\d{3}|\\d{3}-\\d")) return "half_sangam";
        if (number.matches("\\d{3}-\\d{3}")) return "full_sangam";
        return null;
    }

    /** Kinds that need the open result still unknown (jodi, sangams), so they are refused once it opens. */
    static boolean closesAtOpen(String kind) {
        return "jodi".equals(kind) || kind.endsWith("sangam");
    }

    /** A sangam with each pana part in the usual order ("5-321" gives "5-123"). */
    static String sangam(String number) {
        String[] parts = number.split("-");
        for (int i = 0; i < parts.length; i++) if (parts[i].length() == 3) parts[i] = pana(parts[i]);
        return String.join("-", parts);
    }

    /** A pana's digits in the usual order: ascending, with 0 counted as the highest ("120"). */
    static String pana(String number) {
        char[] d = number.toCharArray();
        java.util.Arrays.sort(d);
        String s = new String(d);
        while (s.startsWith("0") && !s.equals("000")) s = s.substring(1) + "0";
        return s;
    }

    /** The main market of the seed with this name (any case), or null. */
    static JsonObject mainMarket(Store store, String name) {
        for (JsonObject m : store.seedList("markets")) {
            if (Json.str(m, "name").equalsIgnoreCase(name.trim())) return m;
        }
        return null;
    }

    /**
     * A main market's phase at the given time: "holiday" (an operator holiday flag, or a day not in
     * its days), "open" before the open time, "close_only" until the close time, then "closed".
     */
    static String phase(JsonObject market, LocalDateTime now) {
        JsonElement holiday = market.get("is_holiday");
        if (holiday != null && holiday.getAsBoolean()) return "holiday";
        if (market.has("days")) {
            String today = now.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH);
            if (!market.get("days").toString().toLowerCase(Locale.ROOT).contains(today.toLowerCase(Locale.ROOT))) {
                return "holiday";
            }
        }
        LocalTime t = now.toLocalTime();
        if (t.isBefore(LocalTime.parse(Json.str(market, "open_time")))) return "open";
        if (t.isBefore(LocalTime.parse(Json.str(market, "close_time")))) return "close_only";
        return "closed";
    }

    /** The seed slot ("10:00 AM") at the time that key is (or, unless exact, names); else null. */
    private static String slot(Store store, String list, String key, boolean exact) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(\\d{1,2}):(\\d{2})(?::\\d{2})?\\s*([AaPp][Mm])?").matcher(key);
        if (!(exact ? m.matches() : m.find())) return null;
        int hour = Integer.parseInt(m.group(1)) % (m.group(3) == null ? 24 : 12);
        if (m.group(3) != null && m.group(3).equalsIgnoreCase("pm")) hour += 12;
        LocalTime time = LocalTime.of(hour, Integer.parseInt(m.group(2)));
        for (JsonElement e : store.seed.getAsJsonArray(list)) {
            if (slotTime(e.getAsString()).equals(time)) return e.getAsString();
        }
        return null;
    }

    /** A slot's time of day ("10:00 AM"): bids on it are taken until then. */
    static LocalTime slotTime(String slot) {
        return LocalTime.parse(slot.trim().toUpperCase(Locale.ROOT), SLOT_TIME);
    }

    private static int limit(Store store, String key, int fallback) {
        try {
            return Integer.parseInt(store.setting(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
