package com.torremex.www.shaheen;

import static com.torremex.www.shaheen.CheckoutJobsTest.CAKE;
import static com.torremex.www.shaheen.CheckoutJobsTest.CROISSANTS;
import static com.torremex.www.shaheen.CheckoutJobsTest.PASTRIES;
import static com.torremex.www.shaheen.CheckoutJobsTest.answer;
import static com.torremex.www.shaheen.CheckoutJobsTest.basket;
import static com.torremex.www.shaheen.CheckoutJobsTest.choose;
import static com.torremex.www.shaheen.CheckoutJobsTest.dialog;
import static com.torremex.www.shaheen.CheckoutJobsTest.enterPromo;
import static com.torremex.www.shaheen.CheckoutJobsTest.later;
import static com.torremex.www.shaheen.CheckoutJobsTest.open;
import static com.torremex.www.shaheen.CheckoutJobsTest.shows;
import static com.torremex.www.shaheen.CheckoutJobsTest.order;
import static com.torremex.www.shaheen.CheckoutJobsTest.signIn;
import static com.torremex.www.shaheen.CheckoutJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torremex.www.shaheen.ordering.CheckOutOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.ServerStandIn;

/** The rules under check-out: line totals and quantities, promotion code statuses, the order's prices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CheckoutRulesTest {

    /** A kilogram of pastries: the product screen stores a full kilogram as weight 1. */
    private static final String KILO = PASTRIES.replace("\"ItemWeight\":500,\"ItemWeightName\":\"Gram\"", "\"ItemWeight\":1,\"ItemWeightName\":\"KG\"")
            .replace("\"ItemTotalPrice\":4", "\"ItemTotalPrice\":8").replace("\"ItemUniqueId\":12", "\"ItemUniqueId\":14");
    /**
     * Assigned again before every test by setUp, so each test works against the server that
     * CheckoutJobsTest.start returned for it.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = CheckoutJobsTest.start();
    }

    /**
     * Reads ItemQuantity from the line at this position in the basket that basket() returns, so
     * the checks see the stored quantity and not the number drawn on screen.
     */
    private static int quantity(int line) {
        return basket().get(line).getAsJsonObject().get("ItemQuantity").getAsInt();
    }

    /**
     * getChildAt counts only rows that are laid out, so the line index works only while every
     * basket line is on screen; the tall h2000dp configuration gives room for the four lines used
     * here.
     */
    private static void tap(ListView lines, int line, int button) {
        lines.getChildAt(line).findViewById(button).performClick();
        // The condition is never true, so this simply lets 300 ms pass for the click's work to
        // finish.
        Host.waitUntil(() -> false, 300);
    }

    @Test
    public void quantitiesStayFrom1To29AndLineTotalsFollowWeightAndOptions() {
        signIn(server);
        // Croissants at the 29 ceiling, with a line total of 21.75, which is 29 × 0.75.
        String many = CROISSANTS.replace("\"ItemQuantity\":4", "\"ItemQuantity\":29").replace("\"ItemTotalPrice\":3", "\"ItemTotalPrice\":21.75");
        CheckOutOrder screen = open(server, many, PASTRIES, KILO, CAKE);
        ListView lines = screen.findViewById(R.id.listviewCheckOut);
        // Plus at 29 and then Minus on the pastries line at 1 must both leave their quantities as
        // they were.
        tap(lines, 0, R.id.Plus);
        tap(lines, 1, R.id.Minus);
        assertEquals(29, quantity(0));
        assertEquals(1, quantity(1));
        // One Plus on each of the other three lines: pastries and the kilogram go from 1 to 2.
        tap(lines, 1, R.id.Plus);
        tap(lines, 2, R.id.Plus);
        tap(lines, 3, R.id.Plus);
        // The 500 g line costs 4 for one unit, so two make 8; the kilogram line costs 8 for one,
        // so two make 16.
        assertEquals(8.0, basket().get(1).getAsJsonObject().get("ItemTotalPrice").getAsDouble(), 0);
        assertEquals(16.0, basket().get(2).getAsJsonObject().get("ItemTotalPrice").getAsDouble(), 0);
        JsonObject cake = basket().get(3).getAsJsonObject();
        // Both cake totals grow by half: 47 × 1.5 = 70.5 and 43 × 1.5 = 64.5.
        assertEquals(70.5, cake.get("ItemTotalPrice").getAsDouble(), 0);
        // The subtotal adds the cake's 64.5, not its 70.5: 21.75 + 8 + 16 + 64.5 = 110.25.
        assertEquals(64.5, cake.get("ItemTotalOfferPrice").getAsDouble(), 0);
        // each line counts its offer total where it has one
        assertTrue(shows(screen, "Subtotal | JOD 110.25"));
    }

    @Test
    public void eachPromotionCodeStatusShowsItsMessage() {
        ServerStandIn.Account account = signIn(server);
        // A past order that carries SAVE10 is what makes that code come back as already used.
        account.orders.add(JsonParser.parseString("{\"Id\":9100,\"Status\":4,\"PromotionCode\":\"SAVE10\",\"Lines\":[]}").getAsJsonObject());
        CheckOutOrder screen = open(server, CROISSANTS);
        TextView error = screen.findViewById(R.id.ErrorPromoText);
        // Each pair is the code typed and the name of the string resource that ErrorPromoText must
        // then show.
        String[][] cases = {{"SUMMER20", "PromoExpired_st"}, {"SAVE10", "PromoUsed_st"}, {"NOPE", "PromoInvalidNumber_st"},
                {"RAMADAN", "PromoInvalidNumber_st"}};
        for (String[] c : cases) {
            enterPromo(screen, c[0]);
            // The resource is looked up by name, so the table can hold names instead of R ids.
            int message = screen.getResources().getIdentifier(c[1], "string", screen.getPackageName());
            // The code typed is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], screen.getString(message), error.getText().toString());
        }
        // a code whose minimum the basket does not reach
        enterPromo(screen, "JOD5");
        // The croissant line totals 3, below this code's minimum of 25.
        assertTrue(answer(screen).contains(screen.getString(R.string.MinimumOrderAmountDesc_st) + " JOD 25.0"));
        dialog().dismiss();
        // a refused code takes nothing off when the totals are worked out again
        tap(screen.findViewById(R.id.listviewCheckOut), 0, R.id.Plus);
        // Croissants go from 4 to 5 at 0.75, giving 3.75; with tax that is 3.75 × 1.16 = 4.35, and
        // no discount is taken.
        assertTrue(shows(screen, "Total | JOD 4.35"));
        assertFalse(texts(screen).contains(screen.getString(R.string.Discount_st)));
        // nor does it hold the order back with its minimum
        screen.findViewById(R.id.pickUpRadioButton).performClick();
        choose(screen, R.id.branchesSpinner, 1);
        order(screen);
        assertTrue(answer(screen).contains(screen.getString(R.string.PendingForReview_st)));

        // The cake line's offer total of 43 reaches the minimum of 25, so the same code is
        // accepted here: 43 − 5 = 38, and 38 × 1.16 = 44.08.
        CheckOutOrder bigger = open(server, CAKE);
        enterPromo(bigger, "JOD5");
        assertTrue(shows(bigger, "JOD 5.0", "JOD 38.0", "Total | JOD 44.08"));
    }

    @Test
    public void theOrderIsPricedFromTheCatalogueNotFromTheBasket() {
        ServerStandIn.Account account = signIn(server);
        // Every basket price of the cake is set to 1 or 0, so the screen's own subtotal is 2 + 4 +
        // 8 = 14.0.
        String cheap = CAKE.replace("\"ItemPrice\":20", "\"ItemPrice\":1").replace("\"ItemOfferPrice\":18", "\"ItemOfferPrice\":0")
                .replace("\"ItemTotalPrice\":47", "\"ItemTotalPrice\":2").replace("\"ItemTotalOfferPrice\":43", "\"ItemTotalOfferPrice\":0")
                .replace("\"optionPrice\":1.5", "\"optionPrice\":0");
        CheckOutOrder screen = open(server, cheap, PASTRIES, KILO);
        assertTrue(shows(screen, "Subtotal | JOD 14.0"));
        enterPromo(screen, "SAVE10");
        screen.findViewById(R.id.pickUpRadioButton).performClick();
        choose(screen, R.id.branchesSpinner, 1);
        // for later: the pastries cannot be had in their morning baking slot
        later(screen, 2, 14 * 60 + 30);
        order(screen);
        answer(screen);
        JsonObject placed = account.orders.get(0);
        // The server gets 43 for the cake from the catalogue, plus 4 and 8 for the pastries: 55,
        // not the 14 the basket showed.
        assertEquals(55.0, placed.get("SubTotal").getAsDouble(), 0);
        // SAVE10 takes 10% of 55.
        assertEquals(5.5, placed.get("Discount").getAsDouble(), 0);
        // Tax is taken after the discount: 16% of 55 − 5.5 = 49.5 is 7.92.
        assertEquals(7.92, placed.get("Tax").getAsDouble(), 0);
        // 49.5 + 7.92 = 57.42.
        assertEquals(57.42, placed.get("Total").getAsDouble(), 0);
        assertEquals("SAVE10", placed.get("PromotionCode").getAsString());
        assertEquals(1, placed.get("BranchId").getAsInt());
        assertEquals(1, placed.get("PaymentTypeId").getAsInt());
        JsonObject cake = placed.getAsJsonArray("Lines").get(0).getAsJsonObject();
        // 18 and 43 are the catalogue's offer price and offer total, which the basket had set to
        // 0.
        assertEquals(18.0, cake.get("UnitPrice").getAsDouble(), 0);
        assertEquals(43.0, cake.get("Total").getAsDouble(), 0);
        // The two option ids are sent in the order the basket lists them.
        assertEquals("[1002,1003]", "[" + cake.getAsJsonArray("Options").get(0).getAsJsonObject().get("OptionItemId") + ","
                + cake.getAsJsonArray("Options").get(1).getAsJsonObject().get("OptionItemId") + "]");
        // The 500 g line is sent as weight 0.5 and the KG line as 1.0, with its catalogue total of
        // 8.
        assertEquals(0.5, placed.getAsJsonArray("Lines").get(1).getAsJsonObject().get("Weight").getAsDouble(), 0);
        assertEquals(1.0, placed.getAsJsonArray("Lines").get(2).getAsJsonObject().get("Weight").getAsDouble(), 0);
        assertEquals(8.0, placed.getAsJsonArray("Lines").get(2).getAsJsonObject().get("Total").getAsDouble(), 0);
    }
}
