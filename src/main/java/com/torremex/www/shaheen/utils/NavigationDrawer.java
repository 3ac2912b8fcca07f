/*
 * Builds a MaterialDrawer side menu of ten fixed items on an activity's toolbar and routes each
 * click by its list position. Most entries start an activity with REORDER_TO_FRONT; the rate entry
 * opens the store listing, the developer entry shows a dialog, and the language entry flips
 * AppState.languageCode, passes it to BasketSignal when a session exists and switches the app
 * locale. The constructor only prepares the items; buildDrawer creates and attaches the drawer and
 * replaces the one passed in.
 */
package com.torremex.www.shaheen.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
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
 * user, meaning AppState.sessionToken is non-null.
 */
public class NavigationDrawer {

    /**
     * Items are built once in the constructor; buildDrawer adds them in a fixed order that defines
     * the positions the click switch uses.
     */
    private PrimaryDrawerItem homeItem;
    private PrimaryDrawerItem profileItem;
    private PrimaryDrawerItem ordersItem;
    private PrimaryDrawerItem branchesItem;
    private PrimaryDrawerItem contactItem;
    private PrimaryDrawerItem developerItem;
    private PrimaryDrawerItem connectItem;
    private PrimaryDrawerItem rateItem;
    private PrimaryDrawerItem inviteItem;
    private PrimaryDrawerItem languageItem;

    /**
     * Kept as a field because the anonymous listener assigns it; each click that starts an
     * activity overwrites it, and positions 7, 8 and 9 return before it is read.
     */
    private Intent targetIntent;

    /**
     * Set from the constructor argument, then replaced by the drawer that buildDrawer creates.
     */
    private Drawer drawer;
    /**
     * Zero-based position of the entry to highlight, in the click switch's numbering, for example
     * 2 for the orders entry.
     */
    private int selectedPosition;

    /**
     * The integers passed to withIdentifier() run 0–9 in the order the items are listed in buildDrawer. The
     * click switch uses the same numbering, so any added or reordered item must be changed in all
     * three places.
     */
    public NavigationDrawer(Drawer drawer, int selectedPosition) {
        // Every item shares the selected background and white text in both states, so only the
        // name, identifier and icon differ.
        homeItem = new PrimaryDrawerItem().withName(R.string.app_name).withIdentifier(0).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_home_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        profileItem = new PrimaryDrawerItem().withName(R.string.MyProfile_st).withIdentifier(1).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_profile).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        ordersItem = new PrimaryDrawerItem().withName(R.string.MyOrders_st).withIdentifier(2).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_order_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        branchesItem = new PrimaryDrawerItem().withName(R.string.OurBranches_st).withIdentifier(3).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_branches_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        inviteItem = new PrimaryDrawerItem().withName(R.string.InviteFriends_st).withIdentifier(4).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.invite).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        contactItem = new PrimaryDrawerItem().withName(R.string.ContactUs_st).withIdentifier(5).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.contact_drawer).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        connectItem = new PrimaryDrawerItem().withName(R.string.ConnectWithUs_st).withIdentifier(6).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.connect_drawer).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        rateItem = new PrimaryDrawerItem().withName(R.string.RateOurApp_st).withIdentifier(7).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.playstore_white).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        languageItem = new PrimaryDrawerItem().withName(R.string.Language_st).withIdentifier(8).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_language).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        developerItem = new PrimaryDrawerItem().withName(R.string.AppDeveloper_st).withIdentifier(9).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_developed).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);
        this.selectedPosition = selectedPosition;
        this.drawer = drawer;
    }

    /**
     * Creates the drawer on the activity, attaches the toggle to the toolbar, adds the items at
     * positions 0 to 9, highlights selectedPosition and returns the built Drawer. The click
     * listener captures the activity, so every launch and dialog runs from it.
     */
    public Drawer buildDrawer(final Activity activity, Toolbar toolbar) {
        DrawerBuilder builder = new DrawerBuilder().withActivity(activity)
                .withSliderBackgroundColorRes(R.color.drawerbackLoli)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .addDrawerItems(homeItem.withSetSelected(true), profileItem, ordersItem, branchesItem, inviteItem, contactItem, connectItem, rateItem, languageItem, developerItem)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Positions 7 and 9 have no case here and fall through to the checks after
                        // the switch.
                        switch (position){
                            case 0:
                                targetIntent = new Intent(activity, Master.class);
                                break;

                            case 1:
                                // Without a session token the sign-in prompt is shown and false
                                // returned, so no activity starts; cases 2 and 5 repeat the same
                                // check.
                                if (AppState.sessionToken == null) {
                                    DialogUtils.showSignInPrompt(new WeakReference<Activity>(activity));
                                    return false;
                                }
                                targetIntent = new Intent(activity, ProfileActivity.class);
                                break;
                            case 2:
                                if (AppState.sessionToken == null) {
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
                                if (AppState.sessionToken == null) {
                                    DialogUtils.showSignInPrompt(new WeakReference<Activity>(activity));
                                    return false;
                                }
                                targetIntent = new Intent(activity, ContactUs.class);
                                break;

                            case 6:
                                targetIntent = new Intent(activity, ConnectWithUs.class);
                                break;

                            // Toggles between the two codes: 2 becomes 1 with locale ar, and any
                            // other value, including the default 1, becomes 2 with en. With a
                            // session token, BasketSignal.sendLanguage gets the new code before
                            // the locale changes.
                            case 8:
                                if (AppState.sessionToken == null) {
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
                                    if (AppState.languageCode == 2) {
                                        AppState.languageCode = 1;
                                        new BasketSignal().sendLanguage(1);
                                        AppUtils.changeLanguage(activity, "ar");
                                    }
                                    else {
                                        AppState.languageCode = 2;
                                        new BasketSignal().sendLanguage(2);
                                        AppUtils.changeLanguage(activity, "en");
                                    }
                                }
                                // Returning true marks the click as consumed, so the library
                                // leaves the drawer open; every other path returns false and lets
                                // it close.
                                return true;
                        }

                        // Position 9 shows the developer dialog over the activity, and the drawer
                        // closes behind it.
                        if (position == 9) {
                            DialogUtils.showWebsiteDialog(activity);
                            return false;
                        }

                        // Tries the store app's market URI first; if no app handles it, the
                        // ActivityNotFoundException branch opens the store's web page for the same
                        // package id.
                        if (position == 7) {
                            final String packageName = activity.getPackageName();
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                            return false;
                        }

                        if (targetIntent != null) {
                            // setFlags drops any earlier flags; REORDER_TO_FRONT brings an
                            // existing instance of the target to the top instead of stacking a new
                            // one.
                            targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Home also adds CLEAR_TOP; Android ignores REORDER_TO_FRONT when
                            // CLEAR_TOP is set, so activities above an existing Master are
                            // finished.
                            if (position == 0) {
                                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            activity.startActivity(targetIntent);
                        }
                        return false;
                    }
                }).withSelectedItemByPosition(selectedPosition);

        drawer = builder.build();
        // Passing null as the drawable removes the shadow drawn beside the start-edge drawer.
        drawer.getDrawerLayout().setDrawerShadow(null, GravityCompat.START);

        return drawer;
    }

}
