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

public class OrderDetails extends AppCompatActivity implements BasketCallback {
    private RelativeLayout userBalanceRelativeLayout;
    private TextView balanceLabelTextView;
    private TextView userBalanceTextView;
    private AppCompatCheckBox redeemCheckBox;
    private int ReorderOrderId;
    private ReorderModel reorderModel;
    private ImageView notification, basket;
    private ListView listview;
    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private OrderDetailsAdapter adapter;
    private ProgressBar progressBar;
    private OrderDetailItems items;
    private ImageView image;
    private ImageView bigImage;
    private RelativeLayout bigRelative;
    private TextView delivery, deliveryOffer, tax, promoText, promoTotal, subTotal, grandTotal, taxTotal, orderTotal;
    private LinearLayout addNewAddress;
    private CardView SpinnerCardView, InstuctionsCardView, promoCodeCardView, PaymentCardView;
    private EditText instructionsEditText;
    private LinearLayout AlsoAddedLayout;
    private LinearLayout promoLinear;
    private TextView promoLabel;
    private TextView OrderIdTxt, DateTxt, DeliveryDateTxt, orderStatusTxt;
    private LinearLayout ViewOrderLayout, RateOrderLayout, ReOrderLayout;
    private RatingBar ratingBar;
    private EditText FeedBackEdit;
    private TextView rateUsDesc;
    private LinearLayout RateUsContainer;
    private CardView branchCard;
    private TextView branchName;
    private ImageView callBranch;

    private WeakReference<Context> weakContext;
    private ApiHelper apiHelper;
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    private String id = "";
    /**
     * Request code for clearing the stored basket. It must differ from the 17 used by
     * submitBasket, because onDataSaved routes on this value.
     */
    private int deleteFromDataBase = 100;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    // Load order id from intent extras
    private void loadOrderIdFromIntent() {
        Bundle extras = getIntent().getExtras();
        // The activity must be started with an "Id" string extra; it is used as the order number
        // and in the details request.
        id = extras.getString("Id");
    }

