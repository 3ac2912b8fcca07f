/*
 * Tests the order history list and the order details screen under Robolectric, against the shared
 * test server that Host sets up. Each test puts orders into the signed-in account's order list
 * through order(), opens OrderHistory or OrderDetails, then drives clicks and MaterialDialogs and
 * polls with Host.waitUntil until the screen text or the server-side order changes. The server is
 * kept across tests, so setUp signs in a new phone number every time, and tearDown empties that
 * account's orders and resets the default time zone. The reorder tests read the basket the app
 * writes to the ShaheenPrefs preferences and check the next activity it starts.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torremex.www.shaheen.api.ApiConfig;
import com.torremex.www.shaheen.ordering.CheckOutOrder;
import com.torremex.www.shaheen.ordering.OrderDetails;
import com.torremex.www.shaheen.ordering.OrderHistory;
import com.torremex.www.shaheen.utils.AppState;

import java.time.Duration;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.ServerStandIn;

/** Order history and order details: the list with its cache and pages, rating, reordering, one order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryJobsTest {

    /**
     * Static so the count survives the new instance JUnit makes for each test, which gives every
     * test its own phone number and account.
     */
    private static int phones;
    /**
     * One quantity of 2 at unit price 18.0 with a 2.0 option, so its Total is 2 × (18.0 + 2.0) =
     * 40.0, the figure the reorder and details tests expect back.
     */
    private static final String CAKE = "{\"ProductId\":101,\"PriceId\":1012,\"Name\":\"Unicorn cake\",\"Size\":\"Large\",\"Quantity\":2,"
            + "\"UnitPrice\":18.0,\"Weight\":null,\"Instructions\":\"Happy birthday Sara\",\"Options\":[{\"OptionId\":2,"
            + "\"OptionItemId\":1003,\"Name\":\"Name on cake\",\"Price\":2.0}],\"Total\":40.0}";
    /**
     * A line sold by weight: Weight 0.5 is half a kilogram, so Total is 8.0 × 0.5 = 4.0, and the
     * basket is expected to hold it as 500 grams.
     */
    private static final String PASTRIES = "{\"ProductId\":202,\"PriceId\":2021,\"Name\":\"Mixed pastries by weight\",\"Size\":\"Kg\","
            + "\"Quantity\":1,\"UnitPrice\":8.0,\"Weight\":0.5,\"Instructions\":null,\"Options\":[],\"Total\":4.0}";
    /**
     * The line the reorder tests expect the app to report as blocked, so it never reaches the
     * basket.
     */
    private static final String LOTUS = "{\"ProductId\":105,\"PriceId\":1051,\"Name\":\"Lotus cheesecake\",\"Size\":\"Whole\","
            + "\"Quantity\":1,\"UnitPrice\":17.0,\"Weight\":null,\"Instructions\":null,\"Options\":[],\"Total\":17.0}";

    private ServerStandIn server;
    private ServerStandIn.Account account;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = Host.setUp();
        AppState.language = "en";
        AppState.languageCode = 2;
        // %03d pads the counter, so the third test signs in with "96279140003", a number no
        // earlier test used.
        account = Host.signIn(server, "96279140" + String.format("%03d", ++phones));
    }

    @After
    public void tearDown() {
        // Orders are added to this account in place, so clearing the list is enough to leave the
        // shared server without them.
        account.orders.clear(); // the server outlives the test: its orders would count in others' "also added"
        // Null restores the JVM's default zone after the details test switches it to UTC+5:30.
        TimeZone.setDefault(null);
    }

    /** An order of ORDERS.md's shape: status 4 (delivered) is "closed" to the app, 2 (preparing) "in the kitchen". */
    private JsonObject order(int id, int status, String... lines) {
        // The id also sets Number (100000 + id) and the day of CreationDate, so order(12, 2) gives
        // Number "100012" and day 12; lines are joined into the Lines array, which is empty when
        // none are given, and the money fields start fixed until a test overwrites them.
        JsonObject order = JsonParser.parseString(String.format("{\"Id\":%d,\"Number\":\"%d\",\"CreationDate\":\"2026-12-%02dT10:15:00\","
                + "\"DeliveryDate\":null,\"Status\":%d,\"OrderType\":1,\"AddressId\":1,\"BranchId\":null,\"PaymentTypeId\":1,"
                + "\"PromotionCode\":null,\"Lines\":[%s],\"SubTotal\":44.0,\"DeliveryFee\":1.5,\"DeliveryOffer\":0.0,\"Discount\":0.0,"
                + "\"Redemption\":0.0,\"Tax\":7.04,\"Total\":52.54,\"Rated\":false,\"Rating\":null,\"Feedback\":null}",
                id, 100000 + id, id, status, String.join(",", lines))).getAsJsonObject();
        // Inserting at index 0 keeps the newest id first, as the history list shows it, so row 0
        // is always the last order created.
        account.orders.add(0, order);
        return order;
    }

    /**
     * Host.texts joins the visible texts with " | ", which is why rows are matched by substrings
     * such as row(id) followed by a date.
     */
    private static String texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    private String row(int id) {
        return app.getString(R.string.OrderNumber_st) + " " + id + " | ";
    }

    /**
     * Fails the test if the row for the newest order has not shown within 10 seconds.
     */
    private OrderHistory openHistory(int newest) {
        OrderHistory history = Robolectric.buildActivity(OrderHistory.class).setup().get();
        assertTrue(Host.waitUntil(() -> texts(history).contains(row(newest)), 10000));
        return history;
    }

    /**
     * Row is a child index among the views the ListView has laid out, not an adapter position, so
     * it only reaches rows currently on screen.
     */
    private static void click(Activity activity, int row, int id) {
        ((ListView) activity.findViewById(R.id.listview)).getChildAt(row).findViewById(id).performClick();
    }

    /**
     * Polls for up to 10 seconds until the latest dialog is a showing MaterialDialog with exactly
     * this title, then returns that dialog.
     */
    private static MaterialDialog dialogTitled(String title) {
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()), 10000));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the app has already stored a basket under "Basket".
     */
    private JSONArray storedBasket() throws Exception {
        String basket = app.getSharedPreferences("ShaheenPrefs", Context.MODE_PRIVATE).getString("Basket", null);
        return new JSONObject(basket).getJSONArray("BasketItems");
    }

    /**
     * A waitUntil whose condition is never true just runs the looper for its timeout; jumping to
     * the top, waiting 300 ms, then to the last row makes the end of the list come into view again
     * on each call.
     */
    private static void scrollToTheEnd(ListView list) {
        list.setSelection(0);
        Host.waitUntil(() -> false, 300);
        list.setSelection(list.getCount() - 1);
    }

    @Test
    public void historyShowsTheCachedPageThenPagesFromTheServerAndRefreshes() {
        // Twelve orders: id 12 is preparing (status 2), ids 1 to 11 are delivered.
        for (int id = 1; id <= 12; id++) {
            order(id, id == 12 ? 2 : 4);
        }
        // a full first page, as cached on an earlier visit (a short one would have the list ask for page 2 at once)
        StringBuilder cached = new StringBuilder("{\"IsSucceeded\":true,\"UserOrderModel\":[");
        // Ten cached rows, ids 79 down to 70, stored under the same key the app uses for page 1.
        for (int id = 79; id >= 70; id--) {
            cached.append("{\"Id\":").append(id).append(",\"StatusID\":1,\"CreationDate\":\"2026-11-01T09:00:00\"}").append(id > 70 ? "," : "]}");
        }
        app.getSharedPreferences("ShaheenPrefs", Context.MODE_PRIVATE).edit()
                .putString(ApiConfig.baseUrl + "Order/GetUserOrders?pageNumber=1", cached.toString()).commit();
        OrderHistory history;
        // While this thread holds the server's monitor no reply can be sent, so after idling the
        // main looper for 200 ms the only rows on screen can come from the preferences store.
        synchronized (server) { // the server cannot answer yet: what shows comes from the local store
            history = Robolectric.buildActivity(OrderHistory.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(texts(history).contains(row(79) + app.getString(R.string.CreationDate_st, "2026/11/01")));
        }
        OrderHistory shown = history;
        // Once the lock is released the server's page 1 (ids 12 down to 3) replaces every cached
        // row.
        assertTrue(Host.waitUntil(() -> texts(shown).contains(row(12)), 10000));
        assertTrue(texts(history).contains(row(12) + app.getString(R.string.CreationDate_st, "2026/12/12")));
        assertTrue(texts(history).contains(app.getString(R.string.OrderInKitchen_st)));
        assertFalse(texts(history).contains(row(79)));

        // the second page comes when the end of the list is shown, and the empty third ends the paging;
        // the end shown offline, or a failed request, does not stop it
        ListView list = history.findViewById(R.id.listview);
        assertEquals(10, list.getCount());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees itself offline; showing row 9 then must not stop
        // later paging.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.setSelection(9);
        Host.waitUntil(() -> false, 300);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // route returns the handler it replaces so the finally block can put it back; "<" is not
        // valid JSON, so this request for page 2 fails.
        ServerStandIn.Handler orders = server.route("GET Order/GetUserOrders", r -> "<");
        try {
            scrollToTheEnd(list);
            Host.waitUntil(() -> false, 1000);
        } finally {
            server.route("GET Order/GetUserOrders", orders);
        }
        // With the real route back, page 2 brings ids 2 and 1, making 12 rows.
        scrollToTheEnd(list);
        assertTrue(Host.waitUntil(() -> list.getCount() == 12, 10000));
        // Showing row 11 asks for page 3, which is empty and ends the paging.
        list.setSelection(11);
        Host.waitUntil(() -> false, 1000);
        assertTrue(texts(history).contains(row(1)));
        // Four requests in all: page 1, the failed page 2, page 2 again and the empty page 3; the
        // offline attempt sent nothing.
        assertEquals(4, server.requestLog.stream().filter("GET Order/GetUserOrders"::equals).count());

        // pull to refresh: page 1 again, with the order placed meanwhile
        order(13, 1);
        list.setSelection(0);
        history.onRefresh();
        // The refresh drops back to a single page of ten, ids 13 down to 4.
        assertTrue(Host.waitUntil(() -> list.getCount() == 10, 10000));
        assertTrue(Host.waitUntil(() -> texts(shown).contains(row(13) + app.getString(R.string.CreationDate_st, "2026/12/13")), 10000));
        assertTrue(texts(history).contains(app.getString(R.string.PendingForReview_st)));
        // the store keeps page 1 as the server sent it, and paging starts again after the refresh
        assertTrue(app.getSharedPreferences("ShaheenPrefs", Context.MODE_PRIVATE)
                .getString(ApiConfig.baseUrl + "Order/GetUserOrders?pageNumber=1", "").contains("\"CreationDate\":\"2026-12-13T10:15:00\""));
        list.setSelection(9);
        // Paging restarts after the refresh: page 2 now holds ids 3 to 1, making 13 rows.
        assertTrue(Host.waitUntil(() -> list.getCount() == 13, 10000));
    }

    @Test
    public void rateAnOrderFromTheList() {
        JsonObject order = order(5, 4, CAKE);
        OrderHistory history = openHistory(5);
        click(history, 0, R.id.RateOrderLayout);
        MaterialDialog dialog = dialogTitled(app.getString(R.string.RateOrder_st));
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.getCustomView().findViewById(R.id.FeedBackEdit)).setText(" Fresh and on time ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(Host.waitUntil(() -> app.getString(R.string.ThankyouforratingUs_st).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // order is the same JsonObject the server keeps in the account, so the server's update is
        // visible here.
        assertTrue(order.get("Rated").getAsBoolean());
        assertEquals(4.0, order.get("Rating").getAsDouble(), 0);
        assertEquals("Fresh and on time", order.get("Feedback").getAsString());
        // Gives the list time to redraw the row before its buttons are checked.
        Host.waitUntil(() -> false, 300);
        ListView list = history.findViewById(R.id.listview);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.RateOrderLayout).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ReOrderLayout).getVisibility());
    }

    /** The basket that reordering CAKE, PASTRIES and LOTUS leaves: LOTUS is out of stock, the others at today's prices. */
    private void assertReorderedBasket() throws Exception {
        // Two lines, in the order's line order, with the blocked cheesecake left out.
        JSONArray basket = storedBasket();
        assertEquals(2, basket.length());
        JSONObject cake = basket.getJSONObject(0);
        assertEquals(101, cake.getInt("ItemId"));
        assertEquals(1012, cake.getInt("ItemPriceId"));
        assertEquals("Large", cake.getString("ItemPriceName"));
        assertEquals(2, cake.getInt("ItemQuantity"));
        assertEquals("Happy birthday Sara", cake.getString("ItemInstructions"));
        assertEquals(44.0, cake.getDouble("ItemTotalPrice"), 0.001);
        assertEquals(40.0, cake.getDouble("ItemTotalOfferPrice"), 0.001);
        // A line not sold by weight carries weight 0.
        assertEquals(0, cake.getInt("ItemWeight"));
        JSONObject option = cake.getJSONArray("itemOptions").getJSONObject(0);
        assertEquals(1003, option.getInt("optionId"));
        assertEquals(2, option.getInt("optionParentId"));
        assertEquals("Name on cake", option.getString("optionName"));
        assertEquals(2.0, option.getDouble("optionPrice"), 0);
        JSONObject pastries = basket.getJSONObject(1);
        assertEquals(202, pastries.getInt("ItemId"));
        // The order's Weight 0.5 kg comes back as 500 grams with weight unit id 1.
        assertEquals(500, pastries.getInt("ItemWeight"));
        assertEquals(app.getString(R.string.Gram_st), pastries.getString("ItemWeightName"));
        assertEquals(1, pastries.getInt("WeightUnitId"));
        assertEquals(4.0, pastries.getDouble("ItemTotalPrice"), 0.001);
        assertEquals("", pastries.getString("ItemInstructions"));
        assertEquals(0, pastries.getJSONArray("itemOptions").length());
    }

    /** Confirms the reorder, then agrees to leave the blocked cheesecake out; the checkout is asked for. */
    private void confirmReorder() {
        dialogTitled(app.getString(R.string.Reorder_st)).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog blocked = dialogTitled(app.getString(R.string.BlockedItems_st));
        assertTrue(blocked.getContentView().getText().toString().contains("Lotus cheesecake"));
        blocked.getActionButton(DialogAction.POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so callers can still read it with
        // getNextStartedActivity or Host.launchNext.
        assertTrue(Host.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
    }

    @Test
    public void reorderFromTheListReplacesTheBasketAndOpensTheCheckout() throws Exception {
        // A basket already holding another item, which the reorder must replace rather than add
        // to.
        app.getSharedPreferences("ShaheenPrefs", Context.MODE_PRIVATE).edit()
                .putString("Basket", "{\"BasketItems\":[{\"ItemId\":301,\"ItemName\":\"Orange juice\",\"ItemQuantity\":3}]}").commit();
        order(6, 4, CAKE, PASTRIES, LOTUS);
        OrderHistory history = openHistory(6);
        click(history, 0, R.id.ReOrderLayout);
        confirmReorder();
        assertReorderedBasket();
        // Host.launchNext builds the activity from the next started intent.
        Activity checkout = Host.launchNext();
        assertTrue(checkout instanceof CheckOutOrder);
        assertTrue(Host.waitUntil(() -> texts(checkout).contains("Name on cake"), 10000));
        assertFalse(texts(checkout).contains("Orange juice"));
    }

    @Test
    public void reorderAsksOnlyWhenItemsAreBlockedAndNeverOpensAnEmptyCheckout() throws Exception {
        // Order 10 holds only the blocked line, order 11 only the cake; order 11 is newest, so it
        // is row 0.
        order(10, 4, LOTUS);
        order(11, 4, CAKE);
        OrderHistory history = openHistory(11);
        click(history, 0, R.id.ReOrderLayout);
        dialogTitled(app.getString(R.string.Reorder_st)).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Host.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        // No blocked-items dialog came first: the checkout started straight after the
        // confirmation, and the latest dialog is still the reorder one.
        assertEquals(CheckOutOrder.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.Reorder_st), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals(1, storedBasket().length());

        // Row 1 is order 10, whose only line is blocked.
        click(history, 1, R.id.ReOrderLayout);
        dialogTitled(app.getString(R.string.Reorder_st)).getActionButton(DialogAction.POSITIVE).performClick();
        dialogTitled(app.getString(R.string.BlockedItems_st)).getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitUntil(() -> false, 500);
        assertEquals(0, storedBasket().length());
        // getNextStartedActivity consumed the earlier checkout intent at the top, so null here
        // means no checkout was started for the empty basket.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void reorderFromTheDetailsPutsTheSameBasketLines() throws Exception {
        // Status 5 is shown as canceled, and the activity reads the order id as a string extra
        // named "Id".
        order(7, 5, CAKE, PASTRIES, LOTUS);
        OrderDetails details = Robolectric.buildActivity(OrderDetails.class, new Intent().putExtra("Id", "7")).setup().get();
        assertTrue(Host.waitUntil(() -> texts(details).contains(app.getString(R.string.OrderIsCanceled_st)), 10000));
        details.findViewById(R.id.ReOrderLayout).performClick();
        confirmReorder();
        assertEquals(CheckOutOrder.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertReorderedBasket();
    }

    @Test
    public void detailsFromTheListShowLinesAndMoney() {
        JsonObject order = order(8, 2, CAKE, PASTRIES);
        order.addProperty("DeliveryOffer", 1.5);
        order.addProperty("PromotionCode", "SAVE10");
        order.addProperty("Discount", 4.4);
        order.addProperty("Redemption", 2.0);
        order.addProperty("Tax", 6.02);
        order.addProperty("Total", 43.62);
        // At UTC+5:30 the stored 10:15 creation time reads 3:45 PM, so the list converts it from
        // UTC to local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        OrderHistory history = openHistory(8);
        assertTrue(texts(history).contains(app.getString(R.string.CreationDate_st, "2026/12/08 3:45 PM")));
        click(history, 0, R.id.ViewOrderLayout);
        Activity details = Host.launchNext();
        assertTrue(details instanceof OrderDetails);
        assertTrue(Host.waitUntil(() -> texts(details).contains("Unicorn cake {Large}"), 10000));
        String shown = texts(details);
        assertTrue(shown, shown.contains(row(8) + app.getString(R.string.CreationDate_st, "2026/12/08")));
        assertTrue(shown.contains(app.getString(R.string.OrderInKitchen_st) + " | Unicorn cake {Large} | 2 | JOD 40.0 | Name on cake"));
        assertTrue(shown.contains(app.getString(R.string.orderSpecialInstructions_st, "Happy birthday Sara")));
        // The weight line shows 500 grams rather than the 0.5 kg stored in the order.
        assertTrue(shown.contains("Mixed pastries by weight {Kg} | 1 | JOD 4.0 | 500/" + app.getString(R.string.Gram_st)));
        // the money, at the foot of the list
        ListView list = details.findViewById(R.id.listview);
        list.setSelection(list.getCount() - 1);
        Host.waitUntil(() -> false, 300);
        String foot = texts(details);
        // Subtotal 44.0, fee 1.5, discount 4.4, 44.0 − 4.4 = 39.6, tax 6.02 at 16%, redemption
        // 2.0, 39.6 − 2.0 = 37.6, and total 37.6 + 6.02 + 1.5 − 1.5 = 43.62, since the delivery
        // offer cancels the fee.
        for (String money : new String[]{"JOD 44.0", "JOD 1.5", "JOD 0.0", "JOD 4.4", "JOD 39.6", "(16%)", "JOD 6.02", "JOD 2.0", "JOD 37.6", "JOD 43.62"}) {
            assertTrue(money + " in " + foot, foot.contains(money));
        }
        // With DeliveryOffer equal to the fee, the delivery amount is drawn struck through.
        assertTrue((((TextView) details.findViewById(R.id.delivery)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A delivery order (OrderType 1) hides the branch card, and an order still in the kitchen
        // offers no rating.
        assertEquals(View.GONE, details.findViewById(R.id.branchCard).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.RateOrderLayout).getVisibility());
    }

    @Test
    public void pickupDetailsFromAPushCallTheBranchAndRate() {
        JsonObject order = order(9, 4, PASTRIES);
        // A pickup order at branch 2 with no delivery fee, so the branch card and call button
        // show.
        order.addProperty("OrderType", 2);
        order.addProperty("BranchId", 2);
        order.addProperty("DeliveryFee", 0.0);
        // as Master opens it for an "Order" push
        Activity details = Robolectric.buildActivity(OrderDetails.class, new Intent().putExtra("Id", "9")
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().get();
        assertTrue(Host.waitUntil(() -> texts(details).contains("Sweifieh branch"), 10000));
        assertTrue(texts(details).contains(app.getString(R.string.OrderIsClosed_st)));
        details.findViewById(R.id.callBranch).performClick();
        // The call button starts a dial intent, not a call, so no call permission is needed.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+96265920002", dial.getData().toString());

        details.findViewById(R.id.RateOrderLayout).performClick();
        MaterialDialog dialog = dialogTitled(app.getString(R.string.RateOrder_st));
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(5);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits on the server's copy of the order, which the rating request updates.
        assertTrue(Host.waitUntil(() -> order.get("Rated").getAsBoolean(), 10000));
        assertEquals(5.0, order.get("Rating").getAsDouble(), 0);
        Host.waitUntil(() -> false, 200);
        assertEquals(View.GONE, details.findViewById(R.id.RateOrderLayout).getVisibility());
    }
}
