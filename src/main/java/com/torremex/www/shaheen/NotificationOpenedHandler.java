/*
 * Handles a tap on a push notification by reading routing keys from its additional data and
 * opening Master with extras that describe what to show. notificationOpened copies the title and
 * body and overrides them with "msg" and "sub" when present. It then resets and fills the trigger,
 * target and branch fields, parses the "time" value, and calls launchTargetActivity, which reads
 * those fields. A notification without additional data opens nothing. When Master already has a
 * live instance, the rating triggers show its dialog on the main thread instead of starting an
 * activity.
 */
package com.torremex.www.shaheen;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.onesignal.OSNotificationOpenResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    /**
     * Used as the Context for the intent; starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK, which is set below.
     */
    private Application application;
    private String trigger;
    private String targetId;
    private String branchId;
    private String timeString;
    private long timestamp;
    private String title;
    private String body;

    public NotificationOpenedHandler(Application application) {
        this.application = application;
    }

    private void launchTargetActivity() {
        Intent intent = new Intent(application, Master.class);

        // A null trigger maps to the empty string, which matches no case, so Master opens with no
        // routing extras.
        switch (trigger != null ? trigger : "") {
            case "7":
                intent.putExtra("GCM", "Notification");
                intent.putExtra("GCMID", targetId);
                intent.putExtra("Body", body);
                intent.putExtra("Title", title);
                break;
            case "13":
            case "12":
            case "11":
                intent.putExtra("GCM", "Order");
                intent.putExtra("GCMID", targetId);
                break;
            case "17":
                intent.putExtra("GCM", "Transfer");
                intent.putExtra("GCMID", targetId);
                break;
            case "18":
                intent.putExtra("GCM", "OrderRate");
                intent.putExtra("GCMID", targetId);
                break;
            case "1":
            case "2":
                // When the app is running, show the rating dialog directly instead of relaunching
                if (Master.instance != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Master.instance.showRateUsDialog(branchId, body);
                        }
                    });
                    // Returns before startActivity, so no new Master is launched while one exists.
                    return;
                } else {
                    intent.putExtra("GCM", "RateUs");
                    intent.putExtra("GCMID", branchId);
                    intent.putExtra("GCMBody", body);
                }
                break;
            case "3":
            case "4":
            case "5":
            case "6":
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", targetId);
                break;
        }
        // NEW_TASK is required when starting from a non-Activity context, and CLEAR_TOP removes
        // activities stacked above an existing Master.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(intent);
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationPayload payload = result.notification.payload;
        title = payload.title;
        body = payload.body;
        JSONObject additionalData = payload.additionalData;

        if (additionalData != null) {
            // Reset on each call, so a missing "time" fails to parse and falls back to now, and
            // keys absent from this payload keep no value of the previous notification.
            timeString = "";
            trigger = null;
            targetId = null;
            branchId = null;
            try {
                Log.e("JSON_OBJECT", additionalData.toString());

                // A JSONException from any key skips the keys after it and the time parse, but
                // launchTargetActivity still runs with the fields read so far.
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
                    title = additionalData.getString("sub");
                }
                if (additionalData.has("ImageURL")) {
                    additionalData.getString("ImageURL");
                }
                // The time string is read in the device's default time zone, and then the raw
                // offset is added. With a raw offset of +3 hours the stored millis end up 3 hours
                // past the parsed instant; daylight saving is not included because getRawOffset
                // excludes it.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date = format.parse(timeString.trim());
                    timestamp = date.getTime();
                    TimeZone tz = TimeZone.getDefault();
                    timestamp = timestamp + tz.getRawOffset();
                } catch (ParseException e) {
                    // An empty or malformed "time" lands here, so the current time is used
                    // instead.
                    timestamp = System.currentTimeMillis();
                }
            } catch (JSONException e) {
            }
            launchTargetActivity();
        }
    }
}
