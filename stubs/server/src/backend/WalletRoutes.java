/*
 * Part of the replacement backend (see Server): the wallet. Gateway payments (pending until an
 * operator call marks them paid or failed; paid credits the wallet), the payment page, bank
 * accounts, the IFSC lookup, withdrawals (debited at once, pending until approved or rejected;
 * reject refunds) and both histories, on the same wallet the bets use (Store.User.wallet).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class WalletRoutes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Payment {
        String id;
        Store.User user;
        String gateway;
        double amount;
        String status = "pending";
        String createdAt;
    }

    static final class Bank {
        int id;
        Store.User user;
        String name, acno, ifsc, bank;
        boolean isDefault;
    }

    static final class Withdrawal {
        int id;
        Store.User user;
        double amount;
        String status = "pending";
        String name, acno, ifsc, bank;
        String createdAt;
    }

    private final Store store;
    private final List<Payment> payments = new ArrayList<>();
    private final List<Bank> banks = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private int nextId = 1;

    private WalletRoutes(Store store) {
        this.store = store;
    }

    static void register(Server server) {
        WalletRoutes w = new WalletRoutes(server.store);
        Store store = server.store;

        // The gateways and the amounts each takes.
        server.post("/api/gateway-limit", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject g : store.seedList("gateways")) {
                data.add(Json.obj("gateway", Json.str(g, "gateway"),
                        "min_amount", g.get("min_amount"), "max_amount", g.get("max_amount")));
            }
            return Server.Reply.ok("data", data);
        });

        // Starts a pending payment on a gateway ({amount}): a payment page, or a collect request.
        server.route("POST", "/gateway/", true, req -> {
            JsonObject gateway = w.gateway(req.rest("/gateway/"));
            if (gateway == null) return Server.Reply.fail("This payment method is not available");
            double amount = amount(req);
            if (amount < gateway.get("min_amount").getAsDouble()
                    || amount > gateway.get("max_amount").getAsDouble()) {
                return Server.Reply.fail("Amount is outside this payment method's limits");
            }
            Payment p = new Payment();
            p.id = String.format("ORD%05d%04d", w.nextId++, store.randomInt(10000));
            p.user = req.user;
            p.gateway = Json.str(gateway, "gateway");
            p.amount = amount;
            p.createdAt = store.now().format(TIME);
            w.payments.add(p);
            if (gateway.has("collect") && gateway.get("collect").getAsBoolean()) {
                return Server.Reply.ok("payment_id", p.id, "collect", true,
                        "message", "Payment request sent to your UPI app. Please approve it.");
            }
            return Server.Reply.ok("payment_id", p.id, "collect", false,
                    "payment_url", "http://" + req.header("Host") + "/pay/" + p.id);
        });

        // Both status endpoints answer for a payment of any gateway ({order_id}).
        Server.Handler status = req -> {
            Payment p = w.payment(req.need("order_id"));
            if (p == null || p.user != req.user) throw new Server.Refusal(404, "No such payment");
            return Server.Reply.ok("txn_status", p.status, "amount", p.amount, "order_id", p.id);
        };
        server.post("/api/payment/777pay/status", status);
        server.post("/api/ziropg/payin/status", status);

        // The gateway's payment page: it tells the state and offers no way to pay here.
        server.open("GET", "/pay/", req -> {
            Payment p = w.payment(req.rest("/pay/"));
            if (p == null) throw new Server.Refusal(404, "No such payment");
            String state = "pending".equals(p.status)
                    ? "Waiting for the payment to be confirmed. Go back to the app when you have paid."
                    : "This payment is " + p.status + ".";
            return Server.Reply.html("<html><body><h3>Payment " + p.id + "</h3><p>Amount: &#8377;"
                    + String.format("%.2f", p.amount) + "</p><p>" + state + "</p></body></html>");
        });

        server.post("/api/deposit-history2", req -> {
            JsonArray data = new JsonArray();
            for (int i = w.payments.size() - 1; i >= 0; i--) {
                Payment p = w.payments.get(i);
                if (p.user != req.user || !w.inRange(req, p.createdAt)) continue;
                data.add(Json.obj("order_id", p.id, "amount", p.amount, "status", p.status,
                        "deposit_mode", p.gateway, "created_at", p.createdAt));
            }
            return Server.Reply.ok("data", data);
        });

        server.post("/api/withdraw-details-get", req -> {
            JsonArray data = new JsonArray();
            for (Bank b : w.banks(req.user)) {
                data.add(Json.obj("id", b.id, "name", b.name, "bank", b.bank, "ifsc", b.ifsc,
                        "acno", b.acno, "default_ac", b.isDefault ? 1 : 0));
            }
            return Server.Reply.ok("data", data);
        });

        // Adds a bank account ({name, acno, ifsc, bank}); the first one becomes the default.
        server.post("/api/withdraw-details-update", req -> {
            Bank b = new Bank();
            b.user = req.user;
            b.name = req.need("name");
            b.acno = req.need("acno");
            b.ifsc = req.need("ifsc").toUpperCase();
            b.bank = req.need("bank");
            for (Bank other : w.banks(req.user)) {
                if (other.acno.equals(b.acno)) return Server.Reply.fail("This account is already added");
            }
            b.isDefault = w.banks(req.user).isEmpty();
            b.id = w.nextId++;
            w.banks.add(b);
            return Server.Reply.ok("message", "Bank account added");
        });

        server.post("/api2/withdraw-details-delete", req -> {
            Bank b = w.bank(req);
            w.banks.remove(b);
            List<Bank> left = w.banks(req.user);
            if (b.isDefault && !left.isEmpty()) left.get(0).isDefault = true;
            return Server.Reply.ok("message", "Bank account deleted");
        });

        server.post("/api2/withdraw-details-default", req -> {
            Bank b = w.bank(req);
            for (Bank other : w.banks(req.user)) other.isDefault = other == b;
            return Server.Reply.ok("message", "Default bank account updated");
        });

        server.post("/api/withdraw-info", req -> {
            JsonArray data = new JsonArray();
            data.add(store.seed.getAsJsonObject("withdraw_info"));
            return Server.Reply.ok("data", data);
        });

        // A withdrawal ({amount, bank_id}; no bank_id = the default account): checked, debited
        // at once and left pending for the operator. Accepted only within withdraw_info's hours.
        server.post("/api/withdraw", req -> {
            double amount = amount(req);
            JsonObject info = store.seed.getAsJsonObject("withdraw_info");
            String from = Json.str(info, "from_time"), to = Json.str(info, "to_time");
            LocalTime now = store.now().toLocalTime();
            if (now.isBefore(BetRoutes.slotTime(from)) || now.isAfter(BetRoutes.slotTime(to))) {
                return Server.Reply.fail("Withdrawals are accepted from " + from + " to " + to);
            }
            double min = Double.parseDouble(store.setting("min_withdraw"));
            double max = Double.parseDouble(store.setting("max_withdraw"));
            if (amount < min) return Server.Reply.fail("Minimum withdrawal amount is ₹" + (long) min);
            if (amount > max) return Server.Reply.fail("Maximum withdrawal amount is ₹" + (long) max);
            Bank bank = null;
            for (Bank b : w.banks(req.user)) {
                if (req.str("bank_id").isEmpty() ? b.isDefault : req.str("bank_id").equals(String.valueOf(b.id))) {
                    bank = b;
                }
            }
            if (bank == null) return Server.Reply.fail("Please add your bank account details before withdrawing.");
            if (amount > req.user.wallet) return Server.Reply.fail("Insufficient balance");
            req.user.wallet -= amount;
            Withdrawal wd = new Withdrawal();
            wd.id = w.nextId++;
            wd.user = req.user;
            wd.amount = amount;
            wd.name = bank.name;
            wd.acno = bank.acno;
            wd.ifsc = bank.ifsc;
            wd.bank = bank.bank;
            wd.createdAt = store.now().format(TIME);
            w.withdrawals.add(wd);
            return Server.Reply.ok("message", "Withdrawal request submitted", "wallet", req.user.wallet);
        });

        server.post("/api2/withdraw-requests", req -> {
            JsonArray data = new JsonArray();
            for (int i = w.withdrawals.size() - 1; i >= 0; i--) {
                Withdrawal wd = w.withdrawals.get(i);
                if (wd.user != req.user || !w.inRange(req, wd.createdAt)) continue;
                data.add(Json.obj("id", wd.id, "amount", wd.amount, "status", wd.status,
                        "name", wd.name, "bank", wd.bank, "acno", wd.acno, "ifsc", wd.ifsc,
                        "created_at", wd.createdAt));
            }
            return Server.Reply.ok("msg", "", "data", data);
        });

        // The IFSC lookup: the bank and branch of a code of the seed's table, 404 otherwise.
        server.open("GET", "/ifsc/", req -> {
            String code = req.rest("/ifsc/").toUpperCase();
            JsonObject ifsc = store.seed.getAsJsonObject("ifsc");
            if (!ifsc.has(code)) throw new Server.Refusal(404, "Not Found");
            JsonObject o = ifsc.getAsJsonObject(code).deepCopy();
            o.addProperty("IFSC", code);
            return Server.Reply.json(200, o);
        });

        // Operator: marks a pending payment paid (credits the wallet) or failed.
        // {payment_id, status: "paid"|"failed"}
        server.open("POST", "/admin/payment", req -> {
            Payment p = w.payment(req.need("payment_id"));
            if (p == null) throw new Server.Refusal(404, "No such payment");
            if (!"pending".equals(p.status)) throw new Server.Refusal(409, "Payment is already " + p.status);
            String to = req.need("status");
            if ("paid".equals(to)) {
                p.status = "success";
                p.user.wallet += p.amount;
            } else if ("failed".equals(to)) {
                p.status = "failed";
            } else {
                throw new Server.Refusal(400, "status must be paid or failed");
            }
            return Server.Reply.ok("status", p.status, "wallet", p.user.wallet);
        });

        // Operator: approves or rejects a pending withdrawal (reject refunds).
        // {id, action: "approve"|"reject"}
        server.open("POST", "/admin/withdrawal", req -> {
            Withdrawal wd = null;
            for (Withdrawal x : w.withdrawals) if (String.valueOf(x.id).equals(req.need("id"))) wd = x;
            if (wd == null) throw new Server.Refusal(404, "No such withdrawal");
            if (!"pending".equals(wd.status)) throw new Server.Refusal(409, "Withdrawal is already " + wd.status);
            String action = req.need("action");
            if ("approve".equals(action)) {
                wd.status = "approved";
            } else if ("reject".equals(action)) {
                wd.status = "rejected";
                wd.user.wallet += wd.amount;
            } else {
                throw new Server.Refusal(400, "action must be approve or reject");
            }
            return Server.Reply.ok("status", wd.status, "wallet", wd.user.wallet);
        });

        // Operator: a user's withdrawals, newest first (?mobile=).
        server.open("GET", "/admin/withdrawals", req -> {
            Store.User user = store.user(req.need("mobile"));
            JsonArray data = new JsonArray();
            for (int i = w.withdrawals.size() - 1; i >= 0; i--) {
                Withdrawal wd = w.withdrawals.get(i);
                if (wd.user == user) data.add(Json.obj("id", wd.id, "amount", wd.amount, "status", wd.status));
            }
            return Server.Reply.ok("data", data);
        });
    }

    private static double amount(Server.Req req) {
        try {
            double amount = Double.parseDouble(req.need("amount"));
            if (amount > 0) return amount;
        } catch (NumberFormatException ignored) {
        }
        throw new Server.Refusal(400, "Please enter a valid amount");
    }

    private JsonObject gateway(String type) {
        for (JsonObject g : store.seedList("gateways")) if (type.equals(Json.str(g, "gateway"))) return g;
        return null;
    }

    private Payment payment(String id) {
        for (Payment p : payments) if (p.id.equals(id)) return p;
        return null;
    }

    private List<Bank> banks(Store.User user) {
        List<Bank> list = new ArrayList<>();
        for (Bank b : banks) if (b.user == user) list.add(b);
        return list;
    }

    /** The user's bank account of the body's id; 404 otherwise. */
    private Bank bank(Server.Req req) {
        for (Bank b : banks(req.user)) if (String.valueOf(b.id).equals(req.need("id"))) return b;
        throw new Server.Refusal(404, "No such bank account");
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time lies within the body's from_date/to_date (either may be empty). */
    private boolean inRange(Server.Req req, String time) {
        String day = time.substring(0, 10);
        return (req.str("from_date").isEmpty() || day.compareTo(req.str("from_date")) >= 0)
                && (req.str("to_date").isEmpty() || day.compareTo(req.str("to_date")) <= 0);
    }
}
