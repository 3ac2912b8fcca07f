/*
 * Shows the signed-in user's loyalty points, their cash value, and the redeemed and expired
 * counts, fetched from the server when the view is created and on swipe-to-refresh. onAttach
 * stores the host Activity, which is later used to build intents, read string resources and decide
 * whether to load the background image. loadPoints shows both spinners, schedules a 15-second
 * fallback that hides the progress bar, and enqueues the request. LoyaltyCallback then clears the
 * spinners, cancels the fallback and, when the body reports success, fills the text views. Loading
 * and both click handlers depend on AppState.sessionToken being set.
 */
package com.torremex.www.shaheen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.UserLoyaltyItems;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;

public class LoyaltyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Last balance received from the server; it stays 0 until a successful response arrives.
     */
    public int points;

    private SwipeRefreshLayout swipeRefresh;
    private TextView pointsText;
    private TextView redeemedText;
    private TextView expiredText;
    private TextView balanceText;
    private ImageView rewardsImage;
    private ProgressBar progressBar;
    private Activity activity;
    private Intent launchIntent;
    private LoyaltyCallback callback = new LoyaltyCallback();
    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructs
     * the fragment, which is normally the main thread where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Hides only the progress bar; the swipe indicator stays as it is until the callback runs.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loyalty_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAdded()) {
            swipeRefresh = view.findViewById(R.id.swipeContainer);
            pointsText = view.findViewById(R.id.MyPointsNumber);
            redeemedText = view.findViewById(R.id.RedeemedText);
            expiredText = view.findViewById(R.id.ExpiredText);
            progressBar = view.findViewById(R.id.progressBar);
            rewardsImage = view.findViewById(R.id.RewardsImage);
            CardView pointsLayout = view.findViewById(R.id.MyPointsLayout);
            balanceText = view.findViewById(R.id.MyBalanceNumber);
            // Tints the indeterminate spinner with the primary dark color, and MULTIPLY blends
            // that color with the drawable's own colors.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

            // activity is set in onAttach, which runs before the view exists; without a host
            // activity the background image is not loaded.
            if (activity != null) {
                Picasso.get().load(R.drawable.reward_back).fit().into(rewardsImage);
            }

            rewardsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no session token the user is asked to sign in instead of seeing the
                    // rewards list; the same rule guards the points card below.
                    if (AppState.sessionToken == null) {
                        DialogUtils.showSignInPrompt(new WeakReference<Activity>(activity));
                    } else {
                        launchIntent = new Intent(activity, RewardsListActivity.class);
                        // REORDER_TO_FRONT brings an existing instance of the target activity
                        // forward instead of stacking a new one.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(launchIntent);
                    }
                }
            });

            pointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.sessionToken == null) {
                        DialogUtils.showSignInPrompt(new WeakReference<Activity>(activity));
                    } else {
                        launchIntent = new Intent(activity, MyPoints.class);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(launchIntent);
                    }
                }
            });

            swipeRefresh.setOnRefreshListener(this);
            // Signed-out users send no request, so the text views keep their layout values.
            if (AppState.sessionToken != null) {
                loadPoints();
            }
        }
    }

    /**
     * Must run after onViewCreated, because it touches swipeRefresh and progressBar without null
     * checks. Each call posts another copy of the fallback runnable, and the callback's
     * removeCallbacks clears every pending copy at once.
     */
    public void loadPoints() {
        swipeRefresh.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);
        // Hide the spinner if no response arrives within 15 seconds
        handler.postDelayed(hideProgressRunnable, 15000);

        // enqueue returns at once, and Retrofit delivers the result to callback on the main
        // thread, where the views can be updated.
        ApiClient.getInstance(activity).getApiService().getUserLoyaltyData().enqueue(callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onRefresh() {
        // Follows the same session rule as onViewCreated, so a swipe while signed out sends
        // nothing.
        if (AppState.sessionToken != null) {
            loadPoints();
        }
    }

    /**
     * One shared instance handles every request from loadPoints. Both outcomes first stop the
     * spinners and cancel the 15-second fallback.
     */
    private class LoyaltyCallback implements Callback<UserLoyaltyItems> {
        @Override
        public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
            swipeRefresh.setRefreshing(false);
            handler.removeCallbacks(hideProgressRunnable);
            progressBar.setVisibility(View.GONE);

            // A null body, or a body whose success flag is false, leaves the earlier values on
            // screen.
            if (response.body() != null) {
                UserLoyaltyItems items = response.body();
                if (items.getIsSucceeded()) {
                    points = items.getBalance();

                    String pointsString = activity.getResources().getString(R.string.MyPoints2_st) + "  " + points;
                    // intValue drops any fraction of either value first. The cast applies only to
                    // the cash amount, so the division is done in float: 1 cash unit per 100
                    // points gives 0.01, and a balance of 250 points then passes 2.5 to
                    // AppUtils.roundDouble with 2 places.
                    float pointRatio = (float) items
                            .getRedeemConvertionData()
                            .getEquivalentCashAmountPerUnit().intValue()
                            /
                            items
                                    .getRedeemConvertionData()
                                    .getNumberOfPoints().intValue();

                    String balance = activity.getResources().getString(R.string.MyBalance_st) + "  " +
                            AppUtils.roundDouble(points * pointRatio, 2);

                    pointsText.setText(pointsString);
                    balanceText.setText(balance);
                    redeemedText.setText(String.valueOf(items.getRedeemedPoints()));
                    expiredText.setText(String.valueOf(items.getExpiredPoints()));

                    // Reloads the same background image after the data arrives, again only when a
                    // host activity was attached.
                    if (activity != null) {
                        Picasso.get().load(R.drawable.reward_back).fit().into(rewardsImage);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
            // On a network or conversion failure the text views keep their earlier values, and
            // only the loading state is reset.
            swipeRefresh.setRefreshing(false);
            handler.removeCallbacks(hideProgressRunnable);
            progressBar.setVisibility(View.GONE);
        }
    }
}
