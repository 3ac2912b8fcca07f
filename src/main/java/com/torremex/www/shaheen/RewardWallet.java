/*
 * Shows the rewards that can be redeemed with the user's points and lets the user redeem one.
 * onCreate reads the caller's point balance, builds the toolbar, then fetches the reward
 * catalogue. A non-empty result goes through updateAdapter into the list, and an empty one shows
 * the empty-state layout. The adapter calls back into onImageClick and onRedeemClick. A redeem is
 * checked against currentPoints, confirmed in a dialog, then sent by redeemReward, whose success
 * dialog closes the screen with a result code for the caller. Every request shows the spinner and
 * arms hideProgressTask on the shared handler, and each of its callbacks cancels it.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.adapters.RewardWalletAdapter;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.items.RedemptionRewardsModel;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardWallet extends AppCompatActivity implements RewardWalletAdapter.RewardActionListener {
    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private ImageView notificationIcon;
    private ListView listView;
    private RewardWalletAdapter adapter;
    /**
     * Last catalogue response; adapter positions index into its data list, so it is set before the
     * adapter exists and any click callback can arrive.
     */
    private RedemptionRewardsModel rewards;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView myPointsText;
    /**
     * Balance passed in by the launching activity and never updated here; it feeds the points
     * text, the adapter and the affordability check in onRedeemClick.
     */
    private int currentPoints;
    /**
     * Built on the thread that creates the activity, the main thread, so the timeout task and its
     * view change run there.
     */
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
    /**
     * Must run after setContentView, as setupUi orders it, or every lookup returns null.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        listView = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyLayout = findViewById(R.id.backgroundEmpty);
        emptyText = findViewById(R.id.textEmpty);
        myPointsText = findViewById(R.id.MyPointsNumber);




    }

    private void setupUi() {
        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // just this screen, so each screen that runs such a line overrides the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new com.torremex.www.shaheen.utils.CrashHandler(RewardWallet.this, com.torremex.www.shaheen.RewardWallet.class, "RewardWallet"));
        setContentView(R.layout.activity_reward_wallet);
        initViews();
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_BLACK, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // The toolbar arrow finishes directly, without the transition helper that onBackPressed
        // adds.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.RewardsGallery_st));

        }

        // Only "ar" and "en" set the arrow direction; any other value, or null, keeps the
        // drawable's default.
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
        // Requires the launching intent to carry extras, since getExtras() returns null otherwise
        // and this line throws; a missing "CurrentPoints" key reads as 0.
        currentPoints = getIntent().getExtras().getInt("CurrentPoints");

        setupUi();
        AppUtils.loadSessionTokens(RewardWallet.this);
        if (DialogUtils.checkInternet(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // 1500 × 10 = 15,000 ms: after 15 seconds without a reply the spinner is hidden, while
            // the call itself stays pending.
            handler.postDelayed(hideProgressTask, 1500 * 10);
            ApiClient.getInstance(getApplicationContext()).getApiService().getRedemptionRewards().enqueue(new Callback<RedemptionRewardsModel>() {
                @Override
                public void onResponse(Call<RedemptionRewardsModel> call, Response<RedemptionRewardsModel> response) {
                    handler.removeCallbacks(hideProgressTask);
                    if (response.body() != null) {
                        rewards = response.body();
                        if (rewards != null) {
                            // A null data list counts as empty, so the empty-state background and
                            // text are shown instead of the list.
                            if (rewards.getData() != null && rewards.getData().size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                updateAdapter();
                            } else {

                                emptyLayout.setBackgroundResource(R.drawable.empti_reward);
                                emptyText.setText(getResources().getString(R.string.RewardsEmpty_st));
                                emptyLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Retrofit leaves the body null for non-2xx responses, so a server error
                        // ends here with the generic message.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RedemptionRewardsModel> call, Throwable t) {
                    handler.removeCallbacks(hideProgressTask);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Built after the request is queued, so the balance shows at once whether or not the
        // network check passed; with 120 points the text is the MyPoints2_st string, two spaces,
        // then 120.
        String myPoints = getResources().getString(R.string.MyPoints2_st) + "  " + currentPoints ;
        myPointsText.setText(myPoints);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context with ViewPump so the Calligraphy interceptor set up in Shaheen applies
        // to the views this screen inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the transition helper acts on the finish that super triggers.
        TransitionUtils.overrideSlideLeft(this);
    }

    @Override
    public void onImageClick(View view, int position) {
        Intent intent = new Intent(RewardWallet.this, ImageActivity.class);
        // position indexes the same list that was handed to the adapter, so rewards is already set
        // whenever this callback fires.
        intent.putExtra("Title", rewards.getData().get(position).getTitle());
        intent.putExtra("ImageURL", rewards.getData().get(position).getImageUrl());
        intent.putExtra("FromCheckOut", false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The shared-element name "image" has to match the transition name of the receiving
            // view for the animation to run; below Lollipop the screen opens without it.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "image");
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Creates the adapter on the first call, with currentPoints for its own use, and afterwards
     * only swaps the items; the listener is registered again on each call.
     */
    private void updateAdapter() {
        progressBar.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new RewardWalletAdapter(RewardWallet.this, R.layout.reward_wallet_items, rewards.getData(), currentPoints);
            listView.setAdapter(adapter);
        } else {
            adapter.updateItems(rewards.getData());
        }

        adapter.setActionListener(RewardWallet.this);

    }

    @Override
    public void onRedeemClick(final int position) {

        // Only a cost strictly above the balance is refused: a reward costing 100 with
        // currentPoints 100 goes on to the dialog, one costing 101 shows the not-enough-points
        // toast.
        if (rewards.getData().get(position).getNumberOfPoints() > currentPoints){

            Toast.makeText(RewardWallet.this, getResources().getString(R.string.NotEnoghPoints_st), Toast.LENGTH_SHORT).show();

        }else {
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(RewardWallet.this);
            builder.content(R.string.SureRedeem_st);
            builder.contentColor(AppColors.COLOR_BLACK);
            builder.titleColor(AppColors.COLOR_BLACK);
            builder.positiveColor(AppColors.COLOR_BLACK);
            builder.positiveText(R.string.oK_st);
            builder.negativeText(R.string.cancel_st);
            builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                    // position is final so this callback, run later on OK, reads the same list
                    // entry; the reward id, not the position, is sent to the server.
                    redeemReward(rewards.getData().get(position).getId());
                }
            });

            // With cancelable false, back and outside taps do not close it, so the dialog ends
            // only through OK or cancel.
            builder.cancelable(false);
            builder.show();
        }
    }

    /**
     * Sends the redeem request for one reward id; the points check is done before this, in
     * onRedeemClick.
     */
    private void redeemReward(int id) {
        if (DialogUtils.checkInternet(RewardWallet.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(hideProgressTask, 1500 * 10);
            ApiClient.getInstance(getApplicationContext()).getApiService().redeemReward(id).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    handler.removeCallbacks(hideProgressTask);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        // Success opens the GIF dialog; both of its buttons finish the activity,
                        // with RESULT_OK for the check-rewards button and RESULT_FIRST_USER for
                        // cancel, so the caller can tell which was pressed.
                        if (response.body().getIsSucceeded()) {

                            com.shashank.sony.fancygifdialoglib.FancyGifDialog.Builder builder = new com.shashank.sony.fancygifdialoglib.FancyGifDialog.Builder(RewardWallet.this);
                            builder.setTitle(getResources().getString(R.string.Congratulations_st));
                            builder.setMessage(getResources().getString(R.string.EnjoyGift_st));
                            builder.setNegativeBtnText(getResources().getString(R.string.cancel_st));
                            builder.setPositiveBtnBackground("#cf0a2c");
                            builder.setPositiveBtnText(getResources().getString(R.string.CheckYourRewards_st));
                            builder.setNegativeBtnBackground("#585555");
                            builder.setGifResource(R.drawable.order_gif);
                            builder.isCancellable(true);
                            builder.OnPositiveClicked(new com.shashank.sony.fancygifdialoglib.FancyGifDialogListener() {
                                @Override
                                public void OnClick() {
                                    setResult(RESULT_OK);
                                    finish();

                                }
                            });

                            builder.OnNegativeClicked(new com.shashank.sony.fancygifdialoglib.FancyGifDialogListener() {
                                @Override
                                public void OnClick() {
                                    setResult(RESULT_FIRST_USER);
                                    finish();
                                }
                            });

                            builder.build();
                        } else {
                            // Only the first error is read: code 23 shows the already-taken
                            // message, 21 the out-of-stock one, and any other the generic error,
                            // while a failure with no errors listed shows nothing.
                            if (response.body().getErrors() != null && response.body().getErrors().size() > 0) {
                                if (response.body().getErrors().get(0).getErrorCode() == 23) {
                                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.AlreadyTaken_st), Toast.LENGTH_SHORT).show();
                                    handler.removeCallbacks(hideProgressTask);
                                } else if (response.body().getErrors().get(0).getErrorCode() == 21) {
                                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.OutOfStock_st), Toast.LENGTH_SHORT).show();
                                    handler.removeCallbacks(hideProgressTask);
                                } else {
                                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                                    handler.removeCallbacks(hideProgressTask);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        handler.removeCallbacks(hideProgressTask);
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    handler.removeCallbacks(hideProgressTask);
                }
            });
        }
    }


}
