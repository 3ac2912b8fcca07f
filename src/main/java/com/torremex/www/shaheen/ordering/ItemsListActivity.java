/*
 * Hosts a ProductsFragment for one category taken from the launching Intent, under a toolbar with
 * a basket icon and a footer that shows the cart count and total. onCreate reads the extras, loads
 * the session tokens and builds the views before it adds the fragment, because the toolbar title
 * and the fragment both need the extras. Each onResume reads the stored "Basket" data through
 * AppState.settings and redraws the badge and the footer from it. The footer and the basket icon
 * both open CheckOutOrder, but only the icon first checks that a session exists.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.shaheen.BaseBlackActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.Basket;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.products.ProductsFragment;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BadgeView;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsListActivity extends BaseBlackActivity {

    private ImageView basket, notification;
    /**
     * Both come from the "Title" and "id" extras. onCreate parses id as an int, so it must hold a
     * number.
     */
    private String title, id;
    private BadgeView badgeView;
    /**
     * Counts the entries in the BasketItems array, not the sum of their quantities.
     */
    private int basketCount = 0;
    private String selectedBrandName;
    private int selectedBrandId;
    private RelativeLayout viewCartButton;
    private TextView priceFooter,quantityFooter;
    private ApiHelper apiHelper;


    private void readIntentExtras() {

        Intent intent = getIntent();
        if (intent.getExtras() != null) {

            this.title = intent.getExtras().getString("Title");
            this.id = intent.getExtras().getString("id");
            this.selectedBrandName = intent.getExtras().getString("selectedBrandName");
            // The brand id may arrive as a String or as an int extra. "3" and 3 both give 3, and a
            // missing extra gives 0 through getInt's default.
            this.selectedBrandId = intent.getExtras().get("selectedBrandId") instanceof String ? Integer.parseInt(intent.getExtras().getString("selectedBrandId")) : intent.getExtras().getInt("selectedBrandId");
        }


    }
    private void bindViews() {
         // toolbar is an inherited field. It is bound here so that initMaterialMenu and
         // setToolbarTitle can use it later in setupViews.
         toolbar = findViewById(R.id.toolbar);
         notification = findViewById(R.id.notification);
         basket = findViewById(R.id.basket);
         viewCartButton = findViewById(R.id.viewCartButton);
         priceFooter = findViewById(R.id.priceFooter);
         quantityFooter = findViewById(R.id.quantityFooter);

    }

    private void setupViews() {
        // This replaces the default uncaught-exception handler for every thread in the process,
        // not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), ItemsListActivity.class, "ItemsListActivity"));
        // The layout must be set before bindViews, since findViewById searches that layout.
        setContentView(R.layout.activity_items_list);
        bindViews();

        initMaterialMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // title comes from the extras, so readIntentExtras must run before setupViews.
        setToolbarTitle(getResources(), 0, title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests get a sign-in prompt instead of the checkout screen.
                if (AppState.sessionToken == null) {

                    DialogUtils.showSignInPrompt(new WeakReference<>(ItemsListActivity.this));
                    return;
                }
                Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
                ItemsListActivity.this.startActivity(intent);
            }
        });
        viewCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no session check here. The button is shown only after stored basket
                // data with at least one item has loaded.
                Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
                ItemsListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context through ViewPump sends layout inflation through its
        // interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished the activity, so the slide-left animation applies to that
        // exit.
        TransitionUtils.overrideSlideLeft(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because refreshBasket passes its context and handler to loadData.
        apiHelper= new ApiHelper(this);
        readIntentExtras();
        // Loads AppState.sessionToken before the basket click listener can read it.
        AppUtils.loadSessionTokens(this);
        setupViews();
        // On re-creation the fragment manager restores the earlier fragment, so the new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Integer.parseInt fails here when the id extra is missing or not a number.
            transaction.replace(R.id.container, ProductsFragment.newInstance(Integer.parseInt(id), title, false, "Shaheen", 1));
            transaction.commit();
        }
    }

    private void refreshBasket() {
        if (viewCartButton != null) {
            // Hidden at the start of every refresh and shown again only when the loaded basket has
            // items.
            viewCartButton.setVisibility(View.GONE);
        }

        BasketCallback basketCallback = new BasketCallback() {


            @Override
            public void onDataEmpty(String key, int requestCode) {

            }

            @Override
            public void onDataError(String key, String message, int requestCode) {

            }

            @Override
            public void onDataLoaded(String key, String response, int requestCode) {


                if (response != null) {

                    // Only request code 0 is handled, which is the code passed to loadData below.
                    if (requestCode == 0) {

                        try {
                            // getJSONArray throws a JSONException when the key is missing or is
                            // not an array. The catch below swallows it and the footer stays
                            // hidden.
                            JSONArray items = new JSONObject(response).getJSONArray("BasketItems");

                            if (items != null) {


                                if (items.length() > 0) {

                                    // Any old badge is hidden before a new BadgeView is built on
                                    // the basket icon. Each refresh with items makes a fresh
                                    // badge.
                                    basketCount = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        // The footer is hidden here only when a badge already
                                        // exists, but refreshBasket has already hidden it on
                                        // entry.
                                        viewCartButton.setVisibility(View.GONE);
                                    }


                                    // For example, three entries in BasketItems put "3" on both
                                    // the badge and the quantity footer.
                                    basketCount = items.length();

                                    if (basketCount > 0) {
                                        badgeView = new BadgeView(ItemsListActivity.this, ItemsListActivity.this.basket);
                                        badgeView.setText("" + basketCount);
                                        quantityFooter.setText(""+basketCount);

                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);

                                        Type basketType = new TypeToken<Basket>() {
                                        }.getType();
                                        // The same response is parsed a second time, now with Gson
                                        // into Basket, to get the prices.
                                        Basket basket = AppState.gson.fromJson(response, basketType);

                                        double totalPriceOfCart = 0;


                                        if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0) {
                                            for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                                // Adds up the item totals and then rounds the sum to
                                                // two decimals. For example, 3.10 and 2.25 give
                                                // 5.35.
                                                totalPriceOfCart += basket.getBasketItems().get(i).getItemTotalPrice();

                                            }
                                            totalPriceOfCart = AppUtils.roundDouble(totalPriceOfCart, 2);
                                            // The currency label comes from the first item alone,
                                            // placed before the total with a space.
                                            priceFooter.setText(basket.getBasketItems().get(0).getItemPriceUnit() + " " + totalPriceOfCart);
                                        }
                                        viewCartButton.setVisibility(View.VISIBLE);

                                    }

                                } else {
                                    // An empty array clears the count and hides the badge that is
                                    // already there.
                                    basketCount = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        viewCartButton.setVisibility(View.GONE);
                                    }
                                }
                            }


                        } catch (JSONException e) {

                        }
                    }
                } else {
                    // A null response hides the badge just as an empty basket does.
                    if(badgeView != null){
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        viewCartButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDataSaved(String key, int requestCode) {

            }
        };
        // Reads the data stored under "Basket" with request code 0. The result comes back through
        // basketCallback, and apiHelper's handler is passed along with it.
        AppState.settings.loadData("Basket", 0, basketCallback, apiHelper.context, apiHelper.handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the badge and footer show changes made in checkout or in the
        // product screens.
        refreshBasket();
    }

}
