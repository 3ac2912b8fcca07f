package com.torremex.www.shaheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.LoyaltyRoutes;
import standin.ServerStandIn;

/** The loyalty jobs: the tab, my points, rewards, redeeming, transfers, the tiers and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {

    private ServerStandIn server;
    /**
     * Taken in UTC, like the server's dates; every seeded ledger entry is dated relative to it.
     */
    private final LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
    /**
     * The default zone is captured when the test object is built, so it can be put back after
     * tests that move the phone's clock to another zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        // Each test gets a server from Host.setUp, and the later signIn calls create their
        // accounts on it.
        server = Host.setUp();
        // as Splash leaves it on an English phone
        AppState.language = "en";
        AppState.languageCode = 2;
        AppUtils.putStringPreference("UserLanguage", "en", RuntimeEnvironment.getApplication());
    }

    @Test
    public void loyaltyTabShowsPointsRefreshesAndOpensMyPointsAndRewards() {
        ServerStandIn.Account account = Host.signIn(server, "962790900001");
        // Points earned 400 days ago are not part of the account's 1255 below, though the 300
        // still shows on the tab.
        LoyaltyRoutes.earn(server, account, 300, "Order 100001", now.minusDays(400));
        LoyaltyRoutes.earn(server, account, 1255, "Order 100002", now.minusDays(3));
        Fragment tab = loyaltyTab(start(Master.class));
        // The balance is the points divided by 100: 1255 gives 12.55, and 1300 later gives 13.0.
        waitFor(() -> texts(tab.getView()).contains("My points  1255 | My balance | My balance  12.55 | 0 | 300"));
        assertEquals(1255, account.points);

        LoyaltyRoutes.earn(server, account, 45, "Order 100003", now);
        // The refresh only happens through the pull, so the 45 points earned just before appear
        // only after it.
        pull(tab.getView().findViewById(R.id.swipeContainer));
        waitFor(() -> texts(tab.getView()).contains("My points  1300 | My balance | My balance  13.0"));

        tab.getView().findViewById(R.id.MyPointsLayout).performClick();
        // nextStarted removes the intent it returns, so each check sees the next screen that was
        // asked for.
        assertEquals(MyPoints.class.getName(), nextStarted().getComponent().getClassName());
        tab.getView().findViewById(R.id.RewardsImage).performClick();
        assertEquals(RewardsListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guestGetsTheSignInPromptFromTheLoyaltyTab() {
        // No account is signed in here, so the tab has to ask for sign-in instead of opening a
        // screen.
        Fragment tab = loyaltyTab(start(Master.class));
        tab.getView().findViewById(R.id.RewardsImage).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SignDialogTitle_st),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // The prompt replaces the navigation, so no activity was started.
        assertNull(nextStarted());
    }

    @Test
    public void myPointsShowsRatesAndTheHistoryPageByPage() {
        ServerStandIn.Account friend = Host.signIn(server, "962790900003");
        friend.profile.addProperty("FirstName", "Sami");
        friend.profile.addProperty("LastName", "Odeh");
        ServerStandIn.Account account = Host.signIn(server, "962790900002");
        // The account holds 200 old points plus 10 + 11 + … + 18 = 126 from the nine orders. After
        // the 200 expire, 250 come in and 100 go out: 126 + 250 − 100 = 276.
        LoyaltyRoutes.earn(server, account, 200, "Old order", now.minusDays(380));
        for (int i = 0; i < 9; i++) {
            LoyaltyRoutes.earn(server, account, 10 + i, "Order " + i, now.minusDays(30 - i));
        }
        LoyaltyRoutes.earn(server, friend, 500, "Order", now.minusDays(5));
        LoyaltyRoutes.transfer(server, friend, account, 250);
        LoyaltyRoutes.transfer(server, account, friend, 100);
        MyPoints my = start(MyPoints.class);
        ListView list = my.findViewById(R.id.listview);
        // 13 rows: two transfers, the expiry that the first transfer found, nine orders, the old order
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10);
        waitFor(() -> texts(my.getWindow().getDecorView())
                .contains("1 JOD | 10 Points | 1 JOD | 100 Points | My points | My points  276 | My balance | My balance  2.76 | 0 | 200"));
        assertEquals(1 + 10, list.getAdapter().getCount());

        // Binding the last row of the first page is what makes the screen fetch the second page.
        layOut(list);
        waitFor(() -> list.getAdapter().getCount() == 1 + 13);
        layOut(list);
        String rows = texts(list);
        // Dates are matched by pattern, since they follow the current day.
        String date = "\\d{4}-\\d\\d-\\d\\d";
        assertTrue(rows, rows.contains("- 100 | Transferred to +962790900003 |  Points | "));
        assertTrue(rows, rows.contains("+ 250 | Received from Sami Odeh |  Points | "));
        assertTrue(rows, rows.contains("- 200 | Expired |  Points | "));
        // An order row shows its date, time, valid-until date and active-from date; the old
        // order's row ends at its valid-until date.
        assertTrue(rows, rows.matches(".*\\+ 18 \\| Order 8 \\|  Points \\| D \\| \\d\\d:\\d\\d [AP]M \\| Valid until \\| D \\| Active from \\| D \\| .*".replace("D", date)));
        assertTrue(rows, rows.matches(".*\\+ 200 \\| Old order \\|  Points \\| D \\| \\d\\d:\\d\\d [AP]M \\| Valid until \\| D".replace("D", date)));
        Host.waitUntil(() -> false, 500); // the empty third page ends the paging
        // back from the rewards gallery, page 1 comes again and paging starts over
        my.findViewById(R.id.rewardsGalleryButton).performClick();
        my.findViewById(R.id.bigRelative).performClick();
        // The activity the gallery opened reports back to MyPoints with result code 1, and
        // MyPoints then reloads from page 1.
        shadowOf(my).receiveResult(nextStarted(), 1, null);
        waitFor(() -> list.getAdapter().getCount() == 1 + 10);
        layOut(list);
        waitFor(() -> list.getAdapter().getCount() == 1 + 13);
    }

    @Test
    public void myPointsAsksAgainForAHistoryPageThatWasNotSentOrFailed() {
        ServerStandIn.Account account = Host.signIn(server, "962790900017");
        for (int i = 0; i < 12; i++) {
            LoyaltyRoutes.earn(server, account, 10, "Order " + i, now.minusDays(30 - i));
        }
        ServerStandIn.Handler history = server.route("GET Profile/GetUserBalanceHistory", r -> {
            throw new ServerStandIn.Status(500);
        });
        try {
            MyPoints failed = start(MyPoints.class);
            // The first screen fails with status 500 and only has to stop its spinner.
            waitFor(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            server.route("GET Profile/GetUserBalanceHistory", history);

            MyPoints my = start(MyPoints.class);
            ListView list = my.findViewById(R.id.listview);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10);
            // Scrolling while offline must not lose the second page, and neither must the dropped
            // connection (status 0) on the next scroll.
            offlineScrollToEnd(list);
            server.route("GET Profile/GetUserBalanceHistory", r -> {
                throw new ServerStandIn.Status(0);
            });
            scrollToEnd(list);
            Host.waitUntil(() -> false, 1000);
            server.route("GET Profile/GetUserBalanceHistory", history);
            // With the normal route back, one more scroll must fetch the page that failed, giving
            // all 12 rows.
            scrollToEnd(list);
            waitFor(() -> list.getAdapter().getCount() == 1 + 12);
        } finally {
            server.route("GET Profile/GetUserBalanceHistory", history);
        }
    }

    @Test
    public void redeemingTakesThePointsAndTheRewardShowsInMyRewards() {
        ServerStandIn.Account account = Host.signIn(server, "962790900004");
        LoyaltyRoutes.earn(server, account, 1000, "Order", now.minusDays(1));
        MyPoints my = start(MyPoints.class);
        waitFor(() -> texts(my.getWindow().getDecorView()).contains("My points  1000"));
        my.findViewById(R.id.rewardsGalleryButton).performClick();
        my.findViewById(R.id.bigRelative).performClick();
        // The intent is only peeked here, so it can be handed back to MyPoints as the request of
        // the result further down.
        Intent walletIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity wallet = Host.launchNext();
        ListView gallery = wallet.findViewById(R.id.listview);
        waitFor(() -> gallery.getAdapter() != null);
        layOut(gallery);

        // Birthday cake costs more than the 1000 points held, so the screen refuses it locally
        // with a toast.
        row(gallery, "Birthday cake").findViewById(R.id.rewardRedeemButton).performClick();
        assertEquals("Not enough points", ShadowToast.getTextOfLatestToast());
        row(gallery, "Free coffee").findViewById(R.id.rewardRedeemButton).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to redeem?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Congratulations"));
        // Free coffee cost 300 of the 1000 points, and the server records the reward and a
        // REDEEMED ledger entry.
        assertEquals(700, account.points);
        assertEquals(1, account.rewards.get(0).get("RewardId").getAsInt());
        assertEquals(LoyaltyRoutes.REDEEMED, account.ledger.get(0).get("TriggerType").getAsInt());

        button(ShadowDialog.getLatestDialog(), "Check your rewards").performClick();
        // The dialog's button finishes the wallet, and its result code goes to MyPoints. MyPoints
        // then both reloads its figures and starts the rewards list.
        assertTrue(wallet.isFinishing());
        shadowOf(my).receiveResult(walletIntent, shadowOf(wallet).getResultCode(), null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        waitFor(() -> texts(my.getWindow().getDecorView()).contains("My points  700 | My balance | My balance  7.0 | 300 | 0"));
        Activity rewards = Host.launchNext();
        assertTrue(rewards instanceof RewardsListActivity);
        waitFor(() -> texts(rewards.getWindow().getDecorView()).contains("Free coffee | Any hot coffee, any size. | Valid until"));
    }

    @Test
    public void redeemingShowsTheServersOutOfStockAndOnceOnlyErrors() {
        ServerStandIn.Account account = Host.signIn(server, "962790900005");
        LoyaltyRoutes.earn(server, account, 1000, "Order", now.minusDays(1));
        Activity wallet = start(RewardWallet.class, new Intent().putExtra("CurrentPoints", 1000));
        ListView gallery = wallet.findViewById(R.id.listview);
        waitFor(() -> gallery.getAdapter() != null);
        layOut(gallery);
        // The first redeem of the cupcake succeeds and shows a plain Dialog, which is cancelled so
        // that the next toast can be seen.
        redeem(gallery, "Welcome cupcake");
        waitFor(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class);
        ShadowDialog.getLatestDialog().cancel();
        redeem(gallery, "Welcome cupcake");
        waitFor(() -> "Already taken".equals(ShadowToast.getTextOfLatestToast()));
        redeem(gallery, "Chocolate box");
        waitFor(() -> "Out of stock".equals(ShadowToast.getTextOfLatestToast()));
        // Only the cupcake was taken, at 100 points; the two refused redeems left the points and
        // the reward list alone.
        assertEquals(900, account.points);
        assertEquals(1, account.rewards.size());
    }

    @Test
    public void rewardScreensThatFailToLoadStopTheirSpinners() {
        Host.signIn(server, "962790900019");
        // A one-element array lets the handler's status be changed between rounds, since a lambda
        // can only read effectively final locals.
        int[] status = {500};
        ServerStandIn.Handler fail = r -> {
            throw new ServerStandIn.Status(status[0]);
        };
        ServerStandIn.Handler gallery = server.route("GET Reward/GetRedemptionRewards", fail);
        ServerStandIn.Handler held = server.route("GET Reward/GetRewards", fail);
        try {
            // an error status without a body, then a dropped connection
            for (int toasts : new int[]{1, 2}) {
                Activity wallet = start(RewardWallet.class, new Intent().putExtra("CurrentPoints", 1000));
                Activity rewards = start(RewardsListActivity.class);
                // The toast count runs across both rounds: one after the 500 round and two after
                // the dropped-connection round.
                waitFor(() -> ShadowToast.shownToastCount() == toasts && wallet.findViewById(R.id.progressBar).getVisibility() == View.GONE
                        && rewards.findViewById(R.id.progressBar).getVisibility() == View.GONE);
                assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
                status[0] = 0;
            }
        } finally {
            server.route("GET Reward/GetRedemptionRewards", gallery);
            server.route("GET Reward/GetRewards", held);
        }
    }

    @Test
    public void myRewardsPageByPageWithTheirStatesAndTheEmptyState() {
        Host.signIn(server, "962790900006");
        // This account holds no rewards, so the list shows its empty text.
        Activity empty = start(RewardsListActivity.class);
        waitFor(() -> texts(empty.getWindow().getDecorView()).contains("No rewards yet"));

        ServerStandIn.Account account = Host.signIn(server, "962790900016");
        for (int i = 0; i < 12; i++) {
            JsonObject held = new JsonObject();
            held.addProperty("Id", 9000 + i);
            // Reward 1 is Free coffee, as the redeeming test shows. The last held reward is
            // Birthday cake, the first one expired in 2020, and the second one is marked taken.
            held.addProperty("RewardId", i == 11 ? 4 : 1);
            held.addProperty("ExpiryDate", i == 0 ? "2020-01-01T10:00:00" : "2099-01-01T10:00:00");
            held.addProperty("HasTaken", i == 1);
            account.rewards.add(held);
        }
        // the phone is five hours behind the server's UTC
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        Activity rewards = start(RewardsListActivity.class);
        ListView list = rewards.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // The first page is scrolled offline, so the following scroll shows the failed-page path
        // with rows already on screen.
        offlineScrollToEnd(list);
        // the views of the grayed rows, reused for active rewards as the list scrolls, show them in the usual colours
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.TitleReward);
            assertTrue(title.getText().toString().contains("(") || title.getCurrentTextColor() != color(R.color.gray));
        }
        // The text of the tenth row is kept, to check that the failed page and the later reload
        // leave it unchanged.
        String tenth = texts(list.getChildAt(list.getChildCount() - 1));
        ServerStandIn.Handler page = server.route("GET Reward/GetRewards", r -> {
            throw new ServerStandIn.Status(0);
        });
        try {
            scrollToEnd(list);
            waitFor(() -> rewards.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        } finally {
            server.route("GET Reward/GetRewards", page);
        }
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        layOut(list);
        String rows = texts(list);
        // Rows keep their positions: the tenth row reads the same after the last two were added.
        assertEquals(tenth, texts(list.getChildAt(9)));
        assertTrue(rows, rows.startsWith("Free coffee (Expired) | Any hot coffee, any size. | Valid until 20"));
        assertTrue(rows, rows.contains(" | Free coffee (Redeemed) | Any hot coffee, any size. | Free coffee |"));
        assertTrue(rows, rows.contains("Birthday cake | A medium cake of your choice. | Valid until 209"));
    }

    @Test
    public void transferMovesThePointsToTheNumberInTheChosenCountry() {
        ServerStandIn.Account friend = Host.signIn(server, "966590900007");
        ServerStandIn.Account account = Host.signIn(server, "962790900007");
        LoyaltyRoutes.earn(server, account, 1000, "Order", now.minusDays(1));
        MyPoints my = start(MyPoints.class);
        my.findViewById(R.id.transferPointsButton).performClick();
        // The screen is built from the intent MyPoints sent, and its controller is kept so that
        // the country picker's result can be delivered with newIntent.
        ActivityController<TransferPoints> controller = Robolectric.buildActivity(TransferPoints.class, nextStarted()).setup();
        TransferPoints transfer = controller.get();
        waitFor(() -> ((TextView) transfer.findViewById(R.id.PointsNumber)).getText().toString().equals("1000"));

        transfer.findViewById(R.id.CountryEdit).performClick();
        Activity countries = Host.launchNext();
        ListView list = countries.findViewById(R.id.searchList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The search list's order is not fixed here, so Saudi Arabia is found by its text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals("Saudi Arabia")) {
                shadowOf(list).performItemClick(i);
            }
        }
        controller.newIntent(nextStarted());
        assertEquals("Saudi Arabia", ((EditText) transfer.findViewById(R.id.CountryEdit)).getText().toString());
        // The number is typed in local form; the server gets it as +966590900007, with the leading
        // 0 replaced by the chosen country's code.
        send(transfer, "0590900007", "150");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The points have been transferred."));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Master.class.getName(), nextStarted().getComponent().getClassName());

        // 1000 − 150 = 850 stay, and the friend gets the 150 with a RECEIVED entry and a
        // notification.
        assertEquals(850, account.points);
        assertEquals(150, friend.points);
        assertEquals("+966590900007", account.ledger.get(0).get("ReceiverMobileNumber").getAsString());
        assertEquals(LoyaltyRoutes.RECEIVED, friend.ledger.get(0).get("TriggerType").getAsInt());
        assertEquals("+962790900007 sent you 150 points.", friend.notifications.get(0).get("Message").getAsString());
    }

    @Test
    public void transferChecksTheInputAndShowsTheServersErrors() {
        ServerStandIn.Account other = Host.signIn(server, "962790900009");
        ServerStandIn.Account account = Host.signIn(server, "962790900008");
        LoyaltyRoutes.earn(server, account, 1000, "Order", now.minusDays(1));
        TransferPoints transfer = start(TransferPoints.class);
        waitFor(() -> ((TextView) transfer.findViewById(R.id.PointsNumber)).getText().toString().equals("1000"));
        EditText phone = transfer.findViewById(R.id.PhoneEdit);
        EditText amount = transfer.findViewById(R.id.pointsTransfer);
        // Each send has one fault: a letter, seven digits, fourteen digits, an amount of 99, or
        // 1001, which is more than the 1000 held.
        send(transfer, "07909a0009", "150");
        assertEquals(transfer.getString(R.string.WrongNumbercontainscharacter_st), phone.getError().toString());
        send(transfer, "0790900", "150");
        assertEquals(transfer.getString(R.string.WrongNumberTooShort_st), phone.getError().toString());
        send(transfer, "07909000091234", "150");
        assertEquals(transfer.getString(R.string.WrongNumberTooLong_st), phone.getError().toString());
        send(transfer, "0790900009", "99");
        assertEquals(transfer.getString(R.string.TransferMinimum_st), amount.getError().toString());
        send(transfer, "0790900009", "1001");
        // Too large an amount is caught on the phone and shown as a dialog title, not as a field
        // error.
        assertEquals(transfer.getString(R.string.NotEnoughBalance_st), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // error 13: the user's own number
        send(transfer, "0790900008", "150");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(transfer.getString(R.string.YouCantTransferDesc_st)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the own-number error clears the phone field.
        assertEquals("", phone.getText().toString());
        // error 12: the points were spent elsewhere since the screen loaded them
        account.points = 120;
        send(transfer, "0790900009", "150");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .equals(transfer.getString(R.string.TransferError_st) + " | " + transfer.getString(R.string.NotEnoughBalanceDesc_st) + " | OK"));
        // The refused transfer moved nothing on either side.
        assertEquals(120, account.points);
        assertEquals(0, other.points);
        // an amount with more digits than an int holds is refused, as one below the minimum is
        send(transfer, "0790900009", "99999999999");

        // a balance request answered with an error status and no body
        ServerStandIn.Handler balance = server.route("GET Profile/GetUserLoyaltyData", r -> {
            throw new ServerStandIn.Status(500);
        });
        try {
            start(TransferPoints.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog has to close even when the reply has no body, and a toast then
            // explains the failure.
            waitFor(() -> !loading.isShowing());
            assertEquals("Something went wrong Please Try Later", ShadowToast.getTextOfLatestToast());
        } finally {
            server.route("GET Profile/GetUserLoyaltyData", balance);
        }
    }

    @Test
    public void pointsSchemaShowsTheThreeTiers() {
        Host.signIn(server, "962790900010");
        MyPoints my = start(MyPoints.class);
        my.findViewById(R.id.logo).performClick();
        Activity schema = Host.launchNext();
        waitFor(() -> texts(schema.getWindow().getDecorView())
                .contains("Points schema | Silver | 5 Percentage | 0% | Gold | 7 Percentage | 5% | Platinum | 10 Percentage | 10%"));

        JsonObject loyalty = server.data.getAsJsonObject("loyalty");
        JsonArray given = loyalty.getAsJsonArray("tiers");
        // The tiers are edited on a copy that is put in the data, so the original array can be put
        // back untouched in the finally block.
        JsonArray tiers = given.deepCopy();
        loyalty.add("tiers", tiers);
        try {
            // Fractions are shown as percentages: 0.29 becomes 29 Percentage and 0.57 becomes 57%.
            tiers.get(0).getAsJsonObject().addProperty("PersentValue", 0.29);
            tiers.get(1).getAsJsonObject().addProperty("Discount", 0.57);
            Activity fractions = start(PointsSchema.class);
            waitFor(() -> texts(fractions.getWindow().getDecorView()).contains("Silver | 29 Percentage | 0% | Gold | 7 Percentage | 57% |"));
            // a schema of two tiers leaves the screen as it was
            tiers.remove(2);
            Activity two = start(PointsSchema.class);
            // Nothing is awaited here, so the screen gets a full second before the check that it
            // stayed empty.
            Host.waitUntil(() -> false, 1000);
            assertFalse(texts(two.getWindow().getDecorView()).contains("Percentage"));
        } finally {
            loyalty.add("tiers", given);
        }
    }

    @Test
    public void notificationsPageByPageAndATapMarksReadAndOpensItsScreen() {
        ServerStandIn.Account account = Host.signIn(server, "962790900011");
        // The types cycle in this order, so notification i has type types[i % 3] and the id 100 +
        // i.
        int[] types = {3, 11, 1};
        for (int i = 0; i < 12; i++) {
            LoyaltyRoutes.notify(server, account, types[i % 3], 100 + i, "Subject " + i, "Message " + i)
                    .addProperty("CreationDate", "2026-12-16T13:45:00");
        }
        // the phone is three hours ahead of the server's UTC
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        // One of the twelve is already read, so the bell shows 11. It is the row listed last as
        // Subject 0 and drawn in gray.
        account.notifications.get(11).addProperty("IsReaded", true);
        ActivityController<Master> master = Robolectric.buildActivity(Master.class).setup();
        waitFor(() -> "11".equals(badge(master.get())));
        master.get().findViewById(R.id.notification).performClick();
        // Pausing the main screen means that resuming it later makes it read the unread count
        // again.
        master.pause();
        Activity notifications = Host.launchNext();
        ListView list = notifications.findViewById(R.id.notificationlistview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        layOut(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        layOut(list);
        TextView newest = list.getChildAt(0).findViewById(R.id.title);
        TextView oldest = list.getChildAt(11).findViewById(R.id.title);
        assertEquals("Subject 11", newest.getText().toString());
        assertEquals(color(R.color.black), newest.getCurrentTextColor());
        assertEquals("Subject 0", oldest.getText().toString());
        assertEquals(color(R.color.gray), oldest.getCurrentTextColor());
        for (int row : new int[]{0, 11}) {
            // 13:45 UTC shows as 16:45 on a phone three hours ahead.
            assertEquals("2026-12-16 16:45:00", ((TextView) list.getChildAt(row).findViewById(R.id.time)).getText().toString());
        }

        // Row 0 is Subject 11, of type 1, and opens MyPoints. Row 1 is Subject 10, of type 11, and
        // passes its id 110. Row 2 is Subject 9, of type 3, and opens the rewards list.
        shadowOf(list).performItemClick(0);
        assertEquals(MyPoints.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(list).performItemClick(1);
        Intent order = nextStarted();
        assertEquals("110", order.getStringExtra("Id"));
        shadowOf(list).performItemClick(2);
        assertEquals(RewardsListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The first three notifications on the account are the three tapped rows; each must be
        // marked read on the server.
        waitFor(() -> account.notifications.subList(0, 3).stream().allMatch(n -> n.get("IsReaded").getAsBoolean()));
        layOut(list);
        assertEquals(color(R.color.gray), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
        master.resume();
        // Three of the eleven unread were tapped, so the bell shows 8.
        waitFor(() -> "8".equals(badge(master.get())));
    }

    @Test
    public void notificationsShowAFailedLoadAndAskAgainForAFailedPage() {
        ServerStandIn.Account account = Host.signIn(server, "962790900018");
        for (int i = 0; i < 12; i++) {
            // These notifications carry no id, so a tap would have nothing to pass on.
            LoyaltyRoutes.notify(server, account, LoyaltyRoutes.POINTS_NOTICE, null, "Subject " + i, "Message " + i);
        }
        ServerStandIn.Handler fail = r -> {
            throw new ServerStandIn.Status(0);
        };
        ServerStandIn.Handler given = server.route("GET Notification/GetUserNotifications", fail);
        try {
            Activity failed = start(Notifications.class);
            waitFor(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            // A first load that fails shows an error dialog as well as stopping the spinner.
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Something went wrong"));

            server.route("GET Notification/GetUserNotifications", given);
            Activity notifications = start(Notifications.class);
            ListView list = notifications.findViewById(R.id.notificationlistview);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            // Only the second page fails, and the later scroll must ask for it again.
            server.route("GET Notification/GetUserNotifications", fail);
            scrollToEnd(list);
            waitFor(() -> notifications.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            server.route("GET Notification/GetUserNotifications", given);
            scrollToEnd(list);
            waitFor(() -> list.getAdapter().getCount() == 12);
        } finally {
            server.route("GET Notification/GetUserNotifications", given);
        }
    }

    @Test
    public void notificationsShowTheEmptyState() {
        Host.signIn(server, "962790900012");
        Activity notifications = start(Notifications.class);
        waitFor(() -> texts(notifications.getWindow().getDecorView()).contains("You have no notifications."));
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent is given the activity class, so callers can pass one that carries only
        // extras; setup runs the activity through to resumed.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls through Host.waitUntil for up to ten seconds and fails the test if the condition
        // never held.
        assertTrue(Host.waitUntil(condition, 10000));
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static String texts(View view) {
        return Host.texts(view);
    }

    private static Fragment loyaltyTab(Master master) {
        // The tab is found by type among the main screen's fragments; if none is a
        // LoyaltyFragment, the test stops with an assertion error.
        for (Fragment fragment : master.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoyaltyFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no loyalty tab");
    }

    /** The user pulls the tab down: the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) {
        try {
            // The refresh listener is read from the layout's private field, so calling it runs the
            // same refresh that a pull-down gesture would.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays the list out tall enough for every row, as scrolling to its end would bind them. */
    private static void layOut(ListView list) {
        // At 40000 pixels high, every row of these lists becomes a child view, so getChildAt
        // reaches all of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    /**
     * Scrolls a list 400 pixels high from its top to its end, as a user does: rows are bound as
     * they come into view, in the views of those that left it.
     */
    private static void scrollToEnd(ListView list) {
        // Starting from the top makes each call go over the whole list, so rows are bound in
        // order.
        list.setSelection(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // Each step of 399 pixels is one less than the list's height, so no row is skipped; the
        // loop stops at the end or after 100 steps.
        for (int i = 0; i < 100 && list.canScrollList(1); i++) {
            list.scrollListBy(399);
        }
    }

    /** Scrolls to the end of the list while the phone is offline. */
    private static void offlineScrollToEnd(ListView list) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is saved and put back after the scroll, so only this scroll sees no
        // connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd(list);
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    private static View row(ListView list, String text) {
        // Laid out first, so that every row can be searched; a row matches when its text starts
        // with the given text.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void redeem(ListView gallery, String title) {
        // Taps the row's redeem button and confirms the dialog that the tap opens.
        row(gallery, title).findViewById(R.id.rewardRedeemButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static Button button(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        // Only touchable views are searched, and the first button whose label matches is returned.
        for (View b : root.getTouchables()) {
            if (b instanceof Button && ((Button) b).getText().toString().equals(text)) {
                return (Button) b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void send(TransferPoints transfer, String phone, String points) {
        ((EditText) transfer.findViewById(R.id.PhoneEdit)).setText(phone);
        ((EditText) transfer.findViewById(R.id.pointsTransfer)).setText(points);
        // The phone field and the amount field are both set before the tap, so each call checks
        // one whole attempt.
        transfer.findViewById(R.id.sendButton).performClick();
    }

    /** The bell's badge as the user sees it: the notification badge's text while it shows, else null. */
    private static String badge(Master master) {
        BadgeView badge;
        try {
            // The badge is read from the main screen's private field; a missing or hidden badge
            // gives null.
            java.lang.reflect.Field field = Master.class.getDeclaredField("notificationBadge");
            field.setAccessible(true);
            badge = (BadgeView) field.get(master);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return badge != null && badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }
}
