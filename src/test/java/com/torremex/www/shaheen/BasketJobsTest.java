/*
 * Drives the product details screen, the product pager opened from checkout's side items and the
 * basket review under Robolectric against a local test server, asserting both what the user sees
 * and what the stored basket holds. Each test gets its server from CheckoutJobsTest.start, usually
 * signs in, and opens a screen with the Intent extras a real tap would put. It then taps views and
 * checks the on-screen text through the shared texts/shows helpers and the JSON lines through
 * basket(). Tests that reroute a server path put the previous handler back in a finally block, so
 * later tests see the usual catalogue.
 */
package com.torremex.www.shaheen;

import static com.torremex.www.shaheen.CheckoutJobsTest.basket;
import static com.torremex.www.shaheen.CheckoutJobsTest.dialog;
import static com.torremex.www.shaheen.CheckoutJobsTest.open;
import static com.torremex.www.shaheen.CheckoutJobsTest.shows;
import static com.torremex.www.shaheen.CheckoutJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.torremex.www.shaheen.addToBasket.AddToBasketActivity;
import com.torremex.www.shaheen.addToBasket.AddToBasketPager;
import com.torremex.www.shaheen.ordering.CheckOutOrder;
import com.torremex.www.shaheen.stepertouch.StepperTouch;
import com.torremex.www.shaheen.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.ServerStandIn;

