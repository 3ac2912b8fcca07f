/*
 * Drives the app's main Master activity under Robolectric against a test server that each test
 * reseeds through Host.setUp, then checks what the user sees and what reaches the server. Static
 * helpers start Master, open the drawer the way a finger would, read badges and dialog titles, and
 * take the intents Master fires one at a time. Tests seed the server account or local preferences
 * first, launch Master, trigger a tap or a push, and then wait on the server data, on preferences
 * or on toasts. OneSignal's answer to push registration is simulated by calling its private hook
 * through reflection from a background thread.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.torremex.www.shaheen.branches.Branches;
import com.torremex.www.shaheen.ordering.CheckOutOrder;
import com.torremex.www.shaheen.ordering.OrderHistory;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BadgeView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.ServerStandIn;

/** The main screen's jobs: tabs, drawer, badges, push registration, rating dialogs, language. */
@RunWith(RobolectricTestRunner.class)
public class MasterJobsTest {

    /**
     * Counter behind phone(); it is static, so it keeps counting across tests in the same JVM and
     * each test signs in with its own number.
     */
    private static int phones;
    /**
     * Server returned by Host.setUp for the current test; tests seed accounts on it and read what
     * the app posted to it.
     */
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test begins with a new server from Host.setUp.
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pads the counter to four digits, so the first call gives "962798000001"; past 9999 the
     * number gets one digit longer.
     */
    static String phone() {
        return "96279800" + String.format("%04d", ++phones);
    }

    /**
     * setup() runs the activity through create, start and resume.
     */
    static Master startMaster(Intent intent) {
        Master master = Robolectric.buildActivity(Master.class, intent).setup().get();
        // The condition never holds, so this only lets 300 ms of startup work run before the
        // activity is handed back.
        Host.waitUntil(() -> false, 300);
        return master;
    }

    static Master startMaster() {
        return startMaster(new Intent(RuntimeEnvironment.getApplication(), Master.class));
    }

