package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.ServerStandIn;

/** The launch job: Splash plays its video, checks the version against the server, then goes on. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        server = Host.setUp();
    }

    @After
    public void tearDown() {
        // ServerStandIn.get returns one server shared by all tests, so the version one test
        // changes must be set back.
        server.versionNumber = "1";
    }

    @Test
    public void applicationAndResourcesLoad() {
        // The application class comes from the manifest Robolectric loads.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Shaheen);
        // Splash plays its video through this fixed id
        assertEquals("raw", RuntimeEnvironment.getApplication().getResources().getResourceTypeName(2131689473));
    }

    @Test
    public void sameVersionGoesOnToSignUp() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash checks the version only after the video completes, so the test triggers that
        // completion by hand.
        Host.endVideo(splash);
        // The version request goes over the network, so this polls for up to 10 s until a next
        // screen is asked for.
        assertTrue(Host.waitUntil(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity next = Host.launchNext();
        // The version check must have run before the move to SignUp.
        assertTrue(next instanceof SignUp);
        assertTrue(server.requestLog.contains("GET Common/GetApplicationVersion"));
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        // A higher server version than the app's, which should stop the app on the update dialog.
        server.versionNumber = "2";
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.endVideo(splash);
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.ForceUpdateTitle_st), ((MaterialDialog) dialog).getTitleView().getText().toString());
        // While the update dialog is up, no next screen has been asked for.
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