/** Product details, the product pager and the basket review, as the user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BasketJobsTest {

    /**
     * Set afresh in setUp for every test; route() on it swaps a path's handler and returns the one
     * it replaced, which each rerouting test must restore.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        // Comes from the checkout tests' start, so these tests run on the same server setup as the
        // checkout tests whose static helpers they import.
        server = CheckoutJobsTest.start();
    }

    private void signIn() {
        // Without this, tapping add to cart brings up the sign-in dialog instead, as the guest
        // test shows.
        CheckoutJobsTest.signIn(server);
    }

    /** The basket's first line holds these fields. */
    private static void stored(String... fields) {
        // Each fragment is matched as a plain substring of the first line's JSON text, so it must
        // be written exactly as Gson serializes it, key order included for fragments that span
        // several keys; the whole line is the failure message.
        for (String field : fields) {
            assertTrue(basket().get(0).toString(), basket().get(0).toString().contains(field));
        }
    }

    /** The product screen as a home product or offer opens it. */
    private Activity product(int id, String title) {
        // Same extras a home product or offer tap puts: the title, the int id and an empty
        // UrlImage.
        Activity screen = Robolectric.buildActivity(AddToBasketActivity.class, new Intent()
                .putExtra("Title", title).putExtra("id", id).putExtra("UrlImage", "")).setup().get();
        // The description text shows only once the server's details for this product are bound, so
        // callers can tap straight away.
        assertTrue(shows(screen, "Fresh every morning"));
        return screen;
    }

    @Test
    public void productDetailsAddTheChosenPriceOptionsQuantityAndInstructions() {
        signIn();
        Activity screen = product(101, "Unicorn cake");
        // the first price and the single choice's first option are chosen
        assertTrue(shows(screen, "Small | 12.0 JOD | Large | 20.0 JOD | 18.0 JOD"));
        // The button shows the offer total: Small's 12.0 plus the 2.0 of the single choice's
        // preselected option gives 14.0.
        assertTrue(texts(screen).endsWith("Add to cart | JOD 14.0"));
        ((RecyclerView) screen.findViewById(R.id.PriceRecyclerView)).getChildAt(1).performClick();
        // The second price cell is Large, whose offer price 18.0 plus the 2.0 option gives 20.0.
        assertTrue(texts(screen).endsWith("JOD 20.0"));
        ExpandableListView options = screen.findViewById(R.id.listViewOptions);
        // The packed (group 0, child 1) position is turned into the list's flat position; choosing
        // the 1.5 Sparkler raises 20.0 to 21.5.
        options.performItemClick(null, options.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        assertTrue(texts(screen).endsWith("JOD 21.5"));
        ((StepperTouch) screen.findViewById(R.id.stepperTouch)).getChildAt(2).performClick();
        // After the stepper's child 2 (its plus) is tapped, quantity 2 doubles 21.5 to 43.0.
        assertTrue(texts(screen).endsWith("JOD 43.0"));
        ((EditText) screen.findViewById(R.id.instructionsEditText)).setText("No nuts");

        // The instructions must be typed before this tap, since the line is stored as the tap
        // happens.
        screen.findViewById(R.id.addToCartButton).performClick();
        // the badge flies to the basket with the count, then the screen closes
        assertTrue(Host.waitUntil(screen::isFinishing, 5000));
        // The badge counts basket lines, one here, and the BasketNumber preference keeps the same
        // count for other screens.
        assertEquals("1", ((android.widget.TextView) screen.findViewById(R.id.badgeTextView)).getText().toString());
        assertEquals(1, AppUtils.getIntPreference("BasketNumber", screen));
        // Full total (20 + 1.5 + 2) × 2 = 47 and offer total (18 + 1.5 + 2) × 2 = 43; each option
        // is stored with the id of the group it was chosen in.
        stored("\"ItemPriceId\":1012", "\"ItemPriceName\":\"Large\"", "\"ItemInstructions\":\"No nuts\",\"ItemQuantity\":2",
                "\"ItemTotalPrice\":47,\"ItemTotalOfferPrice\":43", "\"itemOptions\":[{\"optionId\":1002,\"optionPrice\":1.5,"
                + "\"optionName\":\"Sparkler\",\"optionParentId\":1},{\"optionId\":1003,\"optionPrice\":2,\"optionName\":\"Name on cake\",\"optionParentId\":2}]");
    }

    @Test
    public void aProductSoldByWeightIsAddedWithItsWeight() {
        signIn();
        Activity screen = product(202, "Mixed pastries by weight");
        // Only a product sold by weight shows the weight layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weightLayout).getVisibility());
        // The price follows the seek bar: 8.0 at its starting position, 4.0 once its progress is
        // 500.
        assertTrue(texts(screen).endsWith("JOD 8.0"));
        ((SeekBar) screen.findViewById(R.id.weightSeekBar)).setProgress(500);
        assertTrue(texts(screen).endsWith("JOD 4.0"));
        screen.findViewById(R.id.addToCartButton).performClick();
        // The line is stored asynchronously after the tap, so the test waits for it rather than
        // checking at once.
        assertTrue(Host.waitUntil(() -> basket().size() == 1, 5000));
        // The trailing comma pins the total to exactly 4 rather than a number that merely starts
        // with 4; the weight is stored as the seek bar value with its unit.
        stored("\"ItemTotalPrice\":4,", "\"ItemWeight\":500,\"ItemWeightName\":\"Gram\",\"WeightUnitId\":1");
    }

    @Test
    public void productsWithoutAPriceStillShowAndShowNone() {
        // Keeps the current details handler so the wrapper can delegate to it and the finally
        // block can put it back.
        ServerStandIn.Handler details = server.route("GET Product/GetProductFullDetails", null);
        server.route("GET Product/GetProductFullDetails", r -> {
            JsonObject product = (JsonObject) details.handle(r);
            // The price list is taken out of every answer; only product 101 gets it back, so any
            // other product answers with no ProductItemPriceModel at all.
            JsonArray prices = (JsonArray) product.remove("ProductItemPriceModel");
            if (product.get("Id").getAsInt() == 101) { // eight more sizes, with no price yet
                for (int i = 0; i < 8; i++) {
                    // Each extra size copies the first size with a fresh Id from 1020 to 1027 and
                    // a JSON null Price.
                    JsonObject size = prices.get(0).getAsJsonObject().deepCopy();
                    size.addProperty("Id", 1020 + i);
                    size.add("Price", JsonNull.INSTANCE);
                    prices.add(size);
                }
                product.add("ProductItemPriceModel", prices);
            }
            return product;
        });
        try {
            // no price list at all
            Activity screen = product(201, "Cheese croissant");
            // With no price list at all the whole multiple-price layout is hidden.
            assertEquals(View.GONE, screen.findViewById(R.id.MultiplePricesLayout).getVisibility());
            // sizes without a price: their cells, made again from cells that showed a price, show none
            RecyclerView sizes = product(101, "Unicorn cake").findViewById(R.id.PriceRecyclerView);
            for (int i = 0; i < 8; i++) {
                // Eight scrolls of one cell width each move the strip far enough that cells which
                // showed Small and Large are recycled for the unpriced sizes.
                sizes.scrollBy(sizes.getChildAt(0).getWidth(), 0);
            }
            // A condition that never holds turns waitUntil into a 300 ms pause for the scroll to
            // settle.
            Host.waitUntil(() -> false, 300);
            for (int i = 0; i < sizes.getChildCount(); i++) {
                // Adapter positions 0 and 1 are the two priced sizes; every visible cell from
                // position 2 on must show an empty price, with no text left from its earlier
                // binding.
                if (sizes.getChildAdapterPosition(sizes.getChildAt(i)) >= 2) {
                    assertEquals("", ((TextView) sizes.getChildAt(i).findViewById(R.id.priceValueText)).getText().toString());
                }
            }
        } finally {
            // Restored even if an assertion fails, so later tests get full product details.
            server.route("GET Product/GetProductFullDetails", details);
        }
    }

    @Test
    public void aGuestIsAskedToSignInAndAnOutOfStockProductCannotBeAdded() {
        // No signIn yet, so this runs as a guest.
        Activity screen = product(101, "Unicorn cake");
        screen.findViewById(R.id.addToCartButton).performClick();
        assertEquals(screen.getString(R.string.SignDialogTitle_st), dialog().getTitleView().getText().toString());
        // The guest's tap adds nothing to the basket.
        assertTrue(basket().size() == 0);

        signIn();
        screen = product(105, "Lotus cheesecake");
        // Product 105 is out of stock on the server: the label shows and the add button is removed
        // entirely.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.outOfStock).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.addToCartButton).getVisibility());
    }

    @Test
    public void thePagerFromTheSideItemsSwipesBetweenProductsAndAddsThem() {
        signIn();
        // Opens checkout with the cake line already in the basket, so the side items list has
        // something to follow.
        CheckOutOrder checkout = open(server, CheckoutJobsTest.CAKE);
        RecyclerView sides = checkout.findViewById(R.id.FooterRecyclerView);
        // The second row must exist before it is read and tapped.
        assertTrue(Host.waitUntil(() -> sides.getChildCount() > 1, 5000));
        // the products most often ordered come first, so their order depends on the orders placed so far
        String second = Host.texts(sides.getChildAt(1));
        sides.getChildAt(1).performClick();
        // The row's tap starts AddToBasketPager; launchNext builds that started activity.
        AddToBasketPager pager = (AddToBasketPager) Host.launchNext();
        ViewPager pages = pager.findViewById(R.id.viewpager);
        // The pager opens on the tapped row's position, 1.
        assertEquals(1, pages.getCurrentItem());
        // The row's text begins with the same product's page title followed by its price.
        assertTrue(second.startsWith(pages.getAdapter().getPageTitle(1) + " | JOD"));
        String third = pages.getAdapter().getPageTitle(2).toString();
        pages.setCurrentItem(2);
        assertTrue(shows(pager, third));
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page now showing at position 2.
        Fragment page = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        page.getView().findViewById(R.id.addToCartButton).performClick();
        // Two lines: the cake that open put in plus the product just added from page 2.
        assertTrue(Host.waitUntil(() -> basket().size() == 2, 5000));
        assertEquals(third, basket().get(1).getAsJsonObject().get("ItemName").getAsString());
    }

    @Test
    public void theBasketReviewChangesQuantitiesDeletesLinesAndCancels() {
        signIn();
        CheckOutOrder screen = open(server, CheckoutJobsTest.CAKE, CheckoutJobsTest.PASTRIES, CheckoutJobsTest.CROISSANTS);
        // Three lines; the subtotal 50.0 is cake 43.0 plus pastries 4.0 plus croissants at 3.0.
        assertTrue(shows(screen, "Unicorn cake {Large} | JOD 47.0 | JOD 43.0 | Sparkler , Name on cake  "
                + "| Special instructions: No nuts | - | 2 | +", "Mixed pastries by weight | JOD 4.0 | 500/Gram | - | 1 | +", "Subtotal | JOD 50.0"));
        ListView lines = screen.findViewById(R.id.listviewCheckOut);
        // Plus on the third line, the croissants, raises the subtotal from 50.0 to 50.75, so one
        // croissant adds 0.75.
        lines.getChildAt(2).findViewById(R.id.Plus).performClick();
        assertTrue(shows(screen, "Subtotal | JOD 50.75"));
        // Minus on the cake takes it to quantity 1: 47.0 and 43.0 halve to 23.5 and 21.5, and the
        // subtotal drops by 21.5 to 29.25.
        lines.getChildAt(0).findViewById(R.id.Minus).performClick();
        assertTrue(shows(screen, "JOD 23.5 | JOD 21.5", "Subtotal | JOD 29.25"));

        // Deleting asks first; the line goes only after the dialog's positive button.
        lines.getChildAt(1).findViewById(R.id.delete).performClick();
        assertEquals(screen.getString(R.string.deleteOrder_st), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Host.waitUntil(() -> !texts(screen).contains("500/Gram"), 5000));
        // Removing the 4.0 pastries line leaves 29.25 − 4 = 25.25.
        assertTrue(shows(screen, "Subtotal | JOD 25.25"));
        assertEquals(2, basket().size());
        // The croissants, now at index 1, keep the quantity 5 they reached with the earlier plus.
        assertEquals(5, basket().get(1).getAsJsonObject().get("ItemQuantity").getAsInt());

        // Tapping the line's picture starts ImageActivity with the product's image address.
        lines.getChildAt(0).findViewById(R.id.image).performClick();
        Intent image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/cake.png", image.getStringExtra("ImageURL"));
        // the picture cannot be had again on the way back: the screen closes all the same
        Activity picture = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        picture.onBackPressed();
        // A longer wait than elsewhere, as the screen first tries to get the picture again.
        assertTrue(Host.waitUntil(picture::isFinishing, 10000));

        // Cancel also asks first; the positive button confirms.
        screen.findViewById(R.id.cancelMainButton).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        // Cancelling empties the stored basket as well as closing the screen.
        assertTrue(Host.waitUntil(() -> basket().size() == 0, 5000));
    }
}