    // Call API to fetch reorder items for given order id
    private void fetchReorderItems(int orderId) {
        if (!DialogUtils.checkInternet(this, true)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Fallback that hides the spinner after 7 seconds if no callback arrives. Both callbacks
        // cancel it.
        handler.postDelayed(runnable, 7000);
        ApiClient.getInstance(this).getApiService().getReorderDetails(orderId).enqueue(new Callback<ReorderModel>() {
            @Override
            public void onResponse(retrofit2.Call<ReorderModel> call, Response<ReorderModel> response) {
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    reorderModel = response.body();
                    if (reorderModel.getData() != null) {
                        String msg = "";
                        for (int i = 0; i < reorderModel.getData().size(); i++) {
                            // Blocked item names are joined without separators; only whether the
                            // result is empty is used.
                            if (reorderModel.getData().get(i).getIsBlocked()) {
                                msg += reorderModel.getData().get(i).getName();
                            }
                        }
                        // msg is non-empty when at least one item is blocked. Only when none is
                        // blocked are all items submitted without asking.
                        if (msg.matches("")) {
                            JSONArray itemsArray = new JSONArray();
                            for (int i = 0; i < reorderModel.getData().size(); i++) {
                                itemsArray.put(toItemJson(reorderModel.getData().get(i)));
                            }
                            submitBasket(itemsArray);
                        } else {
                            showBlockedItemsDialog();
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ReorderModel> call, Throwable t) {
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the main views in the layout.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notification = (ImageView) findViewById(R.id.notification);
        basket = (ImageView) findViewById(R.id.basket);
        listview = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        bigImage = (ImageView) findViewById(R.id.bigImage);
        bigRelative = (RelativeLayout) findViewById(R.id.bigRelative);
    }

    /**
     * Configures window flags, UI elements and listeners.
     */
    private void setupScreen() {
        // Keeps the keyboard hidden when the screen opens, although the footer contains an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(weakContext.get(), OrderDetails.class, "OrderDetails"));


        // UI
        setContentView(R.layout.activity_order_details);
        bindViews();
        progressBar.setVisibility(View.VISIBLE);

        // Action Bar
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        // Only the exact values "ar" or "en" change the menu drawable. Null or any other value
        // keeps its default.
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else {
                if (AppState.language.equals("en")) {
                    materialMenu.setRTLEnabled(false);
                }
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        getSupportActionBar().setTitle(getResources().getString(R.string.OrderStatus_st));
        // 255 makes the toolbar background fully opaque.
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
        LayoutInflater mInflater = (LayoutInflater) OrderDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = mInflater.inflate(R.layout.order_footer, null, false);
        // Header and footer are added here, before showItems sets the adapter.
        listview.addFooterView(footerView);

        // Header
        LayoutInflater headerInflater = (LayoutInflater) OrderDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = headerInflater.inflate(R.layout.order_history_items, null, false);
        listview.addHeaderView(headerView);

        // Views
        OrderIdTxt = (TextView) headerView.findViewById(R.id.OrderIdTxt);
        DateTxt = (TextView) headerView.findViewById(R.id.DateTxt);
        DeliveryDateTxt = (TextView) headerView.findViewById(R.id.DeliveryDateTxt);
        orderStatusTxt = (TextView) headerView.findViewById(R.id.orderStatusTxt);
        ViewOrderLayout = (LinearLayout) headerView.findViewById(R.id.ViewOrderLayout);
        RateOrderLayout = (LinearLayout) headerView.findViewById(R.id.RateOrderLayout);
        ReOrderLayout = (LinearLayout) headerView.findViewById(R.id.ReOrderLayout);
        image = (ImageView) headerView.findViewById(R.id.image);

        subTotal = footerView.findViewById(R.id.subTotal);
        grandTotal = footerView.findViewById(R.id.grandTotal);
        delivery = footerView.findViewById(R.id.delivery);
        deliveryOffer = footerView.findViewById(R.id.deliveryOffer);
        tax = footerView.findViewById(R.id.tax);
        taxTotal = footerView.findViewById(R.id.taxTotal);
        orderTotal = footerView.findViewById(R.id.orderTotal);
        addNewAddress = footerView.findViewById(R.id.addNewAddress);
        SpinnerCardView = footerView.findViewById(R.id.SpinnerCardView);
        InstuctionsCardView = footerView.findViewById(R.id.InstuctionsCardView);
        instructionsEditText = footerView.findViewById(R.id.instructionsEditText);
        AlsoAddedLayout = footerView.findViewById(R.id.AlsoAddedLayout);
        promoCodeCardView = footerView.findViewById(R.id.promoCodeCardView);

        promoLabel = footerView.findViewById(R.id.promoLabel);
        promoText = footerView.findViewById(R.id.promoText);
        promoTotal = footerView.findViewById(R.id.promoTotal);
        promoLinear = footerView.findViewById(R.id.promoLinear);
        redeemCheckBox = footerView.findViewById(R.id.redeemCheckBox);
        userBalanceTextView = footerView.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = footerView.findViewById(R.id.balanceLabelTextView);
        userBalanceRelativeLayout = footerView.findViewById(R.id.userBalanceRelativeLayout);
        PaymentCardView = footerView.findViewById(R.id.PaymentCardView);
        branchCard = footerView.findViewById(R.id.branchCard);
        branchName = footerView.findViewById(R.id.branchName);
        callBranch = footerView.findViewById(R.id.callBranch);
        // These checkout-only sections are hidden because this screen only shows a placed order.
        PaymentCardView.setVisibility(View.GONE);
        promoCodeCardView.setVisibility(View.GONE);
        SpinnerCardView.setVisibility(View.GONE);
        InstuctionsCardView.setVisibility(View.GONE);
        AlsoAddedLayout.setVisibility(View.GONE);
        ViewOrderLayout.setVisibility(View.GONE);
    }

    // Show dialog naming the first blocked item and allow reordering the rest
    private void showBlockedItemsDialog() {
        String msg = "";
        // Stops at the first blocked item, so the dialog names only one.
        for (int i = 0; i < reorderModel.getData().size(); i++) {
            if (reorderModel.getData().get(i).getIsBlocked()) {
                msg += "\n -" + reorderModel.getData().get(i).getName();
                break;
            }
        }
        // The fixed description is placed above the item line.
        msg = getString(R.string.BlockedItemsDesc_st) + "\n" + msg;
        MaterialDialog.Builder dialogview = new MaterialDialog.Builder(OrderDetails.this);
        dialogview.title(getResources().getString(R.string.BlockedItems_st));
        dialogview.content(msg);
        dialogview.contentColor(AppColors.COLOR_BLACK);
        dialogview.titleColor(AppColors.COLOR_BLACK);
        dialogview.positiveColor(AppColors.COLOR_BLACK);
        dialogview.negativeColor(AppColors.COLOR_BLACK);
        dialogview.positiveText(R.string.oK_st);
        dialogview.negativeText(R.string.cancel_st);
        dialogview.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                // On OK only unblocked items are submitted. If every item is blocked nothing is
                // sent, and the basket emptied by clearBasket stays empty.
                dialog.dismiss();
                JSONArray itemsArray = new JSONArray();
                for (int i = 0; i < reorderModel.getData().size(); i++) {
                    if (!reorderModel.getData().get(i).getIsBlocked()) {
                        itemsArray.put(toItemJson(reorderModel.getData().get(i)));
                    }
                }
                // An empty array is never submitted.
                if (itemsArray.length() > 0) {
                    submitBasket(itemsArray);
                }
            }
        });
        dialogview.show();
    }

    // Show order items in the list (create adapter when needed)
    private void showItems() {
        // The adapter is created once and later refreshed with new data, so the list keeps its
        // header and footer.
        if (adapter == null) {
            adapter = new OrderDetailsAdapter(this, R.layout.order_details_items, items.getOrderItems(), items);
            listview.setAdapter(adapter);
        } else {
            adapter.updateData(items.getOrderItems(), items);
        }
    }

    // Binds order summary, branch and totals
    private void bindSummary() {
        if (items.getOrderBranchDetails() != null) {
            branchCard.setVisibility(View.VISIBLE);
            // A null name leaves the branch name text from the layout.
            if (items.getOrderBranchDetails().getName() != null) {
                branchName.setText(items.getOrderBranchDetails().getName());
            }
            if (items.getOrderBranchDetails().getPhone() != null) {
                // The phone is read again at click time. ACTION_DIAL opens the dialer without
                // placing the call. With no phone, no listener is set.
                callBranch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + items.getOrderBranchDetails().getPhone()));
                        startActivity(callIntent);
                    }
                });
            }
        } else {
            branchCard.setVisibility(View.GONE);
        }

