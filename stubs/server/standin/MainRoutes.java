package standin;

/*
 * Part of the server stand-in (see ServerStandIn): the paths of the main screen's area - the push
 * player id, the unread notifications count, branch and order ratings and the user's language.
 * Branch ratings are kept in data "branchRatings"; accounts whose phone is in data "inactiveDevices"
 * are told that their device is not active (error 7).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class MainRoutes {

    private MainRoutes() {
    }

    static void register(ServerStandIn server) {
        server.route("PUT Notification/UpdateNotificationToken", r -> {
            ServerStandIn.Account account = server.user(r);
            String playerId = r.query("updateNotificationToken");
            if (playerId == null || playerId.isEmpty()) {
                return ServerStandIn.error(1, "No player id");
            }
            account.playerId = playerId;
            return ServerStandIn.reply(true, "Data", null);
        });
        server.route("GET Notification/GetNumberofUnreadNotification", r -> {
            ServerStandIn.Account account = server.user(r);
            if (server.data.getAsJsonArray("inactiveDevices").contains(new JsonPrimitive(account.phone))) {
                return ServerStandIn.error(7, "Device not active");
            }
            int unread = 0;
            for (JsonObject notification : account.notifications) {
                JsonElement read = notification.get("IsReaded");
                if (read != null && !read.isJsonNull() && !read.getAsBoolean()) {
                    unread++;
                }
            }
            return ServerStandIn.reply(true, "Data", unread);
        });
        server.route("POST Branch/RateUs", r -> {
            ServerStandIn.Account account = server.user(r);
            JsonObject body = r.json();
            Double rating = rating(body);
            if (rating == null || !branchExists(server, body.get("BranchId"))) {
                return ServerStandIn.error(1, "Invalid rating");
            }
            JsonObject row = new JsonObject();
            row.addProperty("AccountId", account.id);
            row.addProperty("BranchId", body.get("BranchId").getAsInt());
            row.addProperty("Rating", rating);
            row.add("Feedback", body.get("FeedBack"));
            server.data.getAsJsonArray("branchRatings").add(row);
            return ServerStandIn.reply(true, "Data", null);
        });
        server.route("POST Order/RateOrder", r -> {
            ServerStandIn.Account account = server.user(r);
            JsonObject body = r.json();
            Double rating = rating(body);
            JsonObject order = null;
            for (JsonObject placed : account.orders) {
                if (body.has("OrderId") && placed.get("Id").getAsString().equals(body.get("OrderId").getAsString())) {
                    order = placed;
                }
            }
            if (rating == null || order == null) {
                return ServerStandIn.error(1, "Invalid rating");
            }
            order.addProperty("Rated", true);
            order.addProperty("Rating", rating);
            order.add("Feedback", body.get("CustomerFeedback"));
            return ServerStandIn.reply(true, "Data", null);
        });
        server.route("PUT Profile/UpdateLanguage", r -> {
            ServerStandIn.Account account = server.user(r);
            String languageId = r.query("languageId");
            if (!"1".equals(languageId) && !"2".equals(languageId)) {
                return ServerStandIn.error(1, "Unknown language");
            }
            account.language = "1".equals(languageId) ? "ar" : "en";
            return ServerStandIn.reply(true);
        });
    }

    /** The stars sent as "RateValue" ("3.5"), 1 to 5; null when absent or out of range. */
    private static Double rating(JsonObject body) {
        if (!body.has("RateValue")) {
            return null;
        }
        double value = Double.parseDouble(body.get("RateValue").getAsString());
        return value >= 1 && value <= 5 ? value : null;
    }

    private static boolean branchExists(ServerStandIn server, JsonElement id) {
        if (id == null || id.isJsonNull()) {
            return false;
        }
        JsonArray branches = server.data.getAsJsonObject("catalogue").getAsJsonArray("branches");
        for (JsonElement branch : branches) {
            if (branch.getAsJsonObject().get("Id").getAsString().equals(id.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
