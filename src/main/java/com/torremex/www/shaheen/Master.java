/*
 * Master is the app's main screen. It hosts a toolbar with notification and basket icons, a
 * navigation drawer and a two-page tab pager with HomeFragment and LoyaltyFragment. onCreate sets
 * the locale, builds the views and routes push-launch extras to other screens or to dialogs. It
 * also advances an app-open counter through the BasketCallback methods this class implements, and
 * registers the push player id. onResume reloads session tokens and, when signed in and online,
 * refreshes the unread-notification and basket badges. Both rating dialogs write their widgets
 * into shared fields that the Send handlers read later.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.material.tabs.TabLayout;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.home.HomeFragment;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.items.UnreadNotificationModel;
import com.torremex.www.shaheen.ordering.CheckOutOrder;
import com.torremex.www.shaheen.ordering.OrderDetails;
import com.torremex.www.shaheen.ordering.OrderHistory;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BadgeView;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.NavigationDrawer;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the openAppCount load reply through this BasketCallback implementation; onDataEmpty,
 * onDataError and onDataSaved here do nothing.
 */
public class Master extends AppCompatActivity implements BasketCallback {


    private Toolbar toolbar;
    private com.mikepenz.materialdrawer.Drawer drawer;
    private ImageView notificationIcon, basketIcon;
    private BadgeView notificationBadge;
    /**
     * The number on the notification badge: set to 0 when the icon is tapped, then reloaded from
     * the server in onResume.
     */
    private int notificationCount = 0;
    public TabLayout tabLayout;
    private Intent intent;
    public ViewPager viewPager;
    private View homeTab, branchesTab;
    /**
     * Set to this activity in onCreate and onResume, and cleared in onPause, onDestroy and the
     * exit branch of handleBackPress, so it is non-null mostly while this screen is in front.
     */
    public static Master instance;
    // Rating Dialog
    private String branchId;
    /**
     * Shared by both rating dialogs and overwritten each time one is shown, so a Send press reads
     * the widgets of the most recently built dialog.
     */
    private RatingBar ratingBar;
    private EditText feedBackEdit;
    private LinearLayout rateUsContainer;
    private TextView rateUsDesc;
    // Rating Dialog
    private String gcmType = "", gcmId = "", gcmBody;
    /**
     * Built in onCreate; its context and handler are passed to every settings load and save made
     * here.
     */
    private ApiHelper apiHelper;
    // OneSignal holds its observers weakly: the screen keeps its own until the player id comes
    private OSSubscriptionObserver subscriptionObserver;

    /**
     * A new BadgeView is created each time the basket count is positive, after the previous one is
     * hidden.
     */
    private BadgeView basketBadge;
    private int basketCount = 0;

