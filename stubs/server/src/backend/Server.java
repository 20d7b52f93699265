/*
 * Replacement backend (stand-in for the app's HTTP/JSON servers, which can't be had here): the main
 * API, the chat API, the IFSC lookup and the payment page, on the JDK's HTTP server with Gson. State
 * lives in memory (Store), seeded from stubs/server/seed.json. Operator and test calls live under
 * /admin/; the app never calls them.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

    /** One endpoint. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** A refusal that ends a handler with the given status and message. */
    public static class Refusal extends RuntimeException {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An incoming call: its JSON or form body, query, headers and the session's user. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;
        public final HttpExchange exchange;
        public final Store.User user;

        Req(HttpExchange exchange, JsonObject body, Map<String, String> query, Store.User user) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            this.query = query;
            this.user = user;
        }

        /** A body or query value as text, "" when absent. */
        public String str(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) return e.getAsString().trim();
            String q = query.get(key);
            return q == null ? "" : q.trim();
        }

        /** A required non-blank value; answers 400 otherwise. */
        public String need(String key) {
            String v = str(key);
            if (v.isEmpty()) throw new Refusal(400, key + " is required");
            return v;
        }

        /** The path segment after the given prefix, e.g. "/pay/" of "/pay/7" gives "7". */
        public String rest(String prefix) {
            return path.substring(prefix.length());
        }

        public String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }
    }

    /** An answer: a status, a content type and the bytes. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Reply json(int status, JsonObject o) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        /** 200 with success true and the given fields. */
        public static Reply ok(Object... keyValues) {
            JsonObject o = Json.obj(keyValues);
            o.addProperty("success", true);
            return json(200, o);
        }

        /** 200 with success false: a business refusal the app shows. */
        public static Reply fail(String message) {
            return json(200, Json.obj("success", false, "message", message));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] bytes) {
            return new Reply(200, type, bytes);
        }
    }

    static final Gson GSON = new Gson();

    public final Store store;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final Map<String, Boolean> needsSession = new LinkedHashMap<>();
    private HttpServer http;

    public Server(Store store) {
        this.store = store;
        AdminRoutes.register(this);
        HomeRoutes.register(this);
        WalletRoutes.register(this);
        ChatRoutes.register(this);
        BetRoutes.register(this);
        AuthRoutes.register(this);
        MarketRoutes.register(this);
        HistoryRoutes.register(this);
    }

    /** Registers "METHOD /path"; a path ending in "/" also serves everything below it. */
    public void route(String method, String path, boolean session, Handler handler) {
        String key = method + " " + path;
        (path.endsWith("/") ? prefixes : exact).put(key, handler);
        needsSession.put(key, session);
    }

    /** A POST that needs a logged-in user. */
    public void post(String path, Handler handler) {
        route("POST", path, true, handler);
    }

    /** A call that anyone may make. */
    public void open(String method, String path, Handler handler) {
        route(method, path, false, handler);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** Starts a server on the given port (0 = any free one) from the seed file; returns it. */
    public static Server startNew(int port) throws IOException {
        Server server = new Server(Store.fromSeed());
        server.start(port);
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Refusal r) {
            reply = Reply.json(r.status, Json.obj("success", false, "message", r.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("success", false, "message", "Server error"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String key = method + " " + path;
        Handler handler = exact.get(key);
        if (handler == null) {
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (key.startsWith(e.getKey())) {
                    key = e.getKey();
                    handler = e.getValue();
                    break;
                }
            }
        }
        if (handler == null) throw new Refusal(404, "Not found: " + method + " " + path);

        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = parseBody(raw);
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Store.User user = store.userBySession(ex.getRequestHeaders().getFirst("session"));
        if (user != null && user.blocked && !path.startsWith("/admin/")) {
            return Reply.json(403, Json.obj("success", false, "message", "Your account is blocked",
                    "block_type", "blocked", "blocked_mobile", user.mobile));
        }
        if (needsSession.get(key) && user == null) {
            throw new Refusal(401, "Session expired");
        }
        synchronized (store) {
            return handler.handle(new Req(ex, body, query, user));
        }
    }

    /** A JSON object body, or a url-encoded form read as one; empty when there is none. */
    static JsonObject parseBody(String raw) {
        String text = raw.trim();
        if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
        JsonObject o = new JsonObject();
        parseForm(text).forEach(o::addProperty);
        return o;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** java backend.Server [port]: serves on 127.0.0.1 until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8567;
        Server server = startNew(port);
        System.out.println("Replacement server on http://127.0.0.1:" + server.port() + "/");
    }
}
