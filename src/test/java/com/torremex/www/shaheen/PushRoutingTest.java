/*
 * Checks that a push, delivered as the system's receive broadcast, posts a notification and that
 * tapping it routes by the "trg" value in its data. A trigger can open a screen through Master,
 * show a dialog in Master, or show a branch rating either at launch or over a Master that is
 * already running. The static helpers build pushes and read posted notifications, and open() taps
 * one and reports the activity the app asks for. Host.setUp resets the app's static state before
 * each test.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.shaheen.ordering.OrderDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.ServerStandIn;

/** Pushes reach the app through OneSignal's own receiver; each trigger type goes where the handlers say. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() {
        // Clears the app's static tokens, Master.instance and the API client, so nothing from an
        // earlier test carries into this one.
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * push() compares this list before and after a broadcast to find the notification it caused.
     */
    static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** A push as the phone gets it from Google's servers, with this additional data; returns the notification OneSignal posts. */
    static Notification push(String data) {
        // Snapshot taken before sending, so the new notification can be found afterwards by
        // difference.
        List<Notification> before = new ArrayList<>(posted());
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Wraps the data with a fresh random id, so no two pushes in a test share one; e.g. data
        // {"trg":"12","tid":"5"} gives custom {"i":"<uuid>","a":{"trg":"12","tid":"5"}}.
        push.putExtra("custom", "{\"i\":\"" + UUID.randomUUID() + "\",\"a\":" + data + "}");
        push.putExtra("alert", "Alert");
        push.putExtra("title", "Shaheen");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(push, null);
        // Fails the test if no new notification shows up within 5 s.
        assertTrue(Host.waitUntil(() -> posted().size() > before.size(), 5000));
        List<Notification> added = new ArrayList<>(posted());
        added.removeAll(before);
        // If the broadcast posted more than one notification, only the first is returned.
        return added.get(0);
    }

    /** The user taps the notification; returns the screen that the app asks for, if any. */
    Intent open(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        // The result is ignored: if nothing starts within 2 s, the peek below gives null, and the
        // branch-rating test relies on that.
        Host.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
        // Peek leaves the intent queued, so Host.launchNext can still launch it.
        return shadowOf(app).peekNextStartedActivity();
    }

    @Test
    public void arrivingLoyaltyPushReloadsTheLoyaltyTab() {
        Host.signIn(server, "962798100001");
        MasterJobsTest.startMaster();
        // Waits for Master's first loyalty load before counting, so the count below excludes the
        // push's effect.
        assertTrue(Host.waitUntil(() -> server.requestLog.contains("GET Profile/GetUserLoyaltyData"), 10000));
        long loads = server.requestLog.stream().filter("GET Profile/GetUserLoyaltyData"::equals).count();
        push("{\"trg\":\"12\",\"tid\":\"5\"}");
        // Passes only if at least one more loyalty request follows the push.
        assertTrue(Host.waitUntil(() -> server.requestLog.stream().filter("GET Profile/GetUserLoyaltyData"::equals).count() > loads, 5000));
    }

    @Test
    public void openedPushOpensItsScreenThroughMaster() throws Exception {
        // Each row is a trigger and the screen it should reach.
        String[][] routes = {{"12", OrderDetails.class.getName()}, {"17", MyPoints.class.getName()}, {"4", RewardsListActivity.class.getName()}};
        for (String[] route : routes) {
            // Whatever the trigger, the tap must first start Master.
            Intent master = open(push("{\"trg\":\"" + route[0] + "\",\"tid\":\"77\"}"));
            assertEquals(Master.class.getName(), master.getComponent().getClassName());
            // Launching Master lets it start the target; getNextStartedActivity then removes that
            // intent from the queue.
            Host.launchNext();
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(route[1], screen.getComponent().getClassName());
            // Only trigger 12 passes tid as the "Id" extra; for 17 and 4 the extra is expected to
            // be absent.
            assertEquals(route[0].equals("12") ? "77" : null, screen.getStringExtra("Id"));
        }
        // a push that names no target opens Master as it is
        assertNull(open(push("{\"msg\":\"Fresh bread\"}")).getStringExtra("GCM"));
    }

    @Test
    public void openedPushShowsItsDialogInMaster() throws Exception {
        // Trigger 7 shows sub as the dialog title and msg as its content.
        open(push("{\"trg\":\"7\",\"tid\":\"3\",\"sub\":\"New offer\",\"msg\":\"Two cakes for one\"}"));
        Host.launchNext();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("New offer", dialog.getTitleView().getText().toString());
        assertEquals("Two cakes for one", dialog.getContentView().getText().toString());

        // Trigger 18 shows the order-rating dialog; only its title is checked.
        open(push("{\"trg\":\"18\",\"tid\":\"9\"}"));
        Activity master = Host.launchNext();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.RateOrder_st), dialog.getTitleView().getText().toString());
    }

    @Test
    public void branchRatingPushOpensMasterOrShowsOverIt() throws Exception {
        Notification notification = push("{\"trg\":\"1\",\"bri\":\"3\",\"msg\":\"Irbid visit\"}");
        // A branch-rating push that has arrived but not been tapped shows no dialog yet.
        assertNull(ShadowDialog.getLatestDialog());
        Intent launch = open(notification);
        // The launch intent carries the rating request as GCM "RateUs" and the bri value as GCMID.
        assertEquals("RateUs", launch.getStringExtra("GCM"));
        assertEquals("3", launch.getStringExtra("GCMID"));
        Activity master = Host.launchNext();
        // Master shows the dialog after launch, not at once, so this polls for up to 3 s.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 3000));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.RateUs_st), dialog.getTitleView().getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.rateUsDesc)).getText().toString().startsWith("Irbid visit"));

        dialog.dismiss();
        // With Master already running, the tap starts no activity; the rating dialog is shown over
        // Master instead.
        assertNull(open(push("{\"trg\":\"2\",\"bri\":\"1\",\"msg\":\"Abdoun visit\"}")));
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.rateUsDesc)).getText().toString().startsWith("Abdoun visit"));

        // a later push without a trigger asks for no rating
        dialog.dismiss();
        push("{}");
        // The condition never holds, so this only lets the main looper run for about 1.5 s, time
        // for any dialog to appear.
        Host.waitUntil(() -> false, 1500);
        // The latest dialog is still the one dismissed above, so no new rating dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
