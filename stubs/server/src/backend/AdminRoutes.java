/* Part of the replacement backend (see Server): operator and test calls under /admin/. */
package backend;

import java.time.LocalTime;

final class AdminRoutes {

    private AdminRoutes() {}

    static void register(Server server) {
        Store store = server.store;

        // Fixes the server's time of day ({time:"HH:mm:ss"}), or frees it ({time:""}).
        server.open("POST", "/admin/clock", req -> {
            String time = req.str("time");
            store.fixTime(time.isEmpty() ? null : LocalTime.parse(time));
            return Server.Reply.ok("now", store.now().toString());
        });

        // Blocks or unblocks a user: {mobile, blocked:true|false}.
        server.open("POST", "/admin/block", req -> {
            Store.User user = store.user(req.need("mobile"));
            if (user == null) throw new Server.Refusal(404, "No such user");
            user.blocked = !"false".equals(req.str("blocked"));
            return Server.Reply.ok("blocked", user.blocked);
        });

        // Ends all sessions of a user ({mobile}): the app is then answered 401, and validate-session false.
        server.open("POST", "/admin/logout", req -> {
            Store.User user = store.user(req.need("mobile"));
            if (user == null) throw new Server.Refusal(404, "No such user");
            store.endSessions(user);
            return Server.Reply.ok();
        });

        // A user's wallet and profile, for tests and the operator: ?mobile=
        server.open("GET", "/admin/user", req -> {
            Store.User user = store.user(req.need("mobile"));
            if (user == null) throw new Server.Refusal(404, "No such user");
            return Server.Reply.ok("id", user.id, "mobile", user.mobile, "name", user.name,
                    "wallet", user.wallet, "blocked", user.blocked);
        });
    }
}
