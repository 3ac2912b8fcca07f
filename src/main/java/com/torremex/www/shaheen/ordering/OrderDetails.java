/*
 * Shows one past order, fetched by its id. The screen fills a list with the order's items, a
 * header with the id, dates and status, and a footer with the branch and totals, and it offers
 * rating and reordering. onCreate reads the id, builds the screen and starts the details request,
 * and its response runs showItems, bindSummary and bindOrderHeader in turn, all reading the shared
 * items field. Reordering chains asynchronous steps: confirm, clear the stored basket, then, when
 * onDataSaved sees clearBasketRequest, fetch the reorder items, turn them into basket JSON and
 * save them under request code 17, after which onDataSaved opens CheckOutOrder. Rating posts the
 * dialog's star value and feedback for the order.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.items.OrderDetailItems;
import com.torremex.www.shaheen.items.ReorderModel;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DateUtils;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.squareup.picasso.Picasso;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the BasketCallback to AppState.settings.saveData, so onDataSaved
 * can tell the basket clear from the basket save by request code.
 */
public class OrderDetails extends AppCompatActivity implements BasketCallback {
    private RelativeLayout userBalanceRelativeLayout;
    private TextView balanceLabelTextView;
    private TextView userBalanceTextView;
    private AppCompatCheckBox redeemCheckBox;
    /**
     * Order id to reorder. It is set when the reorder button is tapped and read in onDataSaved
     * after the basket clear, and it stays 0 until then.
     */
    private int reorderOrderId;
    /**
     * Last reorder response. showBlockedItemsDialog reads it again when the user confirms, so it
     * must stay set until that dialog closes.
     */
    private ReorderModel reorderModel;
    private ImageView notification, basket;
    private ListView listview;
    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private OrderDetailsAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Order details from the server, shared by showItems, bindSummary, bindOrderHeader and the
     * click listeners. It is null until a details response arrives with a non-null body.
     */
    private OrderDetailItems items;
    private ImageView image;
    private ImageView bigImage;
    private RelativeLayout bigRelative;
    private TextView delivery, deliveryOffer, tax, promoText, promoTotal, subTotal, grandTotal, taxTotal, orderTotal;
    private LinearLayout addNewAddress;
    private CardView spinnerCardView, instructionsCardView, promoCodeCardView, paymentCardView;
    private EditText instructionsEditText;
    private LinearLayout alsoAddedLayout;
    private LinearLayout promoLinear;
    private TextView promoLabel;
    private TextView orderIdTxt, dateTxt, deliveryDateTxt, orderStatusTxt;
    private LinearLayout viewOrderLayout, rateOrderLayout, reOrderLayout;
    private RatingBar ratingBar;
    private EditText feedbackEdit;
    private TextView rateUsDesc;
    private LinearLayout rateUsContainer;
    private CardView branchCard;
    private TextView branchName;
    private ImageView callBranch;

    /**
     * Weak reference to this activity, handed to CrashHandler as its context.
     */
    private WeakReference<Context> weakContext;
    private ApiHelper apiHelper;
    /**
     * Created while the activity is constructed, so it posts to the main looper and
     * hideProgressTask runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Fallback that hides the spinner 7 seconds after a request starts. Callbacks that hide the
     * spinner themselves remove it first, so a late run changes nothing.
     */
    private Runnable hideProgressTask = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Filled by loadOrderIdFromIntent before the details request sends it and before the header
     * shows it.
     */
    private String id = "";
    /**
     * Request code for clearing the stored basket. It must differ from the 17 used by
     * submitBasket, because onDataSaved routes on this value.
     */
    private int clearBasketRequest = 100;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump sends layout inflation for this activity through
        // ViewPump's interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    // Load order id from intent extras
    private void loadOrderIdFromIntent() {
        Bundle extras = getIntent().getExtras();
        // The order id travels as a String extra under the key "Id".
        id = extras.getString("Id");
    }

