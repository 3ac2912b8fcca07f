/*
 * Drives the catalogue screens reached from the home tab, namely Master's home, PagerActivity,
 * ItemsListActivity and SubCategory, against the test server, checking what they show, how they
 * load page after page and how they recover from failed requests. setUp gives each test a fresh
 * server with an empty request log and sets languageCode to 2; tearDown restores the page size of
 * 10 that several tests cut to 2. home() signs in a new user each time and waits for the first
 * root category's sections, section() and rootStrip() pick views out of the home list, and
 * requests() counts GETs for a path in the server's log. Tests that reroute a path or change
 * network state undo it in finally blocks.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torremex.www.shaheen.addToBasket.AddToBasketActivity;
import com.torremex.www.shaheen.addToBasket.AddToBasketPager;
import com.torremex.www.shaheen.ordering.ItemsListActivity;
import com.torremex.www.shaheen.ordering.SubCategory;
import com.torremex.www.shaheen.products.PagerActivity;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.ServerStandIn;

/**
 * The catalogue jobs from the home tab: home sections, root categories, the category pager, product
 * lists, sub-categories and the taps that open them. The screen is tall, so that lists lay out whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CatalogueJobsTest {

    /**
     * Static, so it keeps counting across tests and each home() call signs in a phone number not
     * used before.
     */
    private static int phones;
    private ServerStandIn server;
    /**
     * Kept so the slider test can pause, stop and resume the same Master.
     */
    private ActivityController<Master> controller;

    @Before
    public void setUp() {
        server = Host.setUp();
        server.requestLog.clear();
        // Every test starts with languageCode 2, whatever an earlier test set.
        AppState.languageCode = 2;
    }

    @After
    public void tearDown() {
        // Restores the default for tests that cut the page size to 2.
        pageSize(10);
    }

    private void pageSize(int size) {
        // Changes how many items the server puts in each page from the next request on.
        server.data.getAsJsonObject("catalogue").addProperty("pageSize", size);
    }

    private int requests(String path) {
        // The server thread appends to the log, so counting locks it like the writer.
        synchronized (server.requestLog) {
            return Collections.frequency(server.requestLog, "GET " + path);
        }
    }

    private static String texts(View view) {
        return Host.texts(view);
    }

    private static String texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    private static Intent nextStarted() {
        // Peeks without removing, so a later getNextStartedActivity or launchNext still sees the
        // same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Master in English for a signed-in user, once the home tab shows the first root category's sections. */
    private Master home() {
        // The counter is padded to four digits: 962791010001 for the first call, 962791010002 for
        // the next.
        Host.signIn(server, "96279101" + String.format("%04d", ++phones));
        AppUtils.putStringPreference("UserLanguage", "en", RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Master.class).setup();
        Master master = controller.get();
        // A cheesecake name shows only once the first root category's sections have loaded.
        assertTrue(Host.waitUntil(() -> texts(master).contains("Strawberry cheesecake"), 10000));
        return master;
    }

    /** The home section whose title is the given one. */
    private static View section(Activity master, String title) {
        RecyclerView list = master.findViewById(R.id.homeRecyclerView);
        // Starts at 1 because row 0 is the root category strip that rootStrip reads.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.productsTitle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no section " + title + " in " + texts(list));
    }

    private static RecyclerView rootStrip(Activity master) {
        // Row 0 of the home list holds the root category strip.
        return ((RecyclerView) master.findViewById(R.id.homeRecyclerView)).getChildAt(0).findViewById(R.id.rv_category);
    }

    @Test
    public void homeShowsTurningSliderRootCategoriesAndSectionsAndRefreshes() {
        Master master = home();
        RecyclerView strip = rootStrip(master);
        // Three root categories; the first is selected.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(1.0f, strip.getChildAt(0).getAlpha(), 0);
        // The selected category is fully opaque and the others are drawn at half alpha.
        assertEquals(0.5f, strip.getChildAt(1).getAlpha(), 0);
        // the sections of Cakes: products with price (and offer price), or sub-category tiles
        assertTrue(texts(section(master, "Most popular")).contains("Unicorn cake | 12.0 JOD | Car cake | 15.0 JOD"));
        assertTrue(texts(section(master, "Birthday cakes")).contains("Kids cakes"));
        View cheesecakes = section(master, "Cheesecakes");
        assertTrue(texts(cheesecakes).contains("Strawberry cheesecake | 15.0 JOD | 12.0 JOD"));
        RecyclerView products = cheesecakes.findViewById(R.id.rv_products);
        // The third cheesecake has an offer, so its regular price is struck through.
        TextView offered = products.getChildAt(2).findViewById(R.id.price);
        assertTrue((offered.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A product with no offer keeps its offer price view but invisible.
        assertEquals(View.INVISIBLE, products.getChildAt(0).findViewById(R.id.offerPrice).getVisibility());

        // the slider turns by itself, forward to the last offer and then back towards the first
        RecyclerView slider = master.findViewById(R.id.rv_slider);
        LinearLayoutManager sliderLayout = (LinearLayoutManager) slider.getLayoutManager();
        assertEquals(3, slider.getAdapter().getItemCount());
        // Each 100 ms of looper time records the first fully visible slide; wrapped becomes true
        // once slide 2 has been seen and a later position is lower than the last one. Positions
        // below 0, seen mid-scroll, do not overwrite last, and 150 steps bound the wait to 15 s of
        // looper time.
        int last = 0;
        boolean reachedLast = false;
        boolean wrapped = false;
        for (int i = 0; i < 150 && !wrapped; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int shown = sliderLayout.findFirstCompletelyVisibleItemPosition();
            reachedLast |= shown == 2;
            wrapped = reachedLast && shown >= 0 && shown < last;
            last = shown < 0 ? last : shown;
        }
        assertTrue(wrapped);

        // pull to refresh loads the home again, here with one offer fewer
        int homes = requests("Home/GetHome");
        SwipeRefreshLayout swipe = master.findViewById(R.id.swipe_layout);
        JsonArray sliders = server.data.getAsJsonObject("catalogue").getAsJsonArray("sliders");
        // The third offer is taken out for this refresh only and put back in finally.
        JsonElement offer = sliders.remove(2);
        try {
            // setRefreshing only shows the spinner and does not call the listener, so the listener
            // is read by reflection and called as a pull would.
            swipe.setRefreshing(true);
            listenerOf(swipe).onRefresh();
            // Done once the extra home request was made and the spinner stopped.
            assertTrue(Host.waitUntil(() -> requests("Home/GetHome") == homes + 1 && !swipe.isRefreshing(), 10000));
        } finally {
            sliders.add(offer);
        }
        assertTrue(texts(master).contains("Strawberry cheesecake"));
        // The reloaded slider has the two offers left.
        assertEquals(2, slider.getAdapter().getItemCount());

        // away from the home the slider stands still (once a turn under way ends); back on it, it turns again
        int[] moves = {0};
        slider.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Counts every scroll step of the slider, turned by the app or not.
                moves[0]++;
            }
        });
        controller.pause().stop();
        // Four seconds let a turn already under way end before counting starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        moves[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds away from the home without any scroll show the slider stopped.
        assertEquals(0, moves[0]);
        controller.start().resume();
        // Resuming starts the turning again.
        assertTrue(Host.waitUntil(() -> moves[0] > 0, 10000));
    }

    private static SwipeRefreshLayout.OnRefreshListener listenerOf(SwipeRefreshLayout swipe) {
        try {
            // SwipeRefreshLayout keeps its listener in the private mListener field; a missing
            // field or denied access comes out as IllegalStateException.
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anotherRootCategoryLoadsItsSectionsAndALongPressOpensThePager() {
        Master master = home();
        // Zaatar manakish 8, the section's tenth product, has no price
        JsonObject manakish = server.data.getAsJsonObject("catalogue").getAsJsonArray("products").get(15).getAsJsonObject();
        JsonArray prices = manakish.getAsJsonArray("Prices");
        // An empty Prices array is served only while the second root category loads.
        manakish.add("Prices", new JsonArray());
        try {
            // Tapping the second root category's image loads its own sections into the home.
            rootStrip(master).getChildAt(1).findViewById(R.id.categoryImage).performClick();
            assertTrue(Host.waitUntil(() -> texts(master).contains("Pastries | See more | Cheese croissant | 0.75 JOD"), 10000));
        } finally {
            manakish.add("Prices", prices);
        }
        // scrolled to its end, the strip binds it in a row that showed an earlier product
        RecyclerView pastries = section(master, "Pastries").findViewById(R.id.rv_products);
        // Scrolling one position at a time, with 100 ms idle each, recycles rows so position 9 is
        // bound in a row that showed a priced product.
        for (int i = 1; i < 10; i++) {
            pastries.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only the name shows at position 9; no price is left over from the row's earlier product.
        assertEquals("Zaatar manakish 8", texts(pastries.getLayoutManager().findViewByPosition(9)));
        // The Cakes sections were replaced, not added to.
        assertFalse(texts(master).contains("Cheesecakes"));
        assertEquals(1.0f, rootStrip(master).getChildAt(1).getAlpha(), 0);
        // The selection alpha moved with the tap.
        assertEquals(0.5f, rootStrip(master).getChildAt(0).getAlpha(), 0);

        // A long press opens the category pager instead of loading sections.
        rootStrip(master).getChildAt(2).findViewById(R.id.categoryImage).performLongClick();
        Intent intent = nextStarted();
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Drinks", intent.getStringExtra("Title"));
        assertEquals(3, intent.getIntExtra("id", 0));
        // The brand id goes in as the String "1".
        assertEquals("1", intent.getStringExtra("selectedBrandId"));
    }

    @Test
    public void pagerHasATabForEverySubCategoryOverAllPagesAndTheBasketFooter() {
        // Pages of two split the three sub-categories over two requests.
        pageSize(2);
        // The basket footer should show two lines and 24.0 + 15.5 = 39.5.
        AppState.settings.saveData("Basket", "{\"BasketItems\":[{\"ItemName\":\"Unicorn cake\",\"ItemTotalPrice\":24.0,\"ItemPriceUnit\":\"JOD\"},"
                + "{\"ItemName\":\"Car cake\",\"ItemTotalPrice\":15.5,\"ItemPriceUnit\":\"JOD\"}]}", 0, null, RuntimeEnvironment.getApplication(), null);
        // as the home's long press on Cakes starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerActivity.class)
                .putExtra("Title", "Cakes").putExtra("id", 1).putExtra("position", 0)
                .putExtra("selectedBrandName", "oakridge").putExtra("selectedBrandId", "1");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        assertTrue(Host.waitUntil(() -> viewPager.getAdapter() != null, 10000));
        // pages of two: both pages of the three sub-categories are in
        assertEquals(3, viewPager.getAdapter().getCount());
        assertTrue(texts(pager.findViewById(R.id.sliding_tabs)).contains("Most popular | Birthday cakes | Cheesecakes"));
        assertEquals("Cakes", pager.getSupportActionBar().getTitle().toString());
        // Basket line count in the footer.
        assertEquals("2", ((TextView) pager.findViewById(R.id.quantityFooter)).getText().toString());
        // Sum of the stored lines' ItemTotalPrice values, 39.5.
        assertEquals("JOD 39.5", ((TextView) pager.findViewById(R.id.priceFooter)).getText().toString());

        // the first tab: a product grid of the most popular products
        assertTrue(Host.waitUntil(() -> texts(viewPager).contains("Unicorn cake"), 10000));
        // a tab with sub-categories shows their grid, and the title follows the tab
        viewPager.setCurrentItem(1);
        // Sub-category tiles show upper-case titles.
        assertTrue(Host.waitUntil(() -> texts(viewPager).contains("KIDS CAKES"), 10000));
        // The action bar title changes to the selected tab's sub-category.
        assertEquals("Birthday cakes", pager.getSupportActionBar().getTitle().toString());
        viewPager.setCurrentItem(2);
        assertTrue(Host.waitUntil(() -> texts(viewPager).contains("Lotus cheesecake"), 10000));
        assertEquals("Cheesecakes", pager.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void thePagerShowsTheLoadedPagesWhenALaterPageFails() {
        pageSize(2);
        // pages after the first answer with an error status, then the connection drops, then the
        // phone is offline when page 2 is due
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The status that later pages fail with, changed once per pass.
        int[] status = {500};
        ServerStandIn.Handler[] pages = new ServerStandIn.Handler[1];
        pages[0] = server.route("GET Category/GetSubCategories", r -> {
            // Only page 1 is answered; every later page throws with the current status.
            if (!"1".equals(r.query("pageNumber"))) {
                throw new ServerStandIn.Status(status[0]);
            }
            return pages[0].handle(r);
        });
        try {
            // One pass each for an error status, a lost connection and an offline phone; with -1
            // the phone goes offline while the server is locked, so page 2 is never sent.
            for (int answer : new int[] {500, 0, -1}) {
                status[0] = answer;
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerActivity.class)
                        .putExtra("Title", "Cakes").putExtra("id", 1).putExtra("selectedBrandId", "1");
                PagerActivity pager;
                // Holding the lock keeps page 1's answer back until the phone is offline.
                synchronized (server) {
                    pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
                    if (answer < 0) {
                        shadowOf(connectivity).setActiveNetworkInfo(null);
                    }
                }
                ViewPager viewPager = pager.findViewById(R.id.viewpager);
                assertTrue(Host.waitUntil(() -> viewPager.getAdapter() != null, 10000));
                // Each time the pager keeps the two sub-categories of page 1.
                assertEquals(2, viewPager.getAdapter().getCount());
            }
            // The error cases leave the something-went-wrong toast.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());

            // a first page answered with an error status closes the screen after the toast
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // Now the first page fails too; the previous handler this returns is not kept, as the
            // finally block restores the one from before both reroutes.
            server.route("GET Category/GetSubCategories", r -> {
                throw new ServerStandIn.Status(500);
            });
            // Clears earlier toasts so the check below sees only this screen's toast.
            ShadowToast.reset();
            PagerActivity failed = Robolectric.buildActivity(PagerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PagerActivity.class).putExtra("id", 1)).setup().get();
            // With no page loaded the screen closes itself.
            assertTrue(Host.waitUntil(failed::isFinishing, 10000));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
        } finally {
            server.route("GET Category/GetSubCategories", pages[0]);
        }
    }

    @Test
    public void theBrandIdExtraIsReadAsEitherCallerPutsIt() {
        // CategoryAdapter puts the String "1" (the pager test above); ordering/Home puts the int 1
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerActivity.class).putExtra("id", 1).putExtra("selectedBrandId", 1);
        // The int 1 loads the same tab content as the String "1".
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        // the first tab asks for the brand's most popular products
        assertTrue(Host.waitUntil(() -> texts(pager.findViewById(R.id.viewpager)).contains("Blueberry cheesecake"), 10000));
    }

    private static ItemsListActivity itemsList(String title, String id) {
        // as a home section's "see more" starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemsListActivity.class)
                .putExtra("Title", title).putExtra("id", id)
                .putExtra("selectedBrandId", "1").putExtra("selectedBrandName", "acmebrand");
        // Returns once created; the list loads after this.
        return Robolectric.buildActivity(ItemsListActivity.class, intent).setup().get();
    }

    @Test
    public void productsLoadPageByPageAndATapOpensTheBasketPagerAtThatProduct() {
        ItemsListActivity list = itemsList("Pastries", "2");
        GridView grid = list.findViewById(R.id.listView);
        assertEquals("Pastries", list.getSupportActionBar().getTitle().toString());
        // 16 products in pages of 10: the grid asks for the next page as its end shows, until a page is empty
        assertTrue(Host.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16, 10000));
        // 16 products in pages of 10 take three requests: 10, then 6, then an empty page that
        // stops paging.
        assertTrue(Host.waitUntil(() -> requests("Product/GetCategoryItemsByCity") == 3, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of idle time adds no request after the empty page.
        assertEquals(3, requests("Product/GetCategoryItemsByCity"));
        assertTrue(texts(grid).contains("Cheese croissant | 0.75 JOD"));

        // Position 12 is on the second page.
        grid.performItemClick(null, 12, 12);
        Intent intent = nextStarted();
        assertEquals(AddToBasketPager.class.getName(), intent.getComponent().getClassName());
        assertEquals(12, intent.getIntExtra("position", -1));
        // The whole loaded list goes along as JSON, so the pager can swipe to products from either
        // page.
        assertTrue(intent.getStringExtra("itemsObject").contains("Zaatar manakish 11"));
        // The brand id came in as the String "1" and is passed on as the int 1.
        assertEquals(1, intent.getIntExtra("selectedBrandId", 0));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void cardsOfProductsWithoutAPriceShowNoneWhenMadeAgainFromPricedOnes() {
        ItemsListActivity list = itemsList("Pastries", "2");
        GridView grid = list.findViewById(R.id.listView);
        // Only the first page of 10 is loaded at this point.
        assertTrue(Host.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10, 10000));
        JsonArray products = server.data.getAsJsonObject("catalogue").getAsJsonArray("products");
        // A deep copy keeps every product's prices for the restore below.
        JsonArray kept = products.deepCopy();
        try { // the next page's products have no price now
            // Every product loses its prices, but only pages fetched from now on carry that.
            products.forEach(p -> p.getAsJsonObject().add("Prices", new JsonArray()));
            // Showing position 9 brings the grid's end into view and fetches page 2.
            grid.setSelection(9);
            assertTrue(Host.waitUntil(() -> grid.getAdapter().getCount() == 16, 10000));
            // Scrolling to the end binds the unpriced products in cards that showed priced ones.
            grid.setSelection(15);
            Host.waitUntil(() -> false, 300);
        } finally {
            // Puts each product's prices back from the copy by index.
            for (int i = 0; i < products.size(); i++) {
                products.get(i).getAsJsonObject().add("Prices", kept.get(i).getAsJsonObject().get("Prices"));
            }
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only cards at positions 10 and above hold products from the unpriced page.
            if (grid.getFirstVisiblePosition() + i >= 10) {
                assertEquals("", ((TextView) grid.getChildAt(i).findViewById(R.id.priceUnitHeader)).getText().toString());
            }
        }
    }

    @Test
    public void productListsShowTheEmptyAndOfflineStatesAndRetry() {
        // Category 1 has no products of its own, so its list is empty.
        ItemsListActivity empty = itemsList("Cakes", "1");
        assertTrue(Host.waitUntil(() -> texts(empty).contains(empty.getString(R.string.noItemsFragmentTitle_st)), 10000));
        // The retry button is kept for failures, not for an empty answer.
        assertFalse(texts(empty).contains(empty.getString(R.string.TryAgain_st))); // no retry where nothing failed

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Offline before the screen is built, so its first page is never sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ItemsListActivity offline = itemsList("Drinks", "3");
        // The retry button shows with the no-internet message.
        assertTrue(Host.waitUntil(() -> offline.findViewById(R.id.sendButton).getVisibility() == View.VISIBLE, 10000));
        assertTrue(texts(offline).contains(offline.getString(R.string.noIntenetFragmentTitle_st)));
        // A connected Wi-Fi network so the retry can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        offline.findViewById(R.id.sendButton).performClick();
        assertTrue(Host.waitUntil(() -> texts(offline).contains("Orange juice | 1.5 JOD"), 10000));
        assertFalse(texts(offline).contains(offline.getString(R.string.noIntenetFragmentTitle_st)));

        // a first page answered with an error status offers the retry too
        ServerStandIn.Handler products = server.route("GET Product/GetCategoryItemsByCity", r -> {
            throw new ServerStandIn.Status(500);
        });
        ItemsListActivity failed = itemsList("Drinks", "3");
        try {
            assertTrue(Host.waitUntil(() -> failed.findViewById(R.id.sendButton).getVisibility() == View.VISIBLE, 10000));
        } finally {
            // The handler is restored before the retry so the retry can succeed.
            server.route("GET Product/GetCategoryItemsByCity", products);
        }
        failed.findViewById(R.id.sendButton).performClick();
        assertTrue(Host.waitUntil(() -> texts(failed).contains("Orange juice | 1.5 JOD"), 10000));
    }

    @Test
    public void aProductPageThatFailedOrWasNotSentIsAskedForAgain() {
        // Synchronized because the handler appends from the server's thread while the test reads.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // for pages after the first: 500 an error status, 0 a lost connection, -1 the answer
        int[] status = {500};
        ServerStandIn.Handler[] pages = new ServerStandIn.Handler[1];
        pages[0] = server.route("GET Product/GetCategoryItemsByCity", r -> {
            asked.add(r.query("pageNumber"));
            // Page 1 always goes through; later pages throw while status is 500 or 0 and are
            // answered once it is -1.
            if (!"1".equals(r.query("pageNumber")) && status[0] >= 0) {
                throw new ServerStandIn.Status(status[0]);
            }
            return pages[0].handle(r);
        });
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            // page 1 is on its way (the server holds it while locked); its end shows while the phone is offline
            ItemsListActivity list;
            // Holding the lock keeps page 1 back until the phone is offline, so its end shows
            // offline.
            synchronized (server) {
                list = itemsList("Pastries", "2");
                shadowOf(connectivity).setActiveNetworkInfo(null);
            }
            GridView grid = list.findViewById(R.id.listView);
            // Ten cards, the last at position 9, are page 1 with the grid's end in view.
            assertTrue(Host.waitUntil(() -> grid.getChildCount() > 0 && grid.getLastVisiblePosition() == 9, 10000));
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // the grid's end shows again (as a scroll brings it back): page 2 is asked for and fails
            grid.invalidateViews();
            // Page 2 was asked for, failed with 500, and the progress bar hid again.
            assertTrue(Host.waitUntil(() -> asked.contains("2") && list.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000));
            status[0] = 0;
            grid.invalidateViews();
            // A second request for page 2 shows the failure did not stop paging.
            assertTrue(Host.waitUntil(() -> Collections.frequency(asked, "2") > 1, 5000));
            // A pause so the lost-connection answer is handled before the next rebind.
            Host.waitUntil(() -> false, 1500);
            status[0] = -1;
            grid.invalidateViews();
            // All 16 products are in once page 2 is answered and page 3 has been asked for.
            assertTrue(Host.waitUntil(() -> grid.getAdapter().getCount() == 16, 10000));
        } finally {
            server.route("GET Product/GetCategoryItemsByCity", pages[0]);
        }
    }

    @Test
    public void subCategoriesLoadPageByPageAndOpenTheNextLevelOrTheProducts() {
        pageSize(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCategory.class)
                .putExtra("Title", "Cakes").putExtra("id", "1")
                .putExtra("selectedBrandName", "northwind").putExtra("selectedBrandId", "1");
        // page 2 is not sent offline, then fails with an error status, then loses its connection:
        // each time the grid's end (shown again, as a scroll brings it back) asks for it again
        int[] status = {500};
        ServerStandIn.Handler[] pages = new ServerStandIn.Handler[1];
        // Only page 2 fails; page 3 is empty and is always answered.
        pages[0] = server.route("GET Category/GetSubCategories", r -> {
            if ("2".equals(r.query("pageNumber")) && status[0] >= 0) {
                throw new ServerStandIn.Status(status[0]);
            }
            return pages[0].handle(r);
        });
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        SubCategory screen;
        // The lock holds page 1 until the phone is offline, so page 2 is not sent at first.
        synchronized (server) {
            screen = Robolectric.buildActivity(SubCategory.class, intent).setup().get();
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        GridView grid = screen.findViewById(R.id.gridview);
        try {
            // Page 1's two sub-categories are showing.
            assertTrue(Host.waitUntil(() -> grid.getChildCount() == 2, 10000));
            shadowOf(connectivity).setActiveNetworkInfo(online);
            grid.invalidateViews();
            // At least page 1 and the failing page 2.
            assertTrue(Host.waitUntil(() -> requests("Category/GetSubCategories") >= 2, 5000));
            Host.waitUntil(() -> false, 1000);
            status[0] = 0;
            grid.invalidateViews();
            // One more request for page 2 after the status-500 failure.
            assertTrue(Host.waitUntil(() -> requests("Category/GetSubCategories") > 2, 5000));
            Host.waitUntil(() -> false, 1500);
            status[0] = -1;
            grid.invalidateViews();
            // The third sub-category comes with page 2's answer.
            assertTrue(Host.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000));
        } finally {
            server.route("GET Category/GetSubCategories", pages[0]);
        }
        assertTrue(Host.waitUntil(() -> texts(grid).contains("MOST POPULAR | BIRTHDAY CAKES | CHEESECAKES"), 10000));

        // Birthday cakes has sub-categories of its own, so its tile opens another SubCategory with
        // the String id "11".
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubCategory.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("id"));
        SubCategory birthday = (SubCategory) Robolectric.buildActivity(SubCategory.class, next).setup().get();
        assertTrue(Host.waitUntil(() -> texts(birthday).contains("KIDS CAKES"), 10000));

        // Cheesecakes has no sub-categories, so its tile opens its product list.
        grid.performItemClick(null, 2, 2);
        next = nextStarted();
        assertEquals(ItemsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cheesecakes", next.getStringExtra("Title"));
        Activity products = Host.launchNext();
        assertTrue(Host.waitUntil(() -> texts(products).contains("Lotus cheesecake"), 10000));

        // a first page answered with an error status offers the retry
        ServerStandIn.Handler subCategories = server.route("GET Category/GetSubCategories", r -> {
            throw new ServerStandIn.Status(500);
        });
        SubCategory failed = Robolectric.buildActivity(SubCategory.class, intent).setup().get();
        try {
            assertTrue(Host.waitUntil(() -> failed.findViewById(R.id.sendButton).getVisibility() == View.VISIBLE, 10000));
        } finally {
            // The handler is restored before the retry so the retry can succeed.
            server.route("GET Category/GetSubCategories", subCategories);
        }
        failed.findViewById(R.id.sendButton).performClick();
        assertTrue(Host.waitUntil(() -> texts(failed).contains("MOST POPULAR | BIRTHDAY CAKES"), 10000));
    }

    @Test
    public void seeMoreSliderAndProductTapsOpenTheirScreens() {
        Master master = home();
        RecyclerView slider = master.findViewById(R.id.rv_slider);
        // The first slide is the offer for product 101, and its tap opens that product's details.
        slider.getLayoutManager().findViewByPosition(0).findViewById(R.id.sliderImage).performClick();
        Intent offer = nextStarted();
        assertEquals(AddToBasketActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(101, offer.getIntExtra("id", 0));
        assertEquals("Unicorn cake", offer.getStringExtra("Title"));

        // See more on a product section opens the products list.
        section(master, "Most popular").findViewById(R.id.seeMore).performClick();
        Activity popular = Host.launchNext();
        assertTrue(popular instanceof ItemsListActivity);
        assertTrue(Host.waitUntil(() -> texts(popular).contains("Orange juice"), 10000));

        // See more on a section of sub-category tiles opens the sub-category grid.
        section(master, "Birthday cakes").findViewById(R.id.seeMore).performClick();
        Activity birthday = Host.launchNext();
        assertTrue(birthday instanceof SubCategory);
        assertTrue(Host.waitUntil(() -> texts(birthday).contains("KIDS CAKES"), 10000));

        // a home sub-category tile without sub-categories opens its products
        ((ViewGroup) section(master, "Birthday cakes").findViewById(R.id.rv_products)).getChildAt(0).findViewById(R.id.categoryTitle).performClick();
        Activity kids = Host.launchNext();
        assertTrue(kids instanceof ItemsListActivity);
        assertTrue(Host.waitUntil(() -> texts(kids).contains("Car cake"), 10000));

        RecyclerView popularProducts = section(master, "Most popular").findViewById(R.id.rv_products);
        // Tapping a product's image opens its details with the product's id and name.
        popularProducts.getChildAt(1).findViewById(R.id.productImage).performClick();
        Intent product = nextStarted();
        assertEquals(AddToBasketActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(102, product.getIntExtra("id", 0));
        assertEquals("Car cake", product.getStringExtra("Title"));
    }
}
