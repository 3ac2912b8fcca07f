package standin;

/*
 * Part of the server stand-in (see ServerStandIn): the loyalty area - each account's points with
 * their ledger (Account.ledger, newest first, rows of the shape MyPointsItems reads), the rewards
 * that points buy and those the account holds (Account.rewards), transfers between accounts, the
 * tiers, the account's notifications (Account.notifications, the shape NotificationItems reads),
 * the invite text, and the contact details with the messages sent to them ("contactMessages").
 * Rates, tiers, rewards with their stock, texts and contact details come from "loyalty"
 * (stubs/server/loyalty.json).
 * Ledger TriggerType: 8 received from, 9 transferred to, 11 expired, 14 spent on a reward, 15
 * paid towards an order; any other type adds points (1 earned). Points that were added expire
 * pointsLifeDays later: the next request that reads the balance takes off what is left of them
 * (the newest points are spent last) with a row of type 11.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class LoyaltyRoutes {

    /** The app's error codes (api/ErrorHandler) that these paths answer with. */
    static final int INVALID = 1, NO_USER = 4, NOT_ENOUGH_BALANCE = 12, SAME_USER = 13, OUT_OF_STOCK = 21,
            NOT_ENOUGH_POINTS = 22, ONCE_ONLY = 23;
    /** Ledger trigger types (adapters/MyPointsAdapter). */
    public static final int EARNED = 1, RECEIVED = 8, TRANSFERRED = 9, EXPIRED = 11, REDEEMED = 14, PAID = 15;
    /** Notification trigger types (Notifications.onItemClick): 1 opens MyPoints. */
    public static final int POINTS_NOTICE = 1;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final ServerStandIn server;

    private LoyaltyRoutes(ServerStandIn server) {
        this.server = server;
    }

    static void register(ServerStandIn server) {
        LoyaltyRoutes l = new LoyaltyRoutes(server);
        server.route("GET Profile/GetUserLoyaltyData", r -> {
            ServerStandIn.Account account = l.user(r);
            int pickups = 0;
            for (JsonObject order : account.orders) {
                pickups += order.get("OrderType").getAsInt() == 2 ? 1 : 0;
            }
            Map<String, Object> reply = ServerStandIn.reply(true, "Balance", account.points,
                    "RedeemedPoints", sum(account, REDEEMED) + sum(account, PAID), "ExpiredPoints", sum(account, EXPIRED));
            reply.put("AddConvertionData", l.loyalty().get("earn"));
            reply.put("RedeemConvertionData", l.loyalty().get("redeem"));
            reply.put("CurrencyDisplayName", l.loyalty().get("currency").getAsString());
            reply.put("NumberOfOrders", account.orders.size());
            reply.put("NumberOfVisits", pickups);
            return reply;
        });
        server.route("GET Profile/GetUserBalanceHistory", r -> {
            ServerStandIn.Account account = l.user(r);
            return ServerStandIn.reply(true, "TotalNumberofResult", account.ledger.size(),
                    "UserBalanceHistoryModel", l.page(account.ledger, r));
        });
        server.route("GET PointsSchema/GetTierConversionValues", r ->
                ServerStandIn.reply(true, "PointsSchemaModel", l.loyalty().get("tiers")));

        server.route("GET Reward/GetRedemptionRewards", r -> {
            l.user(r);
            JsonArray data = new JsonArray();
            for (JsonElement e : l.loyalty().getAsJsonArray("rewards")) {
                JsonObject reward = e.getAsJsonObject();
                JsonObject offer = l.described(reward, reward, r);
                offer.add("NumberOfPoints", reward.get("NumberOfPoints"));
                data.add(offer);
            }
            return ServerStandIn.reply(true, "Data", data);
        });
        server.route("GET Reward/GetRewards", r -> {
            ServerStandIn.Account account = l.user(r);
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject held : l.page(account.rewards, r)) {
                JsonObject model = l.described(l.reward(held.get("RewardId").getAsInt()), held, r);
                model.add("ExpiryDate", held.get("ExpiryDate"));
                model.add("HasTaken", held.get("HasTaken"));
                model.addProperty("IsExpired", held.get("ExpiryDate").getAsString().compareTo(now()) < 0);
                page.add(model);
            }
            return ServerStandIn.reply(true, "TotalNumberofResult", account.rewards.size(), "RewardModel", page);
        });
        // 21: none left in stock; 23: a reward that each account may redeem once only; 22: too few points.
        server.route("POST Reward/RedeemReward", r -> {
            ServerStandIn.Account account = l.user(r);
            JsonObject reward = r.query("id") == null ? null : l.reward(Integer.parseInt(r.query("id")));
            if (reward == null) {
                return ServerStandIn.error(INVALID, "No such reward");
            }
            int id = reward.get("Id").getAsInt();
            int cost = reward.get("NumberOfPoints").getAsInt();
            if (reward.get("Stock").getAsInt() <= 0) {
                return ServerStandIn.error(OUT_OF_STOCK, "Out of stock");
            }
            if (reward.get("OncePerUser").getAsBoolean()) {
                for (JsonObject held : account.rewards) {
                    if (held.get("RewardId").getAsInt() == id) {
                        return ServerStandIn.error(ONCE_ONLY, "This reward can be redeemed once");
                    }
                }
            }
            if (cost > account.points) {
                return ServerStandIn.error(NOT_ENOUGH_POINTS, "Not enough points");
            }
            reward.addProperty("Stock", reward.get("Stock").getAsInt() - 1);
            account.points -= cost;
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
            l.entry(account, cost, REDEEMED, text(reward, arabic(r) ? "TitleAr" : "Title"), now);
            JsonObject held = new JsonObject();
            int next = 0;
            for (ServerStandIn.Account any : server.accounts.values()) {
                for (JsonObject other : any.rewards) {
                    next = Math.max(next, other.get("Id").getAsInt());
                }
            }
            held.addProperty("Id", next + 1);
            held.addProperty("RewardId", id);
            held.addProperty("CreationDate", now.format(DATE));
            held.addProperty("ExpiryDate", now.plusDays(reward.get("ValidDays").getAsInt()).format(DATE));
            held.addProperty("HasTaken", false);
            account.rewards.add(0, held);
            return ServerStandIn.reply(true);
        });
        // 13: the account's own number; 4: no account has that number; 12: more than the balance.
        server.route("POST Profile/TransferCustomerBalance", r -> {
            ServerStandIn.Account account = l.user(r);
            JsonObject body = r.json();
            String phone = text(body, "MobileNumber") == null ? "" : text(body, "MobileNumber").replaceAll("[^0-9]", "");
            String amountText = text(body, "TransferBalance");
            int amount = amountText != null && amountText.matches("\\d{1,9}") ? Integer.parseInt(amountText) : 0;
            if (amount < l.loyalty().get("transferMinimum").getAsInt()) {
                return ServerStandIn.error(INVALID, "TransferBalance is below the minimum");
            }
            if (phone.equals(account.phone)) {
                return ServerStandIn.error(SAME_USER, "Cannot transfer to the same user");
            }
            ServerStandIn.Account to = server.accounts.get(phone);
            if (to == null) {
                return ServerStandIn.error(NO_USER, "User does not exist");
            }
            if (amount > account.points) {
                return ServerStandIn.error(NOT_ENOUGH_BALANCE, "Not enough balance");
            }
            transfer(server, account, to, amount);
            return ServerStandIn.reply(true, "Data", null);
        });

        server.route("GET Notification/GetUserNotifications", r -> {
            ServerStandIn.Account account = server.user(r);
            int unread = 0;
            for (JsonObject notification : account.notifications) {
                unread += notification.get("IsReaded").getAsBoolean() ? 0 : 1;
            }
            return ServerStandIn.reply(true, "NumberofUnreadNotification", unread,
                    "NotificationList", l.page(account.notifications, r));
        });
        server.route("PUT Notification/UpdateSubscriberNotificationStatus", r -> {
            ServerStandIn.Account account = server.user(r);
            String ids = r.query("notificationIds");
            if (ids == null || !ids.matches("\\d+(,\\d+)*")) {
                return ServerStandIn.error(INVALID, "notificationIds is not a list of ids");
            }
            for (String id : ids.split(",")) {
                for (JsonObject notification : account.notifications) {
                    if (notification.get("Id").getAsString().equals(id)) {
                        notification.addProperty("IsReaded", true);
                    }
                }
            }
            return ServerStandIn.reply(true);
        });

        // The invite text (group 2) carries the account's referral code when the request names a user.
        server.route("GET Common/GetSystemResource", r -> {
            JsonObject group = l.loyalty().getAsJsonObject("systemResources").getAsJsonObject(String.valueOf(r.query("resourceGroup")));
            if (group == null) {
                return ServerStandIn.error(INVALID, "No such resource group");
            }
            JsonArray parts = group.getAsJsonArray(arabic(r) ? "ar" : "en");
            String text = parts.get(0).getAsString();
            if (r.headers.containsKey("authorization")) {
                text += String.format(parts.get(1).getAsString(), server.user(r).referralCode);
            }
            return ServerStandIn.reply(true, "Data", text);
        });
        server.route("GET Common/GetContactInfo", r -> {
            Map<String, Object> reply = ServerStandIn.reply(true);
            for (Map.Entry<String, JsonElement> e : l.loyalty().getAsJsonObject("contactInfo").entrySet()) {
                reply.put(e.getKey(), e.getValue().getAsString());
            }
            return reply;
        });
        server.route("POST Common/SendContactMessage", r -> {
            ServerStandIn.Account account = server.user(r);
            JsonObject body = r.json();
            String email = text(body, "Email");
            String message = text(body, "Message");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || message == null || message.trim().isEmpty()) {
                return ServerStandIn.error(INVALID, "Email and Message are needed");
            }
            JsonObject row = new JsonObject();
            row.addProperty("AccountId", account.id);
            row.addProperty("Email", email);
            row.addProperty("Message", message);
            row.addProperty("CreationDate", now());
            l.loyalty().getAsJsonArray("contactMessages").add(row);
            return ServerStandIn.reply(true, "Data", null);
        });
    }

    /**
     * Adds points to the account with a ledger row of type EARNED made at the given time (UTC), as
     * an order or an offer would; they expire pointsLifeDays after it.
     */
    public static JsonObject earn(ServerStandIn server, ServerStandIn.Account account, int points, String source, LocalDateTime when) {
        synchronized (server) {
            account.points += points;
            return new LoyaltyRoutes(server).entry(account, points, EARNED, source, when);
        }
    }

    /** Takes points off the account with a ledger row of type PAID, as paying part of an order with them does. */
    public static JsonObject pay(ServerStandIn server, ServerStandIn.Account account, int points, String source) {
        synchronized (server) {
            account.points -= points;
            return new LoyaltyRoutes(server).entry(account, points, PAID, source, LocalDateTime.now(ZoneOffset.UTC));
        }
    }

    /**
     * Moves points from one account to another, with a ledger row on each side and a notification
     * for the recipient (in the recipient's language).
     */
    public static void transfer(ServerStandIn server, ServerStandIn.Account from, ServerStandIn.Account to, int amount) {
        synchronized (server) {
            LoyaltyRoutes l = new LoyaltyRoutes(server);
            l.expire(to);
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
            from.points -= amount;
            l.entry(from, amount, TRANSFERRED, null, now).addProperty("ReceiverMobileNumber", "+" + to.phone);
            to.points += amount;
            String sender = name(from);
            l.entry(to, amount, RECEIVED, null, now).addProperty("SenderName", sender);
            JsonArray notice = l.loyalty().getAsJsonObject("notices").getAsJsonObject("received")
                    .getAsJsonArray("ar".equals(to.language) || "1".equals(to.language) ? "ar" : "en");
            notify(server, to, POINTS_NOTICE, null, notice.get(0).getAsString(),
                    String.format(notice.get(1).getAsString(), sender, amount));
        }
    }

    /** A new unread notification for the account, newest first, with an id unique on the server. */
    public static JsonObject notify(ServerStandIn server, ServerStandIn.Account account, int triggerTypeId, Integer triggerId,
                                    String subject, String message) {
        synchronized (server) {
            int id = 0;
            for (ServerStandIn.Account any : server.accounts.values()) {
                for (JsonObject other : any.notifications) {
                    id = Math.max(id, other.get("Id").getAsInt());
                }
            }
            JsonObject notification = new JsonObject();
            notification.addProperty("Id", id + 1);
            notification.addProperty("Subject", subject);
            notification.addProperty("Message", message);
            notification.addProperty("CreationDate", now());
            notification.addProperty("IsReaded", false);
            notification.addProperty("TriggerTypeId", triggerTypeId);
            notification.addProperty("TriggerId", triggerId);
            account.notifications.add(0, notification);
            return notification;
        }
    }

    /** The signed-in account of the request (else 401), its points that are due to expire taken off. */
    private ServerStandIn.Account user(ServerStandIn.Request r) {
        ServerStandIn.Account account = server.user(r);
        expire(account);
        return account;
    }

    private void expire(ServerStandIn.Account account) {
        String now = now();
        List<JsonObject> rows = new ArrayList<>(account.ledger);
        Collections.reverse(rows);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            if (row.get("CurrentStatus").getAsInt() == 1 && row.get("ExpiryDate").getAsString().compareTo(now) < 0) {
                int newer = 0;
                for (JsonObject later : rows.subList(i + 1, rows.size())) {
                    newer += later.get("CurrentStatus").getAsInt() == 1 ? later.get("NumberOfPoints").getAsInt() : 0;
                }
                int lost = Math.max(0, Math.min(row.get("NumberOfPoints").getAsInt(), account.points - newer));
                row.addProperty("CurrentStatus", 2);
                if (lost > 0) {
                    account.points -= lost;
                    entry(account, lost, EXPIRED, null, LocalDateTime.parse(row.get("ExpiryDate").getAsString(), DATE));
                }
            }
        }
    }

    /**
     * A ledger row put in its place by date. Rows that add points are active (CurrentStatus 1)
     * from their date until they expire (2); the others have status 0 and no dates but their own.
     */
    private JsonObject entry(ServerStandIn.Account account, int points, int type, String source, LocalDateTime when) {
        boolean adds = type != TRANSFERRED && type != EXPIRED && type != REDEEMED && type != 2 && type != PAID;
        JsonObject row = new JsonObject();
        row.addProperty("CreationDate", when.format(DATE));
        row.addProperty("ActivationDate", adds ? when.format(DATE) : null);
        row.addProperty("ExpiryDate", adds ? when.plusDays(loyalty().get("pointsLifeDays").getAsInt()).format(DATE) : null);
        row.addProperty("CurrentStatus", adds ? 1 : 0);
        row.addProperty("NumberOfPoints", points);
        row.addProperty("TriggerType", type);
        row.addProperty("Source", source);
        row.addProperty("SenderName", (String) null);
        row.addProperty("ReceiverMobileNumber", (String) null);
        int at = 0;
        while (at < account.ledger.size() && account.ledger.get(at).get("CreationDate").getAsString().compareTo(row.get("CreationDate").getAsString()) > 0) {
            at++;
        }
        account.ledger.add(at, row);
        return row;
    }

    private static int sum(ServerStandIn.Account account, int type) {
        int sum = 0;
        for (JsonObject row : account.ledger) {
            sum += row.get("TriggerType").getAsInt() == type ? row.get("NumberOfPoints").getAsInt() : 0;
        }
        return sum;
    }

    /** Id, Title, Description and ImageUrl of a reward in the request's language, the id taken from idFrom. */
    private JsonObject described(JsonObject reward, JsonObject idFrom, ServerStandIn.Request r) {
        JsonObject model = new JsonObject();
        model.add("Id", idFrom.get("Id"));
        model.addProperty("Title", text(reward, arabic(r) ? "TitleAr" : "Title"));
        model.addProperty("Description", text(reward, arabic(r) ? "DescriptionAr" : "Description"));
        model.addProperty("ImageUrl", server.imageUrl(reward.get("ImageUrl").getAsString()));
        return model;
    }

    private JsonObject reward(int id) {
        for (JsonElement e : loyalty().getAsJsonArray("rewards")) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The page that the request's pageNumber names (from 1), copied. */
    private List<JsonObject> page(List<JsonObject> all, ServerStandIn.Request r) {
        int size = loyalty().get("pageSize").getAsInt();
        String number = r.query("pageNumber");
        int from = (Math.max(number == null || number.isEmpty() ? 1 : Integer.parseInt(number), 1) - 1) * size;
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject o : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            page.add(o.deepCopy());
        }
        return page;
    }

    private JsonObject loyalty() {
        return server.data.getAsJsonObject("loyalty");
    }

    /** The name that a transfer shows: the profile's first and last name, else the phone number. */
    private static String name(ServerStandIn.Account account) {
        String name = ((text(account.profile, "FirstName") == null ? "" : text(account.profile, "FirstName")) + " "
                + (text(account.profile, "LastName") == null ? "" : text(account.profile, "LastName"))).trim();
        return name.isEmpty() ? "+" + account.phone : name;
    }

    private static boolean arabic(ServerStandIn.Request r) {
        return "1".equals(r.headers.get("userlanguage"));
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }
}