        // Truncates rather than rounds: a tax of 0.155 shows as "(15%)", and 0.15 shows as
        // "(15%)".
        int taxValue = (int) (items.getTax() * 100);
        tax.setText("(" + taxValue + "%)");
        delivery.setText(items.getCurrencyAbbreviation() + " " + items.getDeliveryFees());
        // When an offer price exists, the regular fee stays visible but struck through next to it.
        if (items.getDeliveryFeesOfferPrice() != null) {
            deliveryOffer.setVisibility(View.VISIBLE);
            deliveryOffer.setText(items.getCurrencyAbbreviation() + " " + items.getDeliveryFeesOfferPrice());
            delivery.setPaintFlags(delivery.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Any non-zero discount selects the promo layout.
        if (items.getDiscountAmount() != 0) {
            bindTotalsWithPromo();
        } else {
            bindTotalsWithoutPromo();
        }

        // The checkbox is always hidden here: redemption on a placed order is display-only.
        redeemCheckBox.setVisibility(View.GONE);
        if (items.getRedemptionAmount() > 0) {
            userBalanceRelativeLayout.setVisibility(View.VISIBLE);
            balanceLabelTextView.setVisibility(View.VISIBLE);
            userBalanceTextView.setText(items.getCurrencyAbbreviation() + " " + items.getRedemptionAmount());
            balanceLabelTextView.setText(getResources().getString(R.string.RedeemedCheckOut_st));
            // This overwrites the grand total set by either totals method just above, so it must
            // run after them. Example: subtotal 100.0, discount 10.0, redeemed 5.0 gives 85.0.
            double _gTotal = AppUtils.roundDouble(items.getSubTotalAmount(), 2) - items.getDiscountAmount() - items.getRedemptionAmount();
            grandTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(_gTotal, 2));
        } else {
            userBalanceRelativeLayout.setVisibility(View.GONE);
            balanceLabelTextView.setVisibility(View.GONE);
        }
    }

