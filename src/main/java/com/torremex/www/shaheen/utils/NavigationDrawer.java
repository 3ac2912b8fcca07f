package com.torremex.www.shaheen.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.torremex.www.shaheen.ConnectWithUs;
import com.torremex.www.shaheen.ContactUs;
import com.torremex.www.shaheen.InviteFriends;
import com.torremex.www.shaheen.Master;
import com.torremex.www.shaheen.ProfileActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.BasketSignal;
import com.torremex.www.shaheen.branches.Branches;
import com.torremex.www.shaheen.ordering.OrderHistory;

import java.lang.ref.WeakReference;

/**
 * Builds the side menu and routes clicks by position. Profile, orders and contact need a signed-in
 * user, meaning AppState.userId is non-null.
 */
public class NavigationDrawer {

    private c.e.c.r.g_2 homeItem;
    private c.e.c.r.g_2 profileItem;
    private c.e.c.r.g_2 ordersItem;
    private c.e.c.r.g_2 branchesItem;
    private c.e.c.r.g_2 contactItem;
    private c.e.c.r.g_2 developerItem;
    private c.e.c.r.g_2 connectItem;
    private c.e.c.r.g_2 rateItem;
    private c.e.c.r.g_2 inviteItem;
    private c.e.c.r.g_2 languageItem;

    /**
     * This is a field, not a local, so it keeps the last intent between clicks. Each navigating
     * switch case overwrites it.
     */
    private Intent targetIntent;

    private c.e.c.b_2 drawer;
    private int selectedPosition;

    /**
     * The integers passed to l() run 0–9 in the order the items are listed in buildDrawer. The
     * click switch uses the same numbering, so any added or reordered item must be changed in all
     * three places.
     */
    public NavigationDrawer(c.e.c.b_2 drawer, int selectedPosition) {
        homeItem = new c.e.c.r.g_2().Q(R.string.app_name).l(0).R(R.color.drawerSelectedColor).P(R.drawable.drawer_home_icon).T(R.color.white).S(R.color.white);
        profileItem = new c.e.c.r.g_2().Q(R.string.MyProfile_st).l(1).R(R.color.drawerSelectedColor).P(R.drawable.drawer_profile).T(R.color.white).S(R.color.white);
        ordersItem = new c.e.c.r.g_2().Q(R.string.MyOrders_st).l(2).R(R.color.drawerSelectedColor).P(R.drawable.drawer_order_icon).T(R.color.white).S(R.color.white);
        branchesItem = new c.e.c.r.g_2().Q(R.string.OurBranches_st).l(3).R(R.color.drawerSelectedColor).P(R.drawable.drawer_branches_icon).T(R.color.white).S(R.color.white);
        inviteItem = new c.e.c.r.g_2().Q(R.string.InviteFriends_st).l(4).R(R.color.drawerSelectedColor).P(R.drawable.invite).T(R.color.white).S(R.color.white);
        contactItem = new c.e.c.r.g_2().Q(R.string.ContactUs_st).l(5).R(R.color.drawerSelectedColor).P(R.drawable.contact_drawer).T(R.color.white).S(R.color.white);
        connectItem = new c.e.c.r.g_2().Q(R.string.ConnectWithUs_st).l(6).R(R.color.drawerSelectedColor).P(R.drawable.connect_drawer).T(R.color.white).S(R.color.white);
        rateItem = new c.e.c.r.g_2().Q(R.string.RateOurApp_st).l(7).R(R.color.drawerSelectedColor).P(R.drawable.playstore_white).T(R.color.white).S(R.color.white);
        languageItem = new c.e.c.r.g_2().Q(R.string.Language_st).l(8).R(R.color.drawerSelectedColor).P(R.drawable.drawer_language).T(R.color.white).S(R.color.white);
        developerItem = new c.e.c.r.g_2().Q(R.string.AppDeveloper_st).l(9).R(R.color.drawerSelectedColor).P(R.drawable.drawer_developed).T(R.color.white).S(R.color.white);
        this.selectedPosition = selectedPosition;
        this.drawer = drawer;
    }

