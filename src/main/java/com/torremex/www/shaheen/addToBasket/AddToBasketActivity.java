package com.torremex.www.shaheen.addToBasket;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.BaseBlackActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.ordering.CheckOutOrder;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BadgeView;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen for one item. It hosts an ItemDetailsFragment and a basket button whose
 * badge shows how many items are in the basket, refreshed on every resume.
 */
public class AddToBasketActivity extends BaseBlackActivity {

    private ImageView notificationIcon, basketButton;
    private int basketCount = 0;
    private TextView badgeTextView;
    private String title, imageUrl;
    private BadgeView badgeView;
    private ApiHelper apiHelper;
    int screenHeight, screenWidth;
    float basketMarginPx, targetX;
    private int productId;


    /**
     * Reads the product shown here. The intent must carry extras. "Title", "id" and "UrlImage" go
     * to the detail fragment unchanged, and a missing "id" reads as 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getExtras().getString("Title");
        productId = intent.getExtras().getInt("id");
        imageUrl = intent.getExtras().getString("UrlImage");
    }

    /**
     * Looks up views in the content layout, so it must run after setContentView.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        basketButton = findViewById(R.id.basket);
        basketButton.setVisibility(View.VISIBLE);
        badgeTextView = findViewById(R.id.badgeTextView);
    }

    /**
     * Order matters: readIntentExtras must have run first because the toolbar title comes from it,
     * and views are bound only after setContentView.
     */
    private void setupUi() {
        // This replaces the process-wide default handler, so the most recently created activity
        // decides which class CrashHandler receives.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), AddToBasketActivity.class, "AddToBasketActivity"));
        setContentView(R.layout.activity_add_to_basket);

        bindViews();
        initMaterialMenu();

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), 0, title);

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        notificationIcon.setVisibility(View.GONE);
        basketButton.setVisibility(View.VISIBLE);

        basketButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checkout needs a signed-in user. A null user id shows the sign-in prompt
                        // instead of opening CheckOutOrder, and the activity is handed over
                        // through a WeakReference.
                        if (AppState.sessionToken == null) {
                            DialogUtils.showSignInPrompt(new WeakReference<>(AddToBasketActivity.this));
                        } else {
                            Intent intent = new Intent(AddToBasketActivity.this, CheckOutOrder.class);
                            startActivity(intent);
                        }
                    }
                }
        );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Add-to-basket feedback. The floating badge text grows to 3x, then shrinks to half size while
     * moving to the basket position at the top. The real badge is then shown and the activity
     * finishes. badgeView must already be set, which refreshBasketCount does before calling this.
     */
    public void animateBasketBadge(int count) {

        badgeTextView.clearAnimation();
        // Screen size is read on every call, so the targets match the current window metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // For "ar" the target is 15dp from the left edge; otherwise it is 45dp in from the right
        // edge. For example, on a 1080px-wide screen where 45dp is 135px, the target is 945px.
        if (AppState.language.equals("ar")) {
            targetX = AppUtils.dpToPx(15, this);
        } else {
            basketMarginPx = AppUtils.dpToPx(45, this);
            targetX = screenWidth - basketMarginPx;
        }

        badgeTextView.setText("" + count);
        badgeTextView.setVisibility(View.VISIBLE);

        ViewPropertyAnimator growAnimator = badgeTextView.animate().scaleX(3f).scaleY(3f).setDuration(500).setListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The second stage starts only when the first ends, so the growth and the
                        // flight never overlap.
                        badgeTextView.clearAnimation();

                        ViewPropertyAnimator flightAnimator = badgeTextView.animate().scaleX(0.5f).scaleY(0.5f)
                                .x(targetX).y(3f).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        // On arrival the flying text is replaced by the real badge
                                        // on the basket button.
                                        badgeTextView.clearAnimation();
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                        badgeTextView.setVisibility(View.GONE);
                                        // This zero-length move puts the hidden text back at the
                                        // screen centre. Integer halves are used, e.g. 1080x1920
                                        // gives (540, 960). Its end callback is where the activity
                                        // closes, so finish() runs only after the whole sequence.
                                        badgeTextView.animate().x(screenWidth / 2).y(screenHeight / 2).setDuration(0).setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {

                                                badgeTextView.clearAnimation();
                                                finish();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        }).start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).setDuration(500);

                        flightAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        growAnimator.start();
    }

    /**
     * Fetches the basket and syncs the badge with its item count. With animate true, a non-empty
     * basket plays animateBasketBadge, which closes this screen. Errors, failures and URL
     * responses leave the badge unchanged.
     */
    public void refreshBasketCount(boolean animate) {

        AppState.settings.loadData("Basket", 0, new BasketCallback() {
                    @Override
                    public void onDataEmpty(String key, int requestCode) {

                    }

                    @Override
                    public void onDataLoaded(String key, String response, int requestCode) {

                        if (response != null) {

                            // Only request tag 0 is handled; it matches the 0 passed to
                            // loadData.
                            switch (requestCode) {
                                case 0:
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getJSONArray throws when "BasketItems" is missing or not
                                        // an array. The JSONException is swallowed, so the badge
                                        // keeps its previous state.
                                        JSONArray jsonArray = jsonObject.getJSONArray("BasketItems");
                                        if (jsonArray != null) {
                                            if (jsonArray.length() > 0) {
                                                // The old badge is hidden before a new BadgeView is
                                                // attached to basketButton, so only the latest count
                                                // is visible.
                                                basketCount = 0;
                                                if (badgeView != null) {
                                                    badgeView.hide(false);
                                                    badgeView.setVisibility(View.GONE);
                                                }
                                                basketCount = jsonArray.length();
                                                if (basketCount > 0) {
                                                    badgeView = new BadgeView(getApplicationContext(), basketButton);
                                                    badgeView.setText("" + basketCount);
                                                    if (animate) {
                                                        animateBasketBadge(basketCount);
                                                    } else {
                                                        badgeView.show(true);
                                                        badgeView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } else {
                                                // An empty basket hides the badge and resets the
                                                // count to 0.
                                                basketCount = 0;
                                                if (badgeView != null) {
                                                    badgeView.hide(false);
                                                    badgeView.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } catch (JSONException jex) {

                                    }
                                    break;
                            }
                        } else {
                            // A null response hides the badge, the same as an empty basket.
                            if (badgeView != null) {
                                badgeView.hide(false);
                                badgeView.setVisibility(View.GONE);
                            }
                        }
                    }


                    @Override
                    public void onDataSaved(String key, int requestCode) {

                    }

                    @Override
                    public void onDataError(String key, String message, int requestCode) {

                    }
                },
                apiHelper.context,
                apiHelper.handler);
    }

    /**
     * The slide-left transition is applied after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(this);
    }

    /**
     * apiHelper must exist before onResume calls refreshBasketCount, and the extras must be
     * read before setupUi uses the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiHelper = new ApiHelper(getApplicationContext());
        readIntentExtras();
        AppUtils.loadSessionTokens(this);
        setupUi();

        // Guarded so the detail fragment is built only on a fresh start, not again when the
        // activity is recreated from saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            ItemDetailsFragment fragment = ItemDetailsFragment.newInstance(title, productId, imageUrl);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, including the return from checkout. There is no animation
        // here, because the animated path would finish this screen.
        refreshBasketCount(false);
    }
}
