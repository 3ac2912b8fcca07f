/*
 * Sets up process-wide services when the application starts. It first starts OneSignal push with
 * this app's received and opened handlers. It then builds a ViewPump whose Calligraphy interceptor
 * gives inflated text views the Pangram-Regular default font unless a fontPath attribute sets
 * another. Activities get that font only when they wrap their context with ViewPumpContextWrapper,
 * as RewardWallet and RewardsListActivity do.
 */
package com.torremex.www.shaheen;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class Shaheen extends Application{
 @Override
protected void attachBaseContext(Context newBase) {
 super.attachBaseContext(newBase);
 }
    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.setNotificationReceivedHandler(new NotificationReceivedHandler(this));
        builder.setNotificationOpenedHandler(new NotificationOpenedHandler(this));

        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);

        // false keeps the device subscribed even when the user turns notifications off.
        builder.unsubscribeWhenNotificationsAreDisabled(false);

        builder.init();

        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Pangram-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        ));
        ViewPump.init(viewPumpBuilder.build());




    }
}
