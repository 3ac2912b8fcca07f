/*
 * Shows the user's past orders in a pull-to-refresh list, and lets the user open, rate or reorder
 * each one. onCreate asks AppState.settings for a cached copy of page one. Its onDataLoaded
 * callback shows that copy and then calls loadOrders, which fetches page one again, shows it and
 * caches it. loadMoreOrders appends later pages. A reorder is a chain of saves: the basket is
 * emptied, the old order is fetched, its items are rebuilt as basket JSON and saved, and
 * onDataSaved uses each request code to pick the next step until checkout opens.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.BaseActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ApiConfig;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.items.OrderHistoryItems;
import com.torremex.www.shaheen.items.ReorderModel;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DateUtils;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends BaseActivity implements BasketCallback, SwipeRefreshLayout.OnRefreshListener, OrderHistoryAdapter.OnCustomListClicked {

    /**
     * Orders shown in the list. The adapter is built on its UserOrderModel list, and every
     * position from an adapter callback indexes into that list, so both must stay in step.
     */
    private OrderHistoryItems items;
    /**
     * The last page fetched by loadMoreOrders, whose orders are appended to items.
     */
    private OrderHistoryItems newItems;
    private Type itemsType;
    private OrderHistoryAdapter adapter;
    private boolean loadingMore;
    /**
     * Number of the last page requested; loadOrders always asks for page 1 and loadMoreOrders
     * advances from here.
     */
    private int currentPage = 1;
    private ListView listview;
    private TextView emptyText;
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar progressBar;
    /**
     * Created with the looper of the thread that builds the activity; it only runs
     * hideProgressTask, the 7000 ms fallback that hides the progress bar.
     */
    private Handler handler = new Handler();
    /**
     * Its context and handler go with every AppState.settings load and save, so it must be created
     * in onCreate before the first loadData call.
     */
    private ApiHelper apiHelper;
    // Request code used when the basket is cleared before a reorder
    private int clearBasketRequest = 100;
    /**
     * Server reply for the order being reordered; showBlockedItemsDialog reads it again after
     * reorderOrder has stored it.
     */
    private ReorderModel reorderModel;
    /**
     * Set by onReOrderClicked and read only after the basket-clear save reports back in
     * onDataSaved, so it must survive the dialog and the save in between.
     */
    private int reorderOrderId;
    /**
     * Bound to the views of the rating dialog most recently shown; buildRatingBody reads them when
     * Send is pressed.
     */
    private EditText feedbackEdit;
    private RatingBar ratingBar;
    private LinearLayout rateUsContainer;
    private TextView rateUsDesc;

    /**
     * The basket count is reset to 0 and an empty basket, {"BasketItems":[]}, is saved. Request
     * code clearBasketRequest makes the save callback continue the reorder. Any change to that
     * code must also change onDataSaved.
     */
    private void clearBasket() {
        AppUtils.putIntPreference("BasketNumber", 0, OrderHistory.this);

        JSONObject basketJson = new JSONObject();
        try {
            JSONArray basketItemsJson = new JSONArray();
            basketJson.put("BasketItems", basketItemsJson);
        } catch (JSONException e) {

        }
        AppState.settings.saveData
                ("Basket", basketJson.toString(), clearBasketRequest, this, apiHelper.context, apiHelper.handler);

    }

    /**
     * Fetches the items of the chosen past order. If none is blocked, every item is rebuilt by
     * buildItemJson and saved through addToBasket, whose request code 17 leads to checkout.
     * Otherwise showBlockedItemsDialog asks the user first. A null body or null data list only
     * hides the progress views, and the reorder stops there.
     */
    private void reorderOrder(int reorderOrderId) {
        if (DialogUtils.checkInternet(OrderHistory.this, true)) {
            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
            // If no reply comes within 7000 ms, the progress bar is hidden anyway; both callbacks
            // remove this task as soon as they run.
            handler.postDelayed(hideProgressTask, 7000);
            ApiClient.getInstance(OrderHistory.this).getApiService().getReorderDetails(reorderOrderId).enqueue(new Callback<ReorderModel>() {
                @Override
                public void onResponse(Call<ReorderModel> call, Response<ReorderModel> response) {
                    OrderHistory.this.handler.removeCallbacks(hideProgressTask);
                    OrderHistory.this.progressBar.setVisibility(View.GONE);

                    swipeContainer.setRefreshing(false);
                    if (response.body() != null) {
                        reorderModel = response.body();
                        if (reorderModel.getData() != null) {
                            // Names are joined only to find out whether any item is blocked; the
                            // text itself is not shown.
                            String blockedItems = "";
                            for (int i = 0; i < reorderModel.getData().size(); i++) {
                                if (reorderModel.getData().get(i).getIsBlocked()) {
                                    blockedItems += reorderModel.getData().get(i).getName();
                                }
                            }
                            // An empty pattern matches only the empty string, so this branch runs
                            // exactly when no item was blocked.
                            if (blockedItems.matches("")) {
                                JSONArray basketItemsJson = new JSONArray();
                                for (int i = 0; i < reorderModel.getData().size(); i++) {
                                    basketItemsJson.put(buildItemJson(reorderModel.getData().get(i)));
                                }
                                addToBasket(basketItemsJson);

                            } else {
                                showBlockedItemsDialog();

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReorderModel> call, Throwable t) {
                    handler.removeCallbacks(hideProgressTask);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    Toast.makeText(OrderHistory.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }


    }

    /**
     * Must run after setContentView and before any of these views is used. It registers this
     * activity as the refresh listener, so a swipe calls onRefresh.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);
    }

    /**
     * Relies on reorderModel from reorderOrder. OK keeps the unblocked items and Cancel drops the
     * whole reorder. The basket was already emptied by clearBasket in both cases.
     */
    private void showBlockedItemsDialog() {
        String blockedItems = "";
        for (int i = 0; i < reorderModel.getData().size(); i++) {
            if (reorderModel.getData().get(i).getIsBlocked()) {
                blockedItems += "\n -" + reorderModel.getData().get(i).getName();
                // The loop stops at the first blocked item, so the message names only that one.
                // For items A (blocked), B, C (blocked), it lists "-A", while OK puts only B into
                // the basket.
                break;
            }
        }
        String msg = getString(R.string.BlockedItemsDesc_st) + "\n" + blockedItems;
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.BlockedItems_st))
                .content(msg)
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .negativeColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Only the items that are not blocked go into the basket
                        JSONArray basketItemsJson = new JSONArray();
                        for (int i = 0; i < reorderModel.getData().size(); i++) {
                            if (!reorderModel.getData().get(i).getIsBlocked()) {
                                basketItemsJson.put(buildItemJson(reorderModel.getData().get(i)));
                            }
                        }
                        // When every item is blocked, nothing is saved and the request-code-17
                        // step that opens checkout never runs.
                        if (basketItemsJson.length() > 0) {
                            addToBasket(basketItemsJson);
                        }


                    }
                })
                .show();
    }

    /**
     * The first call creates the adapter over the current UserOrderModel list; later calls hand
     * the adapter the new list. The click listener is set again each time.
     */
    private void updateList() {
        if (adapter == null) {
            adapter = new OrderHistoryAdapter(this, R.layout.order_history_items, items.getUserOrderModel(),this);
            listview.setAdapter(adapter);
        } else {
            adapter.updateItems(items.getUserOrderModel());
        }
        adapter.setListener(this);
    }


    /**
     * Changes the given object in place and returns it. Each creation and delivery date string is
     * replaced by two DateUtils results for the original value, joined by a space. Running it
     * twice on the same object would feed already formatted text back into DateUtils, so callers
     * apply it once to freshly parsed data.
     */
    private OrderHistoryItems formatOrderItems(OrderHistoryItems orderItems) {
        if (orderItems.getUserOrderModel() != null && orderItems.getUserOrderModel().size() > 0) {
            for (int i = 0; i < orderItems.getUserOrderModel().size(); i++) {
                orderItems.getUserOrderModel().get(i).setCreationDate
                        (DateUtils.toSlashDate(orderItems.getUserOrderModel().get(i).getCreationDate()) + " " + DateUtils.formatUtcAsLocal(orderItems.getUserOrderModel().get(i).getCreationDate()));
                orderItems.getUserOrderModel().get(i).setDeliveryDate
                        (DateUtils.toSlashDate(orderItems.getUserOrderModel().get(i).getDeliveryDate()) + " " + DateUtils.formatDateTime((orderItems.getUserOrderModel().get(i).getDeliveryDate())));
            }
        }
        return orderItems;
    }

    /**
     * Reads the rating dialog's current views: RateValue is the float rating as text, so four
     * stars gives "4.0", and the feedback is trimmed. Returns null if building the JSON throws.
     */
    private RequestBody buildRatingBody(String orderId) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("OrderId", orderId);
            jsonBody.put("RateValue", ratingBar.getRating() + "");
            jsonBody.put("CustomerFeedback", feedbackEdit.getText().toString().trim());

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(mediaType, jsonBody.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Asks for confirmation before anything changes. OK starts the reorder chain with clearBasket,
     * and Cancel leaves the basket untouched.
     */
    private void showReorderDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.Reorder_st))
                .content(getResources().getString(R.string.ReorderDesc_st))
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .negativeColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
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
                })
                .show();
    }

    /**
     * Maps one reorder item onto the keys of a saved basket entry. Brand id and brand name are
     * fixed values rather than taken from the item. ItemUniqueId repeats the item id, and
     * itemOptions is always present, empty when the item has no options. A JSONException leaves
     * the object partly filled.
     */
    private JSONObject buildItemJson(ReorderModel.Datum item) {
        JSONObject itemJson = new JSONObject();
        JSONArray itemOptionJsonArray = new JSONArray();

        try {
            itemJson.put("ItemId", item.getId());
            itemJson.put("ItemLabel", item.getLabel());
            itemJson.put("ItemName", item.getName());
            itemJson.put("ItemCategoryId", item.getCategoryId());
            itemJson.put("ItemURL", item.getUrl());
            itemJson.put("ItemPrice", item.getPrice());
            itemJson.put("ItemOfferPrice", item.getOfferPrice());
            itemJson.put("ItemPriceId", item.getPriceId());
            itemJson.put("ItemPriceUnit", item.getCurrencyAbbreviation());
            itemJson.put("ItemBrandId", 1);
            itemJson.put("ItemBrandName", "Harbor Foods");
            itemJson.put("ItemPriceName", item.getPriceName());

            // Pricing type 2 is sold by weight
            if (item.getPricingTypes() == 2) {
                // A weight of exactly 1.0 is stored as 1 with the kilogram label. Any other weight
                // is converted to whole grams by truncation: 0.5 gives 500, 1.25 gives 1250, and
                // 0.0015 gives 1.
                if (item.getWeight() == 1.0) {
                    itemJson.put("ItemWeight", 1);
                    itemJson.put("ItemWeightName", getString(R.string.KG_st));

                } else {
                    itemJson.put("ItemWeight", (int) (item.getWeight() * 1000));
                    itemJson.put("ItemWeightName", getString(R.string.Gram_st));

                }
                itemJson.put("WeightUnitId", item.getWeightUnitId());

            } else {
                // Items not sold by weight get ItemWeight 0 and no WeightUnitId key.
                itemJson.put("ItemWeight", 0);

            }

            if (item.getInstructions() != null) {
                itemJson.put("ItemInstructions", item.getInstructions());
            } else {
                itemJson.put("ItemInstructions", "");
            }
            itemJson.put("ItemQuantity", item.getQuantity());
            itemJson.put("ItemUniqueId", item.getId());
            itemJson.put("HasOptions", item.getHasOptions());
            if (item.getHasOptions() && item.getReorderOptionItems() != null && item.getReorderOptionItems().size() > 0) {
                for (int i = 0; i < item.getReorderOptionItems().size(); i++) {
                    JSONObject itemOptionJson = new JSONObject();

                    itemOptionJson.put("optionId", item.getReorderOptionItems().get(i).getId());
                    itemOptionJson.put("optionPrice", item.getReorderOptionItems().get(i).getItemTotalPrice());
                    itemOptionJson.put("optionName", item.getReorderOptionItems().get(i).getName());
                    itemOptionJson.put("optionParentId", item.getReorderOptionItems().get(i).getOptionId());
                    itemOptionJsonArray.put(itemOptionJson);

                }
            }

            itemJson.put("itemOptions", itemOptionJsonArray);

            // With an offer price above zero, such as 8.0, the item's total price is stored as the
            // offer total; with no offer, 0 marks that there is none. ItemTotalPrice always holds
            // the total without the offer.
            if (item.getOfferPrice() > 0.0) {
                itemJson.put("ItemTotalOfferPrice", item.getItemTotalPrice());
            } else {
                itemJson.put("ItemTotalOfferPrice", 0);
            }
            itemJson.put("ItemTotalPrice", item.getNoneOfferTotalPrice());

        } catch (JSONException e) {

        }
        return itemJson;
    }

    /**
     * Writes the given items as the whole basket, replacing what was saved before; the save's
     * request code routes the callback in onDataSaved.
     */
    private void addToBasket(JSONArray jsonArray) {

        JSONObject basketJson = new JSONObject();
        try {
            basketJson.put("BasketItems", jsonArray);
        } catch (JSONException e) {

        }

        // Request code 17 opens the checkout once the basket is saved
        AppState.settings.saveData("Basket", basketJson.toString(), 17, this, apiHelper.context, apiHelper.handler);
    }


    /**
     * Runs the default back handling and then the slide-left transition; the toolbar arrow calls
     * finish() and skips this transition.
     */
    public void goBack() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(this);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is inflated, so later failures in this activity reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, OrderHistory.class, "OrderHistory"));
        setContentView(R.layout.activity_order_history);
        apiHelper = new ApiHelper(getApplicationContext());
        bindViews();
        // Tints the spinner black by multiplying its indeterminate drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_GRAY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), R.string.OrderHistory_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Only "ar" turns on right-to-left for the menu icon and only "en" turns it off; any other
        // language leaves its default.
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);

            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);

            }
        }

        // Show the cached first page before asking the server
        AppState.settings.loadData(ApiConfig.baseUrl + "Order/GetUserOrders?pageNumber=1", 0, this, apiHelper.context, apiHelper.handler);

    }

    /**
     * Always fetches page 1 and replaces items completely, so pages added by loadMoreOrders
     * disappear from the list. Only a reply with isSucceeded set updates the screen and the cache.
     * In onFailure only the swipe spinner is stopped.
     */
    public void loadOrders() {
        if (DialogUtils.checkInternet(OrderHistory.this, true)) {
            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(hideProgressTask, 7000);
            ApiClient.getInstance(OrderHistory.this).getApiService().getUserOrders(1).enqueue(new Callback<OrderHistoryItems>() {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {
                    OrderHistory.this.handler.removeCallbacks(hideProgressTask);
                    OrderHistory.this.progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    if (response.body() != null) {
                        items = response.body();
                        // Cache the fresh first page
                        // as the server sent it, before formatOrderItems rewrites its dates
                        String resultString = new com.google.gson.Gson().toJson(response.body());
                        if (items.getIsSucceeded()) {
                            if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                items = formatOrderItems(items);
                                updateList();

                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }

                            // The callback is null, so this cache write does not reach onDataSaved
                            // and cannot trigger a reorder step.
                            AppState.settings.saveData(ApiConfig.baseUrl + "Order/GetUserOrders?pageNumber=1", resultString, 0, null, apiHelper.context, apiHelper.handler);

                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {

                    swipeContainer.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Nothing happens without a connection. Otherwise paging goes back to page 1, so the next
        // loadMoreOrders asks for page 2 again.
        if (com.torremex.www.shaheen.utils.NetworkUtils.isConnected(this)) {
            currentPage = 1;
            loadingMore = false;
            loadOrders();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDataLoaded(String key, String response, int requestCode) {
        if (response != null) {
            // TypeToken keeps the generic type, so Gson builds an OrderHistoryItems from the
            // cached JSON.
            itemsType = new com.google.gson.reflect.TypeToken<OrderHistoryItems>() {
            }.getType();
            items = AppState.gson.fromJson(response, itemsType);
            if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                emptyText.setVisibility(View.GONE);
                items = formatOrderItems(items);
                updateList();

            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            loadOrders();
        } else {
            loadOrders();

        }
    }

    @Override
    public void onDataError(String key, String message, int requestCode) {

    }

    @Override
    public void onDataEmpty(String key, int requestCode) {

    }

    @Override
    public void onViewClicked(int position) {
        Intent orderDetailsIntent = new Intent(this, OrderDetails.class);
        orderDetailsIntent.putExtra("Id", items.getUserOrderModel().get(position).getId() + "");
        startActivity(orderDetailsIntent);


    }

    @Override
    public void onReOrderClicked(int position) {
        reorderOrderId = items.getUserOrderModel().get(position).getId();
        showReorderDialog();
    }

    public void loadMoreOrders() {
        // loadingMore keeps a second page request from starting while one is in flight. It is
        // cleared after a non-empty page arrives, on a refresh, and with the page taken back when
        // the request fails or is not sent. An empty page leaves it set, which stops further
        // loading until a refresh.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // The page number advances before the connectivity check, and is taken back when the
        // request is skipped.
        currentPage += 1;
        // Unlike loadOrders, this check shows nothing to the user when offline.
        if (NetworkUtils.isConnected(OrderHistory.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(hideProgressTask, 7000);
            swipeContainer.setRefreshing(true);
            ApiClient.getInstance(OrderHistory.this).getApiService().getUserOrders(currentPage).enqueue(new Callback<OrderHistoryItems>() {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {
                    OrderHistory.this.handler.removeCallbacks(hideProgressTask);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        newItems = response.body();
                        if (newItems != null) {
                            // A page with at least one order, for example ten orders for page 2,
                            // is appended to items and shown. Paging can then continue with page
                            // 3.
                            if (newItems.getUserOrderModel() != null && newItems.getUserOrderModel().size() >= 1) {
                                loadingMore = false;
                                newItems = formatOrderItems(newItems);
                                // Requires items and its list to exist, which only happens once
                                // page one has been shown from the cache or from loadOrders.
                                items.getUserOrderModel().addAll(newItems.getUserOrderModel());
                                if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                    updateList();
                                }
                            } else {
                                // An empty page means there is nothing more to load
                                loadingMore = true;
                            }
                        }

                    } else {
                        // A null body gives the page number back and allows another try.
                        currentPage -= 1;
                        loadingMore = false;
                    }
                }

                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                    swipeContainer.setRefreshing(false);
                    currentPage -= 1;
                    loadingMore = false;
                }
            });
        } else {
            currentPage -= 1;
            loadingMore = false;
        }

    }

    // Hides the progress bar if a request takes too long
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            // Only the progress bar is hidden; the swipe spinner keeps turning until a callback
            // stops it.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Every step of a reorder ends here. Code 100 (clearBasketRequest) means the basket has just
     * been emptied, so the saved order is fetched. Code 17 means the rebuilt basket is saved, so
     * checkout opens. Any other request code is ignored.
     */
    @Override
    public void onDataSaved(String key, int requestCode) {
        if (requestCode == clearBasketRequest) {
            reorderOrder(reorderOrderId);
        } else if (requestCode == 17) {
            Intent checkOutIntent = new Intent(this, CheckOutOrder.class);
            startActivity(checkOutIntent);
        }
    }



    /**
     * The order id goes in the request body, and position marks the row after the reply. The
     * dialog cannot be cancelled by touching outside it, so only its buttons close it. Each call
     * rebinds the feedbackEdit and ratingBar fields to this dialog's views.
     */
    public void showRateDialog(String orderId, int position) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateOrder_st).customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(AppColors.COLOR_BLACK)
                .negativeColor(AppColors.COLOR_BLACK)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        RequestBody body = buildRatingBody(orderId);
                        ApiClient.getInstance(OrderHistory.this).getApiService().rateOrder(body).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

                                AppUtils.showToast(OrderHistory.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                // Position must still point at the same order; a refresh or
                                // appended page in between does not move earlier rows, because
                                // pages are appended at the end.
                                items.getUserOrderModel().get(position).setIsRated(true);
                                adapter.notifyDataSetChanged();


                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {

                                Toast.makeText(OrderHistory.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                }).build();
        // Background and animation are set on the dialog's window before show(), so they apply to
        // the first display.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        View customView = dialog.getCustomView();
        if (customView != null) {
            // These fields are read later by buildRatingBody when Send is pressed.
            feedbackEdit = customView.findViewById(R.id.FeedBackEdit);
            ratingBar = customView.findViewById(R.id.ratingBar);
            AppUtils.setBackgroundTint(feedbackEdit, AppColors.COLOR_WHITE);
            rateUsContainer = customView.findViewById(R.id.RateUsContainer);
            rateUsDesc = customView.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));

            // Tapping outside the feedback field hides the keyboard
            rateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = OrderHistory.this.getCurrentFocus();
                    // When nothing has focus, a new View is used so the call still has a view to
                    // ask for a window token.
                    if (view == null) {
                        view = new View(OrderHistory.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump, so views inflated by this activity go through it.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }


    @Override
    public void onRateClicked(int position) {
        // Passes the order id as text and the row position to showRateDialog, which updates that
        // row once the rating is answered.
        showRateDialog(items.getUserOrderModel().get(position).getId()+"",position);
    }
}
