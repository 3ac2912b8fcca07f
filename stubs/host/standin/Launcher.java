package standin;

/*
 * The start: runs the app under Robolectric the way a phone's launcher would. The server stand-in is
 * started, the application is created from the manifest, the launcher activity Splash is started, its
 * video is ended, and the app goes on by itself; each screen it reaches is printed with the texts it
 * shows. Run by the README's start command (mvn test -Dtest=Launcher).
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.torremex.www.shaheen.Splash;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ServerStandIn server = Host.setUp();
        System.out.println("Server stand-in at " + server.baseUrl());
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        show(screen);
        Host.endVideo(screen);
        while (Host.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000)) {
            Activity next = Host.launchNext();
            if (next == null) {
                break;
            }
            screen = next;
            show(screen);
        }
        View root = screen.getWindow().getDecorView();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Last screen written to target/last-screen.png");
        }
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n  " + Host.texts(screen.getWindow().getDecorView()));
    }
}