    public c.e.c.b_2 buildDrawer(final Activity activity, Toolbar toolbar) {
        c.e.c.c_2 builder = new c.e.c.c_2().o(activity)
                .s(R.color.drawerbackLoli)
                .t(toolbar)
                .n(true)
                .a(homeItem.m(true), profileItem, ordersItem, branchesItem, inviteItem, contactItem, connectItem, rateItem, languageItem, developerItem)
                .q(new c.e.c.b_2.a_2() {
                    @Override
                    public boolean a(View view, int position, c.e.c.r.h.a_2 drawerItem) {
                        switch (position){
                            case 0:
                                targetIntent = new Intent(activity, Master.class);
                                break;

                            case 1:
                                // A signed-out user gets the sign-in prompt instead of the screen,
                                // and nothing is launched.
                                if (AppState.userId == null) {
                                    DialogUtils.showSignInPrompt(new WeakReference<Activity>(activity));
                                    return false;
                                }
                                targetIntent = new Intent(activity, ProfileActivity.class);
                                break;
                            case 2:
                                if (AppState.userId == null) {
                                    DialogUtils.showSignInPrompt(new WeakReference<Activity>(activity));
                                    return false;
                                }
                                targetIntent = new Intent(activity, OrderHistory.class);
                                break;

                            case 3:
                                // Launch Branches Activity
                                targetIntent = new Intent(activity, Branches.class);
                                break;

                            case 4:
                                targetIntent = new Intent(activity, InviteFriends.class);
                                break;

                            case 5:
                                if (AppState.userId == null) {
                                    DialogUtils.showSignInPrompt(new WeakReference<Activity>(activity));
                                    return false;
                                }
                                targetIntent = new Intent(activity, ContactUs.class);
                                break;

                            case 6:
                                targetIntent = new Intent(activity, ConnectWithUs.class);
                                break;

                            // Toggles the language: 2 becomes 1 with "ar", and any other value
                            // becomes 2 with "en". languageCode is updated before changeLanguage
                            // runs.
                            case 8:
                                if (AppState.userId == null) {
                                    if (AppState.languageCode == 2) {
                                        AppState.languageCode = 1;
                                        AppUtils.changeLanguage(activity, "ar");
                                    }
                                    else {
                                        AppState.languageCode = 2;
                                        AppUtils.changeLanguage(activity, "en");
                                    }
                                }
                                else {
                                    // Signed-in users also send the new code through BasketSignal
                                    // before the language switches.
                                    if (AppState.languageCode == 2) {
                                        AppState.languageCode = 1;
                                        new BasketSignal().sendBasketSignal(1);
                                        AppUtils.changeLanguage(activity, "ar");
                                    }
                                    else {
                                        AppState.languageCode = 2;
                                        new BasketSignal().sendBasketSignal(2);
                                        AppUtils.changeLanguage(activity, "en");
                                    }
                                }
                                // Unlike every other branch, this one returns true.
                                return true;
                        }

                        // Positions 7 and 9 have no switch case. They are handled here and return
                        // before the shared launch code.
                        if (position == 9) {
                            DialogUtils.showWebsiteDialog(activity);
                            return false;
                        }

                        if (position == 7) {
                            final String packageName = activity.getPackageName();
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                            return false;
                        }

                        // Only positions 0–6 reach here, each with an intent just created by its
                        // case.
                        if (targetIntent != null) {
                            // setFlags discards earlier flags. REORDER_TO_FRONT brings an existing
                            // instance forward instead of stacking a copy.
                            targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // For home, CLEAR_TOP is added. Android then ignores REORDER_TO_FRONT
                            // and pops everything above the existing Master.
                            if (position == 0) {
                                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            activity.startActivity(targetIntent);
                        }
                        return false;
                    }
                }).r(selectedPosition);

        // Replaces the drawer passed to the constructor.
        drawer = builder.b();
        drawer.c().setDrawerShadow(null, GravityCompat.START);

        return drawer;
    }

}
