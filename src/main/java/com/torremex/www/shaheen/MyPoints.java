/*
 * Shows the user's loyalty points. A loyalty request fills the list header with the balance, its
 * cash value, the redeemed and expired counts and the conversion rates, while balance history
 * requests fill the list below it. onCreate restores session tokens, builds the views through
 * setup and initViews, then calls loadUserLoyalty, which sends the loyalty call and the page-1
 * history call together. Each history page has its creation, expiry and activation dates rewritten
 * before showHistory hands the one shared MyPointsItems list to the adapter. Paging state (page,
 * isLoading) is shared by loadNextPage, which nothing in this class calls, and the two history
 * callbacks.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.adapters.MyPointsAdapter;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.MyPointsItems;
import com.torremex.www.shaheen.items.UserLoyaltyItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MyPoints extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView notificationIcon;
    private MaterialMenuDrawable menuDrawable;
    private ProgressBar progressBar;
    /**
     * Last loyalty response with a non-null body, kept even when it reports no success.
     */
    private UserLoyaltyItems loyaltyItems;
    private ImageView logoImage;
    private TextView myPointsText, balanceText, redeemedText, expiredText;
    private ImageView backgroundImage;
    private Button rewardsButton;
    /**
     * pointsItems holds the growing history: page 1 replaces it, and each later page is appended
     * into its list. nextPageItems only holds the latest later page.
     */
    private MyPointsItems pointsItems, nextPageItems;
    private ListView listView;
    /**
     * Set by onActivityResult just before a reload, read by FirstPageCallback, and cleared by that
     * callback on every response or failure.
     */
    boolean shouldOpenRewards;
    /**
     * A single callback instance is reused for every page-1 request, as loadMoreCallback is for
     * every later page.
     */
    private FirstPageCallback firstPageCallback = new FirstPageCallback();
    private MyPointsAdapter historyAdapter;
    private LoadMoreCallback loadMoreCallback = new LoadMoreCallback();
    /**
     * Balance from the last successful loyalty response, 0 before one arrives. It is passed to
     * RewardWallet as the "CurrentPoints" extra.
     */
    public int userPoints;
    private TextView pointPriceText, pointPriceEarnText, redeemPriceText, redeemPriceEarnText;
    private RelativeLayout bigRelativeLayout;
    /**
     * Number of the last history page requested. loadNextPage raises it before sending, and it is
     * lowered again whenever no page arrives.
     */
    private int page = 1;
    /**
     * True while a later page is in flight. It also stays true after an empty page, which blocks
     * further paging.
     */
    private boolean isLoading;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by ViewPumpContextWrapper before the activity uses it, so
        // layout inflation goes through ViewPump.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Sends nothing when DialogUtils.checkInternet returns false, and the views keep whatever they
     * showed. A failed loyalty call, a null body or a response whose getIsSucceeded is false
     * leaves the header unchanged.
     */
    private void loadUserLoyalty() {
        if (DialogUtils.checkInternet(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance(getApplicationContext()).getApiService().getUserLoyaltyData().enqueue(new Callback<UserLoyaltyItems>() {
                @Override
                public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
                    if (response.body() != null) {
                        loyaltyItems = response.body();
                        if (loyaltyItems != null && loyaltyItems.getIsSucceeded()) {
                            userPoints = loyaltyItems.getBalance();
                            String points = getResources().getString(R.string.MyPoints2_st) + "  " + userPoints;
                            // The cast makes this a float division of the redeem cash amount by
                            // its points count. For example, 5 per 100 points gives 0.05, so a
                            // balance of 1200 shows 60.0 after AppUtils.roundDouble with 2.
                            float pointRatio = ((float) loyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit().intValue() / loyaltyItems.getRedeemConvertionData().getNumberOfPoints().intValue());
                            String balance = getResources().getString(R.string.MyBalance_st) + "  " + AppUtils.roundDouble((userPoints * pointRatio), 2);
                            myPointsText.setText(points);
                            balanceText.setText(balance);
                            redeemedText.setText(String.valueOf(loyaltyItems.getRedeemedPoints()));
                            expiredText.setText(String.valueOf(loyaltyItems.getExpiredPoints()));
                            // The two rows show the earn rate (add conversion) and the redeem
                            // rate, each as a cash amount with the currency name and a points
                            // count.
                            pointPriceText.setText(loyaltyItems.getAddConvertionData().getEquivalentCashAmountPerUnit() + " " + loyaltyItems.getCurrencyDisplayName());
                            pointPriceEarnText.setText(loyaltyItems.getAddConvertionData().getNumberOfPoints() + " " + getResources().getString(R.string.Points2_st));
                            redeemPriceText.setText(loyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit() + " " + loyaltyItems.getCurrencyDisplayName());
                            redeemPriceEarnText.setText(loyaltyItems.getRedeemConvertionData().getNumberOfPoints() + " " + getResources().getString(R.string.Points2_st));

                        }
                    }
                }

                @Override
                public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
                }
            });
            // History page 1 is requested alongside the loyalty call, not after it. The progress
            // bar is hidden by the history callback, not by the loyalty one. Paging starts again
            // from page 1.
            page = 1;
            isLoading = false;
            // The literal 1 is requested here, not the page field, and the result goes to
            // firstPageCallback, which replaces pointsItems.
            ApiClient.getInstance(getApplicationContext()).getApiService().getUserBalanceHistory(1).enqueue(firstPageCallback);
        }
    }

    /**
     * Uses findViewById, so it must run after setContentView, which setup ensures. The header is
     * added to the list before showHistory or FirstPageCallback sets any adapter.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        listView = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(AppColors.COLOR_PRIMARY, PorterDuff.Mode.MULTIPLY);
        pointPriceText = findViewById(R.id.pointPrice);
        pointPriceEarnText = findViewById(R.id.pointPriceEarn);
        redeemPriceText = findViewById(R.id.RedeemPrice);
        redeemPriceEarnText = findViewById(R.id.RedeemPriceEarn);
        bigRelativeLayout = findViewById(R.id.bigRelative);
        backgroundImage = findViewById(R.id.bigBackground);
        // Tapping anywhere on the overlay hides it again and opens the rewards gallery with the
        // current balance; its result comes back as request 1. The rewards button is the only
        // place that shows the overlay.
        bigRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigRelativeLayout.setVisibility(View.GONE);
                startActivityForResult(new Intent(MyPoints.this, RewardWallet.class).putExtra("CurrentPoints", userPoints), 1);
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // The header is inflated with no parent. The points texts, rewards button and logo live
        // inside it, so they are looked up on header rather than on the activity.
        View header = inflater.inflate(R.layout.my_points_header, null, false);
        listView.addHeaderView(header);
        myPointsText = header.findViewById(R.id.MyPointsNumber);
        balanceText = header.findViewById(R.id.MyBalanceNumber);
        redeemedText = header.findViewById(R.id.RedeemedText);
        expiredText = header.findViewById(R.id.ExpiredText);
        rewardsButton = header.findViewById(R.id.rewardsGalleryButton);
        logoImage = header.findViewById(R.id.logo);
        // Arabic gets the popup_ar artwork for the overlay background, and every other language
        // gets popup.
        if (AppState.language.equals("ar")) {
            Picasso.get().load(R.drawable.popup_ar).into(backgroundImage);
            bigRelativeLayout.requestLayout();
        } else {
            Picasso.get().load(R.drawable.popup).into(backgroundImage);
            bigRelativeLayout.requestLayout();
        }
        rewardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the overlay. Leaving it is done by tapping it, which opens the
                // gallery, or by back, which only hides it.
                bigRelativeLayout.setVisibility(View.VISIBLE);
            }
        });
        // The tier logo opens the tier schema, and the transfer button the points transfer.
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyPoints.this, PointsSchema.class));
            }
        });
        header.findViewById(R.id.transferPointsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyPoints.this, TransferPoints.class));
            }
        });
    }

    private void setup() {
        // Installs a CrashHandler as the default uncaught-exception handler for every thread in
        // the process, before the layout is built.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, MyPoints.class, "MyPoints"));
        // Must come before initViews, whose lookups need this layout, and before
        // setSupportActionBar, which needs the toolbar found there.
        this.setContentView(R.layout.activity_my_points);
        initViews();
        menuDrawable = new MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        menuDrawable.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(menuDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly instead of going through handleBack, so the overlay check and
                // the slide transition are skipped.
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.MyPoints_st));
        }
        // Only "ar" and "en" call setRTLEnabled. A null or any other value leaves the drawable as
        // it was built.
        String language = AppState.language;
        if (language != null) {
            if (language.equals("ar")) {
                menuDrawable.setRTLEnabled(true);
            } else if (AppState.language.equals("en")) {
                menuDrawable.setRTLEnabled(false);
            }
        }
        // Always hidden on this screen.
        notificationIcon.setVisibility(View.GONE);
    }


    /**
     * Requires pointsItems with a non-null history list. On the first call it builds the adapter
     * on that list, passing this activity as well, and plays the header animations. On later calls
     * it passes the list to updateItems, so a reload after returning from the gallery refreshes
     * without animating again.
     */
    private void showHistory(){
        if (historyAdapter == null) {
            historyAdapter = new MyPointsAdapter(this, R.layout.my_points_history_items, pointsItems.getUserBalanceHistoryModel(), this);
            listView.setAdapter(historyAdapter);
            animateHeaderViews();
        } else {
            historyAdapter.updateItems(pointsItems.getUserBalanceHistoryModel());
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rewrites, in place, each non-null activation date and returns the same object. The 'T' is
     * replaced by a space and the text is parsed as local time. Because DateFormat.parse(String)
     * only needs the start of the text to match, any fraction after the seconds is ignored. Text
     * that cannot be parsed becomes the current time.
     */
    private MyPointsItems formatActivationDates(MyPointsItems items) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date current = new Date();
        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                if (items.getUserBalanceHistoryModel().get(i).getActivationDate() != null) {
                    String activationDate = items.getUserBalanceHistoryModel().get(i).getActivationDate().replace("T", " ");
                    long timestamp;
                    try {
                        Date date = dateFormat.parse(activationDate.trim());
                        timestamp = date.getTime();
                        // Find timezone offset in hours
                        int offsetHour = tz.getOffset(current.getTime()) / 3600000;
                        // Add offset to your existing timestamp
                        timestamp = timestamp + TimeUnit.HOURS.toMillis(offsetHour);
                    } catch (ParseException e) {
                        timestamp = System.currentTimeMillis();
                    }
                    // AppUtils.formatTimestamp receives the millisecond count as a string, and the
                    // result follows a 12-hour pattern with an AM/PM marker.
                    activationDate = AppUtils.formatTimestamp(String.valueOf(timestamp), "yyyy-MM-dd hh:mm aa");
                    items.getUserBalanceHistoryModel().get(i).setActivationDate(activationDate);
                }

            }
        }
        return items;
    }

    /**
     * Same steps as formatActivationDates, applied to each non-null expiry date.
     */
    private MyPointsItems formatExpiryDates(MyPointsItems items) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date current = new Date();
        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                if(items.getUserBalanceHistoryModel().get(i).getExpiryDate() != null){
                    String expiryDate = items.getUserBalanceHistoryModel().get(i).getExpiryDate().replace("T", " ");
                    long timestamp;
                    try {
                        Date date = dateFormat.parse(expiryDate.trim());
                        timestamp = date.getTime();
                        // Find timezone offset in hours
                        int offsetHour = tz.getOffset(current.getTime()) / 3600000;
                        // Add offset to your existing timestamp
                        timestamp = timestamp + TimeUnit.HOURS.toMillis(offsetHour);
                    } catch (ParseException e) {
                        timestamp = System.currentTimeMillis();
                    }
                    expiryDate = AppUtils.formatTimestamp(String.valueOf(timestamp), "yyyy-MM-dd hh:mm aa");
                    items.getUserBalanceHistoryModel().get(i).setExpiryDate(expiryDate);
                }

            }
        }
        return items;
    }

    /**
     * Same steps as formatActivationDates, applied to creation dates. Here there is no per-entry
     * null check, so every entry must carry a creation date.
     */
    private MyPointsItems formatCreationDates(MyPointsItems items) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date current = new Date();
        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                String creationDate = items.getUserBalanceHistoryModel().get(i).getCreationDate().replace("T", " ");
                long timestamp;
                try {
                    Date date = dateFormat.parse(creationDate.trim());
                    timestamp = date.getTime();
                    // Find timezone offset in hours
                    int offsetHour = tz.getOffset(current.getTime()) / 3600000;
                    // Add offset to your existing timestamp
                    timestamp = timestamp + TimeUnit.HOURS.toMillis(offsetHour);
                } catch (ParseException e) {
                    timestamp = System.currentTimeMillis();
                }
                creationDate = AppUtils.formatTimestamp(String.valueOf(timestamp), "yyyy-MM-dd hh:mm aa");
                items.getUserBalanceHistoryModel().get(i).setCreationDate(creationDate);
            }
        }
        return items;
    }

    /**
     * Each of the four header views is made visible after 500 ms, then faded in. It runs when the
     * adapter is first built or when page 1 comes back empty.
     */
    private void animateHeaderViews() {
        logoImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(logoImage);
            }
        }, 500);
        myPointsText.postDelayed(new Runnable() {
            @Override
            public void run() {
                myPointsText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(myPointsText);
            }
        }, 500);
        balanceText.postDelayed(new Runnable() {
            @Override
            public void run() {
                balanceText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(balanceText);
            }
        }, 500);
        rewardsButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardsButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(rewardsButton);
            }
        }, 500);
    }

    private void handleBack(){
        // Back first closes an open rewards overlay. Only when the overlay is hidden does it leave
        // the screen with a slide-left transition.
        if (bigRelativeLayout.getVisibility() == View.VISIBLE) {
            bigRelativeLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            TransitionUtils.overrideSlideLeft(this);
        }
    }

    /**
     * The isLoading guard stops duplicate requests. Example: with page 1, a call sets isLoading,
     * moves to page 2 and requests it. A second call before the reply returns at once, and when
     * offline the page goes back to 1.
     */
    public void loadNextPage() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        page++;
        if (NetworkUtils.isConnected(this)) {
            ApiClient.getInstance(getApplicationContext()).getApiService().getUserBalanceHistory(page).enqueue(loadMoreCallback);
        } else {
            // nothing was sent: the next scroll asks for this page again
            page--;
            isLoading = false;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the RewardWallet launch from the overlay. RESULT_OK reloads and asks for
        // the rewards list to open once page 1 arrives, and RESULT_FIRST_USER only reloads. Any
        // other result code, such as RESULT_CANCELED, changes nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                shouldOpenRewards = true;
                loadUserLoyalty();
            } else if (resultCode == RESULT_FIRST_USER) {
                shouldOpenRewards = false;
                loadUserLoyalty();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through handleBack so that an open overlay is closed instead of leaving the
        // screen.
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Session tokens are loaded before any API call, and setup runs before loadUserLoyalty
        // because both callbacks write to views.
        super.onCreate(savedInstanceState);
        AppUtils.loadSessionTokens(this);
        setup();
        loadUserLoyalty();

    }

    /**
     * Callback for the first page of the balance history.
     */
    private class FirstPageCallback implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            // Page 1 replaces pointsItems entirely, so pages appended earlier are dropped and
            // paging restarts from this list. Dates are formatted once per page, here for page 1
            // only.
            if (response.body() != null) {
                pointsItems = response.body();
                if (pointsItems != null) {
                    if (pointsItems.getUserBalanceHistoryModel() != null && pointsItems.getUserBalanceHistoryModel().size() > 0) {
                        pointsItems = formatCreationDates(pointsItems);
                        pointsItems = formatExpiryDates(pointsItems);
                        pointsItems = formatActivationDates(pointsItems);
                        showHistory();
                        // The rewards list is opened only when page 1 has entries.
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing RewardsListActivity in
                        // the task to the front instead of starting a new one.
                        if (shouldOpenRewards) {
                            Intent intent = new Intent(MyPoints.this, RewardsListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }

                    }
                    else {
                        // An empty first page detaches the list adapter but still reveals the
                        // header values.
                        listView.setAdapter(null);
                        animateHeaderViews();
                    }

                }
                progressBar.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
            }
            // Cleared on every response, so a later reload without a gallery result never opens
            // the rewards list.
            shouldOpenRewards = false;
        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            // A failed page-1 call also drops a pending request to open the rewards list.
            shouldOpenRewards = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the following pages of the balance history.
     */
    private class LoadMoreCallback implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            if (response.body() != null) {
                nextPageItems = response.body();
                if (nextPageItems != null) {
                    if (nextPageItems.getUserBalanceHistoryModel() != null && nextPageItems.getUserBalanceHistoryModel().size() >= 1) {
                        isLoading = false;
                        // Got data. Send it to adapter
                        nextPageItems  = formatCreationDates(nextPageItems);
                        nextPageItems = formatExpiryDates(nextPageItems);
                        nextPageItems = formatActivationDates(nextPageItems);
                        // Only the new page's entries were reformatted above, so entries already
                        // shown are not parsed again. They go into the list the adapter was built
                        // on, and showHistory then refreshes it. Example: 20 entries plus a page
                        // of 20 gives 40.
                        pointsItems.getUserBalanceHistoryModel().addAll(nextPageItems.getUserBalanceHistoryModel());
                        showHistory();
                    } else {
                        // An empty page leaves isLoading true, so loadNextPage returns early until
                        // page 1 is fetched again. This is how paging stops at the end of the history.
                        isLoading = true;
                    }
                }
            } else {
                // A page that failed is asked for again on the next scroll.
                page--;
                isLoading = false;
            }
        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            // Failure restores the page number and clears the flag, so the next loadNextPage asks
            // for the same page again.
            page--;
            isLoading = false;
        }
    }
}
