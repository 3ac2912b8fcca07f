/*
 * Shows the signed-in user's notifications as a list, loaded page by page from the API. onCreate
 * builds the views, then loadNotifications fetches page 1 into the notifications field;
 * formatDates rewrites each creation date in place, and refreshAdapter hands the list to the
 * adapter. loadMore fetches later pages, appends them to that same list and formats only the new
 * rows. It uses page and isLoading to keep one request in flight and to stop after an empty page.
 * A tap marks the row read locally and on the server, then opens a screen chosen by the row's
 * trigger type.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.adapters.NotificationsAdapter;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ErrorHandler;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.items.NotificationItems;
import com.torremex.www.shaheen.ordering.OrderDetails;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The activity handles its own list taps as the OnItemClickListener, which onCreate registers on
 * the list.
 */
public class Notifications extends BaseBlackActivity implements AdapterView.OnItemClickListener {
    private ListView notificationList;
    /**
     * Holds the accumulated response. Its list grows with each page from loadMore, and the
     * ListView positions passed to markAsRead and onItemClick are used as indexes into it.
     */
    private NotificationItems notifications;
    private NotificationsAdapter adapter;
    /**
     * Number of the last page requested. Page 1 is the first load; loadMore raises it before each
     * request and lowers it again when that request fails.
     */
    private int page = 1;
    /**
     * Keeps loadMore from starting overlapping requests. It is also left true after an empty page,
     * so no further pages are fetched.
     */
    private boolean isLoading;
    private ProgressBar progressBar;
    private View networkLayout;
    private ImageView networkImage;
    private RelativeLayout circleLayout;
    private TextView stateText, stateDescText;
    private ImageView notificationIcon;
    private Intent intent;



