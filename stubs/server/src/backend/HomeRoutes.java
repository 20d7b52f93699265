/* Part of the replacement backend (see Server): the dashboard. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class HomeRoutes {

    private HomeRoutes() {}

    static void register(Server server) {
        Store store = server.store;

        // The dashboard: wallet, settings (in both places the screens read them), welcome message.
        server.post("/api/home", req -> {
            Store.User user = req.user;
            JsonArray settings = new JsonArray();
            for (Map.Entry<String, com.google.gson.JsonElement> e
                    : store.seed.getAsJsonObject("settings").entrySet()) {
                settings.add(Json.obj("data_key", e.getKey(), "data", e.getValue().getAsString()));
            }
            JsonObject stats = Json.obj("wallet", user.wallet, "wallet_balance", user.wallet,
                    "wallet_amount", user.wallet);
            return Server.Reply.ok("balance", user.wallet,
                    "data", Json.obj("stats", stats, "data", settings),
                    "settings", settings,
                    "msgs", store.seed.getAsJsonObject("welcome"));
        });
    }
}
