/* Part of the replacement backend (see Server): markets and their phases, rates, pages, notifications. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class MarketRoutes {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private MarketRoutes() {}

    static void register(Server server) {
        Store store = server.store;
        List<JsonObject> notifications = new ArrayList<>();

        // The main markets with today's phase on the server's clock, and today's result.
        server.post("/api/market-list", req -> {
            LocalDateTime now = store.now();
            JsonArray data = new JsonArray();
            for (JsonObject m : store.seedList("markets")) {
                String name = Json.str(m, "name");
                JsonArray days = m.getAsJsonArray("days");
                // The phase bets are taken by: a day off or an operator holiday is a holiday.
                String phase = BetRoutes.phase(m, now);
                boolean holiday = "holiday".equals(phase);
                data.add(Json.obj("id", m.get("id").getAsInt(), "name", name,
                        "open_time", Json.str(m, "open_time"), "close_time", Json.str(m, "close_time"),
                        "open_result_time", Json.str(m, "open_time"), "close_result", Json.str(m, "close_time"),
                        "days", days.toString(), "is_active", true, "is_holiday", holiday,
                        "current_phase", phase, "result", resultText(store, name, now, true)));
            }
            return Server.Reply.ok("data", data);
        });

        // Starline slots: open for bids until the slot's time, then closed; the rates.
        server.post("/api/starline", req -> {
            LocalDateTime now = store.now();
            JsonArray games = new JsonArray();
            List<JsonElement> slots = new ArrayList<>();
            store.seed.getAsJsonArray("starline_slots").forEach(slots::add);
            for (int i = 0; i < slots.size(); i++) {
                String time = slots.get(i).getAsString();
                boolean open = now.toLocalTime().isBefore(BetRoutes.slotTime(time));
                games.add(Json.obj("id", i + 1, "name", time, "time", time, "close_result", time,
                        "is_active", true, "is_holiday", false, "current_phase", open ? "open" : "closed",
                        "result", resultText(store, time, now, false)));
            }
            JsonObject rates = store.seed.getAsJsonObject("rates").getAsJsonObject("starline_rates");
            return Server.Reply.ok("rates", rates, "games", games);
        });

        // Jackpot slots: open for jodi bids until the slot's time ("is_open" "1", as the phase says).
        server.post("/api/jackpot", req -> {
            LocalDateTime now = store.now();
            JsonArray games = new JsonArray();
            List<JsonElement> slots = new ArrayList<>();
            store.seed.getAsJsonArray("jackpot_slots").forEach(slots::add);
            for (int i = 0; i < slots.size(); i++) {
                String time = slots.get(i).getAsString();
                boolean open = now.toLocalTime().isBefore(BetRoutes.slotTime(time));
                games.add(Json.obj("id", i + 1, "name", "JACKPOT " + time, "time", time, "close_result", time,
                        "is_active", true, "is_holiday", false, "current_phase", open ? "open" : "closed",
                        "is_open", open ? "1" : "0", "result", jodiText(store, time, now)));
            }
            JsonObject rates = Json.obj("jodi", Json.str(store.seed.getAsJsonObject("rates")
                    .getAsJsonObject("delhi_rates"), "jodi"));
            return Server.Reply.ok("rates", rates, "games", games);
        });

        server.post("/api/game-rates", req -> Server.Reply.ok("data", store.seed.getAsJsonObject("rates")));

        // Form field content_type: an HTML page of the seed.
        server.post("/api/content", req -> {
            JsonElement page = store.seed.getAsJsonObject("content").get(req.need("content_type"));
            if (page == null) throw new Server.Refusal(404, "No such page");
            return Server.Reply.ok("content", page.getAsString());
        });

        // {page, limit}: the notifications, newest first.
        server.post("/api/bell-notifications", req -> {
            int limit = req.str("limit").matches("\\d+") ? Integer.parseInt(req.str("limit")) : 50;
            int page = req.str("page").matches("\\d+") ? Math.max(1, Integer.parseInt(req.str("page"))) : 1;
            JsonArray data = new JsonArray();
            for (int i = notifications.size() - 1 - (page - 1) * limit, n = 0; i >= 0 && n < limit; i--, n++) {
                data.add(notifications.get(i));
            }
            return Server.Reply.ok("data", data);
        });

        // Posts a notification to every user: {title, description, image?}.
        server.open("POST", "/admin/notification", req -> {
            JsonObject n = Json.obj("id", notifications.size() + 1, "title", req.need("title"),
                    "description", req.need("description"), "image", req.str("image"),
                    "created_at", store.now().format(STAMP));
            notifications.add(n);
            return Server.Reply.ok("id", notifications.size());
        });
    }

    /** Today's result of a market: "123-6", "123-68-459" (main) or "123-6" (a slot); "" before it. */
    static String resultText(Store store, String market, LocalDateTime now, boolean main) {
        Store.Result r = store.results.get(market + "|" + now.toLocalDate());
        if (r == null || r.openPana.isEmpty()) return "";
        String text = r.openPana + "-" + digit(r.openPana);
        if (!main || r.closePana.isEmpty()) return text;
        return text + digit(r.closePana) + "-" + r.closePana;
    }

    /** Today's jodi of a jackpot slot (the digits of its two panas); "" until both are declared. */
    static String jodiText(Store store, String slot, LocalDateTime now) {
        Store.Result r = store.results.get(slot + "|" + now.toLocalDate());
        if (r == null || r.openPana.isEmpty() || r.closePana.isEmpty()) return "";
        return "" + digit(r.openPana) + digit(r.closePana);
    }

    /** The digit of a pana: the sum of its digits, mod 10. */
    static int digit(String pana) {
        int sum = 0;
        for (char c : pana.toCharArray()) sum += c - '0';
        return sum % 10;
    }
}