    /**
     * Fetches page 1 and shows it, or shows the empty state when the list is null or empty. It
     * does nothing, not even showing the progress bar, when there is no session token or the
     * internet check fails. Every branch of the callback hides the progress bar again.
     */
    private void loadNotifications() {
        if (AppState.sessionToken == null)
            return;
        if (!DialogUtils.checkInternet(Notifications.this, false))
            return;
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(getApplicationContext()).getApiService().getUserNotifications(page).enqueue(new Callback<NotificationItems>() {
            @Override
            public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                if (response.body() != null) {
                     notifications = response.body();
                    if (notifications.getIsSucceeded()) {
                        if (notifications.getNotificationList() != null && notifications.getNotificationList().size() > 0) {
                            // Dates are formatted from index 0 before the adapter sees the list,
                            // so rows never display the raw server string.
                            formatDates(0);
                            refreshAdapter();
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            showEmptyState();
                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Only the first error is shown, so a response whose isSucceeded is false
                        // must carry at least one entry in its error list.
                        ErrorHandler.showErrorDialog(new WeakReference<>(Notifications.this), notifications.getErrors().get(0).getErrorCode(), notifications.getErrors().get(0).getErrorMessage());
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // A response without a body, such as a non-2xx HTTP reply, is passed whole to
                    // ErrorHandler.showError.
                    ErrorHandler.showError(response, new WeakReference<>(Notifications.this));
                }


            }

            @Override
            public void onFailure(Call<NotificationItems> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // 9001 is the generic error that showError also falls back to.
                ErrorHandler.showErrorDialog(new WeakReference<>(Notifications.this), 9001, null);
            }
        });


    }

    /**
     * These lookups must run after setContentView, and setupView calls them in that order.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        notificationList = findViewById(R.id.notificationlistview);
        progressBar = findViewById(R.id.progressBar);
        networkLayout = findViewById(R.id.NetworkLayout);
        circleLayout = findViewById(R.id.circle);
        networkImage = findViewById(R.id.NetworkImage);
        stateText = findViewById(R.id.stateText);
        stateDescText = findViewById(R.id.stateDescText);

    }

    /**
     * Installs the crash handler and inflates and binds the views before anything touches them. It
     * then turns the toolbar into a back arrow that finishes the activity and hides the
     * notification icon on this screen.
     */
    private void setupView() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), Notifications.class, "Notifications"));
        setContentView(R.layout.activity_notifications);
        bindViews();
        initMaterialMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), R.string.Notifications_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notificationIcon.setVisibility(View.GONE);
        // Tints the spinner with the primary color by multiplying it over the drawable's own
        // colors.
        progressBar.getIndeterminateDrawable().setColorFilter(AppColors.COLOR_PRIMARY, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Sets the row's read flag locally first, then sends the row id to the server as a string.
     * Neither callback looks at the reply, so the local flag stays true whatever the outcome, and
     * the adapter is refreshed at once without waiting.
     */
    private void markAsRead(int pos) {
        notifications.getNotificationList().get(pos).setIsReaded(true);
        ApiClient.getInstance(getApplicationContext()).getApiService().updateSubscriberNotificationStatus("" + notifications.getNotificationList().get(pos).getId()).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {

            }
        });

        adapter.updateItems(notifications.getNotificationList());

    }

    /**
     * The first call creates the adapter over the notifications list and plays the slide-in
     * animation, which happens only that once. Later calls only pass the current list to
     * updateItems.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new NotificationsAdapter(this, R.layout.notification_item, notifications.getNotificationList(), this);
            notificationList.setAdapter(adapter);
            YoYo.with(Techniques.SlideInUp).playOn(notificationList);
        } else {
            adapter.updateItems(notifications.getNotificationList());
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so layout inflation in this activity goes through
        // its interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-left transition after super.onBackPressed has finished the activity.
        TransitionUtils.overrideSlideLeft(Notifications.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        // Runs before loadNotifications, which returns at once when AppState.sessionToken is null.
        AppUtils.loadSessionTokens(this);
        notificationList.setOnItemClickListener(this);
        loadNotifications();
    }

    /**
     * Rewrites the creation date of each item from index from on in place into local display form.
     * A date that cannot be parsed is replaced by the current time.
     */
    private void formatDates(int from) {
        // kk is the 1–24 hour field. The pattern expects a server value shaped like
        // yyyy-MM-ddTkk:mm:ss, whose T is replaced by a space below.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        if (notifications.getNotificationList() != null && notifications.getNotificationList().size() > 0)
            for (int i = from; i < notifications.getNotificationList().size(); i++) {
                long time;
                // The replace runs outside the try, so only a ParseException falls back to the
                // current time.
                String timeStr = notifications.getNotificationList().get(i).getCreationDate().replace("T", " ");
                try {
                    Date date = df.parse(timeStr.trim());
                    time = date.getTime();
                    // shift the server time by the local whole-hour UTC offset
                    int offsetFromUtc = (tz.getOffset(now.getTime()) / (1000 * 60 * 60));
                    long hoursFromUtcInMillis = TimeUnit.HOURS.toMillis(offsetFromUtc);
                    time = time + hoursFromUtcInMillis;
                } catch (ParseException e) {
                    time = System.currentTimeMillis();
                }
                // Rows are rewritten in place, which is why loadMore passes the start index of the
                // new rows. Formatting a row twice would treat an already converted value as
                // server time and shift it again.
                String date = AppUtils.formatTimestamp(time + "", "yyyy-MM-dd kk:mm:ss");
                notifications.getNotificationList().get(i).setCreationDate(date);
            }


    }

    /**
     * Reveals the empty-state views in stages. The layout shows at once, the circle after 250 ms,
     * the image after 750 ms and both texts together at 1000 ms, each fading in as it becomes
     * visible. Each delay is posted on the view it animates.
     */
    private void showEmptyState() {
        networkLayout.setVisibility(View.VISIBLE);
        networkImage.setBackgroundResource(R.drawable.no_notifications);
        stateText.setText(getResources().getString(R.string.Notifications_st));
        stateDescText.setText(getResources().getString(R.string.NotificationEmpty_st));
        circleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                circleLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circleLayout);
            }
        }, 250);
        networkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                networkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(networkImage);
            }
        }, 750);
        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 1000);
        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 1000);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // markAsRead runs before the switch, so every tapped row is marked read even when its
        // trigger type opens nothing.
        markAsRead(position);
        int triggerTypeId = notifications.getNotificationList().get(position).getTriggerTypeId();
        // Types 1 and 2 open MyPoints, and 3 to 5 open RewardsListActivity. Types 11, 12, 13 and
        // 16 open OrderDetails with the trigger id as the string extra Id, and any other type only
        // marks the row read. REORDER_TO_FRONT brings an existing instance of the target activity
        // forward instead of starting a new one.
        switch (triggerTypeId) {
            case 1:
                intent = new Intent(Notifications.this, MyPoints.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(Notifications.this, MyPoints.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(Notifications.this, RewardsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(Notifications.this, RewardsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(Notifications.this, RewardsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 11:
                intent = new Intent(Notifications.this, OrderDetails.class);
                intent.putExtra("Id", "" + notifications.getNotificationList().get(position).getTriggerId());
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 12:
                intent = new Intent(Notifications.this, OrderDetails.class);
                intent.putExtra("Id", "" + notifications.getNotificationList().get(position).getTriggerId());
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 13:
                intent = new Intent(Notifications.this, OrderDetails.class);
                intent.putExtra("Id", "" + notifications.getNotificationList().get(position).getTriggerId());
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case 16:
                intent = new Intent(Notifications.this, OrderDetails.class);
                intent.putExtra("Id", "" + notifications.getNotificationList().get(position).getTriggerId());
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }


    }


    /**
     * Fetches the next page and appends it. Returns at once while a request is in flight or after
     * an empty page has ended paging; a failed page leaves the page number as it was.
     */
    public void loadMore() {
        if (isLoading)
            return;
        // The flag is set and the page raised before the request, so a second call made while this
        // request is running returns at once and does not ask for the same page.
        isLoading = true;
        page++;
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(getApplicationContext()).getApiService().getUserNotifications(page).enqueue(new Callback<NotificationItems>() {
            @Override
            public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                if (response.body() != null) {
                    NotificationItems nextPage = response.body();
                    if (nextPage.getIsSucceeded()) {
                        if (nextPage.getNotificationList() != null && nextPage.getNotificationList().size() >= 1) {
                            isLoading = false;
                            // Appends the new page to the held list. Only the new rows are
                            // formatted; the adapter then works over the combined list.
                            notifications.getNotificationList().addAll(nextPage.getNotificationList());
                            // With 20 rows held and 10 new ones, the list grows to 30 and
                            // formatting starts at 30 - 10 = 20.
                            formatDates(notifications.getNotificationList().size() - nextPage.getNotificationList().size());
                            refreshAdapter();
                        } else {
                            // an empty page means there is nothing more to load
                            isLoading = true;
                        }
                        // A successful response, empty or not, hides the progress bar and returns
                        // here, so the raised page number is kept.
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                }
                // A page that failed is asked for again on the next scroll.
                page--;
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<NotificationItems> call, Throwable t) {
                // A network failure is handled like a failed response: the page number is restored
                // and loading is allowed again, so the next call retries the same page.
                page--;
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }
        });


    }
}
