/*
 * Lists the user's rewards page by page. onCreate requests page 1. A non-empty result is kept in
 * rewards, formatDates rewrites its expiry dates, and updateAdapter shows it, while an empty one
 * shows the empty-state layout. The public loadNextPage appends each later page to the same
 * rewards list, formats only the appended entries and refreshes the adapter. page and isLoading
 * are shared between those calls: isLoading blocks overlapping requests, and page is rolled back
 * whenever a page request fails, returns no body or is never sent.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.adapters.RewardsAdapter;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.RewardItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RewardsListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private RewardsAdapter adapter;
    private ImageView notificationIcon;
    private ListView listView;
    /**
     * Accumulates every loaded page; loadNextPage appends to its list, so paging needs a non-null
     * list from the first load.
     */
    private RewardItems rewards;
    /**
     * Holds only the latest page, read once so its entries can be appended.
     */
    private RewardItems pageResponse;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Number of the last page requested; onCreate fetches page 1, so the first loadNextPage asks
     * for page 2.
     */
    private int page = 1;
    /**
     * Set while a page request is in flight, and left set for good once an empty page arrives.
     */
    private boolean isLoading;
    private Handler handler = new Handler();
    // Hides the spinner if a request takes too long.
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        listView = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyLayout = findViewById(R.id.backgroundEmpty);
        emptyText = findViewById(R.id.textEmpty);
    }

    private void setupUi() {
        // Uses the application context, while RewardWallet passes its activity; either way it
        // replaces the process-wide default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), RewardsListActivity.class, "RewardsListActivity"));
        setContentView(R.layout.activity_rewards_list);
        initViews();
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.MyRewards_st));

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }

        }

        notificationIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUi();
        AppUtils.loadSessionTokens(RewardsListActivity.this);
        if (DialogUtils.checkInternet(RewardsListActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(hideProgressTask, 1500 * 10);
            // Page 1 is passed as a literal rather than through page, which also starts at 1.
            ApiClient.getInstance(getApplicationContext()).getApiService().getRewards(1).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    handler.removeCallbacks(hideProgressTask);
                    if (response.body() != null) {
                        rewards = response.body();
                        if (rewards != null) {
                            if (rewards.getRewardModel() != null && rewards.getRewardModel().size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                // Index 0, because on the first load every entry still holds the
                                // server's raw value.
                                formatDates(0);
                                updateAdapter();
                            } else {
                                emptyLayout.setBackgroundResource(R.drawable.empti_reward);
                                emptyText.setText(getResources().getString(R.string.RewardsEmpty_st));
                                emptyLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A missing body only hides the spinner: no message is shown and rewards
                        // stays null, as it also does in onFailure.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    handler.removeCallbacks(hideProgressTask);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(this);
    }

    // Rewrites each expiry date from index from on as "yyyy-MM-dd", shifted by the device's time-zone
    // offset in whole hours.
    private void formatDates(int from) {
        // parse reads the leading yyyy-MM-dd and ignores the rest of the string, so any time part
        // after the date is dropped.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        TimeZone timeZone = TimeZone.getDefault();
        Date currentTimeDate = new Date();
        long milliseconds = 0;
        if (rewards.getRewardModel() != null && rewards.getRewardModel().size() > 0) {
            // Only the new entries: those of earlier pages are already in yyyy-MM-dd form and would
            // be shifted again.
            for (int i = from; i < rewards.getRewardModel().size(); i++) {

                String input = rewards.getRewardModel().get(i).getExpiryDate().replace("T", " ");
                try {
                    Date parsed = sourceFormat.parse(input.trim());

                    // This is the offset in effect now, not at the expiry date, including any
                    // daylight saving now in force.
                    int offset = timeZone.getOffset(currentTimeDate.getTime());

                    // Integer division keeps whole hours and truncates toward zero: +5:30
                    // (19,800,000 ms) adds 5 hours, and -3:30 subtracts 3.
                    milliseconds = parsed.getTime() + TimeUnit.HOURS.toMillis(offset / (60 * 60 * 1000));
                } catch (ParseException e) {
                    // A value that cannot be parsed gets the current time in place of its own
                    // date.
                    milliseconds = System.currentTimeMillis();
                }

                String date = AppUtils.formatTimestamp(String.valueOf(milliseconds), "yyyy-MM-dd");

                rewards.getRewardModel().get(i).setExpiryDate(date);
            }
        }


    }

    private void updateAdapter() {
        // The first call passes the activity itself to the adapter; later calls hand the same,
        // growing list to updateItems.
        progressBar.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new RewardsAdapter(RewardsListActivity.this, R.layout.rewards_items, rewards.getRewardModel(), RewardsListActivity.this);
            listView.setAdapter(adapter);
        } else {
            adapter.updateItems(rewards.getRewardModel());
        }

    }

    // Appends the next page; an empty page stops further loading, a failed or unsent one does not.
    public void loadNextPage() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Advanced before the request so a second call cannot reuse the number; each path that
        // fails or sends nothing undoes it.
        page++;
        if (NetworkUtils.isConnected(RewardsListActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(hideProgressTask, 1500 * 10);
            ApiClient.getInstance(getApplicationContext()).getApiService().getRewards(page).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    handler.removeCallbacks(hideProgressTask);
                    if (response.body() != null) {
                        pageResponse = response.body();
                        if (pageResponse != null) {
                            if (pageResponse.getRewardModel() != null && pageResponse.getRewardModel().size() >= 1) {
                                isLoading = false;
                                rewards.getRewardModel().addAll(pageResponse.getRewardModel());
                                // This is where the appended block starts: with 20 entries loaded
                                // and 10 new, size is 30 after addAll, so formatting starts at
                                // index 20 and leaves the earlier 20 alone.
                                formatDates(rewards.getRewardModel().size() - pageResponse.getRewardModel().size());
                                updateAdapter();
                            } else {
                                // page is not rolled back here, and every later call returns at
                                // its first check, because each reset of the flag lies after that
                                // check.
                                isLoading = true;
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A page that failed is asked for again on the next scroll.
                        page--;
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    handler.removeCallbacks(hideProgressTask);
                    page--;
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // nothing was sent: the next scroll asks for this page again
            page--;
            isLoading = false;
        }
    }


}
