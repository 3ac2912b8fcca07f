/*
 * Tests the profile, edit-profile, invite, contact, connect-with-us and image-viewer screens under
 * Robolectric against the shared test server from Host. Most tests sign in a distinct phone
 * number, seed or reroute the server's data, start an activity with start(), then wait with
 * waitFor for screen text (Host.texts joins it with " | ") or read the intent the activity
 * launched with nextStarted, which takes it off the queue. Any test that swaps a server route puts
 * the returned handler back in a finally block, because the server and its request log last across
 * tests.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.Host;
import standin.ServerStandIn;

/** The profile and the drawer's other screens: profile, edit profile, invite, contact, connect, and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        server = Host.setUp();
        // as Splash leaves it on an English phone
        AppState.language = "en";
        AppState.languageCode = 2;
        // The stored language preference matches the in-memory AppState values, so screens that
        // read either one see English.
        AppUtils.putStringPreference("UserLanguage", "en", RuntimeEnvironment.getApplication());
    }

    @Test
    public void profileShowsTheServersDataAndEditOpensTheEditor() {
        ServerStandIn.Account account = Host.signIn(server, "962790910001");
        profile(account, "Lina", "Haddad", 2, 2);
        // Dates stored with a one-digit month and day are expected on screen zero-padded, in
        // year-month-day order.
        account.profile.addProperty("WifeBirthdate", "1988-3-2");
        account.profile.addProperty("AnniversaryDate", "2015-06-20");
        Activity profile = start(ProfileActivity.class);
        waitFor(() -> texts(profile).contains("Lina Haddad | Gender | Female | Birthdate | 1990-05-12 | Marital status | Married"
                + " | Spouse birthday | 1988-03-02 | Anniversary | 2015-06-20 | Mobile | +962790910001"));

        profile.findViewById(R.id.editProfile).performClick();
        Intent edit = nextStarted();
        assertEquals(EditProfile.class.getName(), edit.getComponent().getClassName());
        // The profile passes marital status 2 to the editor as a string, and the spouse date
        // padded with a midnight time.
        assertEquals("2", edit.getStringExtra("Status"));
        assertEquals("1988-03-02T00:00:00", edit.getStringExtra("Wife"));
        assertEquals("Lina", edit.getStringExtra("FirstName"));

        // saved as single: the spouse and anniversary dates go
        account.profile.addProperty("MaritalStatusId", 1);
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        // For a single person the spouse and anniversary labels stay, but with no value between
        // them.
        waitFor(() -> texts(profile).contains("Marital status | Single | Spouse birthday | Anniversary | Mobile"));
    }

    @Test
    public void profileThatFailsToLoadStopsTheSpinner() {
        Host.signIn(server, "962790910007");
        // the reply breaks off before any data: the request fails
        ServerStandIn.Handler data = server.route("GET Profile/GetProfileData", r -> "");
        try {
            Activity profile = start(ProfileActivity.class);
            waitFor(() -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        } finally {
            server.route("GET Profile/GetProfileData", data);
        }
    }

    @Test
    public void editProfileSavesTheChangesAndTheProfileShowsThem() {
        ServerStandIn.Account account = Host.signIn(server, "962790910002");
        profile(account, "Omar", "Saleh", 1, 1);
        Activity profile = start(ProfileActivity.class);
        waitFor(() -> texts(profile).contains("Omar Saleh | Gender | Male"));
        profile.findViewById(R.id.editProfile).performClick();
        Intent intent = nextStarted();
        Activity edit = Robolectric.buildActivity(EditProfile.class, intent).setup().get();
        EditText first = edit.findViewById(R.id.FirstName);
        EditText last = edit.findViewById(R.id.LastName);
        assertEquals("Omar", first.getText().toString());

        // an empty name sends nothing (the log is the server's, kept across tests)
        int requests = server.requestLog.size();
        // A name of only whitespace counts as empty: no PUT is sent and the editor stays open.
        first.setText(" ");
        edit.findViewById(R.id.buttonSave).performClick();
        assertTrue(!edit.isFinishing() && server.requestLog.lastIndexOf("PUT Profile/UpdateProfile") < requests);

        first.setText("Omar K.");
        last.setText("Saleh-Haddad");
        edit.findViewById(R.id.buttonSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Omar K.", account.profile.get("FirstName").getAsString());
        // Fields not edited, such as the marital status, keep their earlier value on the server.
        assertEquals(1, account.profile.get("MaritalStatusId").getAsInt());
        shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(profile).contains("Omar K. Saleh-Haddad | Gender | Male"));
    }

    @Test
    public void inviteFriendsSharesTheServersTextThroughTheChooser() {
        ServerStandIn.Account account = Host.signIn(server, "962790910003");
        Activity invite = start(InviteFriends.class);
        Intent[] started = new Intent[1];
        // the text arrives from the server; a tap before that would share an empty text
        waitFor(() -> {
            invite.findViewById(R.id.sendButton).performClick();
            started[0] = nextStarted();
            return !"".equals(((Intent) started[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        });
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me at Example Store and collect points with every order: download the app."
                + " When you sign up, enter my code " + account.referralCode + ".", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactUsChecksTheFormSendsTheMessageAndOpensCallAndWhatsApp() {
        ServerStandIn.Account account = Host.signIn(server, "962790910004");
        Activity contact = start(ContactUs.class);
        // Waiting for this request lets the contact data load before the form is tried.
        waitFor(() -> server.requestLog.contains("GET Common/GetContactInfo"));
        EditText email = contact.findViewById(R.id.emailEdit);
        EditText message = contact.findViewById(R.id.messageEdit);
        TextInputLayout emailLayout = contact.findViewById(R.id.emailInput);
        TextInputLayout messageLayout = contact.findViewById(R.id.messageInput);
        message.setText("Do you bake gluten-free cakes?");
        contact.findViewById(R.id.sendButton).performClick();
        // The checks run in order: a missing email, then an email with no domain ending, then a
        // message of only whitespace.
        assertEquals("Please add your email", emailLayout.getError().toString());
        email.setText("lina@mail");
        contact.findViewById(R.id.sendButton).performClick();
        assertEquals("Please add a valid email", emailLayout.getError().toString());
        email.setText("lina@mail.example");
        message.setText(" ");
        contact.findViewById(R.id.sendButton).performClick();
        // The email error clears once the address is valid, even though the form still fails on
        // the message.
        assertNull(emailLayout.getError());
        assertEquals("Please add a message", messageLayout.getError().toString());

        message.setText("Do you bake gluten-free cakes?");
        contact.findViewById(R.id.sendButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Your message has been sent".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // After a successful send the email field is emptied.
        assertEquals("", email.getText().toString());
        // The server stores each message under loyalty.contactMessages; the newest is last and
        // carries the sender's account id.
        JsonArray messages = server.data.getAsJsonObject("loyalty").getAsJsonArray("contactMessages");
        assertEquals("Do you bake gluten-free cakes?", messages.get(messages.size() - 1).getAsJsonObject().get("Message").getAsString());
        assertEquals(account.id, messages.get(messages.size() - 1).getAsJsonObject().get("AccountId").getAsInt());

        contact.findViewById(R.id.CallImage).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL + " tel:+96265000000", call.getAction() + " " + call.getData());
        contact.findViewById(R.id.WhatsAppImage).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=962790000001&text=", nextStarted().getData().toString());
    }

    @Test
    public void contactUsMessageThatFailsClosesTheProgressAndSaysSo() {
        Host.signIn(server, "962790910006");
        Activity contact = start(ContactUs.class);
        ((EditText) contact.findViewById(R.id.emailEdit)).setText("lina@mail.example");
        ((EditText) contact.findViewById(R.id.messageEdit)).setText("Do you deliver to Zarqa?");
        // The first round fails with HTTP status 500, the second with an error reply carrying code
        // 3; both must close the progress dialog.
        ServerStandIn.Handler send = server.route("POST Common/SendContactMessage", r -> {
            throw new ServerStandIn.Status(500);
        });
        try {
            for (int i = 1; i <= 2; i++) {
                contact.findViewById(R.id.sendButton).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                // ShadowToast counts every toast shown so far, so round i expects i toasts in
                // total.
                int toasts = i;
                waitFor(() -> !progress.isShowing() && ShadowToast.shownToastCount() == toasts);
                assertEquals("Something went wrong please try again", ShadowToast.getTextOfLatestToast());
                server.route("POST Common/SendContactMessage", r -> ServerStandIn.error(3, "Internal server error"));
            }
        } finally {
            server.route("POST Common/SendContactMessage", send);
        }
    }

    @Test
    public void connectWithUsOpensEachLinkFromItsIconAndItsLabel() {
        Activity connect = start(ConnectWithUs.class);
        // Each link is opened both from its icon and from its label, and both must open the same
        // address.
        int[][] views = {{R.id.facebook, R.id.facebookText}, {R.id.instagram, R.id.instagramText}, {R.id.youtube, R.id.youtubeText}};
        String[] links = {"https://www.facebook.com/examplestore", "https://www.instagram.com/examplestore", "http://store.example/"};
        for (int i = 0; i < links.length; i++) {
            for (int view : views[i]) {
                connect.findViewById(view).performClick();
                Intent open = nextStarted();
                assertEquals(Intent.ACTION_VIEW + " " + links[i], open.getAction() + " " + open.getData());
            }
        }
    }

    @Test
    public void imageViewerShowsThePictureThatTheGalleryNamesWithItsTitle() {
        Host.signIn(server, "962790910005");
        // A wallet with zero points still lists the rewards that supply the gallery images.
        Activity wallet = Robolectric.buildActivity(RewardWallet.class, new Intent(RuntimeEnvironment.getApplication(), RewardWallet.class)
                .putExtra("CurrentPoints", 0)).setup().get();
        ListView gallery = wallet.findViewById(R.id.listview);
        waitFor(() -> gallery.getChildCount() > 0);
        gallery.getChildAt(0).findViewById(R.id.RewardImage).performClick();
        Activity viewer = Host.launchNext();
        assertTrue(viewer instanceof ImageActivity);
        waitFor(() -> ((ImageView) viewer.findViewById(R.id.photoView)).getDrawable() != null);
        // The reward's title is the only text in the viewer.
        assertEquals("Free coffee", texts(viewer));
        assertTrue(server.requestLog.contains("GET images/reward1.png"));
        // Back closes the viewer.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    // ---- helpers

    /** The profile as Profile/UpdateProfile leaves it in the stand-in. */
    private static void profile(ServerStandIn.Account account, String first, String last, int gender, int status) {
        account.profile.addProperty("FirstName", first);
        account.profile.addProperty("LastName", last);
        account.profile.addProperty("Gender", gender);
        account.profile.addProperty("MaritalStatusId", status);
        account.profile.addProperty("BirthDate", "1990-5-12");
        account.profile.addProperty("CountryId", "113");
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Takes the intent off the queue, so each call returns the next one, or null when none is
     * left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Polls for up to 10 seconds, then fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(Host.waitUntil(condition, 10000));
    }

    private static String texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }
}