    /** Opens the drawer as the user does (the toolbar's menu button) and taps the item at this position. */
    static void tapDrawerItem(Activity master, int position) {
        // The drawer panel is taken to be child 1 of the DrawerLayout; the checks below rely on
        // that.
        DrawerLayout layout = Host.find(master.getWindow().getDecorView(), DrawerLayout.class);
        Host.find(master.findViewById(R.id.toolbar), ImageButton.class).performClick();
        // Pumps up to 100 frames of 16 ms, about 1.6 s, calling computeScroll so the opening slide
        // can finish, and stops early once the drawer counts as open.
        for (int i = 0; i < 100 && !layout.isDrawerOpen(layout.getChildAt(1)); i++) {
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(layout.isDrawerOpen(layout.getChildAt(1)));
        RecyclerView items = Host.find(layout.getChildAt(1), RecyclerView.class);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so a
        // position outside the visible list ends in a NullPointerException rather than a clean
        // failure.
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the private BadgeView field by its name. A missing badge, a hidden one and one removed
     * from its parent all come back as null, so callers can tell "no badge" apart from its text.
     */
    static String badge(Master master, String field) {
        BadgeView badge = ReflectionHelpers.getField(master, field);
        return badge == null || badge.getVisibility() != View.VISIBLE || badge.getParent() == null ? null : badge.getText().toString();
    }

    /**
     * Only works on MaterialDialog; any other dialog type throws ClassCastException.
     */
    static String title(Dialog dialog) {
        return ((MaterialDialog) dialog).getTitleView().getText().toString();
    }

    /**
     * Takes the next intent the app started; each call consumes one, so successive calls walk
     * through the launches in order, and null means nothing more was started.
     */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * IsReaded is the flag the unread count goes by: three of these with one marked read should
     * give a badge of "2".
     */
    static JsonObject notification(int id, boolean read) {
        JsonObject notification = new JsonObject();
        notification.addProperty("Id", id);
        notification.addProperty("Subject", "Points");
        notification.addProperty("Message", "You got points");
        notification.addProperty("IsReaded", read);
        return notification;
    }

    @Test
    public void tabsAndBadgesOpenTheirScreens() {
        ServerStandIn.Account account = Host.signIn(server, phone());
        account.notifications.addAll(Arrays.asList(notification(1, false), notification(2, true), notification(3, false)));
        AppUtils.putStringPreference("Basket", "{\"BasketItems\":[{\"Id\":1},{\"Id\":2},{\"Id\":3}]}", app);
        Master master = startMaster();
        // The notification count arrives asynchronously from the server, so the test waits up to
        // 10 s for the badge to show before checking both counts.
        assertTrue(Host.waitUntil(() -> badge(master, "notificationBadge") != null, 10000));
        assertEquals("2", badge(master, "notificationBadge"));
        // The basket badge counts entries in the stored "Basket" JSON: three BasketItems give "3".
        assertEquals("3", badge(master, "basketBadge"));
        assertTrue(Host.texts(master.tabLayout).startsWith("Home | My points"));

        master.tabLayout.getTabAt(1).select();
        assertEquals(1, master.viewPager.getCurrentItem());
        // Back on the second tab returns to the first tab instead of leaving the activity.
        master.onBackPressed();
        assertEquals(0, master.viewPager.getCurrentItem());

        master.findViewById(R.id.notification).performClick();
        assertEquals(Notifications.class.getName(), nextStarted().getComponent().getClassName());
        // Opening notifications hides the badge right away.
        assertNull(badge(master, "notificationBadge"));
        master.findViewById(R.id.basket).performClick();
        assertEquals(CheckOutOrder.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void drawerItemsDoWhatTheySay() {
        Host.signIn(server, phone());
        Master master = startMaster();
        // Drawer positions 0 to 6 map, in order, to these screens. Position 7 opens the store
        // page, position 8 switches language (see the last test) and position 9 shows the website
        // dialog.
        List<Class<?>> screens = Arrays.asList(Master.class, ProfileActivity.class, OrderHistory.class, Branches.class,
                InviteFriends.class, ContactUs.class, ConnectWithUs.class);
        // Each tap must launch exactly its own screen; nextStarted consumes the intent so the next
        // pass checks only the next launch.
        for (int position = 0; position < screens.size(); position++) {
            tapDrawerItem(master, position);
            assertEquals(screens.get(position).getName(), nextStarted().getComponent().getClassName());
        }
        tapDrawerItem(master, 7);
        assertEquals("market://details?id=com.torremex.www.shaheen", nextStarted().getDataString());

        tapDrawerItem(master, 9);
        Dialog website = ShadowDialog.getLatestDialog();
        assertTrue(website.isShowing());
        // Tapping the website text both closes the dialog and starts a VIEW intent.
        website.findViewById(R.id.websiteText).performClick();
        assertFalse(website.isShowing());
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void guestIsAskedToSignInForSignedInOnlyItems() {
        Master master = startMaster();
        // Each of these taps, with no one signed in, must show the sign-in prompt instead of a
        // screen.
        List<Runnable> taps = Arrays.asList(() -> tapDrawerItem(master, 1), () -> tapDrawerItem(master, 2),
                () -> tapDrawerItem(master, 5), () -> master.findViewById(R.id.notification).performClick(),
                () -> master.findViewById(R.id.basket).performClick());
        for (Runnable tap : taps) {
            tap.run();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals(master.getString(R.string.SignDialogTitle_st), title(prompt));
            prompt.dismiss();
            // Dismissing the prompt must not start anything; a null next intent proves the tap was
            // fully blocked.
            assertNull(nextStarted());
        }
    }

    @Test
    public void revokedSessionOrInactiveDeviceOnTheCountSignsOut() {
        ServerStandIn.Account revoked = Host.signIn(server, phone());
        // Clearing both tokens on the server makes the app's session invalid once Master checks it
        // at startup.
        revoked.accessToken = null;
        revoked.sessionToken = null;
        Master first = startMaster();
        assertTrue(Host.waitUntil(first::isFinishing, 10000));
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
        // Signing out removes the stored session token as well as leaving the screen.
        assertNull(AppUtils.getStringPreference("SessionToken", app));

        ServerStandIn.Account inactive = Host.signIn(server, phone());
        // Listing the phone as inactive is a second, separate way to be signed out; this time the
        // access token must be gone too.
        server.data.getAsJsonArray("inactiveDevices").add(inactive.phone);
        Master second = startMaster();
        assertTrue(Host.waitUntil(second::isFinishing, 10000));
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(AppUtils.getStringPreference("AccessToken", app));
    }

    /** What OneSignal's server answers to the player registration (no network reaches it here): the player id. */
    static void pushSubscribed(String playerId) throws Exception {
        // The hook is private, so it is reached through reflection and made accessible before the
        // call.
        Method update = OneSignal.class.getDeclaredMethod("updateUserIdDependents", String.class);
        update.setAccessible(true);
        // it arrives on OneSignal's own network thread, which hands the observers over to the main thread
        Thread answer = new Thread(() -> {
            try {
                update.invoke(null, playerId);
            } catch (ReflectiveOperationException e) {
                // Wraps reflection failures so they fail the test from the worker thread.
                throw new IllegalStateException(e);
            }
        });
        answer.start();
        // join makes sure the hook has finished before the main looper is drained, so the
        // observers it posted to the main thread are queued by then and run in idle().
        answer.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushPlayerIdIsStoredAndSent() throws Exception {
        // Passes a null player id before the app starts, so the later id comes in as a change.
        pushSubscribed(null);
        ServerStandIn.Account account = Host.signIn(server, phone());
        Master master = startMaster();
        // the player id comes from OneSignal's server some time later, while the phone's memory is reclaimed
        System.gc();
        String playerId = UUID.randomUUID().toString();
        pushSubscribed(playerId);
        // The id must end up both in the "playerId" preference and, after an asynchronous upload,
        // on the signed-in account.
        assertEquals(playerId, AppUtils.getStringPreference("playerId", app));
        assertTrue(Host.waitUntil(() -> playerId.equals(account.playerId), 10000));
    }

    @Test
    public void playerIdThatFailedToReachTheServerIsSentAtTheNextLaunch() throws Exception {
        ServerStandIn.Account account = Host.signIn(server, phone());
        // the reply breaks off before any data: the request fails
        ServerStandIn.Handler send = server.route("PUT Notification/UpdateNotificationToken", r -> "");
        String playerId = UUID.randomUUID().toString();
        try {
            pushSubscribed(playerId);
            startMaster();
            // The condition never holds; this gives the failing upload a full second to run before
            // the route is restored.
            Host.waitUntil(() -> false, 1000);
        } finally {
            server.route("PUT Notification/UpdateNotificationToken", send);
        }
        // A second launch with a working server must send the stored id that did not reach it
        // before.
        startMaster();
        assertTrue(Host.waitUntil(() -> playerId.equals(account.playerId), 10000));
    }

    @Test
    public void branchRatingFromAPushIsPosted() {
        ServerStandIn.Account account = Host.signIn(server, phone());
        Master master = startMaster();
        // Trigger "2" carries a branch id ("bri"), so the push opens the branch rating dialog for
        // branch 2.
        PushRoutingTest.push("{\"trg\":\"2\",\"bri\":\"2\",\"msg\":\"How was your visit?\"}");
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.RateUs_st), title(dialog));
        // startsWith, because the push message is only the start of the description text.
        assertTrue(((TextView) dialog.findViewById(R.id.rateUsDesc)).getText().toString().startsWith("How was your visit?"));
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.FeedBackEdit)).setText(" Lovely cakes ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String thanks = master.getString(R.string.ThankyouforratingUs_st);
        assertTrue(Host.waitUntil(() -> thanks.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The newest rating is the last entry of branchRatings.
        JsonObject rating = server.data.getAsJsonArray("branchRatings").get(server.data.getAsJsonArray("branchRatings").size() - 1).getAsJsonObject();
        assertEquals(account.id, rating.get("AccountId").getAsInt());
        assertEquals(2, rating.get("BranchId").getAsInt());
        assertEquals(4.0, rating.get("Rating").getAsDouble(), 0);
        assertEquals("Lovely cakes", rating.get("Feedback").getAsString());
    }

    @Test
    public void orderRatingFromAPushMarksTheOrder() {
        ServerStandIn.Account account = Host.signIn(server, phone());
        JsonObject order = server.gson.fromJson("{\"Id\":8101,\"Number\":\"108101\",\"Status\":4,\"OrderType\":1,"
                + "\"Total\":41.5,\"Rated\":false,\"Rating\":null,\"Feedback\":null}", JsonObject.class);
        // The order goes first on the account so the app can find id 8101 when the push names it.
        account.orders.add(0, order);
        Master master = startMaster();
        // Trigger "18" carries an order id ("tid"), so the push opens the order rating dialog for
        // order 8101.
        PushRoutingTest.push("{\"trg\":\"18\",\"tid\":\"8101\"}");
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.RateOrder_st), title(dialog));
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) dialog.findViewById(R.id.FeedBackEdit)).setText("On time");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Rating writes straight into the seeded order object, so the test watches that object for
        // Rated to flip.
        assertTrue(Host.waitUntil(() -> order.get("Rated").getAsBoolean(), 10000));
        assertEquals(5.0, order.get("Rating").getAsDouble(), 0);
        assertEquals("On time", order.get("Feedback").getAsString());
        assertTrue(Host.waitUntil(() -> master.getString(R.string.ThankyouforratingUs_st).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void ratingsSentWithoutStarsAreRefusedAndNotThanked() {
        Host.signIn(server, phone());
        Master master = startMaster();
        // Each row pairs a push with the toast expected after submitting with no stars: the branch
        // rating shows no toast (null), while the order rating shows the SomeWrong_st error.
        String[][] pushes = {{"{\"trg\":\"2\",\"bri\":\"2\"}", null}, {"{\"trg\":\"18\",\"tid\":\"8101\"}", master.getString(R.string.SomeWrong_st)}};
        for (String[] push : pushes) {
            // Resetting toasts makes each row's check see only its own toast.
            ShadowToast.reset();
            PushRoutingTest.push(push[0]);
            assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // Not asserted, because in the branch case no toast is expected and this simply waits
            // out the 3 s.
            Host.waitUntil(() -> ShadowToast.shownToastCount() > 0, 3000);
            assertEquals(push[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theFifteenthLaunchAsksToRateTheApp() {
        // Stored count 14: the next launch raises it to 15 and shows nothing; the launch after
        // that shows the prompt and resets the count to "1".
        AppUtils.putStringPreference("openAppCount", "14", app);
        // The counting only happens when the intent carries the openAppCount extra, so both
        // launches reuse this intent.
        Intent launch = new Intent(app, Master.class).putExtra("openAppCount", "openAppCount");
        startMaster(launch);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("15", AppUtils.getStringPreference("openAppCount", app));

        Master master = startMaster(launch);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.RateAppTitle_st), title(dialog));
        assertEquals("1", AppUtils.getStringPreference("openAppCount", app));
        // "Rate it now" both closes the dialog and opens the store page.
        dialog.findViewById(R.id.rateItNow).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.torremex.www.shaheen", nextStarted().getDataString());
    }

    @Test
    public void languageItemSwitchesArabicAndEnglish() {
        ServerStandIn.Account account = Host.signIn(server, phone());
        // Starting in English, so drawer item 8 switches to Arabic.
        AppUtils.putStringPreference("UserLanguage", "en", app);
        ActivityController<Master> english = Robolectric.buildActivity(Master.class).setup();
        tapDrawerItem(english.get(), 8);
        // Switching language finishes Master and starts a new one, which the test builds from the
        // intent it took.
        assertTrue(english.get().isFinishing());
        // The old activity is torn down before the new one is built, as a real restart would do.
        english.pause().stop().destroy();
        ActivityController<Master> arabic = Robolectric.buildActivity(Master.class, nextStarted()).setup();
        assertEquals("ar", AppUtils.getStringPreference("UserLanguage", app));
        // The new language is both stored locally and sent asynchronously to the account.
        assertTrue(Host.waitUntil(() -> "ar".equals(account.language), 10000));
        assertTrue(Host.texts(arabic.get().tabLayout).startsWith("الرئيسية | نقاطي"));
        // Arabic also turns the window right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.get().getWindow().getDecorView().getLayoutDirection());

        tapDrawerItem(arabic.get(), 8);
        arabic.pause().stop().destroy();
        // Host.launchNext starts whatever the app launched last, here the English Master.
        Master again = (Master) Host.launchNext();
        assertTrue(Host.waitUntil(() -> "en".equals(account.language), 10000));
        assertTrue(Host.texts(again.tabLayout).startsWith("Home | My points"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, again.getWindow().getDecorView().getLayoutDirection());
    }
}
