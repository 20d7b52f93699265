/*
 * Part of the replacement backend (see Server): bid and result history, declaring results (which
 * settles the bids they decide at the rates), the charts pages, profile updates and ideas.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class HistoryRoutes {

    /** A main market or a starline/jackpot slot: its results key, title, kind and rates group. */
    static final class Board {
        final String key, title, type, rates, betMarket;

        Board(String key, String title, String type, String rates, String betMarket) {
            this.key = key;
            this.title = title;
            this.type = type;
            this.rates = rates;
            this.betMarket = betMarket;
        }

        /** Whether the bid was placed on this market or slot (BetRoutes names slots' bids by kind). */
        boolean holds(Store.Bid bid) {
            return bid.market.equalsIgnoreCase(betMarket) && ("main".equals(type) || bid.slot.equals(key));
        }
    }

    private HistoryRoutes() {}

    static void register(Server server) {
        Store store = server.store;
        List<JsonObject> ideas = new ArrayList<>();

        // Bid history {from_date?, to_date?} (yyyy-MM-dd, inclusive): the user's own bids, newest first.
        server.post("/api/games2", req -> {
            String from = req.str("from_date"), to = req.str("to_date");
            JsonArray data = new JsonArray();
            for (int i = store.bids.size() - 1; i >= 0; i--) {
                Store.Bid b = store.bids.get(i);
                if (b.user != req.user || !from.isEmpty() && b.date.compareTo(from) < 0
                        || !to.isEmpty() && b.date.compareTo(to) > 0) continue;
                data.add(Json.obj("id", b.id, "market", b.slot.isEmpty() ? b.market : b.market + " " + b.slot,
                        "game_type", b.kind, "session", b.session, "number", b.number, "points", b.points,
                        "status", b.status, "win", b.win,
                        "created_at", LocalDateTime.parse(b.createdAt).format(MarketRoutes.STAMP)));
            }
            return Server.Reply.ok("data", data);
        });

        // Result history {date?} (yyyy-MM-dd, the server's today when absent): that day's results.
        server.post("/api/result-history", req -> {
            LocalDate date = req.str("date").isEmpty() ? store.now().toLocalDate() : LocalDate.parse(req.str("date"));
            JsonArray data = new JsonArray();
            for (Board board : boards(store)) {
                String text = text(store, board, date);
                if (text.isEmpty()) continue;
                data.add(Json.obj("name", board.title, "market_type", board.type, "time",
                        "main".equals(board.type) ? null : board.key, "result", text));
            }
            return Server.Reply.ok("data", data);
        });

        // The charts: an index of the markets and slots, and each one's results by day, newest first.
        server.open("GET", "/charts", req -> {
            StringBuilder html = new StringBuilder("<html><body><h3>Charts</h3><ul>");
            for (Board board : boards(store)) {
                html.append("<li><a href=\"/charts/").append(board.title.replace(" ", "%20")).append("\">")
                        .append(board.title).append("</a></li>");
            }
            return Server.Reply.html(html.append("</ul></body></html>").toString());
        });
        server.open("GET", "/charts/", req -> {
            Board board = find(store, URLDecoder.decode(req.rest("/charts/"), StandardCharsets.UTF_8));
            if (board == null) throw new Server.Refusal(404, "No such market");
            StringBuilder html = new StringBuilder("<html><body><h3>" + board.title + " Chart</h3><table>");
            LocalDate day = store.now().toLocalDate();
            for (int i = 0; i < 60; i++, day = day.minusDays(1)) {
                String text = text(store, board, day);
                if (!text.isEmpty()) html.append("<tr><td>").append(day).append("</td><td>").append(text).append("</td></tr>");
            }
            return Server.Reply.html(html.append("</table></body></html>").toString());
        });

        // {name, email?}: the user's profile.
        server.post("/api/update-profile", req -> {
            req.user.name = req.need("name");
            req.user.email = req.str("email");
            return Server.Reply.ok("message", "Profile updated");
        });

        // {title, description}: an idea for the operator.
        server.post("/api/submit-idea", req -> {
            ideas.add(Json.obj("mobile", req.user.mobile, "title", req.need("title"),
                    "description", req.need("description"), "created_at", store.now().format(MarketRoutes.STAMP)));
            return Server.Reply.ok("message", "Thank you for your idea");
        });

        // ── Operator and test calls ──────────────────────────────────────────

        // Sets a content page: {content_type, content} ("" removes it).
        server.open("POST", "/admin/content", req -> {
            JsonObject pages = store.seed.getAsJsonObject("content");
            if (req.str("content").isEmpty()) pages.remove(req.need("content_type"));
            else pages.addProperty(req.need("content_type"), req.str("content"));
            return Server.Reply.ok();
        });

        // The ideas users sent, oldest first.
        server.open("GET", "/admin/ideas", req -> {
            JsonArray data = new JsonArray();
            ideas.forEach(data::add);
            return Server.Reply.ok("data", data);
        });

        // Declares a result and settles the bids it decides: {market (a main market's name, or a
        // starline/jackpot slot named with its time), open?, close? (panas), date? (today)}. The open
        // pana settles open singles and panas; the close pana the close ones, jodis and sangams.
        // Winners get points x rate (a rate "10-95" pays 95 for 10) on their wallet; the others lose.
        server.open("POST", "/admin/result", req -> {
            Board board = find(store, req.need("market"));
            if (board == null) throw new Server.Refusal(404, "No such market");
            String date = req.str("date").isEmpty() ? store.now().toLocalDate().toString() : req.str("date");
            Store.Result result = store.results.computeIfAbsent(board.key + "|" + date, k -> new Store.Result());
            for (String part : new String[]{"open", "close"}) {
                String pana = req.str(part);
                if (pana.isEmpty()) continue;
                if (!pana.matches("\\d{3}")) throw new Server.Refusal(400, part + " must be a pana of 3 digits");
                if ("open".equals(part)) result.openPana = BetRoutes.pana(pana);
                else result.closePana = BetRoutes.pana(pana);
            }
            int settled = 0;
            for (Store.Bid bid : store.bids) {
                if (!"pending".equals(bid.status) || !bid.date.equals(date) || !board.holds(bid)) continue;
                Boolean won = wins(bid, result);
                if (won == null) continue;
                bid.status = won ? "won" : "lost";
                if (won) {
                    bid.win = bid.points * rate(store, board.rates, bid.kind);
                    bid.user.wallet += bid.win;
                }
                settled++;
            }
            return Server.Reply.ok("settled", settled, "result", text(store, board, LocalDate.parse(date)));
        });
    }

    /** Whether the bid won on the result, or null while a part it needs is undeclared. */
    static Boolean wins(Store.Bid bid, Store.Result r) {
        String open = r.openPana, close = r.closePana;
        boolean both = "jodi".equals(bid.kind) || bid.kind.endsWith("sangam");
        if (both ? open.isEmpty() || close.isEmpty() : ("open".equals(bid.session) ? open : close).isEmpty()) {
            return null;
        }
        String pana = "open".equals(bid.session) ? open : close;
        String[] parts = bid.number.split("-");
        switch (bid.kind) {
            case "single":
                return bid.number.equals(String.valueOf(MarketRoutes.digit(pana)));
            case "jodi":
                return bid.number.equals("" + MarketRoutes.digit(open) + MarketRoutes.digit(close));
            case "half_sangam":
                return parts[0].length() == 1
                        ? parts[0].equals("" + MarketRoutes.digit(open)) && parts[1].equals(close)
                        : parts[0].equals(open) && parts[1].equals("" + MarketRoutes.digit(close));
            case "full_sangam":
                return bid.number.equals(open + "-" + close);
            default:
                return bid.number.equals(pana);
        }
    }

    /** What a rate of the seed pays a point: "10-95" pays 9.5; 0 when the group has no such rate. */
    static double rate(Store store, String group, String kind) {
        String[] r = Json.str(store.seed.getAsJsonObject("rates").getAsJsonObject(group), kind).split("-");
        try {
            return r.length == 2 ? Double.parseDouble(r[1]) / Double.parseDouble(r[0]) : Double.parseDouble(r[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The main markets, then the starline and jackpot slots. */
    static List<Board> boards(Store store) {
        List<Board> boards = new ArrayList<>();
        for (JsonObject m : store.seedList("markets")) {
            String name = Json.str(m, "name");
            boards.add(new Board(name, name, "main", "main_rates", name));
        }
        for (JsonElement e : store.seed.getAsJsonArray("starline_slots")) {
            boards.add(new Board(e.getAsString(), "STARLINE " + e.getAsString(), "starline", "starline_rates", "STARLINE"));
        }
        for (JsonElement e : store.seed.getAsJsonArray("jackpot_slots")) {
            boards.add(new Board(e.getAsString(), "JACKPOT " + e.getAsString(), "jackpot", "delhi_rates", "JACKPOT"));
        }
        return boards;
    }

    /** The main market of that name, or the slot whose time the name holds; else null. */
    static Board find(Store store, String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        for (Board board : boards(store)) {
            if ("main".equals(board.type) ? board.key.equalsIgnoreCase(key) : key.contains(board.key)) return board;
        }
        return null;
    }

    /** A day's result as the lists show it; "" before it is declared. */
    static String text(Store store, Board board, LocalDate day) {
        if ("jackpot".equals(board.type)) return MarketRoutes.jodiText(store, board.key, day.atStartOfDay());
        return MarketRoutes.resultText(store, board.key, day.atStartOfDay(), "main".equals(board.type));
    }
}
