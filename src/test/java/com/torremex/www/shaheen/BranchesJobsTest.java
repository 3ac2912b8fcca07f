/*
 * Exercises the branch list opened from the drawer and the branch details screen against the test
 * server, checking that the stored first page shows before the network one, that paging stops on
 * an empty page, that failed or unsent pages are asked for again, and the map and dial intents.
 * setUp gets a server from Host and clears its request log, so request counts start from zero in
 * each test. tearDown puts the catalogue page size back to 10, since some tests shrink it to 2 to
 * force several pages. Tests that reroute a path or go offline undo it in finally blocks.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torremex.www.shaheen.api.ApiConfig;
import com.torremex.www.shaheen.branches.BranchDetails;
import com.torremex.www.shaheen.branches.Branches;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.ServerStandIn;

/** The branches jobs: the list from the drawer, cached and paged, and one branch's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BranchesJobsTest {

    private ServerStandIn server;
    /**
     * The Robolectric application, used for preferences, started intents and the connectivity
     * service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = Host.setUp();
        // Counts of GET calls made later in a test depend on this being empty at the start.
        server.requestLog.clear();
    }

    @After
    public void tearDown() {
        // Some tests cut the page size to 2; restoring it keeps later tests on single pages.
        server.data.getAsJsonObject("catalogue").addProperty("pageSize", 10);
    }

    private static String texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    /** The view holding the given text, as a user taps it: the row of the list it sits in. */
    private static View row(View root, String text) {
        // Walks up from the view with the text and returns the ancestor whose parent is a
        // RecyclerView, the row a user would tap; reaching the top of the tree without one fails
        // with the text as message.
        for (View view = textView(root, text); view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof RecyclerView) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals the given
     * text; null when none does.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void branchesFromTheDrawerShowTheStoredFirstPageThenTheServersList() {
        // The stored entry's key is the first page's full request URL, so it is what the list
        // shows before the server answers.
        String key = ApiConfig.baseUrl + "Branch/GetBranchesByBrandId?brandId=1&pageNumber=1";
        // Seeds the local store with a first page holding a single branch the server does not
        // have.
        AppState.settings.saveData(key, "{\"BranchModel\":[{\"Id\":1,\"Name\":\"Stored branch\"}]}", 0, null, app, null);
        Host.signIn(server, "962791020001");
        AppUtils.putStringPreference("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        // The drawer's Our branches row starts the Branches screen.
        row(master.getWindow().getDecorView(), master.getString(R.string.OurBranches_st)).performClick();
        Activity branches;
        // the server holds its answers while it is locked: what shows first comes from the local store
        synchronized (server) {
            branches = Host.launchNext();
            assertTrue(branches instanceof Branches);
            assertTrue(texts(branches).contains("Stored branch"));
        }
        Activity list = branches;
        // The server's three branches replace the stored one rather than joining it.
        assertTrue(Host.waitUntil(() -> texts(list).contains("Abdoun branch | Sweifieh branch | Irbid branch"), 10000));
        assertFalse(texts(list).contains("Stored branch"));
        // The server's answer overwrote the stored first page under the same key in the
        // ShaheenPrefs preferences.
        assertTrue(app.getSharedPreferences("ShaheenPrefs", 0).getString(key, "").contains("Irbid branch"));

        ListView listView = branches.findViewById(R.id.listview);
        // Tapping the third row opens that branch's details.
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        Intent details = shadowOf(app).peekNextStartedActivity();
        assertEquals(BranchDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Irbid branch", details.getStringExtra("Title"));
        // The id extra is an int taken from the branch's Id.
        assertEquals(3, details.getExtras().getInt("id"));
    }

    @Test
    public void branchesLoadPageByPageUntilAnEmptyPage() {
        // Pages of two turn three branches into a full page, a page of one and an empty page.
        server.data.getAsJsonObject("catalogue").addProperty("pageSize", 2);
        Activity list = Robolectric.buildActivity(Branches.class).setup().get();
        // in Arabic, the language that the app starts in
        assertTrue(Host.waitUntil(() -> texts(list).contains("فرع عبدون | فرع الصويفية | فرع إربد"), 10000));
        // page 2 holds the last branch, page 3 is empty and ends the paging
        assertTrue(Host.waitUntil(() -> Collections.frequency(server.requestLog, "GET Branch/GetBranchesByBrandId") == 3, 10000));
        // A pause that never ends early; afterwards the count must still be 3, so the empty page
        // stopped the paging.
        Host.waitUntil(() -> false, 1000);
        assertEquals(3, Collections.frequency(server.requestLog, "GET Branch/GetBranchesByBrandId"));
    }

    @Test
    public void theStoredListStaysWhenTheFirstPageComesBackEmpty() {
        String key = ApiConfig.baseUrl + "Branch/GetBranchesByBrandId?brandId=1&pageNumber=1";
        AppState.settings.saveData(key, "{\"BranchModel\":[{\"Id\":1,\"Name\":\"Stored branch\"}]}", 0, null, app, null);
        // Every page now comes back empty, including the first.
        ServerStandIn.Handler pages = server.route("GET Branch/GetBranchesByBrandId", r -> ServerStandIn.reply(true, "BranchModel", new ArrayList<>()));
        try {
            Activity list = Robolectric.buildActivity(Branches.class).setup().get();
            // page 1, and page 2 that the stored list's end asks for
            assertTrue(Host.waitUntil(() -> Collections.frequency(server.requestLog, "GET Branch/GetBranchesByBrandId") == 2, 10000));
            // A pause so any late answer would have replaced the list before it is checked.
            Host.waitUntil(() -> false, 1000);
            ListView listView = list.findViewById(R.id.listview);
            // The stored branch is still the first row, so an empty first page did not clear it.
            listView.performItemClick(listView.getChildAt(0), 0, 0);
            assertEquals("Stored branch", shadowOf(app).getNextStartedActivity().getStringExtra("Title"));
        } finally {
            server.route("GET Branch/GetBranchesByBrandId", pages);
        }
    }

    @Test
    public void aNextPageThatFailedOrWasNotSentIsAskedForAgain() {
        server.data.getAsJsonObject("catalogue").addProperty("pageSize", 2);
        // Synchronized because the handler appends from the server's thread while the test reads.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // for pages after the first: 500 an error status, 0 a lost connection, -1 the answer
        int[] status = {500};
        // A one-slot array lets the lambda call the handler that route returns, the one it
        // replaced.
        ServerStandIn.Handler[] pages = new ServerStandIn.Handler[1];
        pages[0] = server.route("GET Branch/GetBranchesByBrandId", r -> {
            asked.add(r.query("pageNumber"));
            // Page 1 always goes through; later pages throw while status is 500 or 0 and are
            // answered once it is -1.
            if (!"1".equals(r.query("pageNumber")) && status[0] >= 0) {
                throw new ServerStandIn.Status(status[0]);
            }
            return pages[0].handle(r);
        });
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            // page 1 comes; the list's end shows while the phone is offline
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Activity list = Robolectric.buildActivity(Branches.class).setup().get();
            ListView listView = list.findViewById(R.id.listview);
            // Page 1 brings two rows; its end shows while offline, so page 2 is not sent.
            assertTrue(Host.waitUntil(() -> listView.getChildCount() == 2, 10000));
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // the list's end shows again (as a scroll brings it back): page 2 is asked for and fails
            listView.invalidateViews();
            // Page 2 was asked for, failed with 500, and the progress bar hid again.
            assertTrue(Host.waitUntil(() -> asked.contains("2") && list.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000));
            status[0] = 0;
            listView.invalidateViews();
            // A second request for page 2 shows the failure with status 500 did not stop paging.
            assertTrue(Host.waitUntil(() -> Collections.frequency(asked, "2") > 1, 5000));
            // A pause so the lost-connection answer is handled before the next rebind.
            Host.waitUntil(() -> false, 1500);
            status[0] = -1;
            listView.invalidateViews();
            // The third branch appears only once page 2 is answered.
            assertTrue(Host.waitUntil(() -> texts(list).contains("فرع عبدون | فرع الصويفية | فرع إربد"), 10000));
        } finally {
            server.route("GET Branch/GetBranchesByBrandId", pages[0]);
        }
    }

    @Test
    public void branchDetailsTakeAPercentSignInTheNameAndReportALostConnection() {
        // The second branch in the catalogue, the one with id 2.
        JsonObject branch = server.data.getAsJsonObject("catalogue").getAsJsonArray("branches").get(1).getAsJsonObject();
        // A percent sign in the name must reach the map address as it is.
        branch.addProperty("NameAr", "فرع الصويفية 100%");
        try {
            BranchDetails details = Robolectric.buildActivity(BranchDetails.class, new Intent(app, BranchDetails.class).putExtra("id", 2)).setup().get();
            // The location icon shows only after the branch details arrive.
            assertTrue(Host.waitUntil(() -> details.findViewById(R.id.LocationImage).getVisibility() == View.VISIBLE, 10000));
            details.findViewById(R.id.LocationImage).performClick();
            // Latitude, longitude and the Arabic name go into the map query unencoded.
            assertEquals("http://maps.google.com/maps?q=loc:31.9566,35.8622 (فرع الصويفية 100%)", shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            // Restored even on failure, so other tests see the usual name.
            branch.addProperty("NameAr", "فرع الصويفية");
        }

        // Status 0 makes the details request end as a lost connection.
        ServerStandIn.Handler answer = server.route("GET Branch/GetBranchDetails", r -> {
            throw new ServerStandIn.Status(0);
        });
        try {
            BranchDetails lost = Robolectric.buildActivity(BranchDetails.class, new Intent(app, BranchDetails.class).putExtra("id", 1)).setup().get();
            assertTrue(Host.waitUntil(() -> lost.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000));
            // The latest dialog carries the no-internet title.
            assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(lost.getString(R.string.noIntenetTitle_st)));
        } finally {
            server.route("GET Branch/GetBranchDetails", answer);
        }
    }

    @Test
    public void branchDetailsShowTheBranchPageItsImagesAndOpenTheMapAndTheDialler() {
        // Arabic, as the app starts
        AppState.language = "ar";
        AppState.languageCode = 1;
        // as the branch list's tap starts it
        Intent intent = new Intent(app, BranchDetails.class).putExtra("Title", "فرع عبدون").putExtra("id", Integer.valueOf(1));
        BranchDetails details = Robolectric.buildActivity(BranchDetails.class, intent).setup().get();
        // The title comes from the server's Arabic name, the description from its text.
        assertTrue(Host.waitUntil(() -> texts(details).contains("فرع عبدون | Our first shop."), 10000));
        assertTrue(texts(details).contains("08:00 - 23:00"));
        assertTrue(texts(details).contains("Abdoun, Amman"));

        ViewPager pager = details.findViewById(R.id.pager);
        // Two images for this branch.
        assertEquals(2, pager.getAdapter().getCount());
        details.findViewById(R.id.rightArrow).performClick();
        // The right arrow moves one page forward.
        assertEquals(1, pager.getCurrentItem());
        details.findViewById(R.id.rightArrow).performClick();
        // At the last page a second right tap leaves the pager at 1.
        assertEquals(1, pager.getCurrentItem());
        details.findViewById(R.id.leftArrow).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Its result is not asserted: the dial icon may show later, and the tap below does not
        // depend on it.
        Host.waitUntil(() -> details.findViewById(R.id.CallImage).getVisibility() == View.VISIBLE, 2000);
        details.findViewById(R.id.LocationImage).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // ACTION_VIEW with a map address built from the branch's coordinates and name.
        assertEquals("http://maps.google.com/maps?q=loc:31.9539,35.8794 (فرع عبدون)", map.getDataString());
        details.findViewById(R.id.CallImage).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with the branch's number in international form.
        assertEquals("tel:+96265920001", dial.getDataString());
    }
}
