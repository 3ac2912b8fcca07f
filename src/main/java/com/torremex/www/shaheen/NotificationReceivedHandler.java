/*
 * Reacts to a push notification being received by updating a running Master screen.
 * notificationReceived clears the routing fields, reads the trigger, target, branch, body and time
 * from the additional data, and then always calls routeNotification. That method does nothing
 * without a trigger or without a live Master.instance. Otherwise, depending on the trigger, it
 * posts a loyalty refresh, the rate-us dialog or the order-rating dialog to the main thread.
 */
package com.torremex.www.shaheen;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.onesignal.OSNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    private Application application;
    private String trigger;
    private String targetId;
    private String branchId;
    private String timeString;
    private long timestamp;
    private String body;

    public NotificationReceivedHandler(Application application) {
        this.application = application;
    }

    private void routeNotification() {
        Intent intent = new Intent(application, Master.class);

        // Without a trigger nothing is routed, which also covers notifications that had no
        // additional data.
        if (trigger == null) {
            return;
        }

        // Triggers other than the ones listed fall through the switch and do nothing.
        switch (trigger) {
            case "11":
            case "12":
            case "13":
                // Each action needs a live Master; when no instance exists, the notification
                // causes no action here.
                if (Master.instance != null) {
                    // Posting to the main looper keeps the UI work on the thread that owns
                    // Master's views, whatever thread delivered the notification.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Master.instance.refreshLoyaltyFragments();
                        }
                    });
                }
                break;
            case "1":
            case "2":
                if (Master.instance != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // branchId and body are read when the runnable runs, not when it is
                            // posted, so a notification received in between can change what the
                            // dialog shows.
                            Master.instance.showRateUsDialog(branchId, body);
                        }
                    });
                }
                break;
            case "18":
                if (Master.instance != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Master.instance.showOrderRatingDialog(targetId);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void notificationReceived(OSNotification received) {
        OSNotificationPayload payload = received.payload;
        String title = payload.title;
        // The body starts as the displayed text and is replaced by "msg" when the additional data
        // has that key.
        body = payload.body;
        JSONObject additionalData = payload.additionalData;
        int notificationId = received.androidNotificationId;
        // Reset on each call, so a key absent from this notification leaves no earlier value.
        trigger = null;
        targetId = null;
        branchId = null;

        if (additionalData != null) {
            // Reset on each call, so a missing "time" fails to parse and falls back to now.
            timeString = "";
            try {
                Log.e("JSON_OBJECT", additionalData.toString());

                // A JSONException from any key skips the keys after it and the time parse, but
                // routing still runs with the fields read so far.
                if (additionalData.has("trg")) {
                    trigger = additionalData.getString("trg");
                }
                if (additionalData.has("tid")) {
                    targetId = additionalData.getString("tid");
                }
                if (additionalData.has("bri")) {
                    branchId = additionalData.getString("bri");
                }
                if (additionalData.has("time")) {
                    timeString = additionalData.getString("time");
                }
                if (additionalData.has("msg")) {
                    body = additionalData.getString("msg");
                }
                if (additionalData.has("sub")) {
                    additionalData.getString("sub");
                }
                if (additionalData.has("ImageURL")) {
                    additionalData.getString("ImageURL");
                }
                // Parsed in the default time zone and then shifted by the raw offset, which leaves
                // out daylight saving; an empty or malformed value falls back to the current time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date = format.parse(timeString.trim());
                    timestamp = date.getTime();
                    TimeZone tz = TimeZone.getDefault();
                    timestamp = timestamp + tz.getRawOffset();
                } catch (ParseException e) {
                    timestamp = System.currentTimeMillis();
                }

            } catch (JSONException e) {
            }
        }

        // Also runs when there is no additional data. trigger is then null and routing stops.
        routeNotification();
    }
}