    /**
     * Shows a non-cancelable dialog with a single OK button; neither callback adds any work, so OK
     * only closes it.
     */
    private void showNotificationDialog(String title, String body) {

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(title);
        dialog.content(body);
        dialog.contentColor(AppColors.COLOR_BLACK);
        dialog.titleColor(AppColors.COLOR_BLACK);
        dialog.positiveColor(AppColors.COLOR_BLACK);
        dialog.positiveText(R.string.oK_st);
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
            }
        });
        dialog.cancelable(false);
        dialog.show();
    }

    /**
     * Logs only whether each token is present, never its value.
     */
    private void logSessionTokens() {
        Log.e("SessionToken", (AppState.sessionToken != null) + " !");
        Log.e("AccessToken", (AppState.accessToken != null) + " !");
    }

    private void sendPlayerId(String playerId) {

        // The reply is ignored. A failure drops the id stored locally, so the next launch
        // registers and sends it again.
        ApiClient.getInstance(this).getApiService()
                .updateNotificationToken(playerId).enqueue(new retrofit2.Callback<DataResponse>() {
            @Override
            public void onResponse(retrofit2.Call<DataResponse> call, Response<DataResponse> response) {

            }

            @Override
            public void onFailure(retrofit2.Call<DataResponse> call, Throwable t) {

                AppUtils.removePreference("playerId", Master.this);
            }
        });
    }

    /**
     * Both icons read AppState.sessionToken at tap time; when it is null, a sign-in prompt appears
     * instead of the target screen.
     */
    private void setButtonListeners() {

        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppState.sessionToken == null) {
                    DialogUtils.showSignInPrompt(new WeakReference<>(Master.this));
                    return;
                }
                // The count and badge are cleared before opening the list; onResume fetches the
                // real count again when the user comes back.
                notificationCount = 0;
                if (notificationBadge != null) {
                    notificationBadge.hide(false);
                    notificationBadge.setVisibility(View.GONE);
                }
                Intent notificationsIntent = new Intent(Master.this, Notifications.class);
                // REORDER_TO_FRONT brings an existing Notifications screen forward instead of
                // stacking a second one.
                notificationsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(notificationsIntent);

            }
        });

        basketIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppState.sessionToken == null) {
                    DialogUtils.showSignInPrompt(new WeakReference<>(Master.this));
                    return;
                }

                Intent checkOutOrderIntent = new Intent(Master.this, CheckOutOrder.class);
                startActivity(checkOutOrderIntent);
            }
        });
    }

    /**
     * Reads the push extras GCM, GCMID and GCMBody, and uses the GCM value to pick one action; a
     * missing or unrecognised value does nothing. For example, GCM "Order" with GCMID "42" opens
     * OrderDetails with Id "42".
     */
    private void handleLaunchIntent(Intent intent) {
        gcmType = intent.getStringExtra("GCM");
        gcmId = intent.getStringExtra("GCMID");
        gcmBody = intent.getStringExtra("GCMBody");

        if (gcmType != null) {

            if (gcmType.equals("RateUs")) {
                // The no-argument Handler binds to the calling thread's looper, here the main
                // thread in onCreate, so the dialog opens 1000 ms later, after the screen has been
                // built.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRateUsDialog(gcmId, gcmBody);
                    }
                }, 1000);
            } else if (gcmType.equals("Rewards")) {

                Intent rewardsIntent = new Intent(Master.this, RewardsListActivity.class);
                rewardsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(rewardsIntent);
            } else if (gcmType.equals("Notification")) {

                // Title and body each fall back to the app name string when the matching extra is
                // absent.
                String titleDefault = getResources().getString(R.string.app_name);
                String bodyDefault = getResources().getString(R.string.app_name);
                showNotificationDialog(intent.hasExtra("Title") ? intent.getStringExtra("Title") : titleDefault, intent.hasExtra("Body") ? intent.getStringExtra("Body") : bodyDefault);
            } else if (gcmType.equals("Order")) {

                Intent orderDetailsIntent = new Intent(Master.this, OrderDetails.class);
                orderDetailsIntent.putExtra("Id", gcmId);
                orderDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(orderDetailsIntent);
            } else if (gcmType.equals("Transfer")) {

                Intent myPointsIntent = new Intent(Master.this, MyPoints.class);
                myPointsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myPointsIntent);
            } else if (gcmType.equals("OrderRate")) {

                // Unlike RateUs, the order rating dialog opens at once, with no delay.
                showOrderRatingDialog(gcmId);
            }
        }
    }

    /**
     * If OneSignal already reports a player id, it is stored and sent right away. Otherwise,
     * including whenever notification permission is off, an observer waits for the first non-null
     * id, then stores it, sends it and unregisters itself.
     */
    private void registerPushSubscription() {
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        if (!status.getPermissionStatus().getEnabled()) {
            OneSignal.addSubscriptionObserver(subscriptionObserver = new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges state) {

                    String playerId = state.getTo().getUserId();
                    if (playerId != null) {
                        AppUtils.putStringPreference("playerId", playerId, Master.this);
                        sendPlayerId(playerId);

                        // Unregistering after the first id means later subscription changes do not
                        // send the id again.
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        } else {
            String playerId = status.getSubscriptionStatus().getUserId();
            // The push token is fetched but its value is discarded.
            status.getSubscriptionStatus().getPushToken();

            if (playerId != null) {
                AppUtils.putStringPreference("playerId", playerId, Master.this);
                sendPlayerId(playerId);
            } else {
                OneSignal.addSubscriptionObserver(subscriptionObserver = new OSSubscriptionObserver() {
                    @Override
                    public void onOSSubscriptionChanged(OSSubscriptionStateChanges state) {

                        String playerId = state.getTo().getUserId();
                        if (playerId != null) {
                            AppUtils.putStringPreference("playerId", playerId, Master.this);
                            sendPlayerId(playerId);

                            OneSignal.removeSubscriptionObserver(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * setContentView must run before every findViewById here and in setupTabs; onCreate calls this
     * method first for that reason.
     */
    private void setupToolbar() {
        setContentView(R.layout.activity_master);
        toolbar = findViewById(R.id.toolbar);

        notificationIcon = findViewById(R.id.notification);

        basketIcon = findViewById(R.id.basket);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer_icon);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // The drawer is built with initial selection 0, the same item onResume reselects.
        drawer = new NavigationDrawer(drawer, 0).buildDrawer(this, toolbar);
        basketIcon.setVisibility(View.VISIBLE);

    }

    /**
     * Depends on setupViewPager adding exactly two fragments, because tabs 0 and 1 receive custom
     * views right after setupWithViewPager creates them.
     */
    private void setupTabs() {
        viewPager = findViewById(R.id.viewpager);
        // With only two pages, this limit keeps both fragments attached while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager();
        tabLayout = findViewById(R.id.tabs);
        homeTab = getLayoutInflater().inflate(R.layout.home_tab, null);
        branchesTab = getLayoutInflater().inflate(R.layout.branches_home_tab, null);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setCustomView(homeTab);
        tabLayout.getTabAt(1).setCustomView(branchesTab);
        // Extends ViewPagerOnTabSelectedListener, so the super calls keep the pager in step with
        // the tabs. The overrides only recolour the custom views: a selected tab gets an
        // accent-tinted icon and primary-colour text, and an unselected tab gets white for both.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                int color = ContextCompat.getColor(Master.this, R.color.colorAccent);

                ImageView iconImageView = tab.getCustomView().findViewById(R.id.icon);
                TextView tabName = tab.getCustomView().findViewById(R.id.tab);

                iconImageView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);

                tabName.setTextColor(AppColors.COLOR_PRIMARY);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                int colorTab = ContextCompat.getColor(Master.this, R.color.white);

                ImageView iconImageView = tab.getCustomView().findViewById(R.id.icon);
                TextView tabName = tab.getCustomView().findViewById(R.id.tab);

                iconImageView.getBackground().setColorFilter(colorTab, PorterDuff.Mode.SRC_IN);

                tabName.setTextColor(AppColors.COLOR_WHITE);
            }
        });
        // Opens on the Home page at index 0.
        viewPager.setCurrentItem(0);
    }

    private void applyUserLanguage() {
        // Retrieving current language chosen by user
        // AppState.language receives the language preference here. Only "ar" and "en" change the
        // locale; languageCode 1 is Arabic and 2 is English.
        AppState.language = AppUtils.getStringPreference("UserLanguage", this);
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                AppState.languageCode = 1;
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (AppState.language.equals("en")) {
                AppState.languageCode = 2;
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }

    /**
     * Loads the stored "Basket" value with requestCode 0 and shows the length of its BasketItems
     * array on the badge. For example, a value with three items shows "3". A value that lacks
     * BasketItems or is not valid JSON throws a JSONException, which is caught.
     */
    private void loadBasketCount() {

        AppState.settings.loadData("Basket", 0, new BasketCallback() {
            @Override
            public void onDataError(String key, String message, int requestCode) {

            }

            @Override
            public void onDataLoaded(String key, String value, int requestCode) {

                if (value != null) {

                    // Only requestCode 0 with a non-null value updates the badge. A null value hides
                    // it. A JSON parse error leaves the badge as it was.
                    if (requestCode == 0) {
                        try {
                            JSONObject basketObj = new JSONObject(value);
                            JSONArray basketItemsArray = basketObj.getJSONArray("BasketItems");

                            if (basketItemsArray != null) {

                                if (basketItemsArray.length() > 0) {

                                    // The old badge is hidden before a replacement is created, so
                                    // only one count is ever visible.
                                    basketCount = 0;
                                    if (basketBadge != null) {
                                        basketBadge.hide(false);
                                        basketBadge.setVisibility(View.GONE);
                                        basketIcon.setVisibility(View.VISIBLE);
                                    }
                                    basketCount = basketItemsArray.length();
                                    if (basketCount > 0) {
                                        // Built on the application context, with its anchor on the
                                        // basket icon.
                                        basketBadge = new BadgeView(getApplicationContext(), basketIcon);
                                        basketBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                        basketIcon.setVisibility(View.VISIBLE);
                                        basketBadge.setText(basketCount + "");
                                        basketBadge.show(true);
                                        basketBadge.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    basketCount = 0;
                                    if (basketBadge != null) {
                                        basketBadge.hide(false);
                                        basketBadge.setVisibility(View.GONE);
                                        basketIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        } catch (JSONException ignored) {

                        }
                    }
                } else {
                    if (basketBadge != null) {
                        basketBadge.hide(false);
                        basketBadge.setVisibility(View.GONE);
                        basketIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onDataEmpty(String key, int requestCode) {

            }

            @Override
            public void onDataSaved(String key, int requestCode) {

            }
        }, apiHelper.context, apiHelper.handler);
    }

    /**
     * Reads the branchId stored by showRateUsDialog along with the shared dialog widgets. The
     * rating goes out as a string, so 4 stars becomes "4.0", and the feedback text is trimmed.
     * Returns null if JSON building fails.
     */
    private RequestBody buildRatingRequestBody() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("BranchId", branchId);
            jsonObj.put("RateValue", ratingBar.getRating() + "");
            jsonObj.put("FeedBack", feedBackEdit.getText().toString().trim());

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Holds the pages in the order they were added; titles is a parallel list indexed the same
     * way.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments;
        private final List<String> titles;

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);

            fragments = new ArrayList<>();
            titles = new ArrayList<>();

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);

        }

        public void addFragment(Fragment fragment, String title) {

            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells ViewPager to remove and recreate every page when the
            // data set changes, rather than keep the existing ones.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);

        }
    }

    /**
     * Home goes in at index 0 and Loyalty at index 1. setupTabs and handleBackPress both treat
     * index 0 as Home.
     */
    private void setupViewPager() {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new HomeFragment()
                , "Home");
        adapter.addFragment(new LoyaltyFragment()
                , "Loyalty");

        viewPager.setAdapter(adapter);
    }

    /**
     * Called from onDataLoaded when the open counter reaches 15. Every button dismisses the
     * dialog, and only Rate it now leaves the app.
     */
    public void showAppRatingDialog() {

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(R.string.RateAppTitle_st);
        dialog.customView(R.layout.rate_app, true);
        dialog.titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER);
        dialog.titleColorRes(R.color.colorAccent);
        dialog.cancelable(false);

        MaterialDialog rateDialog = dialog.build();
        // The window animation is set on the built dialog before show, so it applies to the entry.
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateDialog.show();

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(750);
        View view = rateDialog.getCustomView();
        if (view != null) {
            TextView rateItNow = view.findViewById(R.id.rateItNow);
            TextView rateNoThanks = view.findViewById(R.id.ratenothanks);
            TextView rateRemindMe = view.findViewById(R.id.rateremindme);

            rateItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();

                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // A market: link opens the installed store app. If no app can handle it,
                        // ActivityNotFoundException is thrown and the store's web page opens
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                }
            });

            rateNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();

                }
            });

            // Remind me behaves the same as No thanks. The counter was already reset in
            // onDataLoaded, so the next offer comes only after it climbs back to 15.
            rateRemindMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                }
            });
        }
    }

    /**
     * Stores branchId for buildRatingRequestBody and fills the shared rating widgets from the
     * dialog view. Send posts the rating; Cancel only closes the dialog.
     */
    public void showRateUsDialog(String branchId, String body) {
        this.branchId = branchId;
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(R.string.RateUs_st);
        dialog.customView(R.layout.rate_us_dialog, true);
        dialog.positiveText(R.string.Send_st);
        dialog.negativeText(R.string.cancel_st);
        dialog.positiveColor(AppColors.COLOR_BLACK);
        dialog.negativeColor(AppColors.COLOR_BLACK);
        dialog.titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER);
        dialog.titleColorRes(R.color.white);
        dialog.btnSelector(R.drawable.dialog_selecteor);
        dialog.cancelable(false);
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {

                // Built when Send is pressed, so it captures the rating and text as they are at
                // that moment.
                RequestBody ratingRequest = buildRatingRequestBody();
                ApiClient.getInstance(Master.this).getApiService()
                        .rateBranch(ratingRequest).enqueue(new retrofit2.Callback<DataResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<DataResponse> call, Response<DataResponse> response) {

                        // Only a rating that the server took is thanked.
                        if (response.body() != null && response.body().getIsSucceeded()) {
                            AppUtils.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                        }
                    }

                    // A failed call gives the user no message here.
                    @Override
                    public void onFailure(retrofit2.Call<DataResponse> call, Throwable t) {

                    }
                });
            }
        });
        final MaterialDialog rateDialog = dialog.build();
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateDialog.show();
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(750);
        View view = rateDialog.getCustomView();
        if (view != null) {
            feedBackEdit = view.findViewById(R.id.FeedBackEdit);
            ratingBar = view.findViewById(R.id.ratingBar);
            rateUsContainer = view.findViewById(R.id.RateUsContainer);
            rateUsDesc = view.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(body + "\n" + getResources().getString(R.string.rateUsDesc_st));
            // Tapping the background clears focus from the feedback field and hides the keyboard.
            // When nothing has focus, a new View supplies the window token instead.
            rateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedBackEdit.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // hide keyboard from editText
                    View focus = Master.this.getCurrentFocus();
                    if (focus == null)
                        focus = new View(Master.this);
                    inputManager.hideSoftInputFromWindow(focus
                            .getWindowToken(), 0);
                }
            });
        }
        // Runs as soon as the dialog is shown, not after a rating is sent.
        refreshLoyaltyFragments();
    }


    /**
     * Each LoyaltyFragment currently known to the fragment manager reloads its points; if none is
     * attached, nothing happens.
     */
    public void refreshLoyaltyFragments() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof LoyaltyFragment) {
                    ((LoyaltyFragment) fragment).loadPoints();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump, so view inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Tracks app opens in the stored "openAppCount" value and offers the app rating every
     * fifteenth time. The value must be a decimal integer string for parseInt. Stored "15"
     * resets to 0, shows the rating dialog and saves "1". Stored "3" saves "4". A null value
     * starts from 5 and saves "6".
     */
    @Override
    public void onDataLoaded(String key, String value, int requestCode) {

        if (value != null) {
            AppState.openAppCount = Integer.parseInt(value);
            if (AppState.openAppCount >= 15) {
                AppState.openAppCount = 0;
                showAppRatingDialog();
            }
        } else {
            AppState.openAppCount = 5;
        }
        AppState.openAppCount++;
        // This object is passed as the callback, so the save's reply arrives in the empty
        // onDataSaved below.
        AppState.settings.saveData("openAppCount", AppState.openAppCount + "", 0, this, apiHelper.context, apiHelper.handler);

    }

    /**
     * If the load reports empty instead of passing a null value to onDataLoaded, the counter is
     * neither advanced nor saved.
     */
    @Override
    public void onDataEmpty(String key, int requestCode) {

    }

    @Override
    public void onDataError(String key, String message, int requestCode) {

    }

    @Override
    public void onBackPressed() {
        // All back handling goes through handleBackPress, which other code can also call.
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language must be applied before setupToolbar calls setContentView, so the layouts
        // inflate in the chosen locale.
        applyUserLanguage();
        // Tokens are loaded before anything reads AppState.sessionToken, including the icon click
        // handlers and the logging at the end.
        AppUtils.loadSessionTokens(this);
        setupToolbar();
        setupTabs();
        intent = getIntent();
        handleLaunchIntent(intent);

        // Must come before the openAppCount load below and before any onResume call to
        // loadBasketCount, since both read apiHelper's fields.
        apiHelper = new ApiHelper(Master.this);

        setButtonListeners();

        // Only launches whose intent carries the openAppCount extra advance the counter; other
        // launches leave it unchanged.
        if (intent.hasExtra("openAppCount")) {
            // The load reply arrives in onDataLoaded, which drives the open counter.
            // apiHelper must already be built above, or this line fails on a null field.
            AppState.settings.loadData("openAppCount", 0, this, apiHelper.context, apiHelper.handler);
        }

        String storedPlayerId = AppUtils.getStringPreference("playerId", this);
        // Registration runs only while no player id is stored. A failed send removes the stored
        // id, so the next launch tries again.
        if (storedPlayerId == null) {
            registerPushSubscription();
        }

        instance = this;
        // The CheckOutOrder extra opens OrderHistory on top of this screen right after it is
        // created.
        if (intent.hasExtra("CheckOutOrder")) {
            Intent orderHistory = new Intent(this, OrderHistory.class);
            orderHistory.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(orderHistory);
        }

        logSessionTokens();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not point to a destroyed activity.
        instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause and set again in onResume, so the static reference is empty while
        // another screen is in front.
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the drawer highlight to item 0; passing false means the item's click action does
        // not fire.
        if (drawer != null)
            drawer.setSelection(0L, false);

        // Tokens are reloaded on each return, because other screens may sign the user in or out.
        AppUtils.loadSessionTokens(this);

        // When signed out or offline, neither badge is refreshed and any badge already shown stays
        // as it was.
        if (AppState.sessionToken != null && NetworkUtils.isConnected(getApplicationContext())) {

            ApiClient.getInstance(this).getApiService()
                    .getUnreadNotificationCount().enqueue(new retrofit2.Callback<UnreadNotificationModel>() {
                @Override
                public void onResponse(retrofit2.Call<UnreadNotificationModel> call, Response<UnreadNotificationModel> response) {
                    // A 401 status logs out before the body is read.
                    if (response.code() == 401) {
                        AppUtils.logout(Master.this);
                        return;
                    }
                    if (response.body() != null) {

                        UnreadNotificationModel returnModel = response.body();
                        if (returnModel.getIsSucceeded()) {
                            // The old badge is hidden first. A new one is created only when the
                            // count is positive, so a count of 0 leaves no badge visible.
                            notificationCount = 0;
                            if (notificationBadge != null) {
                                notificationBadge.hide(false);
                                notificationBadge.setVisibility(View.GONE);
                            }
                            notificationCount = returnModel.getData();
                            // Handling badge animations

                            if (notificationCount > 0) {
                                notificationBadge = new BadgeView(Master.this, notificationIcon);
                                notificationBadge.setText(notificationCount + "");
                                notificationBadge.show(true);
                                notificationBadge.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Only the first error is checked: codes 7 and 2 log out, and any
                            // other code is ignored.
                            if (returnModel.getErrors().get(0).getErrorCode() == 7) {
                                AppUtils.logout(Master.this);
                            } else if (returnModel.getErrors().get(0).getErrorCode() == 2) {
                                AppUtils.logout(Master.this);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<UnreadNotificationModel> call, Throwable t) {

                }
            });
            // Runs right after the unread-count request is queued, not after it answers, so the
            // two badges update independently.
            loadBasketCount();
        }

        // Unlike applyUserLanguage, any stored value other than "ar" sets code 2 here, and the
        // locale is not changed.
        AppState.language = AppUtils.getStringPreference("UserLanguage", this);

        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                AppState.languageCode = 1;
            } else {
                AppState.languageCode = 2;
            }
        }

        instance = this;
    }

    /**
     * Each press does the first step that applies: close an open drawer, return from another tab
     * to Home, or finish with a slide transition. For example, on the Loyalty tab with the drawer
     * closed, the first press shows Home and the second press exits.
     */
    public void handleBackPress() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            // Moves the tab indicator to Home right away, matching the pager change above.
            tabLayout.setScrollPosition(0, 0f, true);
        } else {
            // The static reference is cleared before the activity finishes.
            instance = null;
            super.onBackPressed();
            TransitionUtils.overrideSlideLeft(this);
        }
    }

    /**
     * Reuses the rate-us layout and the shared widget fields, but posts OrderId, RateValue and
     * CustomerFeedback. Unlike the branch dialog, it does not vibrate, tints the feedback field
     * white and shows a toast on every outcome.
     */
    public void showOrderRatingDialog(final String orderId) {

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(R.string.RateOrder_st);
        dialog.customView(R.layout.rate_us_dialog, true);
        dialog.positiveText(R.string.Send_st);
        dialog.negativeText(R.string.cancel_st);
        dialog.positiveColor(AppColors.COLOR_BLACK);
        dialog.negativeColor(AppColors.COLOR_BLACK);
        dialog.titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER);
        dialog.titleColorRes(R.color.white);
        dialog.btnSelector(R.drawable.dialog_selecteor);
        dialog.cancelable(false);
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {

                JSONObject jsonObj = null;
                RequestBody request = null;
                try {
                    jsonObj = new JSONObject();
                    jsonObj.put("OrderId", orderId);
                    // ratingBar and feedBackEdit are assigned below, after show, which is before
                    // the user can press Send.
                    jsonObj.put("RateValue", ratingBar.getRating() + "");
                    jsonObj.put("CustomerFeedback", feedBackEdit.getText().toString().trim());

                    request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());

                } catch (JSONException ignored) {

                }

                ApiClient.getInstance(Master.this).getApiService()
                        .rateOrder(request).enqueue(new retrofit2.Callback<DataResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<DataResponse> call, Response<DataResponse> response) {
                        // A rating that the server refused gets the same toast as a failed call.
                        if (response.body() != null && response.body().getIsSucceeded()) {
                            AppUtils.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                        } else {
                            // A refused rating gets the same message as a network failure below.
                            Toast.makeText(Master.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<DataResponse> call, Throwable t) {
                        Toast.makeText(Master.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
        final MaterialDialog rateDialog = dialog.build();
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateDialog.show();

        View view = rateDialog.getCustomView();
        if (view != null) {
            feedBackEdit = view.findViewById(R.id.FeedBackEdit);
            ratingBar = view.findViewById(R.id.ratingBar);
            // Tints the feedback field white against the dialog background set above.
            AppUtils.setBackgroundTint(feedBackEdit, AppColors.COLOR_WHITE);
            rateUsContainer = view.findViewById(R.id.RateUsContainer);
            rateUsDesc = view.findViewById(R.id.rateUsDesc);
            // Unlike the branch dialog, shows only the standard description with no push body.
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            rateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedBackEdit.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // hide keyboard from editText
                    View focus = Master.this.getCurrentFocus();
                    if (focus == null)
                        focus = new View(Master.this);
                    inputManager.hideSoftInputFromWindow(focus
                            .getWindowToken(), 0);
                }
            });
        }
        // Loyalty points reload as soon as the dialog appears, regardless of whether a rating is
        // sent.
        refreshLoyaltyFragments();
    }

    /**
     * The openAppCount save reports here, and nothing follows it.
     */
    @Override
    public void onDataSaved(String key, int requestCode) {

    }
}
