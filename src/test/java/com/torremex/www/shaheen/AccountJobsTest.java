/*
 * Robolectric tests that drive the sign-up and account flows through the app's real activities,
 * against the ServerStandIn that Host.setUp returns. Assertions read that server's accounts, SMS
 * outbox, request log and crash reports, alongside the app's preferences and AppState. The helpers
 * chain: openSignUp launches Splash and ends its video, signUpUpToVerify types a number and
 * returns the code screen, and next() waits for the app's next started intent and launches it. A
 * static counter gives every test its own phone number, so accounts never collide. Tests that
 * replace a server route put the previous handler back in a finally block, so later tests see the
 * normal behaviour.
 */
package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.ServerStandIn;

/** The account jobs of issue 7, each through the app's own screens as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Static, so it keeps counting across all tests of the class and no two tests share a number.
     */
    private static int numbers;
    private ServerStandIn server;
    private Application app;

    /** On a phone killProcess of the app's own process does not return: the process ends there. */
    @Implements(Process.class)
    public static class ProcessEnds extends ShadowProcess {
        /**
         * Throwing replaces the return, so code after killProcess never runs; being an Error, it
         * passes through any catch (Exception) on the way up to the test.
         */
        @Implementation
        protected static void killProcess(int pid) {
            throw new ProcessEnded();
        }
    }

    static class ProcessEnded extends Error {
    }

    @Before
    public void setUp() {
        // A fresh server per test; every later assertion reads this instance.
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The app installs a default uncaught-exception handler, which the crash test calls;
        // clearing it keeps that handler from carrying over into the next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** A new local number of this class, as typed without its leading 0: "7970" and five digits. */
    static String nextLocal() {
        // Example: the 12th call gives "797000012", nine digits, so the typed "0" plus this is
        // ten. Past 99999 the number grows wider than five digits.
        return String.format("7970%05d", ++numbers);
    }

    /** The launch as on a phone: Splash, its video ends, then SignUp for a new user. */
    ActivityController<SignUp> openSignUp() {
        // setup() runs the full create/start/resume cycle, so Splash starts its video as it would
        // on a device.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.endVideo(splash);
        assertTrue(Host.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        // getNextStartedActivity takes the intent Splash sent, so SignUp is built with whatever
        // extras Splash put in it.
        return Robolectric.buildActivity(SignUp.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Waits for the next screen that the app starts, and launches it. */
    static Activity next() {
        // peek leaves the intent in place for Host.launchNext; the wait gives up after 10 s and
        // fails the test.
        assertTrue(Host.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        return Host.launchNext();
    }

    /**
     * setText fires the field's TextWatchers just as typing would, but without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    /** The code of the last SMS that the stand-in sent. */
    String lastCode() {
        // Messages have the form "+962<number> <code>" (see the sign-up test), so the code is
        // everything after the first space; e.g. "+962797000001 1234" gives "1234". An empty
        // outbox throws.
        String sms = server.smsOutbox.get(server.smsOutbox.size() - 1);
        return sms.substring(sms.indexOf(' ') + 1);
    }

    /** Signs up with a number of this class up to the code screen; returns it. */
    VerifyActivity signUpUpToVerify(String local) {
        SignUp signUp = openSignUp().get();
        // The leading 0 is typed as a user would; the app's checks handle it.
        type(signUp, R.id.PhoneEdit, "0" + local);
        click(signUp, R.id.button);
        return (VerifyActivity) next();
    }

    static MaterialDialog waitForDialog() {
        // Waits for the newest dialog to be a MaterialDialog that is actually showing, so an
        // earlier, dismissed dialog does not count.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(shadows = ProcessEnds.class)
    public void crashOnAScreenIsReportedBySplash() {
        openSignUp();
        try {
            // Calls the app's handler directly, as if an exception had escaped a screen.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken screen"));
            fail("the process goes on");
        } catch (ProcessEnded expected) {
            // the phone restarts the app with the intent it was given
        }
        // Counted after the crash and before the relaunch, so only reports sent by the restarted
        // Splash are counted.
        int before = server.crashReports.size();
        assertTrue(Host.launchNext() instanceof Splash);
        assertTrue(Host.waitUntil(() -> server.crashReports.size() > before, 10000));
        JsonObject report = server.crashReports.get(before);
        // ClassName must name the screen on top when the crash happened, compared after trimming
        // surrounding whitespace.
        assertEquals("SignUp", report.get("ClassName").getAsString().trim());
        assertTrue(report.get("StackTrace").getAsString().contains("IllegalStateException: broken screen"));
    }

    @Test
    public void validNumberIsSentWithThePlayerIdAndVerifyOpens() {
        // The stored player id must reach the server together with the number.
        AppUtils.putStringPreference("playerId", "player-7", app);
        String local = nextLocal();
        VerifyActivity verify = signUpUpToVerify(local);
        // The verify screen gets the number as 962 followed by the local digits without the 0.
        assertEquals("962" + local, verify.getIntent().getStringExtra("userPhone"));
        ServerStandIn.Account account = server.accounts.get("962" + local);
        assertEquals("player-7", account.playerId);
        // The temporary session token the server issued is kept in preferences until the code is
        // checked.
        assertEquals(account.tempSessionToken, AppUtils.getStringPreference("TempSessionToken", app));
        assertEquals("+962" + local + " " + account.verificationCode, server.smsOutbox.get(server.smsOutbox.size() - 1));
    }

    @Test
    public void numberChecksShowTheirMessagesAndSendNothing() {
        SignUp signUp = openSignUp().get();
        EditText phone = signUp.findViewById(R.id.PhoneEdit);
        // Taken before the attempts, so any request they caused would show up as growth of the
        // log.
        int requests = server.requestLog.size();
        // Each case is {typed text, expected field error}: dashes, seven digits, and a number with
        // its country code.
        String[][] cases = {{"0791-234-567", signUp.getString(R.string.WrongNumbercontainscharacter_st)},
                {"0791234", signUp.getString(R.string.WrongNumberTooShort_st)},
                {"+962791234567", signUp.getString(R.string.WrongNumberTooLong_st)}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            click(signUp, R.id.button);
            assertEquals(c[0], c[1], String.valueOf(phone.getError()));
        }
        // A plain 300 ms pause (the condition is never true), giving a late request time to appear
        // in the log.
        Host.waitUntil(() -> false, 300);
        assertEquals(requests, server.requestLog.size());
        // No invalid number may open the code screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void countryChosenInTheListIsShownAndSent() {
        ActivityController<SignUp> signUp = openSignUp();
        click(signUp.get(), R.id.CountryEdit);
        CountriesActivity countries = (CountriesActivity) Host.launchNext();
        ListView list = countries.findViewById(R.id.searchList);
        // The full list has 15 countries once loaded.
        assertTrue(Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15, 10000));
        // Typing filters the list by name; "ger" leaves two entries, the first being Algeria.
        type(countries, R.id.searchEdit, "ger");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Algeria", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Choosing a country closes the list and answers with an intent that starts SignUp.
        assertTrue(countries.isFinishing());
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(SignUp.class.getName(), answer.getComponent().getClassName());
        // The answer goes to the existing SignUp through newIntent, which must update both the
        // country and its calling code.
        signUp.newIntent(answer);
        assertEquals("Algeria", ((TextView) signUp.get().findViewById(R.id.CountryEdit)).getText().toString());
        assertEquals("+213", ((TextView) signUp.get().findViewById(R.id.CodeEdit)).getText().toString());
        String local = nextLocal();
        type(signUp.get(), R.id.PhoneEdit, "0" + local);
        click(signUp.get(), R.id.button);
        assertTrue(next() instanceof VerifyActivity);
        // The server must receive CountryId 3 for Algeria in the new account's profile.
        assertEquals("3", server.accounts.get("213" + local).profile.get("CountryId").getAsString());
    }

    @Test
    public void countriesThatFailToLoadStopTheSpinner() {
        // the reply breaks off before any data: the request fails
        ServerStandIn.Handler list = server.route("GET Common/GetAllCountriesWithCallingCode", r -> "");
        try {
            CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class).setup().get();
            // On failure the progress bar must be hidden (GONE) and not left spinning.
            assertTrue(Host.waitUntil(() -> countries.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000));
        } finally {
            server.route("GET Common/GetAllCountriesWithCallingCode", list);
        }
    }

    @Test
    public void codeFromTheSmsSignsInAndANewUserCompletesTheProfile() {
        String local = nextLocal();
        VerifyActivity verify = signUpUpToVerify(local);
        // The code screen reuses the PhoneEdit id for its code field.
        type(verify, R.id.PhoneEdit, lastCode());
        click(verify, R.id.verifyButton);
        assertTrue(next() instanceof CompleteProfile);
        ServerStandIn.Account account = server.accounts.get("962" + local);
        assertEquals(account.sessionToken, AppUtils.getStringPreference("SessionToken", app));
        // The access token is stored with a "bearer " prefix, ready for the authorization header.
        assertEquals("bearer " + account.accessToken, AppUtils.getStringPreference("AccessToken", app));
        assertEquals("false", AppUtils.getStringPreference("isCompleted", app));
        assertEquals("+962" + local, AppUtils.getStringPreference("customerMobile", app));
        // After a successful check the temporary token is removed.
        assertNull(AppUtils.getStringPreference("TempSessionToken", app));
    }

    @Test
    public void aCompletedUserGoesOnToMaster() {
        String local = nextLocal();
        // An account that is already complete sends the user straight to Master instead of
        // CompleteProfile.
        server.createAccount("962" + local).completed = true;
        VerifyActivity verify = signUpUpToVerify(local);
        type(verify, R.id.PhoneEdit, lastCode());
        click(verify, R.id.verifyButton);
        assertTrue(next() instanceof Master);
        assertEquals("true", AppUtils.getStringPreference("isCompleted", app));
    }

    @Test
    public void wrongCodeShakesAndSaysSo() {
        String local = nextLocal();
        VerifyActivity verify = signUpUpToVerify(local);
        int requests = server.requestLog.size();
        // A two-digit code is rejected on the device: no request is sent.
        type(verify, R.id.PhoneEdit, "12");
        click(verify, R.id.verifyButton);
        assertEquals(requests, server.requestLog.size());
        // Chooses a code that cannot equal the one sent, whatever it is.
        String wrong = lastCode().equals("0000") ? "1111" : "0000";
        type(verify, R.id.PhoneEdit, wrong);
        click(verify, R.id.verifyButton);
        MaterialDialog dialog = waitForDialog();
        assertEquals(verify.getString(R.string.WrongcodeDialog_st), dialog.getContentView().getText().toString());
        // After a wrong code the field is cleared, and no session is issued for the account.
        assertEquals("", ((EditText) verify.findViewById(R.id.PhoneEdit)).getText().toString());
        assertNull(server.accounts.get("962" + local).sessionToken);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void resendSendsANewCodeAfterTheCountdownAndWrongNumberGoesBack() {
        String local = nextLocal();
        VerifyActivity verify = signUpUpToVerify(local);
        TextView seconds = verify.findViewById(R.id.seconds);
        // Early in the countdown the display reads 00:5x, and resend stays disabled.
        assertTrue(Host.waitUntil(() -> seconds.getText().toString().matches("00:5\\d"), 5000));
        assertFalse(verify.findViewById(R.id.resendButton).isEnabled());
        // Setting the remaining seconds to 2 skips the wait; the countdown must then enable resend
        // by itself.
        verify.secondsLeft = 2; // the minute passes
        assertTrue(Host.waitUntil(() -> verify.findViewById(R.id.resendButton).isEnabled(), 5000));
        int sent = server.smsOutbox.size();
        click(verify, R.id.resendButton);
        assertTrue(Host.waitUntil(() -> server.smsOutbox.size() > sent, 10000));
        // The resent SMS carries the account's current code, and the countdown starts over with
        // resend disabled.
        assertEquals(server.accounts.get("962" + local).verificationCode, lastCode());
        assertFalse(verify.findViewById(R.id.resendButton).isEnabled());
        assertTrue(Host.waitUntil(() -> seconds.getText().toString().matches("00:5\\d"), 5000));

        click(verify, R.id.wrong);
        MaterialDialog dialog = waitForDialog();
        // The confirmation dialog shows the number that was entered.
        assertTrue(dialog.getContentView().getText().toString().contains("962" + local));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SignUp.class.getName(), back.getComponent().getClassName());
        // Going back to SignUp discards the temporary session token.
        assertNull(AppUtils.getStringPreference("TempSessionToken", app));
    }

    /** A user who has just verified a new number. */
    ServerStandIn.Account newUser() {
        // Signs in through Host, then marks the account incomplete both on the server and in
        // preferences.
        ServerStandIn.Account account = Host.signIn(server, "962" + nextLocal());
        account.completed = false;
        AppUtils.putStringPreference("isCompleted", "false", app);
        return account;
    }

    /** Picks a date in the date picker that the field opened, as a tap on the day does. */
    static void pickDate(AppCompatActivity activity, int field, int year, int month, int day) {
        click(activity, field);
        // Idling lets the click's fragment transaction commit, so the picker tagged "Dialog" can
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        // The month is zero-based: month 4 is shown and sent as 5, month 0 as 1.
        picker.onDayOfMonthSelected(year, month, day);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completedProfileIsSavedAndTheAppGoesOn() {
        ServerStandIn.Account account = newUser();
        CompleteProfile profile = Robolectric.buildActivity(CompleteProfile.class).setup().get();
        type(profile, R.id.FirstName, "Al");
        type(profile, R.id.LastName, "Omari");
        click(profile, R.id.buttonSave);
        // A two-letter first name is refused with a minimum-length toast.
        assertEquals(profile.getString(R.string.minumumChar_st), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.FirstName, "Ali");
        ((MaterialSpinner) profile.findViewById(R.id.GenderSpinner)).setSelection(1);
        ((MaterialSpinner) profile.findViewById(R.id.StatusSpinner)).setSelection(2);
        // Lets the spinners' selection callbacks run before the save.
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(profile, R.id.birthday, 1990, 4, 12);
        pickDate(profile, R.id.SpouseBirthday, 1992, 0, 3);
        pickDate(profile, R.id.anniversaryBirthday, 2015, 8, 20);
        assertEquals("1990-5-12", ((TextView) profile.findViewById(R.id.birthday)).getText().toString());
        click(profile, R.id.buttonSave);
        assertTrue(next() instanceof ReferralCode);
        assertTrue(account.completed);
        assertEquals("true", AppUtils.getStringPreference("isCompleted", app));
        // Every field must reach the server: months one-based, spinner positions 1 and 2 as Gender
        // and MaritalStatusId, and CountryId "113" with no country chosen.
        assertEquals("{\"FirstName\":\"Ali\",\"LastName\":\"Omari\",\"BirthDate\":\"1990-5-12\",\"WifeBirthdate\":\"1992-1-3\","
                + "\"AnniversaryDate\":\"2015-9-20\",\"Gender\":1,\"MaritalStatusId\":2,\"CountryId\":\"113\"}", account.profile.toString());
    }

    @Test
    public void referralCodeOfAnotherCustomerIsTakenAndMasterOpens() {
        ServerStandIn.Account account = newUser();
        ServerStandIn.Account friend = server.createAccount("962" + nextLocal());
        ReferralCode referral = Robolectric.buildActivity(ReferralCode.class).setup().get();
        // Typed in lower case, yet the account must record the friend's exact code.
        type(referral, R.id.ReferralEdit, friend.referralCode.toLowerCase());
        click(referral, R.id.ReferralButton);
        assertTrue(next() instanceof Master);
        assertEquals(friend.referralCode, account.referredBy);
        assertTrue(account.hasReferral);
    }

    @Test
    public void referralErrorsShowTheirMessagesAndSkipGoesOn() {
        ServerStandIn.Account account = newUser();
        ReferralCode referral = Robolectric.buildActivity(ReferralCode.class).setup().get();
        EditText edit = referral.findViewById(R.id.ReferralEdit);
        int requests = server.requestLog.size();
        // A three-character code is refused on the device with a toast, and no request is sent.
        edit.setText("AB1");
        click(referral, R.id.ReferralButton);
        assertEquals(referral.getString(R.string.minumumCharReferral_st), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestLog.size());
        // Each case is {code, expected error}: an unknown code and the user's own code; the field
        // is cleared after each.
        String[][] cases = {{"ZZZZZZ", referral.getString(R.string.Wrongreferralcode_st)},
                {account.referralCode, referral.getString(R.string.Youcantapplyyourownreferralcode_st)}};
        for (String[] c : cases) {
            edit.setText(c[0]);
            click(referral, R.id.ReferralButton);
            assertTrue(c[0], Host.waitUntil(() -> edit.getError() != null, 10000));
            assertEquals(c[1], edit.getError().toString());
            assertEquals("", edit.getText().toString());
            // Clearing the error keeps the next wait from being satisfied by the previous case's
            // message.
            edit.setError(null);
        }
        // With referredBy already set, any further code is refused as already applied.
        account.referredBy = server.createAccount("962" + nextLocal()).referralCode; // entered on an earlier sign-up
        edit.setText(server.createAccount("962" + nextLocal()).referralCode);
        click(referral, R.id.ReferralButton);
        assertTrue(Host.waitUntil(() -> edit.getError() != null, 10000));
        assertEquals(referral.getString(R.string.Youalreadyappliedareferralcode_st), edit.getError().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
        click(referral, R.id.SkipTxt);
        assertTrue(next() instanceof Master);
    }

    @Test
    public void termsAndPrivacyPagesOpenWithTheirTitles() {
        newUser();
        ReferralCode referral = Robolectric.buildActivity(ReferralCode.class).setup().get();
        // Each row holds a clickable id (as text, parsed back below), the expected title and the
        // page's path.
        String[][] pages = {{String.valueOf(R.id.description), referral.getString(R.string.Terms_st), "/terms.html"},
                {String.valueOf(R.id.PrivacyText), referral.getString(R.string.PrivacyPolicy_st), "/Privacy_policy.html"}};
        for (String[] page : pages) {
            click(referral, Integer.parseInt(page[0]));
            AppCompatActivity shown = (AppCompatActivity) Host.launchNext();
            assertTrue(shown instanceof SignUpRecourse);
            assertEquals(page[1], shown.getSupportActionBar().getTitle().toString());
            String url = shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl();
            // Each page must load over https and end with its own path.
            assertTrue(url, url.startsWith("https://") && url.endsWith(page[2]));
        }
    }

    @Test
    public void guestSkipsToMasterAndTheSignInPromptLeadsToSignUp() {
        SignUp signUp = openSignUp().get();
        click(signUp, R.id.SkipTxt);
        Master master = (Master) next();
        // Skipping sign-up leaves no session token.
        assertNull(AppState.sessionToken);
        click(master, R.id.basket);
        // The basket needs an account, so a sign-in prompt appears instead of a new screen.
        MaterialDialog prompt = waitForDialog();
        assertEquals(master.getString(R.string.SignDialogTitle_st), prompt.getTitleView().getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Host.launchNext() instanceof SignUp);
        // Accepting the prompt opens SignUp and closes Master.
        assertTrue(master.isFinishing());
    }

    @Test
    public void expiredAccessTokenIsRenewedAndLaterRequestsCarryTheNewOne() {
        ServerStandIn.Account account = Host.signIn(server, "962" + nextLocal());
        account.profile.addProperty("FirstName", "Huda");
        account.profile.addProperty("LastName", "Saleh");
        String old = account.accessToken;
        // The token is made already expired, so the first profile request must renew it.
        account.accessTokenExpiry = System.currentTimeMillis() - 1;
        int logins = logins();
        for (int i = 0; i < 2; i++) {
            Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            TextView name = profile.findViewById(R.id.FullNameTextView);
            assertTrue(Host.waitUntil(() -> name.getText().toString().equals("Huda Saleh"), 10000));
        }
        // Two profile loads need only one login; the second uses the renewed token.
        assertEquals(logins + 1, logins());
        assertNotEquals(old, account.accessToken);
        assertEquals("bearer " + account.accessToken, AppState.accessToken);
        // The new token is held in AppState and in preferences, with the "bearer " prefix.
        assertEquals(AppState.accessToken, AppUtils.getStringPreference("AccessToken", app));
    }

    @Test
    public void requestsSentTogetherWithAnExpiredTokenAreAllAnsweredAfterTheirRefreshes() {
        ServerStandIn.Account account = Host.signIn(server, "962" + nextLocal());
        account.profile.addProperty("FirstName", "Rami");
        account.profile.addProperty("LastName", "Haddad");
        account.accessTokenExpiry = System.currentTimeMillis() - 1;
        // the first refresh is answered only after the second request has had its own new token
        int[] logins = {0};
        // An array, so the lambda can refer to the handler that route() returns; that is the
        // original Login handler, which the wrapper calls.
        ServerStandIn.Handler[] login = new ServerStandIn.Handler[1];
        login[0] = server.route("GET Security/Login", r -> {
            Object answer = login[0].handle(r);
            logins[0]++;
            // Holds each answer until a second login has arrived or 5 s pass, polling every 50 ms,
            // so both profile requests must refresh before either gets its token.
            for (long end = System.currentTimeMillis() + 5000; logins[0] < 2 && System.currentTimeMillis() < end; ) {
                server.wait(50);
            }
            return answer;
        });
        try {
            Activity first = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            Activity second = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            for (Activity profile : new Activity[]{first, second}) {
                TextView name = profile.findViewById(R.id.FullNameTextView);
                assertTrue(Host.waitUntil(() -> name.getText().toString().equals("Rami Haddad"), 10000));
            }
            // Each request renewed the token on its own, and both were still answered.
            assertEquals(2, logins[0]);
        } finally {
            server.route("GET Security/Login", login[0]);
        }
    }

    @Test
    public void unknownSessionGetsNoNewTokenAndTheRequestStaysRefused() {
        ServerStandIn.Account account = Host.signIn(server, "962" + nextLocal());
        account.accessTokenExpiry = System.currentTimeMillis() - 1;
        // A new random session token means the one stored on the phone is no longer known to the
        // server.
        account.sessionToken = ServerStandIn.token(); // the server has ended this phone's session
        String stored = AppState.accessToken;
        int logins = logins();
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(Host.waitUntil(() -> logins() > logins, 10000));
        Host.waitUntil(() -> false, 500);
        // Exactly one login attempt, with no retry, even after the extra 500 ms pause.
        assertEquals(logins + 1, logins());
        assertEquals(stored, AppState.accessToken);
        // The refused request leaves the stored token and the name field as they were.
        assertEquals("", ((TextView) profile.findViewById(R.id.FullNameTextView)).getText().toString());
    }

    int logins() {
        int count = 0;
        // Iterates under the log's own lock; each entry exactly equal to "GET Security/Login"
        // counts once, and all other routes are ignored.
        synchronized (server.requestLog) {
            for (String request : server.requestLog) {
                count += request.equals("GET Security/Login") ? 1 : 0;
            }
        }
        return count;
    }
}
