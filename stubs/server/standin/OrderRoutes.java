package standin;

/*
 * Part of the server stand-in (see ServerStandIn): product details, addresses, delivery fees,
 * branches that take orders, promotion codes, the check-out data and the placing of orders. Prices,
 * options and stock come from "catalogue" (catalogue.json); cities, areas with their delivery
 * prices, promotion codes and the check-out rules (payment types, tax, the days and hours of
 * ordering and delivery, time slots in which some products cannot be had) from "orders"
 * (orders.json); what points are worth from "loyalty" (loyalty.json), and points paid towards an
 * order go through LoyaltyRoutes.pay. Placed orders go to Account.orders in the shape of ORDERS.md.
 */

import static standin.ServerStandIn.name;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderRoutes {

    /** The app's error codes (api/ErrorHandler) that these paths answer with. */
    static final int INVALID = 1, MINIMUM = 15, NO_PROMO = 16, PROMO_USED = 18, EXPIRED = 19, OUT_OF_STOCK = 21,
            CANNOT_ORDER = 37, SCHEDULING = 38, PENDING = 39, SLOTS = 40, TOO_SOON = 42, CANNOT_DELIVER = 47;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final ServerStandIn server;

    private OrderRoutes(ServerStandIn server) {
        this.server = server;
    }

    static void register(ServerStandIn server) {
        OrderRoutes o = new OrderRoutes(server);
        server.route("GET Product/GetProductFullDetails", r -> {
            JsonObject product = find(o.catalogue().getAsJsonArray("products"), number(r, "productId"));
            return product == null ? ServerStandIn.error(INVALID, "No such product") : o.details(product, r);
        });
        server.route("GET Product/GetAlsoPeopleAddedItems", r -> {
            List<JsonObject> products = "1".equals(r.query("brandId")) ? o.alsoAdded() : new ArrayList<>();
            JsonArray page = new JsonArray();
            for (JsonObject product : o.page(products, r)) {
                page.add(CatalogueRoutes.product(server, product, r));
            }
            return ServerStandIn.reply(true, "TotalNumberofResult", products.size(), "ProductItems", page);
        });
        server.route("GET Order/GetAddressCities", r -> {
            JsonArray cities = new JsonArray();
            for (JsonElement e : o.orders().getAsJsonArray("cities")) {
                if (e.getAsJsonObject().get("CountryId").getAsString().equals(r.query("countryId"))) {
                    cities.add(o.idAndName(e.getAsJsonObject(), r));
                }
            }
            return ServerStandIn.reply(true, "CitiesList", cities);
        });
        server.route("GET Common/GetDeliveryAreas", r -> {
            JsonArray areas = new JsonArray();
            for (JsonElement e : o.orders().getAsJsonArray("areas")) {
                if (e.getAsJsonObject().get("CityId").getAsString().equals(r.query("cityId"))) {
                    areas.add(o.idAndName(e.getAsJsonObject(), r));
                }
            }
            return ServerStandIn.reply(true, "AreasList", areas);
        });
        server.route("GET Order/GetUserAddresses", r -> {
            JsonArray addresses = new JsonArray();
            for (JsonObject address : server.user(r).addresses) {
                JsonObject model = address.deepCopy();
                JsonObject city = find(o.orders().getAsJsonArray("cities"), integer(address, "CityId"));
                model.addProperty("CityName", city == null ? null : name(city, r));
                JsonObject area = o.area(address);
                model.addProperty("DeliveryFees", area == null ? null : area.get("DeliveryPrice").getAsDouble());
                addresses.add(model);
            }
            return ServerStandIn.reply(true, "Addresses", addresses);
        });
        server.route("POST Order/AddNewCustomerAddress", r -> {
            ServerStandIn.Account account = server.user(r);
            JsonObject body = r.json();
            String name = text(body, "Name");
            JsonObject city = find(o.orders().getAsJsonArray("cities"), integer(body, "CityId"));
            JsonObject area = find(o.orders().getAsJsonArray("areas"), integer(body, "AreaId"));
            if (name == null || name.isEmpty() || city == null || area == null
                    || area.get("CityId").getAsInt() != city.get("Id").getAsInt()) {
                return ServerStandIn.error(INVALID, "Invalid value");
            }
            JsonObject address = new JsonObject();
            address.addProperty("Id", o.nextId("addresses"));
            address.addProperty("Name", name);
            String text = text(body, "Address");
            address.addProperty("Address", text == null ? area.get("Name").getAsString() : text);
            address.addProperty("CityId", city.get("Id").getAsInt());
            address.addProperty("AreaId", area.get("Id").getAsInt());
            address.addProperty("Phone", account.phone);
            for (String key : new String[]{"BuildingNumber", "Floor", "Apartment", "Latitude", "Longitude"}) {
                address.addProperty(key, text(body, key));
            }
            // newest first: the app selects the first address after adding one
            account.addresses.add(0, address);
            return ServerStandIn.reply(true, "Data", address.get("Id").getAsString());
        });
        server.route("GET Order/GetDeliveryPrices", r -> {
            JsonObject address = address(server.user(r), number(r, "customerAddressId"));
            if (address == null || o.area(address) == null) {
                return ServerStandIn.error(INVALID, "Invalid value");
            }
            double[] fee = o.deliveryFee(o.area(address), Double.parseDouble(r.query("totalAmount")));
            Map<String, Object> price = new LinkedHashMap<>();
            price.put("DeliveryType", 1);
            price.put("Price", fee[0]);
            price.put("OfferPrice", fee[0] == fee[1] ? null : fee[1]);
            List<Object> data = new ArrayList<>();
            data.add(price);
            return ServerStandIn.reply(true, "Data", data);
        });
        server.route("GET Branch/GetBranchesThatHasOrdering", r -> {
            List<JsonObject> branches = new ArrayList<>();
            if ("1".equals(r.query("brandId"))) {
                for (JsonElement e : o.catalogue().getAsJsonArray("branches")) {
                    if (e.getAsJsonObject().get("HasOrdering").getAsBoolean()) {
                        branches.add(e.getAsJsonObject());
                    }
                }
            }
            JsonArray page = new JsonArray();
            for (JsonObject branch : o.page(branches, r)) {
                JsonObject model = o.idAndName(branch, r);
                model.addProperty("ImageUrl", server.imageUrl(branch.getAsJsonArray("Images").get(0).getAsString()));
                page.add(model);
            }
            return ServerStandIn.reply(true, "TotalNumberofResult", branches.size(), "BranchModel", page);
        });
        server.route("GET Order/CheckPromotionCode", r -> {
            ServerStandIn.Account account = server.user(r);
            String amount = r.query("orderAmount");
            JsonObject code = o.promo(r.query("promotionCode"));
            int status = o.promoStatus(account, code, amount == null || amount.isEmpty() ? 0 : Double.parseDouble(amount));
            return ServerStandIn.reply(true, "PromotionCodeStatus", status,
                    // the discount is quoted only for a code that is accepted
                    "PromotionType", status == 4 ? code.get("PromotionType").getAsInt() : null,
                    "Value", status == 4 ? code.get("Value").getAsDouble() : null,
                    "MinimumOrderAmount", code == null ? 0.0 : code.get("MinimumOrderAmount").getAsDouble());
        });
        server.route("POST Order/GetOrderCheckOutData", r -> {
            ServerStandIn.Account account = server.user(r);
            JsonObject rules = o.rules();
            JsonObject deliveryRule = new JsonObject();
            deliveryRule.add("DeliveryRuleDefinitionsModel", rules.getAsJsonArray("days").deepCopy());
            for (String key : new String[]{"OrderPreparationFromDuration", "OrderPreparationToDuration", "MinimumDayToOrder", "MaximumDayToOrder"}) {
                deliveryRule.add(key, rules.get(Character.toLowerCase(key.charAt(0)) + key.substring(1)));
            }
            return ServerStandIn.reply(true, "DeliveryRuleModel", deliveryRule,
                    "OrderPreparationFromDuration", rules.get("orderPreparationFromDuration").getAsInt(),
                    "OrderPreparationToDuration", rules.get("orderPreparationToDuration").getAsInt(),
                    "MinimumPeriodToOrder", rules.get("minimumPeriodToOrder").getAsInt(),
                    "UserBalance", o.balance(account),
                    "AvailablePaymentTypes", rules.getAsJsonArray("paymentTypes"),
                    "EnableDeliveryMethod", true,
                    "DeliveryFees", null,
                    "Tax", rules.get("tax").getAsDouble());
        });
        server.route("POST Order/AddOrder", r -> o.addOrder(server.user(r), r.json(), r));
        registerHistory(server);
    }

    // ---- the order

    private Object addOrder(ServerStandIn.Account account, JsonObject body, ServerStandIn.Request r) {
        JsonObject rules = rules();
        JsonArray items = body.has("OrderItems") ? body.getAsJsonArray("OrderItems") : new JsonArray();
        boolean delivery = "1".equals(text(body, "OrderDeliveryMethod"));
        JsonObject address = delivery ? address(account, integer(body, "ShippingAddressId")) : null;
        JsonObject branch = delivery ? null : find(catalogue().getAsJsonArray("branches"), integer(body, "BranchId"));
        if (items.size() == 0 || (delivery ? address == null || area(address) == null
                : branch == null || !branch.get("HasOrdering").getAsBoolean())
                || find(rules.getAsJsonArray("paymentTypes"), integer(body, "PaymentsType")) == null) {
            return ServerStandIn.error(INVALID, "Invalid value");
        }

        // the lines, priced from the catalogue
        JsonArray lines = new JsonArray();
        List<JsonObject> products = new ArrayList<>();
        double subTotal = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = find(catalogue().getAsJsonArray("products"), integer(item, "ItemID"));
            JsonObject price = product == null ? null : find(product.getAsJsonArray("Prices"), integer(item, "PriceId"));
            int quantity = integer(item, "Quantity");
            Double weight = item.has("Weight") ? item.get("Weight").getAsDouble() : null;
            if (price == null || quantity < 1 || product.get("SoldByWeight").getAsBoolean() != (weight != null)
                    || weight != null && weight <= 0) {
                return ServerStandIn.error(INVALID, "Invalid value");
            }
            double unit = price.get("OfferPrice").isJsonNull() ? price.get("Price").getAsDouble() : price.get("OfferPrice").getAsDouble();
            double each = weight == null ? unit : unit * weight;
            JsonArray options = new JsonArray();
            for (JsonElement chosen : item.has("OrderItemOptions") ? item.getAsJsonArray("OrderItemOptions") : new JsonArray()) {
                String optionItemId = text(chosen.getAsJsonObject(), "ProductOptionItemId");
                if (optionItemId == null || optionItemId.isEmpty()) {
                    continue; // the app's placeholder for an item without options
                }
                JsonObject group = find(product.getAsJsonArray("Options"), integer(chosen.getAsJsonObject(), "OptionId"), "OptionId");
                JsonObject option = group == null ? null : find(group.getAsJsonArray("Items"), Integer.parseInt(optionItemId));
                if (option == null) {
                    return ServerStandIn.error(INVALID, "Invalid value");
                }
                JsonObject line = new JsonObject();
                line.addProperty("OptionId", group.get("OptionId").getAsInt());
                line.addProperty("OptionItemId", option.get("Id").getAsInt());
                line.addProperty("Name", option.get("Name").getAsString());
                line.addProperty("Price", option.get("Price").getAsDouble());
                options.add(line);
                each += option.get("Price").getAsDouble();
            }
            JsonObject line = new JsonObject();
            line.addProperty("ProductId", product.get("Id").getAsInt());
            line.addProperty("PriceId", price.get("Id").getAsInt());
            line.addProperty("Name", name(product, r));
            line.addProperty("Size", price.get("Size").getAsString());
            line.addProperty("Quantity", quantity);
            line.addProperty("UnitPrice", unit);
            line.addProperty("Weight", weight);
            line.addProperty("Instructions", text(item, "SpecialInstructions"));
            line.add("Options", options);
            line.addProperty("Total", money(each * quantity));
            lines.add(line);
            products.add(product);
            subTotal += money(each * quantity);
        }
        subTotal = money(subTotal);

        // the rules, in the order the server applies them
        for (JsonObject order : account.orders) {
            if (order.get("Status").getAsInt() == 1) {
                return ServerStandIn.error(PENDING, "There is a pending order");
            }
        }
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        LocalDateTime when = now;
        String date = text(body, "DeliveryDate");
        if (date == null || date.isEmpty()) {
            JsonObject today = day(now);
            if (!open(today, "Order", now.toLocalTime())) {
                return failure(CANNOT_ORDER, "Ordering is closed now.", hours(today, "Order", "We take orders"));
            }
            if (delivery && !open(today, "Delivery", now.toLocalTime())) {
                return failure(CANNOT_DELIVER, "Delivery is not available now.", hours(today, "Delivery", "We deliver"));
            }
        } else {
            when = parseDate(date);
            if (when == null || when.toLocalDate().isBefore(now.toLocalDate().plusDays(rules.get("minimumDayToOrder").getAsInt()))
                    || when.toLocalDate().isAfter(now.toLocalDate().plusDays(rules.get("maximumDayToOrder").getAsInt() + 1))
                    || !open(day(when), delivery ? "Delivery" : "Order", when.toLocalTime())) {
                return ServerStandIn.error(SCHEDULING, "The order could not be scheduled");
            }
            if (when.isBefore(now.plusMinutes(rules.get("minimumPeriodToOrder").getAsInt()))) {
                return ServerStandIn.error(TOO_SOON, "Too soon for a scheduled order");
            }
        }
        List<Object> outOfStock = new ArrayList<>();
        for (JsonObject product : products) {
            if (product.get("OutOfStock").getAsBoolean()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("Id", product.get("Id").getAsInt());
                entry.put("ProductName", name(product, r));
                outOfStock.add(entry);
            }
        }
        if (!outOfStock.isEmpty()) {
            Map<String, Object> reply = ServerStandIn.error(OUT_OF_STOCK, "Out of stock");
            reply.put("OutOfStockItems", outOfStock);
            return reply;
        }
        List<Object> slots = new ArrayList<>();
        for (JsonElement e : rules.getAsJsonArray("unavailableSlots")) {
            JsonObject slot = e.getAsJsonObject();
            boolean concerned = false;
            for (JsonObject product : products) {
                concerned |= slot.getAsJsonArray("ProductIds").contains(product.get("Id"));
            }
            LocalTime t = when.toLocalTime();
            if (concerned && !t.isBefore(LocalTime.parse(slot.get("TimeFrom").getAsString()))
                    && t.isBefore(LocalTime.parse(slot.get("TimeTo").getAsString()))) {
                Map<String, Object> entry = new LinkedHashMap<>();
                for (String key : new String[]{"Name", "TimeFrom", "TimeTo"}) {
                    entry.put(key, slot.get(key).getAsString());
                }
                slots.add(entry);
            }
        }
        if (!slots.isEmpty()) {
            Map<String, Object> reply = ServerStandIn.error(SLOTS, "Some items cannot be ordered at this time");
            reply.put("UnavailableSlots", slots);
            return reply;
        }

        // the money: promotion, balance, tax, delivery (as the app shows it)
        String promoCode = text(body, "PromotionCode");
        double discount = 0;
        JsonObject promo = null;
        if (promoCode != null && !promoCode.isEmpty()) {
            promo = promo(promoCode);
            int status = promoStatus(account, promo, subTotal);
            if (status != 4) {
                int[] codes = {EXPIRED, PROMO_USED, NO_PROMO, NO_PROMO, 0, MINIMUM};
                return ServerStandIn.error(codes[status], "The promotion code cannot be used");
            }
            double value = promo.get("Value").getAsDouble();
            discount = promo.get("PromotionType").getAsInt() == 0 ? money(subTotal * (value / 100.0)) : Math.min(value, subTotal);
        }
        double left = subTotal - discount;
        int id = nextId("orders");
        double redemption = 0;
        if (body.has("DeductFromBalance") && body.get("DeductFromBalance").getAsBoolean()) {
            redemption = money(Math.min(balance(account), left));
            JsonObject redeem = redeemRate();
            LoyaltyRoutes.pay(server, account, (int) Math.round(redemption / redeem.get("EquivalentCashAmountPerUnit").getAsDouble()
                    * redeem.get("NumberOfPoints").getAsInt()), "Order " + (100000 + id));
            left -= redemption;
        }
        double tax = left * rules.get("tax").getAsDouble();
        double[] fee = delivery ? deliveryFee(area(address), subTotal) : new double[]{0, 0};

        JsonObject order = new JsonObject();
        order.addProperty("Id", id);
        order.addProperty("Number", String.valueOf(100000 + id));
        order.addProperty("CreationDate", LocalDateTime.now().format(DATE));
        order.addProperty("DeliveryDate", date == null || date.isEmpty() ? null : when.format(DATE));
        order.addProperty("Status", 1);
        order.addProperty("OrderType", delivery ? 1 : 2);
        order.addProperty("AddressId", delivery ? address.get("Id").getAsInt() : null);
        order.addProperty("BranchId", delivery ? null : branch.get("Id").getAsInt());
        order.addProperty("PaymentTypeId", integer(body, "PaymentsType"));
        order.addProperty("PromotionCode", promo == null ? null : promo.get("Code").getAsString());
        order.addProperty("Instructions", text(body, "SpecialInstructions"));
        order.add("Lines", lines);
        order.addProperty("SubTotal", subTotal);
        order.addProperty("DeliveryFee", fee[0]);
        order.addProperty("DeliveryOffer", money(fee[0] - fee[1]));
        order.addProperty("Discount", money(discount));
        order.addProperty("Redemption", redemption);
        order.addProperty("Tax", money(tax));
        order.addProperty("Total", money(left + tax + fee[1]));
        order.addProperty("Rated", false);
        order.add("Rating", null);
        order.add("Feedback", null);
        account.orders.add(0, order);
        return ServerStandIn.reply(true);
    }

    /** A failed order with the server's text: CheckOutOrder shows the summary for 37, the details for 47. */
    private static Map<String, Object> failure(int code, String summary, String details) {
        Map<String, Object> reply = ServerStandIn.error(code, summary);
        Map<String, Object> apiError = new LinkedHashMap<>();
        apiError.put("Summary", summary);
        apiError.put("Details", details);
        reply.put("ApiError", apiError);
        return reply;
    }

    private JsonObject day(LocalDateTime time) {
        // DayId as Calendar.DAY_OF_WEEK counts: 1 Sunday ... 7 Saturday
        return find(rules().getAsJsonArray("days"), time.getDayOfWeek().getValue() % 7 + 1, "DayId");
    }

    /** Whether the day allows ordering or delivery ("Order" or "Delivery") at this time, its ends included. */
    private static boolean open(JsonObject day, String what, LocalTime time) {
        if (day == null || !day.get(what.equals("Order") ? "CanOrder" : "CanDeliver").getAsBoolean()) {
            return false;
        }
        LocalTime from = LocalTime.parse(day.get(what + "FromTime").getAsString());
        LocalTime to = LocalTime.parse(day.get(what + "ToTime").getAsString());
        return !time.isBefore(from) && !time.isAfter(to);
    }

    private static String hours(JsonObject day, String what, String lead) {
        if (day == null || !day.get(what.equals("Order") ? "CanOrder" : "CanDeliver").getAsBoolean()) {
            return lead + " on other days.";
        }
        return lead + " from " + day.get(what + "FromTime").getAsString() + " to " + day.get(what + "ToTime").getAsString() + ".";
    }

    /** The app's "2026-5-7T14:30:00" (month, day and hour may have one digit); null when unreadable. */
    private static LocalDateTime parseDate(String text) {
        try {
            return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-M-d'T'H:m[:s]"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- promotion codes

    private JsonObject promo(String code) {
        for (JsonElement e : orders().getAsJsonArray("promoCodes")) {
            if (e.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(code == null ? "" : code.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * 0 expired, 1 used up by this customer, 2 no such code, 3 not valid yet, 4 accepted, 5 the
     * amount is below the code's minimum.
     */
    private int promoStatus(ServerStandIn.Account account, JsonObject code, double amount) {
        if (code == null) {
            return 2;
        }
        LocalDate today = LocalDate.now();
        if (today.isBefore(LocalDate.parse(code.get("ValidFrom").getAsString()))) {
            return 3;
        }
        if (today.isAfter(LocalDate.parse(code.get("ValidTo").getAsString()))) {
            return 0;
        }
        int uses = 0;
        for (JsonObject order : account.orders) {
            if (order.has("PromotionCode") && !order.get("PromotionCode").isJsonNull()
                    && order.get("PromotionCode").getAsString().equalsIgnoreCase(code.get("Code").getAsString())
                    && order.get("Status").getAsInt() != 5) {
                uses++;
            }
        }
        if (uses >= code.get("UsesPerCustomer").getAsInt()) {
            return 1;
        }
        return amount < code.get("MinimumOrderAmount").getAsDouble() ? 5 : 4;
    }

    // ---- money

    /** The area's delivery price and what is charged for an order of this amount (free from the area's FreeDeliveryFrom). */
    private double[] deliveryFee(JsonObject area, double amount) {
        double price = area.get("DeliveryPrice").getAsDouble();
        JsonElement freeFrom = area.get("FreeDeliveryFrom");
        return new double[]{price, freeFrom.isJsonNull() || amount < freeFrom.getAsDouble() ? price : 0.0};
    }

    /** What points are worth when they pay for an order: the loyalty area's rate (loyalty.json). */
    private JsonObject redeemRate() {
        return server.data.getAsJsonObject("loyalty").getAsJsonObject("redeem");
    }

    /** The money value of the account's points. */
    private double balance(ServerStandIn.Account account) {
        JsonObject redeem = redeemRate();
        return money(Math.max(0, account.points) / (double) redeem.get("NumberOfPoints").getAsInt()
                * redeem.get("EquivalentCashAmountPerUnit").getAsDouble());
    }

    /** Rounded half up to two places, as the app rounds. */
    static double money(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- products

    private JsonObject details(JsonObject product, ServerStandIn.Request r) {
        JsonObject model = new JsonObject();
        model.addProperty("IsSucceeded", true);
        model.add("Errors", new JsonArray());
        model.addProperty("Id", product.get("Id").getAsInt());
        model.addProperty("Name", name(product, r));
        model.addProperty("Description", product.get("Description").getAsString());
        model.addProperty("CategoryId", product.get("CategoryId").getAsInt());
        model.addProperty("HasOnlineOrdering", true);
        model.addProperty("HasOptions", product.getAsJsonArray("Options").size() > 0);
        model.addProperty("OutOfStock", product.get("OutOfStock").getAsBoolean());
        model.addProperty("PricingTypes", product.get("SoldByWeight").getAsBoolean() ? 2 : 1);
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("Id", product.get("Id").getAsInt());
        image.addProperty("Url", server.imageUrl(product.get("ImageUrl").getAsString()));
        images.add(image);
        model.add("ProductItemImageModel", images);
        model.add("ProductItemPriceModel", product.getAsJsonArray("Prices").deepCopy());
        JsonArray groups = new JsonArray();
        for (JsonElement e : product.getAsJsonArray("Options")) {
            JsonObject group = e.getAsJsonObject().deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement i : group.remove("Items").getAsJsonArray()) {
                JsonObject item = new JsonObject();
                item.addProperty("ProductOptionItemId", i.getAsJsonObject().get("Id").getAsInt());
                item.addProperty("Name", i.getAsJsonObject().get("Name").getAsString());
                item.addProperty("Price", i.getAsJsonObject().get("Price").getAsDouble());
                items.add(item);
            }
            group.add("OptionItems", items);
            groups.add(group);
        }
        model.add("ProductItemOptions", groups);
        return model;
    }

    /** The products in stock, those that customers' orders hold most often first, the others in catalogue order. */
    private List<JsonObject> alsoAdded() {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (ServerStandIn.Account account : server.accounts.values()) {
            for (JsonObject order : account.orders) {
                for (JsonElement line : order.has("Lines") ? order.getAsJsonArray("Lines") : new JsonArray()) {
                    counts.merge(line.getAsJsonObject().get("ProductId").getAsInt(), 1, Integer::sum);
                }
            }
        }
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : catalogue().getAsJsonArray("products")) {
            if (!e.getAsJsonObject().get("OutOfStock").getAsBoolean()) {
                products.add(e.getAsJsonObject());
            }
        }
        products.sort((a, b) -> counts.getOrDefault(b.get("Id").getAsInt(), 0) - counts.getOrDefault(a.get("Id").getAsInt(), 0));
        return products;
    }

    // ---- data

    private JsonObject catalogue() {
        return server.data.getAsJsonObject("catalogue");
    }

    private JsonObject orders() {
        return server.data.getAsJsonObject("orders");
    }

    private JsonObject rules() {
        return orders().getAsJsonObject("checkOut");
    }

    private JsonObject area(JsonObject address) {
        return address.has("AreaId") ? find(orders().getAsJsonArray("areas"), address.get("AreaId").getAsInt()) : null;
    }

    private static JsonObject address(ServerStandIn.Account account, int id) {
        for (JsonObject address : account.addresses) {
            if (address.get("Id").getAsInt() == id) {
                return address;
            }
        }
        return null;
    }

    /** One more than the highest id of that list ("addresses" or "orders") over all accounts. */
    private int nextId(String list) {
        int max = 0;
        for (ServerStandIn.Account account : server.accounts.values()) {
            for (JsonObject o : list.equals("orders") ? account.orders : account.addresses) {
                max = Math.max(max, o.get("Id").getAsInt());
            }
        }
        return max + 1;
    }

    private JsonObject idAndName(JsonObject o, ServerStandIn.Request r) {
        JsonObject model = new JsonObject();
        model.addProperty("Id", o.get("Id").getAsInt());
        model.addProperty("Name", name(o, r));
        return model;
    }

    private static JsonObject find(JsonArray array, int id) {
        return find(array, id, "Id");
    }

    private static JsonObject find(JsonArray array, int id, String key) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The name in the request's language (UserLanguage 1 Arabic, 2 English). */
    private static int number(ServerStandIn.Request r, String name) {
        String value = r.query(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** A body value that the app sends as a number or as a string of digits; 0 when missing or empty. */
    private static int integer(JsonObject body, String key) {
        String value = text(body, key);
        return value == null || value.isEmpty() ? 0 : (int) Double.parseDouble(value);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private List<JsonObject> page(List<JsonObject> all, ServerStandIn.Request r) {
        int size = catalogue().get("pageSize").getAsInt();
        int from = Math.max(0, (Math.max(number(r, "pageNumber"), 1) - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    // ---- order history (Order/GetUserOrders, Order/GetOrderWithItemOptionsDetails, Order/GetReorderDetails)

    /**
     * The paths that show placed orders: the history page by page (newest first, page size from
     * "history" in history.json), one order with its lines and money, and an order's lines as they
     * can be ordered again today (current catalogue prices; a product out of stock, or a size no
     * longer sold, comes back blocked).
     */
    static void registerHistory(ServerStandIn server) {
        class History {
            /** The app's StatusID for each stand-in Status of ORDERS.md: 1 received -> 1 pending review,
             * 2 preparing -> 3 in the kitchen, 3 ready -> 4 ready, 4 delivered -> 6 closed, 5 cancelled -> 5. */
            final int[] appStatus = {0, 1, 3, 4, 6, 5};

            JsonObject order(ServerStandIn.Account account, String id) {
                for (JsonObject order : account.orders) {
                    if (order.get("Id").getAsString().equals(id)) {
                        return order;
                    }
                }
                return null;
            }

            JsonObject find(JsonObject in, String list, String key, JsonElement id) {
                for (JsonElement e : in.getAsJsonArray(list)) {
                    if (e.getAsJsonObject().get(key).equals(id)) {
                        return e.getAsJsonObject();
                    }
                }
                return null;
            }

            JsonObject catalogue() {
                return server.data.getAsJsonObject("catalogue");
            }

            String text(JsonObject o, String key, ServerStandIn.Request r) {
                return o.get("1".equals(r.headers.get("userlanguage")) && o.has(key + "Ar") ? key + "Ar" : key).getAsString();
            }

            String currency() {
                return catalogue().getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonArray("Prices")
                        .get(0).getAsJsonObject().get("CurrancyDisplayName").getAsString();
            }

            double money(double value) {
                return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
            }
        }
        History h = new History();

        server.route("GET Order/GetUserOrders", r -> {
            List<JsonObject> orders = new ArrayList<>(server.user(r).orders);
            orders.sort(java.util.Comparator.comparing((JsonObject o) -> o.get("CreationDate").getAsString()).reversed());
            int size = server.data.getAsJsonObject("history").get("pageSize").getAsInt();
            String number = r.query("pageNumber");
            int from = (Math.max(number == null || number.isEmpty() ? 1 : Integer.parseInt(number), 1) - 1) * size;
            JsonArray rows = new JsonArray();
            for (JsonObject order : orders.subList(Math.min(from, orders.size()), Math.min(from + size, orders.size()))) {
                JsonObject row = new JsonObject();
                row.add("Id", order.get("Id"));
                row.add("SalesOrderNumber", order.get("Number"));
                row.addProperty("StatusID", h.appStatus[order.get("Status").getAsInt()]);
                row.add("CreationDate", order.get("CreationDate"));
                row.add("DeliveryDate", order.get("DeliveryDate"));
                row.add("DeliveryMethodId", order.get("OrderType"));
                row.addProperty("IsScheduled", !order.get("DeliveryDate").isJsonNull());
                row.add("IsRated", order.get("Rated"));
                rows.add(row);
            }
            return ServerStandIn.reply(true, "TotalNumberofResult", orders.size(), "UserOrderModel", rows);
        });

        server.route("GET Order/GetOrderWithItemOptionsDetails", r -> {
            JsonObject order = h.order(server.user(r), r.query("id"));
            if (order == null) {
                return ServerStandIn.error(1, "No such order");
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                boolean byWeight = !line.get("Weight").isJsonNull();
                int quantity = line.get("Quantity").getAsInt();
                JsonObject product = h.find(h.catalogue(), "products", "Id", line.get("ProductId"));
                JsonObject price = product == null ? null : h.find(product, "Prices", "Id", line.get("PriceId"));
                JsonObject item = new JsonObject();
                item.add("ID", line.get("ProductId"));
                item.add("Name", line.get("Name"));
                item.add("Size", line.get("Size"));
                item.add("Quantity", line.get("Quantity"));
                item.add("Price", line.get("UnitPrice"));
                item.addProperty("TotalPrice", h.money(line.get("UnitPrice").getAsDouble() * (byWeight ? line.get("Weight").getAsDouble() : 1) * quantity));
                item.add("TotalPriceWithOptionItemsPrices", line.get("Total"));
                item.add("Weight", line.get("Weight"));
                item.add("WeightUnitId", price == null ? null : price.get("WeightUnitId"));
                item.addProperty("Url", product == null ? null : server.imageUrl(product.get("ImageUrl").getAsString()));
                item.addProperty("PricingTypes", byWeight ? 2 : 1);
                item.add("SpecialInstructions", line.get("Instructions"));
                JsonArray options = new JsonArray();
                for (JsonElement o : line.getAsJsonArray("Options")) {
                    JsonObject option = new JsonObject();
                    option.add("ID", o.getAsJsonObject().get("OptionItemId"));
                    option.add("Name", o.getAsJsonObject().get("Name"));
                    option.add("UnitPrice", o.getAsJsonObject().get("Price"));
                    option.addProperty("Quantity", quantity);
                    option.addProperty("TotalPrice", h.money(o.getAsJsonObject().get("Price").getAsDouble() * quantity));
                    options.add(option);
                }
                item.add("OrderItemOptions", options);
                items.add(item);
            }
            JsonObject branch = order.get("BranchId").isJsonNull() ? null : h.find(h.catalogue(), "branches", "Id", order.get("BranchId"));
            JsonObject branchDetails = null;
            if (branch != null) {
                branchDetails = new JsonObject();
                for (String key : new String[]{"Id", "Phone", "Latitude", "Longitude"}) {
                    branchDetails.add(key, branch.get(key));
                }
                branchDetails.addProperty("Name", h.text(branch, "Name", r));
            }
            double fee = order.get("DeliveryFee").getAsDouble();
            double offer = order.get("DeliveryOffer").getAsDouble();
            return ServerStandIn.reply(true, "Id", order.get("Id"), "Status", h.appStatus[order.get("Status").getAsInt()],
                    "IsScheduled", !order.get("DeliveryDate").isJsonNull(), "DeliveryMethodId", order.get("OrderType"),
                    "CreationDate", order.get("CreationDate"), "DeliveryDate", order.get("DeliveryDate"),
                    "CurrencyAbbreviation", h.currency(), "IsRated", order.get("Rated"),
                    "PromotionCode", order.get("PromotionCode"), "SpecialInstructions", order.get("Instructions"),
                    "SubTotalAmount", order.get("SubTotal"), "DeliveryFees", fee,
                    "DeliveryFeesOfferPrice", offer > 0 ? h.money(fee - offer) : null,
                    "DiscountAmount", order.get("Discount"), "RedemptionAmount", order.get("Redemption"),
                    "Tax", server.data.getAsJsonObject("orders").getAsJsonObject("checkOut").get("tax"),
                    "TaxAmount", order.get("Tax"), "TotalAmount", order.get("Total"),
                    "OrderBranchDetails", branchDetails, "OrderItems", items);
        });

        server.route("GET Order/GetReorderDetails", r -> {
            JsonObject order = h.order(server.user(r), r.query("id"));
            if (order == null) {
                return ServerStandIn.error(1, "No such order");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject product = h.find(h.catalogue(), "products", "Id", line.get("ProductId"));
                JsonObject price = product == null ? null : h.find(product, "Prices", "Id", line.get("PriceId"));
                JsonObject item = new JsonObject();
                item.add("Id", line.get("ProductId"));
                item.addProperty("Name", product == null ? line.get("Name").getAsString() : h.text(product, "Name", r));
                item.add("PriceId", line.get("PriceId"));
                item.add("PriceName", line.get("Size"));
                item.add("Quantity", line.get("Quantity"));
                item.add("Instructions", line.get("Instructions"));
                item.addProperty("IsBlocked", price == null || product.get("OutOfStock").getAsBoolean());
                if (price != null) {
                    boolean byWeight = !line.get("Weight").isJsonNull();
                    double weight = byWeight ? line.get("Weight").getAsDouble() : 1;
                    item.add("CategoryId", product.get("CategoryId"));
                    item.addProperty("Url", server.imageUrl(product.get("ImageUrl").getAsString()));
                    item.addProperty("BrandId", 1);
                    item.add("Price", price.get("Price"));
                    item.add("OfferPrice", price.get("OfferPrice").isJsonNull() ? null : price.get("OfferPrice"));
                    item.add("CurrencyAbbreviation", price.get("CurrancyDisplayName"));
                    item.addProperty("PricingTypes", byWeight ? 2 : 1);
                    item.add("Weight", line.get("Weight"));
                    item.add("WeightUnitId", price.get("WeightUnitId"));
                    item.addProperty("HasOptions", product.getAsJsonArray("Options").size() > 0);
                    // the options chosen then that are still offered, at today's prices
                    JsonArray options = new JsonArray();
                    double optionsPrice = 0;
                    for (JsonElement o : line.getAsJsonArray("Options")) {
                        JsonObject group = h.find(product, "Options", "OptionId", o.getAsJsonObject().get("OptionId"));
                        JsonObject chosen = group == null ? null : h.find(group, "Items", "Id", o.getAsJsonObject().get("OptionItemId"));
                        if (chosen != null) {
                            JsonObject option = new JsonObject();
                            option.add("Id", chosen.get("Id"));
                            option.add("Name", chosen.get("Name"));
                            option.add("OptionId", group.get("OptionId"));
                            option.add("OptionName", group.get("OptionName"));
                            option.add("ItemTotalPrice", chosen.get("Price"));
                            option.add("PriceUnit", price.get("CurrancyDisplayName"));
                            option.addProperty("Quantity", 1);
                            options.add(option);
                            optionsPrice += chosen.get("Price").getAsDouble();
                        }
                    }
                    item.add("ReorderOptionItems", options);
                    // totals as the basket keeps them: (options + weight x price) x quantity
                    int quantity = line.get("Quantity").getAsInt();
                    double full = h.money((optionsPrice + weight * price.get("Price").getAsDouble()) * quantity);
                    item.addProperty("NoneOfferTotalPrice", full);
                    item.addProperty("ItemTotalPrice", price.get("OfferPrice").isJsonNull() ? full
                            : h.money((optionsPrice + weight * price.get("OfferPrice").getAsDouble()) * quantity));
                }
                data.add(item);
            }
            return ServerStandIn.reply(true, "Data", data);
        });
    }
}
