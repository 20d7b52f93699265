/*
 * Part of the replacement backend (see Server): support chat. Messages are kept per user and
 * category (deposit, withdrawal, other); a user's first message opens their chat, which stays open
 * (the chat status is "active") until the operator closes it. Uploaded images and voice notes are
 * kept and served back under /uploads/. The operator reads and replies through /admin/chat.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatRoutes {

    private static final List<String> CATEGORIES = List.of("deposit", "withdrawal", "other");

    /** One message; ids grow over all users, so a client asks for those after the last it has. */
    private static final class Message {
        final long id;
        final Store.User user;
        final String category;
        final String text;
        final boolean admin;
        final long time = System.currentTimeMillis() / 1000L;

        Message(long id, Store.User user, String category, String text, boolean admin) {
            this.id = id;
            this.user = user;
            this.category = category;
            this.text = text;
            this.admin = admin;
        }

        JsonObject json() {
            return Json.obj("id", id, "message", text, "category", category, "mine", !admin,
                    "admin", admin, "created_at", String.valueOf(time), "timestamp", time);
        }
    }

    /** A stored upload: its content type and bytes. */
    private static final class Upload {
        final String type;
        final byte[] bytes;

        Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private ChatRoutes() {}

    static void register(Server server) {
        Store store = server.store;
        List<Message> messages = new ArrayList<>();
        Set<Store.User> open = new HashSet<>();
        Map<String, Upload> uploads = new HashMap<>();

        // Chat base (ChatApiService): whether the user has an open chat.
        server.route("GET", "/chat/status", true, req -> Server.Reply.ok("active", open.contains(req.user)));

        // The user's messages after the id "since" (0 = all), oldest first.
        server.route("GET", "/api/chat/messages", true, req -> {
            long since;
            try {
                since = req.str("since").isEmpty() ? 0 : Long.parseLong(req.str("since"));
            } catch (NumberFormatException e) {
                throw new Server.Refusal(400, "since must be a number");
            }
            JsonArray data = new JsonArray();
            for (Message m : messages) {
                if (m.user == req.user && m.id > since) data.add(m.json());
            }
            return Server.Reply.ok("data", data);
        });

        // {message, category}: stores the user's message and opens their chat.
        server.post("/api/chat/send", req -> {
            String text = req.need("message");
            String category = category(messages, req.user, req.str("category"));
            messages.add(new Message(messages.size() + 1, req.user, category, text, false));
            open.add(req.user);
            return Server.Reply.ok("message", "Message sent");
        });

        // {file: base64, type: image|audio}: keeps the bytes and answers the URL they are served at.
        server.post("/api/chat_upload", req -> {
            String type = req.need("type");
            String contentType = "image".equals(type) ? "image/jpeg" : "audio".equals(type) ? "audio/mp4" : null;
            if (contentType == null) throw new Server.Refusal(400, "type must be image or audio");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(req.need("file"));
            } catch (IllegalArgumentException e) {
                throw new Server.Refusal(400, "file must be base64");
            }
            if (bytes.length == 0) throw new Server.Refusal(400, "file is empty");
            String name = Integer.toHexString(store.randomInt(Integer.MAX_VALUE)) + "-" + (uploads.size() + 1)
                    + ("image".equals(type) ? ".jpg" : ".m4a");
            uploads.put(name, new Upload(contentType, bytes));
            return Server.Reply.ok("url", "http://" + req.header("Host") + "/uploads/" + name,
                    "message", "Uploaded");
        });

        server.open("GET", "/uploads/", req -> {
            Upload upload = uploads.get(req.rest("/uploads/"));
            if (upload == null) throw new Server.Refusal(404, "No such file");
            return Server.Reply.bytes(upload.type, upload.bytes);
        });

        // Operator: a user's messages and whether their chat is open: ?mobile=
        server.open("GET", "/admin/chat", req -> {
            Store.User user = store.user(req.need("mobile"));
            if (user == null) throw new Server.Refusal(404, "No such user");
            JsonArray data = new JsonArray();
            for (Message m : messages) if (m.user == user) data.add(m.json());
            return Server.Reply.ok("active", open.contains(user), "data", data);
        });

        // Operator: replies as support {mobile, message, category?} (the category defaults to that
        // of the user's last message), or closes the chat {mobile, close:true}.
        server.open("POST", "/admin/chat", req -> {
            Store.User user = store.user(req.need("mobile"));
            if (user == null) throw new Server.Refusal(404, "No such user");
            if ("true".equals(req.str("close"))) {
                open.remove(user);
                return Server.Reply.ok("active", false);
            }
            String text = req.need("message");
            String category = category(messages, user, req.str("category"));
            messages.add(new Message(messages.size() + 1, user, category, text, true));
            open.add(user);
            return Server.Reply.ok("active", true);
        });
    }

    /** The given category, or the one of the user's last message ("other" when none); 400 if unknown. */
    private static String category(List<Message> messages, Store.User user, String given) {
        if (given.isEmpty()) {
            given = "other";
            for (Message m : messages) if (m.user == user) given = m.category;
        }
        if (!CATEGORIES.contains(given)) throw new Server.Refusal(400, "Unknown category");
        return given;
    }
}
