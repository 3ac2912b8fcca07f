/*
 * Drives the check-out screen end to end under Robolectric against a local server that Host.setUp
 * starts fresh before each test, with English set in AppState. Each test signs in, seeds the
 * server account or its data, writes a basket into the app's shared preferences and opens
 * CheckOutOrder. It then clicks through views and child screens and checks the texts shown and the
 * orders the server records. Child screens are reached with Host.launchNext, and their results are
 * handed back by hand with back. Tests that change shared server data or the default time zone
 * restore it in a finally block.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.torremex.www.shaheen.ordering.CheckOutOrder;
import com.torremex.www.shaheen.ordering.DateTimeActivity;
import com.torremex.www.shaheen.ordering.MapActivity;
import com.torremex.www.shaheen.utils.AppState;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.ServerStandIn;
import standin.ShadowPhoneGeocoder;

/** Check-out: address and fee, pickup, promo code, balance, later, payment type and placing the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CheckoutJobsTest {

    /** Basket lines as the product screen stores them. */
    static final String CAKE = "{\"ItemId\":101,\"ItemName\":\"Unicorn cake\",\"ItemURL\":\"http://127.0.0.1:9/cake.png\","
            + "\"ItemPrice\":20,\"ItemOfferPrice\":18,\"ItemPriceId\":1012,\"ItemPriceUnit\":\"JOD\",\"ItemPriceName\":\"Large\",\"HasOptions\":true,"
            + "\"ItemInstructions\":\"No nuts\",\"ItemQuantity\":2,\"ItemUniqueId\":11,\"ItemTotalPrice\":47,\"ItemTotalOfferPrice\":43,\"ItemWeight\":0,"
            + "\"itemOptions\":[{\"optionId\":1002,\"optionPrice\":1.5,\"optionName\":\"Sparkler\",\"optionParentId\":1},"
            + "{\"optionId\":1003,\"optionPrice\":2,\"optionName\":\"Name on cake\",\"optionParentId\":2}]}";
    /**
     * A line sold by weight: 500 of unit "Gram", one piece, with no options. Only the
     * morning-baking refusal at the end of the file uses it.
     */
    static final String PASTRIES = "{\"ItemId\":202,\"ItemName\":\"Mixed pastries by weight\",\"ItemPrice\":8,"
            + "\"ItemOfferPrice\":0,\"ItemPriceId\":2021,\"ItemPriceUnit\":\"JOD\",\"HasOptions\":false,\"ItemInstructions\":\"\",\"ItemQuantity\":1,"
            + "\"ItemUniqueId\":12,\"ItemTotalPrice\":4,\"ItemTotalOfferPrice\":0,\"ItemWeight\":500,\"ItemWeightName\":\"Gram\",\"WeightUnitId\":1,\"itemOptions\":[]}";
    /**
     * Four croissants at 0.75 each, with ItemTotalPrice 3 and no offer price. The pickup, placing
     * and refusal tests use it.
     */
    static final String CROISSANTS = "{\"ItemId\":201,\"ItemName\":\"Cheese croissant\",\"ItemPrice\":0.75,"
            + "\"ItemOfferPrice\":0,\"ItemPriceId\":2011,\"ItemPriceUnit\":\"JOD\",\"HasOptions\":false,\"ItemInstructions\":\"\",\"ItemQuantity\":4,"
            + "\"ItemUniqueId\":13,\"ItemTotalPrice\":3,\"ItemTotalOfferPrice\":0,\"ItemWeight\":0,\"itemOptions\":[]}";

    /**
     * Static, so it keeps counting across every test in the class and each signIn uses a number no
     * earlier test used.
     */
    private static int phone = 1;
    private ServerStandIn server;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets its own server and its own accounts.
        server = start();
    }

    /** A fresh start of the app in English, as Master leaves it. */
    static ServerStandIn start() {
        ServerStandIn server = Host.setUp();
        AppState.language = "en";
        AppState.languageCode = 2;
        return server;
    }

    static ServerStandIn.Account signIn(ServerStandIn server) {
        // The counter fills the last four digits, so the first sign-in in a run uses
        // "96279110001", the next "96279110002", and so on.
        return Host.signIn(server, String.format("9627911%04d", phone++));
    }

    /** The basket in the local store, empty when there is none. */
    static JsonArray basket() {
        // The same preferences file and key that open writes, so this reads back what the screen
        // left after an order.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("ShaheenPrefs", 0).getString("Basket", null);
        // A missing key yields an empty array, which lets a test assert a size of 0 whether the
        // app cleared the basket or removed the key.
        return stored == null ? new JsonArray() : JsonParser.parseString(stored).getAsJsonObject().getAsJsonArray("BasketItems");
    }

    /** Check-out, as the basket button opens it, with these lines in the basket. */
    static CheckOutOrder open(ServerStandIn server, String... lines) {
        // commit writes synchronously, so the basket is stored before the activity below is
        // created and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ShaheenPrefs", 0).edit()
                .putString("Basket", "{\"BasketItems\":[" + String.join(",", lines) + "]}").commit();
        // The screen fills its lists from the network, so the wait below is needed before any test
        // touches the spinners.
        CheckOutOrder screen = Robolectric.buildActivity(CheckOutOrder.class).setup().get();
        // the basket, the side items, the addresses and the branches have come
        assertTrue(Host.waitUntil(() -> texts(screen).contains("Subtotal | JOD") && texts(screen).contains("People also added | ")
                && ((MaterialSpinner) screen.findViewById(R.id.addressSpinner)).getAdapter() != null
                && ((MaterialSpinner) screen.findViewById(R.id.branchesSpinner)).getAdapter() != null, 10000));
        return screen;
    }

    /** Whether the screen shows these texts, within ten seconds. */
    static boolean shows(Activity screen, String... expected) {
        // Every expected text must be contained at the same moment, and the method returns false
        // rather than failing, so callers wrap it in assertTrue.
        return Host.waitUntil(() -> java.util.Arrays.stream(expected).allMatch(texts(screen)::contains), 10000);
    }

    static String texts(Activity screen) {
        // The texts of the whole window, joined by Host.texts; the tests match them as " |
        // "-separated runs, such as "Subtotal | JOD".
        return Host.texts(screen.getWindow().getDecorView());
    }

    static MaterialDialog dialog() {
        // The latest dialog any screen opened, cast because the app builds its dialogs with
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog on top, once one other than the loading dialog shows. */
    static String answer(Activity screen) {
        // The loading dialog is skipped by its please-wait text, so this waits for the real reply
        // and fails the test after ten seconds.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.pleaseWait_st)), 10000));
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static void choose(CheckOutOrder screen, int spinner, int position) {
        ((MaterialSpinner) screen.findViewById(spinner)).setSelection(position);
        // The condition never holds, so this only lets the selection's work run for 300 ms; the
        // result is ignored.
        Host.waitUntil(() -> false, 300);
        // an address's fee comes behind the loading dialog
        assertTrue(Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    static JsonObject address(ServerStandIn.Account account, int id, int area) {
        // CityId is the area divided by ten with integer division: area 21 gives CityId 2 and area
        // 12 gives CityId 1.
        JsonObject address = JsonParser.parseString("{\"Id\":" + id + ",\"Name\":\"Home " + id + "\",\"Address\":\"Street " + id
                + "\",\"CityId\":" + area / 10 + ",\"AreaId\":" + area + "}").getAsJsonObject();
        // Added to the account before open, so the screen's address list already holds it; it sits
        // at position 1 of the spinner in the tests.
        account.addresses.add(address);
        return address;
    }

    /** "Later": the day that many days ahead and the time in minutes after midnight, as the user picks them. */
    static void later(CheckOutOrder screen, int days, int minutes) {
        // Choosing "Later" first is what the date-time row expects before it opens the picker.
        screen.findViewById(R.id.LaterRadioButton).performClick();
        screen.findViewById(R.id.SelectDateTimeLayout).performClick();
        DateTimeActivity dates = (DateTimeActivity) Host.launchNext();
        MaterialCalendarView calendar = dates.findViewById(R.id.calendarView);
        LocalDate date = LocalDate.now().plusDays(days);
        // The month is passed one lower because CalendarDay.from takes a zero-based month here;
        // the same shift appears in the lead-time test.
        CalendarDay day = CalendarDay.from(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        calendar.setSelectedDate(day);
        // Setting the selection does not call the listener, so the test calls onDateSelected
        // itself to make the screen work out the allowed times.
        dates.onDateSelected(calendar, day, true);
        ((SeekBar) dates.findViewById(R.id.seekBar)).setProgress(minutes);
        dates.findViewById(R.id.proceedButton).performClick();
        // The picker's result is passed back to check-out, which then shows the chosen day and
        // time.
        back(screen, dates);
    }

    static JsonObject find(JsonArray array, String key, int value) {
        for (JsonElement e : array) {
            // The key must exist in every element, and getAsInt must work on its value; the first
            // match wins and null means none matched.
            if (e.getAsJsonObject().get(key).getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The result of the screen "from" goes back to the screen that started it. */
    static void back(Activity to, Activity from) {
        // This takes the next intent started for a result from "to", so calls must follow the
        // order in which screens were launched. The result code and intent are whatever "from" set
        // before it finished.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void order(CheckOutOrder screen) {
        // Clearing the recorded dialogs keeps answer from reading a dialog left by an earlier
        // order.
        ShadowDialog.reset();
        screen.findViewById(R.id.checkOutMainButton).performClick();
    }

    @Test
    public void deliveryListsTheAddressesWithTheirFeeAndAddsANewOne() {
        ServerStandIn.Account account = signIn(server);
        // Area 21 maps to CityId 2, which the screen shows as Irbid with a delivery fee of JOD
        // 2.5.
        address(account, 700, 21);
        CheckOutOrder screen = open(server, CAKE);
        assertTrue(shows(screen, "Delivery | Select area"));
        // Position 0 of the spinner is the hint, which is why "Select area" shows before the
        // choice.
        choose(screen, R.id.addressSpinner, 1);
        assertTrue(shows(screen, "Home 700 | Street 700 , Irbid", "Delivery | JOD 2.5", "Total | JOD 52.38"));

        screen.findViewById(R.id.addNewAddress).performClick();
        Activity add = Host.launchNext();
        MaterialSpinner city = add.findViewById(R.id.CitySpinner);
        // Four entries in the city spinner; position 1 chosen below becomes CityId 1 in the saved
        // address.
        assertTrue(Host.waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() == 4, 5000));
        city.setSelection(1);
        Host.waitUntil(() -> false, 300);
        // the areas cannot be had: the area screen says so and closes, and asks again when opened again
        ServerStandIn.Handler areasRoute = server.route("GET Common/GetDeliveryAreas", r -> "<");
        try {
            add.findViewById(R.id.AreaEditText).performClick();
            Activity failed = Host.launchNext();
            assertTrue(answer(failed).startsWith(failed.getString(R.string.noIntenetTitle_st)));
            assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
            // Confirming the failure dialog closes the area screen, and its result still has to be
            // delivered with back so that add's launched intents stay in step.
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(failed.isFinishing());
            back(add, failed);
        } finally {
            server.route("GET Common/GetDeliveryAreas", areasRoute);
        }
        add.findViewById(R.id.AreaEditText).performClick();
        Activity areas = Host.launchNext();
        ListView list = areas.findViewById(R.id.searchList);
        assertTrue(shows(areas, "Abdoun | Sweifieh | Khalda"));
        // Item 1 of the list becomes AreaId 12 in the saved address.
        shadowOf(list).performItemClick(1);
        back(add, areas);

        // the phone knows where it is and what is there
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location("gps");
        here.setLatitude(31.9566);
        here.setLongitude(35.8622);
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "Wakalat St 14");
        place.setSubLocality("Sweifieh");
        // The geocoder shadow holds static state, so it is cleared before the single address is
        // added.
        ShadowPhoneGeocoder.addresses.clear();
        ShadowPhoneGeocoder.addresses.add(place);
        // confirmed before the map is ready: there is nothing to choose yet
        MapActivity early = Robolectric.buildActivity(MapActivity.class).create().get();
        early.findViewById(R.id.selectButton).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(early.isFinishing());
        // location is off: the user turns it on in the settings screen, which answers "cancelled"
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        add.findViewById(R.id.MapImageView).performClick();
        Activity map = Host.launchNext();
        assertTrue(answer(map).startsWith(map.getString(R.string.EnableGPS_st)));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        // A cancelled result from the settings screen must still lead the map to read the
        // location, which is now on and set.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(shows(map, "Wakalat St 14 Sweifieh"));
        // the phone's geocoder may ask the network: never on the main thread
        assertNotSame(Looper.getMainLooper().getThread(), ShadowPhoneGeocoder.askedOn);
        map.findViewById(R.id.selectButton).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        back(add, map);
        ((EditText) add.findViewById(R.id.BuildingNom)).setText("12");
        ((EditText) add.findViewById(R.id.FloorNom)).setText("3");
        ((EditText) add.findViewById(R.id.ApartmentNom)).setText("5");
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(Host.waitUntil(add::isFinishing, 5000));
        // The server gives the Id, so it is removed before the rest is compared field by field.
        JsonObject saved = account.addresses.get(0).deepCopy();
        saved.remove("Id");
        assertEquals("{\"Name\":\"Home\",\"Address\":\"Wakalat St 14 Sweifieh\",\"CityId\":1,\"AreaId\":12,\"Phone\":\"" + account.phone
                + "\",\"BuildingNumber\":\"12\",\"Floor\":\"3\",\"Apartment\":\"5\",\"Latitude\":\"31.9566\",\"Longitude\":\"35.8622\"}", saved.toString());

        // Back on check-out, the new address is chosen; it is in Amman with a fee of JOD 1.0,
        // which lowers the total from 52.38 to 50.88.
        back(screen, add);
        assertTrue(shows(screen, "Home | Wakalat St 14 Sweifieh , Amman", "Delivery | JOD 1.0", "Total | JOD 50.88"));
    }

    @Test
    public void pickupOffersTheBranchesThatTakeOrders() {
        ServerStandIn.Account account = signIn(server);
        CheckOutOrder screen = open(server, CROISSANTS);
        screen.findViewById(R.id.pickUpRadioButton).performClick();
        // Pickup hides the address and fee, so the total of JOD 3.48 holds no delivery fee.
        assertEquals(View.GONE, screen.findViewById(R.id.deliveryLayout).getVisibility());
        // Three entries, the hint included, of the branches the server offers. Position 2 is sent
        // as BranchId 2.
        assertEquals(3, ((MaterialSpinner) screen.findViewById(R.id.branchesSpinner)).getAdapter().getCount());
        assertTrue(shows(screen, "Total | JOD 3.48"));
        choose(screen, R.id.branchesSpinner, 2);
        order(screen);
        answer(screen);
        JsonObject placed = account.orders.get(0);
        // OrderType 2 is what the screen sends for pickup, as this test checks.
        assertEquals(2, placed.get("OrderType").getAsInt());
        assertEquals(2, placed.get("BranchId").getAsInt());
        assertEquals(3.48, placed.get("Total").getAsDouble(), 0);
    }

    @Test
    public void anAcceptedPromoCodeShowsTheDiscountAndCanBeRemoved() {
        signIn(server);
        CheckOutOrder screen = open(server, CAKE);
        enterPromo(screen, "save10");
        // 10% of the cake lines' offer total of 43 is 4.3, leaving 38.7; the total falls from
        // 49.88 to 44.89.
        assertTrue(shows(screen, "Discount(10%)", "JOD 4.3", "JOD 38.7", "Total | JOD 44.89"));
        // With a code applied, the same button removes it and hides the promo row.
        screen.findViewById(R.id.promoButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.promoLinear).getVisibility());
        assertTrue(shows(screen, "Total | JOD 49.88"));
    }

    static void enterPromo(CheckOutOrder screen, String code) {
        screen.findViewById(R.id.promoEditText).performClick();
        // The code is typed into the input dialog that the promo field opened.
        dialog().getInputEditText().setText(code);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Read after the confirmation, so this is the loading dialog the check opened; waiting for
        // it to hide means the reply has arrived.
        MaterialDialog loading = dialog();
        assertTrue(Host.waitUntil(() -> !loading.isShowing(), 5000));
    }

    @Test
    public void theBalanceIsOfferedWithPointsAndTakenOffTheOrder() {
        ServerStandIn.Account account = signIn(server);
        // 250 points show as a balance of JOD 2.5.
        account.points = 250;
        address(account, 701, 12);
        CheckOutOrder screen = open(server, CAKE);
        choose(screen, R.id.addressSpinner, 1);
        assertTrue(shows(screen, "Redeem my balance | My balance | JOD 2.5"));
        screen.findViewById(R.id.redeemCheckBox).performClick();
        // Redeeming changes the grand total but not the total, which is sent as 47.98 with
        // Redemption 2.5.
        assertTrue(shows(screen, "Total | JOD 47.98 | Grand total | JOD 40.5"));
        order(screen);
        answer(screen);
        assertEquals(2.5, account.orders.get(0).get("Redemption").getAsDouble(), 0);
        assertEquals(47.98, account.orders.get(0).get("Total").getAsDouble(), 0);
        // The whole balance is spent, so the account's points drop to zero.
        assertEquals(0, account.points);
    }

    @Test
    public void anOrderForLaterCarriesTheChosenDayAndTime() {
        ServerStandIn.Account account = signIn(server);
        address(account, 702, 12);
        CheckOutOrder screen = open(server, CAKE);
        choose(screen, R.id.addressSpinner, 1);
        later(screen, 2, 14 * 60 + 30);
        LocalDate day = LocalDate.now().plusDays(2);
        // The screen shows the day in ISO form and the time in 12-hour form, and sends both as an
        // ISO local date-time.
        assertTrue(shows(screen, "Later | " + day + " 02:30PM"));
        order(screen);
        answer(screen);
        assertEquals(day + "T14:30:00", account.orders.get(0).get("DeliveryDate").getAsString());
    }

    @Test
    public void onlyTheListedPaymentTypesAreOfferedAndTheChosenOneIsSent() {
        ServerStandIn.Account account = signIn(server);
        address(account, 703, 12);
        CheckOutOrder screen = open(server, CAKE);
        // cash and card on delivery are listed; online and online SMS are not
        assertTrue(shows(screen, "Payment method | Cash | Card on delivery | [Special request]"));
        choose(screen, R.id.addressSpinner, 1);
        // Card on delivery is sent as PaymentTypeId 4.
        screen.findViewById(R.id.CardOnDeliveryLayout).performClick();
        order(screen);
        answer(screen);
        assertEquals(4, account.orders.get(0).get("PaymentTypeId").getAsInt());

        // paid online, the order is placed as any other
        JsonArray types = server.data.getAsJsonObject("orders").getAsJsonObject("checkOut").getAsJsonArray("paymentTypes");
        // Adding type 2 makes the online row appear on a fresh screen. It is taken off in finally
        // because the list belongs to the server's shared data.
        types.add(JsonParser.parseString("{\"Id\":2,\"Name\":\"Online\"}"));
        // Cleared so that get(0) below is the online order.
        account.orders.clear();
        try {
            CheckOutOrder online = open(server, CAKE);
            choose(online, R.id.addressSpinner, 1);
            online.findViewById(R.id.CreditCardLayout).performClick();
            order(online);
            assertTrue(answer(online).contains(online.getString(R.string.PendingForReview_st)));
            assertEquals(0, basket().size());
            assertEquals(2, account.orders.get(0).get("PaymentTypeId").getAsInt());
        } finally {
            types.remove(types.size() - 1);
        }
    }

    @Test
    public void thePeopleAlsoAddedListAsksForTheNextPageAtItsEnd() {
        signIn(server);
        // Requests made before open are counted first, so only this screen's page requests are
        // compared at the end.
        long asked = server.requestLog.stream().filter("GET Product/GetAlsoPeopleAddedItems"::equals).count();
        CheckOutOrder screen = open(server, CAKE);
        RecyclerView side = screen.findViewById(R.id.FooterRecyclerView);
        JsonArray products = server.data.getAsJsonObject("catalogue").getAsJsonArray("products");
        JsonArray kept = products.deepCopy();
        try {
            // 23 products in stock, 10 a page: the fourth page is empty and ends the paging
            for (int shown : new int[]{10, 20, 23, 23}) {
                assertTrue(Host.waitUntil(() -> side.getAdapter().getItemCount() == shown, 5000));
                // Prices are cleared before the third page is asked for, so only rows 20 to 22
                // come without a price.
                if (shown == 20) { // the third page's products have no price now
                    products.forEach(p -> p.getAsJsonObject().add("Prices", new JsonArray()));
                }
                side.scrollToPosition(shown - 1);
                Host.waitUntil(() -> false, 500);
            }
        } finally {
            // Every product gets its prices back from the copy by its Id, so later tests on this
            // server see them again.
            products.forEach(p -> p.getAsJsonObject().add("Prices", find(kept, "Id", p.getAsJsonObject().get("Id").getAsInt()).get("Prices")));
        }
        assertEquals(asked + 4, server.requestLog.stream().filter("GET Product/GetAlsoPeopleAddedItems"::equals).count());
        // their rows, made again from rows that showed a price, show none
        for (int i = 0; i < side.getChildCount(); i++) {
            // Rows are reused, so a row from the first pages that showed a price must show an
            // empty price when bound to a product without one.
            if (side.getChildAdapterPosition(side.getChildAt(i)) >= 20) {
                assertEquals("", ((TextView) side.getChildAt(i).findViewById(R.id.priceHeaderTxt)).getText().toString());
            }
        }
    }

    @Test
    public void theFirstDayThatCanBeChosenStartsAtNowPlusTheLeadTime() {
        signIn(server);
        // from 18:00 here, a lead time of the rest of the month and 12 hours ends early on the next month's 1st
        int offset = Math.floorMod(18 - LocalTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 14 are taken as negative, so 22 becomes -2, which is still 18:00 local and
        // stays within the range ZoneOffset accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        JsonObject rules = server.data.getAsJsonObject("orders").getAsJsonObject("checkOut");
        LocalDate today = LocalDate.now();
        // From 18:00 on day d of a month with L days, (L - d) days bring the time to 18:00 on the
        // last day, and 12 hours more to 06:00 on the 1st of the next month.
        int lead = (today.lengthOfMonth() - today.getDayOfMonth()) * 24 * 60 + 12 * 60;
        rules.addProperty("minimumPeriodToOrder", lead);
        try {
            CheckOutOrder screen = open(server, CAKE);
            screen.findViewById(R.id.LaterRadioButton).performClick();
            screen.findViewById(R.id.SelectDateTimeLayout).performClick();
            DateTimeActivity dates = (DateTimeActivity) Host.launchNext();
            // the screen adds five minutes to the lead time
            LocalDateTime earliest = LocalDateTime.now().plusMinutes(lead + 5);
            MaterialCalendarView calendar = dates.findViewById(R.id.calendarView);
            CalendarDay first = CalendarDay.from(earliest.getYear(), earliest.getMonthValue() - 1, 1);
            calendar.setSelectedDate(first);
            dates.onDateSelected(calendar, first, true);
            // A delta of one minute allows the clock to move between this line and the screen's
            // own reading of now.
            assertEquals(earliest.getHour() * 60 + earliest.getMinute(), ((SeekBar) dates.findViewById(R.id.seekBar)).getProgress(), 1);
        } finally {
            // This puts back the server data's lead time and the system time zone for the tests
            // that follow.
            rules.addProperty("minimumPeriodToOrder", 60);
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void placingAnOrderEmptiesTheBasketAndLeadsToTheHistory() {
        ServerStandIn.Account account = signIn(server);
        // Area 11 gives free delivery: the fee of JOD 1.5 is shown and sent as DeliveryOffer, and
        // the total leaves it out.
        address(account, 704, 11);
        CheckOutOrder screen = open(server, CAKE, CROISSANTS);
        choose(screen, R.id.addressSpinner, 1);
        assertTrue(shows(screen, "Delivery | Free | JOD 1.5", "Total | JOD 53.36"));
        order(screen);
        assertTrue(answer(screen).contains(screen.getString(R.string.PendingForReview_st)));
        assertEquals(0, basket().size());
        JsonObject placed = account.orders.get(0);
        assertEquals(53.36, placed.get("Total").getAsDouble(), 0);
        assertEquals(1.5, placed.get("DeliveryOffer").getAsDouble(), 0);
        assertEquals(704, placed.get("AddressId").getAsInt());
        // One line for each basket entry, the cake and the croissants.
        assertEquals(2, placed.getAsJsonArray("Lines").size());

        // "Order history", beside "Home"
        ((ViewGroup) Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).getParent()).getChildAt(1).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        // Master is started with the extra "CheckOutOrder" set to "OrderHistory", and check-out
        // finishes.
        assertEquals("OrderHistory", next.getStringExtra("CheckOutOrder"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theServersRefusalsShowWhatCheckoutSays() {
        ServerStandIn.Account account = signIn(server);
        address(account, 705, 12);
        CheckOutOrder screen = open(server, CROISSANTS);
        choose(screen, R.id.addressSpinner, 1);
        JsonObject today = find(server.data.getAsJsonObject("orders").getAsJsonObject("checkOut").getAsJsonArray("days"),
                "DayId", LocalDate.now().getDayOfWeek().getValue() % 7 + 1);
        JsonObject croissant = find(server.data.getAsJsonObject("catalogue").getAsJsonArray("products"), "Id", 201);
        try {
            // A status-1 order already on the account makes the server refuse the new one with the
            // pending-order error.
            account.orders.add(JsonParser.parseString("{\"Id\":9000,\"Status\":1,\"Lines\":[]}").getAsJsonObject());
            order(screen);
            assertTrue(answer(screen).startsWith(screen.getString(R.string.PendingErrorTitle39_st)));
            account.orders.clear();

            today.addProperty("CanOrder", false);
            order(screen);
            // Each refusal starts with the server's text, and each switch is set back before the
            // next order so that only one cause applies at a time.
            assertTrue(answer(screen).startsWith("Ordering is closed now. |"));
            today.addProperty("CanOrder", true);

            today.addProperty("CanDeliver", false);
            order(screen);
            assertTrue(answer(screen).startsWith("We deliver on other days. |"));
            today.addProperty("CanDeliver", true);

            croissant.addProperty("OutOfStock", true);
            order(screen);
            // The unavailable item's name follows the stock text with two spaces and a dash.
            assertTrue(answer(screen).contains(screen.getString(R.string.ItemsNotAvailabel_st) + "  - Cheese croissant"));
        } finally {
            // Set again in finally, so a failed assertion cannot leave today closed or the
            // croissant out of stock.
            today.addProperty("CanOrder", true);
            today.addProperty("CanDeliver", true);
            croissant.addProperty("OutOfStock", false);
        }

        CheckOutOrder morning = open(server, PASTRIES);
        choose(morning, R.id.addressSpinner, 1);
        // Two days ahead at 05:30, before the morning-baking hours the server sends, so the order
        // is refused and none is stored.
        later(morning, 2, 5 * 60 + 30);
        order(morning);
        assertTrue(answer(morning).contains("Morning baking: 05:00 Morning - 07:00 Morning"));
        assertTrue(account.orders.isEmpty());
    }
}
