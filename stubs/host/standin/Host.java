package standin;

/*
 * The host's part under Robolectric, for the tests and the start: what a phone would do around the
 * app. It starts the server stand-in and points ApiConfig at it, makes Retrofit deliver its callbacks
 * on the main thread (as on a phone's Dalvik VM), creates Picasso's provider, launches the activities
 * that the app starts, ends the splash video, and lets time pass while network calls are under way.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;


import com.torremex.www.shaheen.Master;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ApiConfig;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {

    private Host() {
    }

    /** Starts (once) the server stand-in and points the app at it. Call before the app's first request. */
    public static ServerStandIn setUp() {
        System.setProperty("java.vm.name", "Dalvik");
        // each test is a fresh start of the app's process: its static state begins anew
        AppState.sessionToken = null;
        AppState.language = null;
        AppState.authToken = null;
        AppState.accessToken = null;
        AppState.languageCode = 1;
        AppState.openAppCount = 0;
        Master.instance = null;
        // screens install the app's CrashHandler process-wide; a new process starts without it
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            java.lang.reflect.Field client = ApiClient.class.getDeclaredField("instance");
            client.setAccessible(true);
            client.set(null, null);
            // and so is Picasso's: the one an earlier test made does not serve this one
            java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ServerStandIn server = ServerStandIn.get();
        ApiConfig.baseUrl = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.squareup.picasso").close();
        return server;
    }

    /**
     * A signed-in customer with a completed profile, as after sign-up, verification and profile: the
     * account is made in the server stand-in and its tokens are stored where the app keeps them.
     */
    public static ServerStandIn.Account signIn(ServerStandIn server, String phone) {
        ServerStandIn.Account account = server.createAccount(phone);
        account.completed = true;
        account.sessionToken = ServerStandIn.token();
        server.issueAccessToken(account);
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.putStringPreference("SessionToken", account.sessionToken, app);
        AppUtils.putStringPreference("AccessToken", "bearer " + account.accessToken, app);
        AppUtils.putStringPreference("isCompleted", "true", app);
        AppUtils.loadSessionTokens(app);
        return account;
    }

    /** Launches the activity that the app asked for last, as the phone's activity manager would; null if none. */
    public static Activity launchNext() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run, in steps of 100 ms of clock time, until the condition holds or the timeout passes. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Ends the splash video of a screen that plays one, as the phone's media player would. */
    public static void endVideo(Activity activity) {
        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /** The first view of the given class in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that a screen shows, in layout order, joined by " | ". */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            String shown = text != null && text.length() > 0 ? text.toString() : hint != null ? "[" + hint + "]" : "";
            if (!shown.isEmpty()) {
                out.append(out.length() > 0 ? " | " : "").append(shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
