/*
 * Builds the tabbed pager for the category id read from the intent, and keeps a basket badge and a
 * checkout footer in step with the saved basket. onCreate reads the extras, sets up the views,
 * then asks for page 1. loadNextCategories then asks for one page at a time and appends each into
 * the same categories list until its size reaches the total reported by page 1. Only the step that
 * ends the fetching hands that list to a ProductsPagerAdapter. Every request shares the
 * loadingDialog field and the 15-second timeoutTask on the handler, which each reply cancels, and
 * onResume rebuilds the badge on every return to the screen.
 */
package com.torremex.www.shaheen.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.torremex.www.shaheen.BaseBlackActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.items.Basket;
import com.torremex.www.shaheen.items.CategoriesItems;
import com.torremex.www.shaheen.ordering.CheckOutOrder;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BadgeView;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the sub-categories of one category as tabs. Every page is fetched before the pager gets
 * its adapter; a later page that comes back empty, without a body, fails or cannot be sent ends
 * the fetching, and the pager shows the pages loaded so far. Tab and page then open on the
 * position passed in the intent.
 */
public class PagerActivity extends BaseBlackActivity {

    private ImageView notificationButton, basketButton;

    private RtlViewPager viewPager;
    private SmartTabLayout tabLayout;
    /**
     * categories holds the page 1 reply and gets every later page appended into its list;
     * nextCategories only holds the latest reply.
     */
    private CategoriesItems categories, nextCategories;
    /**
     * Replaced by a new dialog on each request, so a reply or the timeout can only dismiss the
     * latest one.
     */
    private MaterialDialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Runs 15 seconds after a request is sent unless the reply removes it first; it only closes
     * the dialog and shows a toast, leaving the request and the pager as they are.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if(loadingDialog!=null){
                loadingDialog.dismiss();
                AppUtils.showToast(PagerActivity.this,getResources().getString(R.string.SomeWrong_st));
            }
        }
    };

    private BadgeView basketBadge;
    private int basketCount = 0;

    private RelativeLayout cartButtonLayout;
    private TextView priceFooterText,quantityFooterText;

    /**
     * While set, loadNextCategories returns at once; it is cleared only when a later page brings
     * items, so after an empty, failed or unsent page it stays set.
     */
    private boolean loadingNextPage;
    /**
     * Page 1 is asked for directly in onCreate; loadNextCategories raises this before its request,
     * so its first request is page 2.
     */
    private int pageNumber = 1;

    private String title;
    private int categoryId;


    /**
     * Rebuilds the badge and footer from the basket stored under the "Basket" key; the data
     * arrives through BasketCallback, and only onDataLoaded acts on it.
     */
    private void updateBasketBadge(){
        // Hidden first, so the footer stays hidden when the basket is empty, unreadable, or loaded
        // with a non-zero status.
        if(cartButtonLayout!=null)
            cartButtonLayout.setVisibility(View.GONE);

        AppState.settings.loadData("Basket", 0, new BasketCallback() {
            @Override
            public void onDataSaved(String tag, int status) {
            }

            @Override
            public void onDataLoaded(String tag, String responseString, int status) {
                if (responseString != null) {
                    if (status == 0) {
                        try {

                            // getJSONArray throws when the key is missing; the catch below
                            // swallows that, leaving the footer hidden.
                            JSONArray basketItems = new JSONObject(responseString).getJSONArray("BasketItems");

                            if (basketItems != null) {

                                if(basketItems.length() > 0){

                                    basketCount = 0;

                                    // The old badge is hidden before a new BadgeView is made on
                                    // basketButton, so a stale badge does not stay shown under the
                                    // new one.
                                    if(basketBadge!=null){
                                        basketBadge.hide(false);
                                        basketBadge.setVisibility(View.GONE);
                                        cartButtonLayout.setVisibility(View.GONE);
                                    }

                                    // The count is the number of basket lines, not the sum of
                                    // their quantities.
                                    basketCount = basketItems.length();
                                    if (basketCount > 0) {

                                        basketBadge = new BadgeView(PagerActivity .this,basketButton);
                                        basketBadge.setText(basketCount+"");
                                        quantityFooterText.setText(basketCount+"");
                                        basketBadge.show(true);
                                        basketBadge.setVisibility(View.VISIBLE);

                                        // The same string is parsed a second time, now with Gson
                                        // into a Basket, to reach the item prices.
                                        Type type = new com.google.gson.reflect.TypeToken<Basket>() {
                                        }.getType();
                                        Basket basket = AppState.gson.fromJson(
                                                responseString, type);
                                        double price = 0.0;
                                        if (basket.getBasketItems() != null
                                                && basket.getBasketItems().size() > 0) {
                                            // Sums each line's total price; for example lines of
                                            // 10.5 and 4.25 give 14.75, shown after the first
                                            // line's price unit.
                                            for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                                price += basket.getBasketItems().get(i).getItemTotalPrice();
                                            }
                                            final double roundedTotal = AppUtils.roundDouble(price, 2);
                                            priceFooterText.setText(basket.getBasketItems().get(0).getItemPriceUnit() + " " + roundedTotal);
                                        }
                                        cartButtonLayout.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    basketCount = 0;

                                    if(basketBadge!=null){
                                        basketBadge.hide(false);
                                        basketBadge.setVisibility(View.GONE);
                                        cartButtonLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                        } catch (JSONException ignored) {}
                    }
                } else {
                    // No stored basket hides any badge already shown.
                    if(basketBadge!=null){
                        basketBadge.hide(false);
                        basketBadge.setVisibility(View.GONE);
                        cartButtonLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDataEmpty(String tag, int status) {
            }

            @Override
            public void onDataError(String tag, String error, int status) {
            }
        }, apiHelper.context, apiHelper.handler);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after super, which finishes the activity.
        TransitionUtils.overrideSlideLeft(PagerActivity.this);
    }

    /**
     * Missing extras leave title null and the ints at 0. selectedBrandId may arrive as a String,
     * parsed with Integer.parseInt, which throws NumberFormatException on non-numeric text, or as
     * an int.
     */
    private void readIntentExtras(){

        Intent intent = getIntent();
        if(intent.getExtras() != null){
            title = intent.getExtras().getString("Title");
            categoryId = intent.getExtras().getInt("id");
            // Used as the starting tab once the pager gets its adapter, and for later adapters
            // too.
            selectedPosition = intent.getExtras().getInt("position");
            selectedBrandName = intent.getExtras().getString("selectedBrandName");
            selectedBrandId = intent.getExtras().get("selectedBrandId") instanceof String ? Integer.parseInt(intent.getExtras().getString("selectedBrandId")) : intent.getExtras().getInt("selectedBrandId");
        }
    }
    private int selectedPosition;
    private String selectedBrandName;
    private int selectedBrandId;


    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationButton = findViewById(R.id.notification);
        basketButton = findViewById(R.id.basket);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
        cartButtonLayout = findViewById(R.id.viewCartButton);
        priceFooterText = findViewById(R.id.priceFooter);
        quantityFooterText= findViewById(R.id.quantityFooter);
    }


    private void setupViews() {

        // Sets the default handler for uncaught exceptions on every thread of the process, not
        // just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                getApplicationContext(), PagerActivity.class, "PagerActivity"));
        setContentView(R.layout.activity_pager);
        bindViews();
        materialMenu = new com.balysv.materialmenu.MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY, com.balysv.materialmenu.MaterialMenuDrawable.Stroke.THIN);
        // Only "ar" and "en" set the direction; any other language keeps the drawable's default.
        if(AppState.language != null){
            if (AppState.language.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (AppState.language.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        materialMenu.setIconState(com.balysv.materialmenu.MaterialMenuDrawable.IconState.ARROW);
        // title comes from readIntentExtras, so this must run after it.
        setToolbarTitle(getResources(), 0, title);
        // The toolbar arrow calls finish directly, so unlike the back button it applies no slide
        // transition.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {finish();}
        });
        notificationButton.setVisibility(View.GONE);
        basketButton.setVisibility(View.VISIBLE);

        basketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checkout needs a session token; without one a sign-in prompt is shown instead.
                if(AppState.sessionToken == null)
                    DialogUtils.showSignInPrompt(new WeakReference<>(PagerActivity.this));
                else {
                    Intent i = new Intent(PagerActivity.this, CheckOutOrder.class);
                    startActivity(i);
                }
            }
        });

        // The footer is only made visible by updateBasketBadge when the stored basket has items.
        cartButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PagerActivity.this, CheckOutOrder.class);
                startActivity(i);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so layout inflation goes through ViewPump.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Made first in onCreate; updateBasketBadge, run from onResume after onCreate, passes its
     * context and handler to loadData.
     */
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHelper = new ApiHelper(getApplicationContext());
        readIntentExtras();
        AppUtils.loadSessionTokens(PagerActivity.this);
        setupViews();

        // With no connection nothing is fetched and the pager keeps no adapter; the page listener
        // below is still added.
        if(DialogUtils.checkInternet(this,true)) {
            loadingDialog = DialogUtils.showLoadingDialog(PagerActivity.this);
            loadingDialog.show();
            handler.postDelayed(timeoutTask, 15000L);
            ApiClient.getInstance(PagerActivity.this).getApiService().getSubCategories(categoryId, 1).enqueue(new retrofit2.Callback<CategoriesItems>()
            {
                @Override
                public void onResponse(retrofit2.Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    // The reply cancels the timeout before anything else, so the toast from
                    // timeoutTask cannot follow a reply.
                    handler.removeCallbacks(timeoutTask);
                    if(loadingDialog!=null)
                        loadingDialog.dismiss();
                    if(response.body() != null){
                        categories = response.body();
                        // More categories than page 1 holds starts paging: for example a total of
                        // 25 with 10 on page 1 asks for page 2. A non-empty list that is already
                        // complete goes straight to the pager; an empty or missing list leaves the
                        // pager without an adapter.
                        if(categories.getCategoryModel() != null && categories.getCategoryModel().size() < categories.getTotalNumberofResult()){
                            loadNextCategories();
                        }else if(categories.getCategoryModel() != null && categories.getCategoryModel().size() > 0){
                            viewPager.setAdapter(new ProductsPagerAdapter(getSupportFragmentManager(),PagerActivity
                                    .this, categories,selectedBrandName,selectedBrandId));
                            tabLayout.setViewPager(viewPager);
                            // Set after the tab strip is bound, so both tab and page move to the
                            // position from the intent.
                            viewPager.setCurrentItem(selectedPosition);
                        }
                    }else{
                        // A first page without a body closes the screen after the toast, as a
                        // failure does.
                        AppUtils.showToast(PagerActivity.this,getResources().getString(R.string.SomeWrong_st));
                        finish();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<CategoriesItems> call, Throwable t) {
                    handler.removeCallbacks(timeoutTask);
                    if(loadingDialog!=null)
                        loadingDialog.dismiss();
                    AppUtils.showToast(PagerActivity.this,getResources().getString(R.string.SomeWrong_st));
                    // A failure on page 1 closes the screen.
                    finish();
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The toolbar title follows the selected tab's category name; any exception,
                    // such as categories still being null, falls back to the app name.
                    getSupportActionBar().setTitle(""+categories.getCategoryModel().get(position).getName());
                }catch (Exception ignored){
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the badge reflects changes made on other screens such as
        // checkout.
        updateBasketBadge();
    }

    /**
     * Gives the pager the categories of the pages loaded so far, when a later page ends the
     * fetching early.
     */
    private void showLoadedPages() {
        viewPager.setAdapter(new ProductsPagerAdapter(getSupportFragmentManager(),PagerActivity
                .this, categories,selectedBrandName,selectedBrandId));
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(selectedPosition);
    }

    /**
     * Asks for the next page; when it brings items they are appended and, while the count is still
     * below the total, this method calls itself again, so pages arrive one after another. For
     * example, with a total of 25 and pages of 10, 10 and 5, the counts are 10, 20, then 25, and
     * the pager is set after page 3.
     */
    public void loadNextCategories() {
        if (loadingNextPage)
            return;

        loadingNextPage = true;
        pageNumber++;

        if (NetworkUtils.isConnected(PagerActivity.this)) {
            // A new dialog and a new timeout for each page, since the previous reply already
            // dismissed and cancelled its own.
            loadingDialog = DialogUtils.showLoadingDialog(PagerActivity.this);
            loadingDialog.show();
            handler.postDelayed(timeoutTask, 15000L);
            ApiClient.getInstance(PagerActivity.this).getApiService().getSubCategories(categoryId, pageNumber).enqueue(new retrofit2.Callback<CategoriesItems>()
            {
                @Override
                public void onResponse(retrofit2.Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    handler.removeCallbacks(timeoutTask);
                    if(loadingDialog!=null)
                        loadingDialog.dismiss();
                    if(response.body() != null){
                        nextCategories = response.body();
                        if(nextCategories.getCategoryModel() != null && nextCategories.getCategoryModel().size() >= 1){
                            // Cleared before the recursive call below, which would otherwise
                            // return at once on the guard.
                            loadingNextPage = false;
                            // The list is non-null here, as this path is only reached from a
                            // non-null page 1 list; addAll grows that list in place.
                            categories.getCategoryModel().addAll(nextCategories.getCategoryModel());

                            if(categories.getCategoryModel() != null
                                    && categories.getCategoryModel().size() > 0){
                                // The total is the one from the page 1 reply, since categories is
                                // still that object.
                                if(categories.getCategoryModel().size() < categories.getTotalNumberofResult()){
                                    loadNextCategories();
                                }else{
                                    viewPager.setAdapter(new ProductsPagerAdapter(getSupportFragmentManager(),PagerActivity
                                            .this, categories,selectedBrandName,selectedBrandId));
                                    tabLayout.setViewPager(viewPager);
                                    viewPager.setCurrentItem(selectedPosition);
                                }
                            }
                        }else{
                            // An empty page keeps the guard set, so no further page is fetched.
                            loadingNextPage = true;
                            showLoadedPages();
                        }
                    }else
                        showLoadedPages();
                }

                @Override
                public void onFailure(retrofit2.Call<CategoriesItems> call, Throwable t) {
                    handler.removeCallbacks(timeoutTask);
                    if(loadingDialog!=null)
                        loadingDialog.dismiss();
                    AppUtils.showToast(PagerActivity.this,getResources().getString(R.string.SomeWrong_st));
                    // A failed later page still shows what was loaded, after the toast, rather
                    // than closing the screen.
                    showLoadedPages();
                }
            });
        } else {
            AppUtils.showToast(PagerActivity.this,getResources().getString(R.string.SomeWrong_st));
            showLoadedPages();
        }
    }
}