    // Call API to fetch reorder items for given order id
    private void fetchReorderItems(int orderId) {
        // Without a connection, no request is made and the spinner is not shown.
        if (!DialogUtils.checkInternet(this, true)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // If neither callback arrives within 7000 ms, hideProgressTask clears the spinner anyway.
        handler.postDelayed(hideProgressTask, 7000);
        ApiClient.getInstance(this).getApiService().getReorderDetails(orderId).enqueue(new Callback<ReorderModel>() {
            @Override
            public void onResponse(retrofit2.Call<ReorderModel> call, Response<ReorderModel> response) {
                // The fallback is removed before the spinner is hidden, so the two cannot race.
                handler.removeCallbacks(hideProgressTask);
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    reorderModel = response.body();
                    if (reorderModel.getData() != null) {
                        // Blocked item names are concatenated only to decide which path to take.
                        // The text itself is not shown here.
                        String msg = "";
                        for (int i = 0; i < reorderModel.getData().size(); i++) {
                            if (reorderModel.getData().get(i).getIsBlocked()) {
                                msg += reorderModel.getData().get(i).getName();
                            }
                        }
                        // An empty msg means no name was appended, so every item is converted in
                        // list order and saved to the basket. Otherwise the user must confirm
                        // dropping the blocked ones.
                        if (msg.matches("")) {
                            JSONArray itemsArray = new JSONArray();
                            for (int i = 0; i < reorderModel.getData().size(); i++) {
                                itemsArray.put(toItemJson(reorderModel.getData().get(i)));
                            }
                            submitBasket(itemsArray);
                        } else {
                            // The dialog rebuilds its own message from reorderModel, which is
                            // already stored above.
                            showBlockedItemsDialog();
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ReorderModel> call, Throwable t) {
                handler.removeCallbacks(hideProgressTask);
                progressBar.setVisibility(View.GONE);
                // On a network failure nothing is saved and the basket stays cleared from the
                // earlier step.
                Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the main views in the layout.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // MULTIPLY with black tints the indeterminate spinner drawable dark.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        bigImage = findViewById(R.id.bigImage);
        bigRelative = findViewById(R.id.bigRelative);
    }

    /**
     * Configures window flags, UI elements and listeners.
     */
    private void setupScreen() {
        // Keeps the soft keyboard closed when the screen opens, even though the footer holds an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(weakContext.get(), OrderDetails.class, "OrderDetails"));


        // UI
        setContentView(R.layout.activity_order_details);
        // bindViews runs after setContentView, because findViewById only searches the content view
        // just set.
        bindViews();
        progressBar.setVisibility(View.VISIBLE);

        // Action Bar
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        // "ar" turns on RTL for the menu icon and "en" turns it off. Any other or null language
        // leaves the drawable's default.
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else {
                if (AppState.language.equals("en")) {
                    materialMenu.setRTLEnabled(false);
                }
            }
        }
        // ARROW shows a back arrow, matching the navigation listener that closes the screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        getSupportActionBar().setTitle(getResources().getString(R.string.OrderStatus_st));
        // Alpha 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Notifications
        notification.setVisibility(View.GONE);

        // Footer
        LayoutInflater footerInflater = (LayoutInflater) OrderDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer and header are inflated without a parent, because ListView gives them their
        // layout params when they are added.
        View footerView = footerInflater.inflate(R.layout.order_footer, null, false);
        // Header and footer are added here, before showItems calls setAdapter, so the list is set
        // up with both in place.
        listview.addFooterView(footerView);

        // Header
        LayoutInflater headerInflater = (LayoutInflater) OrderDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = headerInflater.inflate(R.layout.order_history_items, null, false);
        listview.addHeaderView(headerView);

        // Views
        orderIdTxt = headerView.findViewById(R.id.OrderIdTxt);
        dateTxt = headerView.findViewById(R.id.DateTxt);
        deliveryDateTxt = headerView.findViewById(R.id.DeliveryDateTxt);
        orderStatusTxt = headerView.findViewById(R.id.orderStatusTxt);
        viewOrderLayout = headerView.findViewById(R.id.ViewOrderLayout);
        rateOrderLayout = headerView.findViewById(R.id.RateOrderLayout);
        reOrderLayout = headerView.findViewById(R.id.ReOrderLayout);
        image = headerView.findViewById(R.id.image);

        subTotal = footerView.findViewById(R.id.subTotal);
        grandTotal = footerView.findViewById(R.id.grandTotal);
        delivery = footerView.findViewById(R.id.delivery);
        deliveryOffer = footerView.findViewById(R.id.deliveryOffer);
        tax = footerView.findViewById(R.id.tax);
        taxTotal = footerView.findViewById(R.id.taxTotal);
        orderTotal = footerView.findViewById(R.id.orderTotal);
        addNewAddress = footerView.findViewById(R.id.addNewAddress);
        spinnerCardView = footerView.findViewById(R.id.SpinnerCardView);
        instructionsCardView = footerView.findViewById(R.id.InstuctionsCardView);
        instructionsEditText = footerView.findViewById(R.id.instructionsEditText);
        alsoAddedLayout = footerView.findViewById(R.id.AlsoAddedLayout);
        promoCodeCardView = footerView.findViewById(R.id.promoCodeCardView);

        promoLabel = footerView.findViewById(R.id.promoLabel);
        promoText = footerView.findViewById(R.id.promoText);
        promoTotal = footerView.findViewById(R.id.promoTotal);
        promoLinear = footerView.findViewById(R.id.promoLinear);
        redeemCheckBox = footerView.findViewById(R.id.redeemCheckBox);
        userBalanceTextView = footerView.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = footerView.findViewById(R.id.balanceLabelTextView);
        userBalanceRelativeLayout = footerView.findViewById(R.id.userBalanceRelativeLayout);
        paymentCardView = footerView.findViewById(R.id.PaymentCardView);
        branchCard = footerView.findViewById(R.id.branchCard);
        branchName = footerView.findViewById(R.id.branchName);
        callBranch = footerView.findViewById(R.id.callBranch);
        // The footer and header layouts carry checkout-style sections that this screen keeps
        // hidden. promoLinear is shown later only when a discount exists.
        paymentCardView.setVisibility(View.GONE);
        promoCodeCardView.setVisibility(View.GONE);
        spinnerCardView.setVisibility(View.GONE);
        instructionsCardView.setVisibility(View.GONE);
        alsoAddedLayout.setVisibility(View.GONE);
        viewOrderLayout.setVisibility(View.GONE);
    }

    // Show dialog naming the first blocked item and allow reordering the rest
    private void showBlockedItemsDialog() {
        // Because of the break, only the first blocked item is named. With blocked items A and B,
        // msg becomes "\n -A".
        String msg = "";
        for (int i = 0; i < reorderModel.getData().size(); i++) {
            if (reorderModel.getData().get(i).getIsBlocked()) {
                msg += "\n -" + reorderModel.getData().get(i).getName();
                break;
            }
        }
        msg = getString(R.string.BlockedItemsDesc_st) + "\n" + msg;
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(OrderDetails.this);
        dialogBuilder.title(getResources().getString(R.string.BlockedItems_st));
        dialogBuilder.content(msg);
        dialogBuilder.contentColor(AppColors.COLOR_BLACK);
        dialogBuilder.titleColor(AppColors.COLOR_BLACK);
        dialogBuilder.positiveColor(AppColors.COLOR_BLACK);
        dialogBuilder.negativeColor(AppColors.COLOR_BLACK);
        dialogBuilder.positiveText(R.string.oK_st);
        dialogBuilder.negativeText(R.string.cancel_st);
        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                // Only unblocked items are converted. With three items and one blocked, two are
                // saved. If every item is blocked, the array stays empty, nothing is saved, and
                // the basket remains cleared.
                dialog.dismiss();
                JSONArray itemsArray = new JSONArray();
                for (int i = 0; i < reorderModel.getData().size(); i++) {
                    if (!reorderModel.getData().get(i).getIsBlocked()) {
                        itemsArray.put(toItemJson(reorderModel.getData().get(i)));
                    }
                }
                if (itemsArray.length() > 0) {
                    submitBasket(itemsArray);
                }
            }
        });
        dialogBuilder.show();
    }

    // Show order items in the list (create adapter when needed)
    private void showItems() {
        // The adapter is created once and reused. Later calls only push the new item list and
        // order into it.
        if (adapter == null) {
            adapter = new OrderDetailsAdapter(this, R.layout.order_details_items, items.getOrderItems(), items);
            listview.setAdapter(adapter);
        } else {
            adapter.updateData(items.getOrderItems(), items);
        }
    }

    // Binds order summary, branch and totals
    private void bindSummary() {
        // The branch card appears only when the order has branch details. Its name and call action
        // are each set only when present.
        if (items.getOrderBranchDetails() != null) {
            branchCard.setVisibility(View.VISIBLE);
            if (items.getOrderBranchDetails().getName() != null) {
                branchName.setText(items.getOrderBranchDetails().getName());
            }
            if (items.getOrderBranchDetails().getPhone() != null) {
                // The phone number is read again from items at tap time, not copied when the
                // listener is attached.
                callBranch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + items.getOrderBranchDetails().getPhone()));
                        startActivity(callIntent);
                    }
                });
            }
        } else {
            branchCard.setVisibility(View.GONE);
        }

        // The tax rate is a fraction turned into a whole percent by truncation, so 0.15 is shown
        // as "(15%)".
        int taxValue = (int) (items.getTax() * 100);
        tax.setText("(" + taxValue + "%)");
        delivery.setText(items.getCurrencyAbbreviation() + " " + items.getDeliveryFees());
        // With an offer price, the offer is shown and the regular delivery fee is struck through.
        // Without one, only the regular fee appears.
        if (items.getDeliveryFeesOfferPrice() != null) {
            deliveryOffer.setVisibility(View.VISIBLE);
            deliveryOffer.setText(items.getCurrencyAbbreviation() + " " + items.getDeliveryFeesOfferPrice());
            delivery.setPaintFlags(delivery.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Any non-zero discount, including a negative one, takes the promo path.
        if (items.getDiscountAmount() != 0) {
            bindTotalsWithPromo();
        } else {
            bindTotalsWithoutPromo();
        }

        // The redeem checkbox is always hidden here, because the order is already placed and only
        // the redeemed amount is shown.
        redeemCheckBox.setVisibility(View.GONE);
        if (items.getRedemptionAmount() > 0) {
            userBalanceRelativeLayout.setVisibility(View.VISIBLE);
            balanceLabelTextView.setVisibility(View.VISIBLE);
            userBalanceTextView.setText(items.getCurrencyAbbreviation() + " " + items.getRedemptionAmount());
            balanceLabelTextView.setText(getResources().getString(R.string.RedeemedCheckOut_st));
            // This overwrites the grandTotal set by bindTotalsWithPromo or bindTotalsWithoutPromo,
            // so it must run after them. Subtotal 100, discount 10 and redemption 15 give 75.
            double grandTotalValue = AppUtils.roundDouble(items.getSubTotalAmount(), 2) - items.getDiscountAmount() - items.getRedemptionAmount();
            grandTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(grandTotalValue, 2));
        } else {
            userBalanceRelativeLayout.setVisibility(View.GONE);
            balanceLabelTextView.setVisibility(View.GONE);
        }
    }

    // Binds order header info (id, date, status)
    private void bindOrderHeader() {
        // The header shows the id from the intent, while the rate button later uses items.getId().
        orderIdTxt.setText(getResources().getString(R.string.OrderNumber_st) + " " + id);
        dateTxt.setText(getResources().getString(R.string.CreationDate_st, items.getCreationDate()));

        // Only scheduled orders show a second date. Delivery method 1 gets the delivery label, and
        // any other method gets the pick-up label.
        if (items.getIsScheduled()) {
            if (items.getDeliveryMethodId() == 1) {
                deliveryDateTxt.setText(getResources().getString(R.string.DeliveryDate_st, items.getDeliveryDate()));
            } else {
                deliveryDateTxt.setText(getResources().getString(R.string.PickUpDate_st, items.getDeliveryDate()));
            }
            deliveryDateTxt.setVisibility(View.VISIBLE);
        } else {
            deliveryDateTxt.setVisibility(View.GONE);
        }

        // Both action layouts are hidden first, so only the status cases below can show them.
        rateOrderLayout.setVisibility(View.GONE);
        reOrderLayout.setVisibility(View.GONE);

        // A status outside 1 to 6 leaves the image and status text as the layout defines them,
        // with both actions hidden.
        switch (items.getStatus()) {
            case 1: // Pending for review
                Picasso.get().load(R.drawable.pending_for_review).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.PendingForReview_st));
                break;

            case 2: // Approved
                Picasso.get().load(R.drawable.approved).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.Approved_st));
                break;

            case 3: // In Kitchen
                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderInKitchen_st));
                break;

            case 4: // Ready
                Picasso.get().load(R.drawable.delivery_icon).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderReadyForDelivery_st));
                break;

            case 5: // Canceled
                reOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.canceled).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsCanceled_st));
                break;

            case 6: // Closed
                reOrderLayout.setVisibility(View.VISIBLE);
                // Closed orders offer rating only while the server reports them unrated.
                if (!items.getIsRated()) rateOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.closed).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsClosed_st));
                break;
        }

        // The listener is attached for every status, but the layout is only visible for closed,
        // unrated orders.
        rateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRateDialog("" + items.getId());
            }
        });
        reOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field because fetchReorderItems runs only later, when the basket-clear
                // result reaches onDataSaved.
                reorderOrderId = items.getId();
                showReorderDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupScreen, which reads it for the crash handler.
        weakContext = new WeakReference<>(this);

        // The id must be read before the details request below uses it.
        loadOrderIdFromIntent();

        setupScreen();

        // apiHelper supplies the context and handler that clearBasket and submitBasket pass to
        // saveData, so it must exist before either runs.
        apiHelper = new ApiHelper(this);

        if (DialogUtils.checkInternet(this, true)) {
            progressBar.setVisibility(View.VISIBLE);

            handler.postDelayed(hideProgressTask, 7000);

            ApiClient.getInstance(this).getApiService().getOrderDetails(id).enqueue(new Callback<OrderDetailItems>() {
                @Override
                public void onResponse(retrofit2.Call<OrderDetailItems> call, Response<OrderDetailItems> response) {
                    handler.removeCallbacks(hideProgressTask);
                    progressBar.setVisibility(View.GONE);
                    new com.google.gson.Gson().toJson(response.body());
                    if (response.body() != null) {
                        items = response.body();
                        // An order with a null or empty item list leaves the list, header and
                        // footer unfilled, with only the spinner hidden.
                        if (items != null && items.getOrderItems() != null && items.getOrderItems().size() > 0) {
                            // The raw server dates are replaced in place with display strings,
                            // date plus time, before bindOrderHeader prints them.
                            items.setCreationDate(DateUtils.toSlashDate(items.getCreationDate()) + " " + DateUtils.formatUtcAsLocal(items.getCreationDate()));
                            items.setDeliveryDate(DateUtils.toSlashDate(items.getDeliveryDate()) + " " + DateUtils.formatDateTime(items.getDeliveryDate()));
                            // The list is filled first, then the footer totals, then the header
                            // status and actions.
                            showItems();
                            bindSummary();
                            bindOrderHeader();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<OrderDetailItems> call, Throwable t) {
                    // The spinner is not hidden here, so it stays until hideProgressTask runs
                    // after 7 seconds.
                    Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Tapping the full-screen image overlay hides it together with bigImage.
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });
    }

    // Builds rating request
    private RequestBody buildRatingRequest(String orderId) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("OrderId", orderId);
            // The star value goes as a string, so 4.5 stars is sent as "4.5". ratingBar and
            // feedbackEdit come from the dialog built in showRateDialog.
            postData.put("RateValue", "" + ratingBar.getRating());
            postData.put("CustomerFeedback", feedbackEdit.getText().toString().trim());
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(mediaType, postData.toString());
        } catch (JSONException e) {
            // On a JSON error the method returns null, and the caller passes that null straight to
            // rateOrder.
            return null;
        }
    }

    // Show dialog confirming reorder (clears current basket)
    private void showReorderDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(getResources().getString(R.string.Reorder_st));
        dialogBuilder.content(getResources().getString(R.string.ReorderDesc_st));
        dialogBuilder.contentColor(AppColors.COLOR_BLACK);
        dialogBuilder.titleColor(AppColors.COLOR_BLACK);
        dialogBuilder.positiveColor(AppColors.COLOR_BLACK);
        dialogBuilder.negativeColor(AppColors.COLOR_BLACK);
        dialogBuilder.positiveText(R.string.oK_st);
        dialogBuilder.negativeText(R.string.cancel_st);
        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                // The basket is cleared only after the user confirms. The reorder fetch follows
                // from onDataSaved, not from here.
                clearBasket();
            }
        });
        dialogBuilder.show();
    }

    // Converts one reorder item into basket item JSON
    private JSONObject toItemJson(ReorderModel.Datum item) {
        // itemsOptions is always attached, and stays an empty array when the item has no options.
        JSONArray optionsArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ItemId", item.getId());
            jsonObject.put("ItemLabel", item.getLabel());
            jsonObject.put("ItemName", item.getName());
            jsonObject.put("ItemCategoryId", item.getCategoryId());
            jsonObject.put("ItemURL", item.getUrl());
            jsonObject.put("ItemPrice", item.getPrice());
            jsonObject.put("ItemOfferPrice", item.getOfferPrice());
            jsonObject.put("ItemPriceId", item.getPriceId());
            jsonObject.put("ItemPriceUnit", item.getCurrencyAbbreviation());
            // Brand id and brand name are fixed values and are not read from the item.
            jsonObject.put("ItemBrandId", 1);
            jsonObject.put("ItemBrandName", "examplebrand");
            jsonObject.put("ItemPriceName", item.getPriceName());

            // Pricing type 2 is sold by weight. A weight of exactly 1 is sent as 1 kilogram, and
            // any other value is converted to whole grams, so 0.25 becomes 250 and 1.5 becomes
            // 1500.
            if (item.getPricingTypes() == 2) {
                if (item.getWeight() == 1) {
                    jsonObject.put("ItemWeight", 1);
                    jsonObject.put("ItemWeightName", getString(R.string.KG_st));
                } else {
                    jsonObject.put("ItemWeight", (int) (item.getWeight() * 1000));
                    jsonObject.put("ItemWeightName", getString(R.string.Gram_st));
                }
                jsonObject.put("WeightUnitId", item.getWeightUnitId());
            } else {
                // For other pricing types, weight is 0 and no WeightUnitId is sent.
                jsonObject.put("ItemWeight", 0);
            }

            // Null instructions become an empty string, so ItemInstructions is always present.
            if (item.getInstructions() != null) {
                jsonObject.put("ItemInstructions", item.getInstructions());
            } else {
                jsonObject.put("ItemInstructions", "");
            }
            jsonObject.put("ItemQuantity", item.getQuantity());
            // The unique id reuses the item id, so two reordered lines of the same item share it.
            jsonObject.put("ItemUniqueId", item.getId());
            jsonObject.put("HasOptions", item.getHasOptions());
            // Options are copied only when HasOptions is true and the list is non-empty. Each
            // entry keeps its own id, price, name and parent option id.
            if (item.getHasOptions() && item.getReorderOptionItems() != null && item.getReorderOptionItems().size() > 0) {
                for (int j = 0; j < item.getReorderOptionItems().size(); j++) {
                    JSONObject optionJson = new JSONObject();
                    optionJson.put("optionId", item.getReorderOptionItems().get(j).getId());
                    optionJson.put("optionPrice", item.getReorderOptionItems().get(j).getItemTotalPrice());
                    optionJson.put("optionName", item.getReorderOptionItems().get(j).getName());
                    optionJson.put("optionParentId", item.getReorderOptionItems().get(j).getOptionId());
                    optionsArray.put(optionJson);
                }
            }
            jsonObject.put("itemOptions", optionsArray);

            // An offer total is sent only when the item has a positive offer price. Otherwise it
            // is 0, and ItemTotalPrice carries the regular total.
            if (item.getOfferPrice() > 0) {
                jsonObject.put("ItemTotalOfferPrice", item.getItemTotalPrice());
            } else {
                jsonObject.put("ItemTotalOfferPrice", 0);
            }
            jsonObject.put("ItemTotalPrice", item.getNoneOfferTotalPrice());
            return jsonObject;
        } catch (JSONException e) {
            // On a JSON error the partly filled object is returned and still added to the basket.
            return jsonObject;
        }
    }

    // Save basket items JSON; checkout opens when the result comes back
    private void submitBasket(JSONArray items) {
        // Inside this method, items is the JSONArray parameter, not the order field of the same
        // name.
        JSONObject data = new JSONObject();
        try {
            data.put("BasketItems", items);
        } catch (
                JSONException e) {
        }
        // 17 is the request code that makes onDataSaved open CheckOutOrder once the save
        // completes. A JSONException above is ignored, so data may lack BasketItems.
        AppState.settings.saveData("Basket", data.toString(), 17, this, apiHelper.context, apiHelper.handler);
    }

    // Formats totals when there is no discount
    private void bindTotalsWithoutPromo() {
        // Without a discount, the grand total equals the rounded subtotal.
        double subtotal = AppUtils.roundDouble(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subtotal);
        grandTotal.setText(items.getCurrencyAbbreviation() + " " + subtotal);
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(items.getTaxAmount(), 2));
        double totalAmount = AppUtils.roundDouble(items.getTotalAmount(), 2);
        // orderTotal shows the server's total amount separately from the grandTotal computed here.
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + totalAmount);
    }

    // Formats totals when discount exists
    private void bindTotalsWithPromo() {
        // Shows the discount row that setupScreen leaves hidden by default.
        promoLabel.setText("" + getResources().getString(R.string.Discount_st));
        promoText.setText(items.getCurrencyAbbreviation() + " " + items.getDiscountAmount());
        promoLinear.setVisibility(View.VISIBLE);
        double subTotalVal = AppUtils.roundDouble(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subTotalVal);
        // The discounted subtotal is clamped at zero. With subtotal 50 and discount 60 it shows
        // 0.0, and with subtotal 80 and discount 20 it shows 60.0.
        if (subTotalVal <= items.getDiscountAmount()) {
            subTotalVal = 0;
            promoTotal.setText(items.getCurrencyAbbreviation() + " 0.0");
        } else {
            subTotalVal = subTotalVal - items.getDiscountAmount();
            promoTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(subTotalVal, 2));
        }
        // The grand total is the discounted subtotal. bindSummary may overwrite it when credit was
        // redeemed.
        grandTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(subTotalVal, 2));
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(items.getTaxAmount(), 2));
        double totalAmount = AppUtils.roundDouble(items.getTotalAmount(), 2);
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + totalAmount);
    }

    // Clear local basket number and stored basket; reorder items load when the result comes back
    private void clearBasket() {
        // The basket count is reset at once. The stored basket is replaced with an empty
        // BasketItems array, and the reorder fetch waits for the result carrying
        // clearBasketRequest.
        AppUtils.putIntPreference("BasketNumber", 0, this);
        // If building the JSON fails, saveData is not called, and the basket count stays at 0.
        try {
            JSONObject data = new JSONObject();
            data.put("BasketItems", new JSONArray());
            AppState.settings.saveData("Basket", data.toString(), clearBasketRequest, this, apiHelper.context, apiHelper.handler);
        } catch (JSONException e) {
        }
    }

    // Handles the result of basket operations
    @Override
    public void onDataSaved(String key, int requestCode) {
        // requestCode is the request code passed to saveData. 100 marks the basket clear, after
        // which the reorder items are fetched. 17 marks the basket save, after which checkout
        // opens. The two codes must stay distinct.
        if (requestCode == clearBasketRequest) {
            // Uses the id stored by the reorder click, since this callback carries no order id.
            fetchReorderItems(reorderOrderId);
        } else if (requestCode == 17) {
            startActivity(new Intent(OrderDetails.this, CheckOutOrder.class));
        }
    }

    /**
     * Loaded, empty and error results are ignored, so a failed save starts neither the reorder
     * fetch nor checkout.
     */
    @Override
    public void onDataLoaded(String key, String value, int requestCode) {
    }

    @Override
    public void onDataEmpty(String key, int requestCode) {
    }

    @Override
    public void onDataError(String key, String message, int requestCode) {
    }

    // Rate Us Dialog
    public void showRateDialog(final String orderId) {
        // Opened from the rate button with the order id as a string.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.RateOrder_st);
        dialogBuilder.customView(R.layout.rate_us_dialog, true);
        dialogBuilder.positiveText(R.string.Send_st);
        dialogBuilder.negativeText(R.string.cancel_st);
        dialogBuilder.positiveColor(AppColors.COLOR_BLACK);
        dialogBuilder.negativeColor(AppColors.COLOR_BLACK);
        dialogBuilder.titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER);
        dialogBuilder.titleColorRes(R.color.white);
        dialogBuilder.btnSelector(R.drawable.dialog_selecteor);
        // Not cancelable, so the dialog closes only through its buttons.
        dialogBuilder.cancelable(false);
        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The rating and feedback are read when Send is tapped, from the views found after
                // the dialog was shown.
                RequestBody rateRequest = buildRatingRequest(orderId);
                ApiClient.getInstance(OrderDetails.this).getApiService().rateOrder(rateRequest).enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<DataResponse> call, Response<DataResponse> response) {
                        AppUtils.showToast(OrderDetails.this, getResources().getString(R.string.ThankyouforratingUs_st));
                        // Marking the order rated keeps rateOrderLayout hidden if the header is
                        // bound again. Any response reaching this callback is treated as success.
                        items.setIsRated(true);
                        rateOrderLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<DataResponse> call, Throwable t) {
                        // On failure the order stays unrated, and the rate button stays visible.
                        Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The dialog is built rather than shown straight away, so its window background and
        // animation can be set first.
        MaterialDialog rateUsDialog = dialogBuilder.build();
        rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        rateUsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateUsDialog.show();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 750 ms as the dialog opens.
        vibrator.vibrate(750);

        // The custom view fields are looked up again on each opening, so buildRatingRequest always
        // reads the current dialog's widgets.
        View rateView = rateUsDialog.getCustomView();
        if (rateView != null) {
            feedbackEdit = rateView.findViewById(R.id.FeedBackEdit);
            ratingBar = rateView.findViewById(R.id.ratingBar);
            AppUtils.setBackgroundTint(feedbackEdit, AppColors.COLOR_WHITE);
            rateUsContainer = rateView.findViewById(R.id.RateUsContainer);
            rateUsDesc = rateView.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            // Tapping outside the feedback field clears its focus and hides the keyboard.
            rateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token from it.
                    View view = getCurrentFocus();
                    //If no view currently has focus, create a new one, just so we can grab a window token from it
                    if (view == null) {
                        view = new View(OrderDetails.this);
                    }
                    // Passing 0 as flags hides the keyboard without conditions.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }
}