    // Binds order header info (id, date, status)
    private void bindOrderHeader() {
        OrderIdTxt.setText(getResources().getString(R.string.OrderNumber_st) + " " + id);
        DateTxt.setText(getResources().getString(R.string.CreationDate_st, items.getCreationDate()));

        if (items.getIsScheduled()) {
            if (items.getDeliveryMethodId() == 1) {
                DeliveryDateTxt.setText(getResources().getString(R.string.DeliveryDate_st, items.getDeliveryDate()));
            } else {
                DeliveryDateTxt.setText(getResources().getString(R.string.PickUpDate_st, items.getDeliveryDate()));
            }
            DeliveryDateTxt.setVisibility(View.VISIBLE);
        } else {
            DeliveryDateTxt.setVisibility(View.GONE);
        }

        // Both actions are hidden first, then the switch shows them only for statuses 5 and 6. A
        // status outside 1 to 6 leaves the image and status text unchanged.
        RateOrderLayout.setVisibility(View.GONE);
        ReOrderLayout.setVisibility(View.GONE);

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
                ReOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.canceled).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsCanceled_st));
                break;

            case 6: // Closed
                ReOrderLayout.setVisibility(View.VISIBLE);
                // Rating is offered only for closed orders that are not yet rated.
                if (!items.getIsRated()) RateOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.closed).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsClosed_st));
                break;
        }

        RateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order id from the response is passed as a string.
                showRateDialog("" + items.getId());
            }
        });
        ReOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field because fetchReorderItems runs only later, when the basket-clear
                // result reaches onDataSaved.
                ReorderOrderId = items.getId();
                showReorderDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakContext = new WeakReference<>(this);

        loadOrderIdFromIntent();

        setupScreen();

        apiHelper = new ApiHelper(this);

        if (DialogUtils.checkInternet(this, true)) {
            progressBar.setVisibility(View.VISIBLE);

            // Same 7-second fallback. The failure callback below does not cancel it, so after a
            // failure the spinner stays until the runnable fires.
            handler.postDelayed(runnable, 7000);

            ApiClient.getInstance(this).getApiService().getOrderDetails(id).enqueue(new Callback<OrderDetailItems>() {
                @Override
                public void onResponse(retrofit2.Call<OrderDetailItems> call, Response<OrderDetailItems> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    new com.google.gson.Gson().toJson(response.body());
                    if (response.body() != null) {
                        items = response.body();
                        // With no order items, nothing is bound and the header and totals keep
                        // their layout defaults.
                        if (items != null && items.getOrderItems() != null && items.getOrderItems().size() > 0) {
                            // Both dates are overwritten with display strings. This must happen
                            // once per response, and before bindOrderHeader reads them.
                            items.setCreationDate(DateUtils.toSlashDate(items.getCreationDate()) + " " + DateUtils.formatUtcAsLocal(items.getCreationDate()));
                            items.setDeliveryDate(DateUtils.toSlashDate(items.getDeliveryDate()) + " " + DateUtils.formatDateTime(items.getDeliveryDate()));
                            showItems();
                            bindSummary();
                            bindOrderHeader();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<OrderDetailItems> call, Throwable t) {
                    Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Tapping the overlay hides both the overlay and the enlarged image.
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
            // The rating is sent as a string, e.g. 4.0 becomes "4.0"; the feedback text is
            // trimmed.
            postData.put("RateValue", "" + ratingBar.getRating());
            postData.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(JSON, postData.toString());
        } catch (JSONException e) {
            // Callers receive null when the JSON cannot be built.
            return null;
        }
    }

    // Show dialog confirming reorder (clears current basket)
    private void showReorderDialog() {
        MaterialDialog.Builder dialogview = new MaterialDialog.Builder(this);
        dialogview.title(getResources().getString(R.string.Reorder_st));
        dialogview.content(getResources().getString(R.string.ReorderDesc_st));
        dialogview.contentColor(AppColors.COLOR_BLACK);
        dialogview.titleColor(AppColors.COLOR_BLACK);
        dialogview.positiveColor(AppColors.COLOR_BLACK);
        dialogview.negativeColor(AppColors.COLOR_BLACK);
        dialogview.positiveText(R.string.oK_st);
        dialogview.negativeText(R.string.cancel_st);
        dialogview.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                clearBasket();
            }
        });
        dialogview.show();
    }

    // Converts one reorder item into basket item JSON
    private JSONObject toItemJson(ReorderModel.Datum itm) {
        JSONArray JSONArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ItemId", itm.getId());
            jsonObject.put("ItemLabel", itm.getLabel());
            jsonObject.put("ItemName", itm.getName());
            // The category id, URL and price fields are copied from the reorder item as they are.
            jsonObject.put("ItemCategoryId", itm.getCategoryId());
            jsonObject.put("ItemURL", itm.getUrl());
            jsonObject.put("ItemPrice", itm.getPrice());
            jsonObject.put("ItemOfferPrice", itm.getOfferPrice());
            jsonObject.put("ItemPriceId", itm.getPriceId());
            jsonObject.put("ItemPriceUnit", itm.getCurrencyAbbreviation());
            // The brand id and brand name are fixed for every item.
            jsonObject.put("ItemBrandId", 1);
            jsonObject.put("ItemBrandName", "examplebrand");
            jsonObject.put("ItemPriceName", itm.getPriceName());

            // Weight is sent only for pricing type 2. Exactly 1 is sent as 1 KG. Any other value
            // is converted to whole grams, e.g. 0.25 becomes 250 and 0.2505 truncates to 250.
            if (itm.getPricingTypes() == 2) {
                if (itm.getWeight() == 1) {
                    jsonObject.put("ItemWeight", 1);
                    jsonObject.put("ItemWeightName", getString(R.string.KG_st));
                } else {
                    jsonObject.put("ItemWeight", (int) (itm.getWeight() * 1000));
                    jsonObject.put("ItemWeightName", getString(R.string.Gram_st));
                }
                jsonObject.put("WeightUnitId", itm.getWeightUnitId());
            } else {
                // Items with any other pricing type carry weight 0 and no weight name or unit.
                jsonObject.put("ItemWeight", 0);
            }

            // Null instructions are sent as an empty string.
            if (itm.getInstructions() != null) {
                jsonObject.put("ItemInstructions", itm.getInstructions());
            } else {
                jsonObject.put("ItemInstructions", "");
            }
            jsonObject.put("ItemQuantity", itm.getQuantity());
            // The unique id reuses the item id.
            jsonObject.put("ItemUniqueId", itm.getId());
            jsonObject.put("HasOptions", itm.getHasOptions());
            if (itm.getHasOptions() && itm.getReorderOptionItems() != null && itm.getReorderOptionItems().size() > 0) {
                for (int j = 0; j < itm.getReorderOptionItems().size(); j++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("optionId", itm.getReorderOptionItems().get(j).getId());
                    jsonObject1.put("optionPrice", itm.getReorderOptionItems().get(j).getItemTotalPrice());
                    jsonObject1.put("optionName", itm.getReorderOptionItems().get(j).getName());
                    jsonObject1.put("optionParentId", itm.getReorderOptionItems().get(j).getOptionId());
                    JSONArray.put(jsonObject1);
                }
            }
            // itemOptions is always present; it is an empty array when the item has no options.
            jsonObject.put("itemOptions", JSONArray);

            // The total offer price is filled only when the item has a positive offer price,
            // otherwise 0.
            if (itm.getOfferPrice() > 0) {
                jsonObject.put("ItemTotalOfferPrice", itm.getItemTotalPrice());
            } else {
                jsonObject.put("ItemTotalOfferPrice", 0);
            }
            jsonObject.put("ItemTotalPrice", itm.getNoneOfferTotalPrice());
            return jsonObject;
        } catch (JSONException e) {
            // On a JSONException the partly filled object is returned, so a basket entry may lack
            // later keys.
            return jsonObject;
        }
    }

    // Save basket items JSON; checkout opens when the result comes back
    private void submitBasket(JSONArray items) {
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
        double subtotal = AppUtils.roundDouble(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subtotal);
        // Without a discount the grand total equals the rounded subtotal.
        grandTotal.setText(items.getCurrencyAbbreviation() + " " + subtotal);
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(items.getTaxAmount(), 2));
        double totalAmount = AppUtils.roundDouble(items.getTotalAmount(), 2);
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + totalAmount);
    }

    // Formats totals when discount exists
    private void bindTotalsWithPromo() {
        promoLabel.setText("" + getResources().getString(R.string.Discount_st));
        promoText.setText(items.getCurrencyAbbreviation() + " " + items.getDiscountAmount());
        promoLinear.setVisibility(View.VISIBLE);
        double subTotalVal = AppUtils.roundDouble(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subTotalVal);
        if (subTotalVal <= items.getDiscountAmount()) {
            subTotalVal = 0;
            promoTotal.setText(items.getCurrencyAbbreviation() + " 0.0");
        } else {
            // Example: subtotal 50.0 with discount 12.5 gives 37.5.
            subTotalVal = subTotalVal - items.getDiscountAmount();
            promoTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(subTotalVal, 2));
        }
        grandTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(subTotalVal, 2));
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + AppUtils.roundDouble(items.getTaxAmount(), 2));
        double totalAmount = AppUtils.roundDouble(items.getTotalAmount(), 2);
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + totalAmount);
    }

    // Clear local basket number and stored basket; reorder items load when the result comes back
    private void clearBasket() {
        // The basket count is reset at once. The stored basket is replaced with an empty
        // BasketItems array, and the reorder fetch waits for the result carrying
        // deleteFromDataBase.
        AppUtils.putIntPreference("BasketNumber", 0, this);
        try {
            JSONObject data = new JSONObject();
            data.put("BasketItems", new JSONArray());
            AppState.settings.saveData("Basket", data.toString(), deleteFromDataBase, this, apiHelper.context, apiHelper.handler);
        } catch (JSONException e) {
        }
    }

    // Handles the result of basket operations
    @Override
    public void onDataSaved(String result, int id) {
        // The parameter id shadows the order-id field; here it is the request code passed to
        // saveData. 100 marks the basket clear, after which the reorder items are fetched. 17
        // marks the basket save, after which checkout opens. The two codes must stay distinct.
        if (id == deleteFromDataBase) {
            fetchReorderItems(ReorderOrderId);
        } else if (id == 17) {
            startActivity(new Intent(OrderDetails.this, CheckOutOrder.class));
        }
    }

    @Override
    public void onDataLoaded(String result, String message, int id) {
    }

    @Override
    public void onDataEmpty(String result, int id) {
    }

    @Override
    public void onDataError(String result, String message, int id) {
    }

    // Rate Us Dialog
    public void showRateDialog(final String OrderId) {
        MaterialDialog.Builder dialogview = new MaterialDialog.Builder(this);
        dialogview.title(R.string.RateOrder_st);
        dialogview.customView(R.layout.rate_us_dialog, true);
        dialogview.positiveText(R.string.Send_st);
        dialogview.negativeText(R.string.cancel_st);
        dialogview.positiveColor(AppColors.COLOR_BLACK);
        dialogview.negativeColor(AppColors.COLOR_BLACK);
        dialogview.titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER);
        dialogview.titleColorRes(R.color.white);
        dialogview.btnSelector(R.drawable.dialog_selecteor);
        dialogview.cancelable(false);
        dialogview.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                RequestBody rateRequest = buildRatingRequest(OrderId);
                ApiClient.getInstance(OrderDetails.this).getApiService().rateOrder(rateRequest).enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<DataResponse> call, Response<DataResponse> response) {
                        AppUtils.showToast(OrderDetails.this, getResources().getString(R.string.ThankyouforratingUs_st));
                        // Marking the order rated keeps RateOrderLayout hidden if the header is
                        // bound again. Any response reaching this callback is treated as success.
                        items.setIsRated(true);
                        RateOrderLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<DataResponse> call, Throwable t) {
                        Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        MaterialDialog rateUsDialog = dialogview.build();
        rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        rateUsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateUsDialog.show();
        Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 750 ms when the rating dialog opens.
        vibs.vibrate(750);

        // The rating fields come from the dialog's custom view after show. buildRatingRequest
        // reads them only when Send is pressed.
        View rateView = rateUsDialog.getCustomView();
        if (rateView != null) {
            FeedBackEdit = rateView.findViewById(R.id.FeedBackEdit);
            ratingBar = rateView.findViewById(R.id.ratingBar);
            AppUtils.setBackgroundTint(FeedBackEdit, AppColors.COLOR_WHITE);
            RateUsContainer = rateView.findViewById(R.id.RateUsContainer);
            rateUsDesc = rateView.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token from it.
                    View view = getCurrentFocus();
                    //If no view currently has focus, create a new one, just so we can grab a window token from it
                    if (view == null) {
                        view = new View(OrderDetails.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }
}
