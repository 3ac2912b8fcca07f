/*
 * Shows one product's details, fetched by id, and lets the user pick a price variant, a quantity,
 * a weight and options, then adds the configured item to the basket as JSON. onCreateView starts
 * the detail request, and ItemDetailsCallback builds the footer, the header, the option list and
 * the totals in that order once the response succeeds. The fields price, offerPrice, priceId,
 * weightUnitId and priceUnit, together with the selected flags on the item's option objects, are
 * shared state: the stepper, price-list, seek-bar and option-list listeners change them and call
 * updateTotals. submitItem reads the same state, and hands this fragment to
 * BasketUtils.addToBasket as its BasketCallback.
 */
package com.torremex.www.shaheen.addToBasket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.ImageActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.adapters.PricesAdapter;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ErrorHandler;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.items.AddToBasketNetworkItems;
import com.torremex.www.shaheen.stepertouch.OnValueChangedListener;
import com.torremex.www.shaheen.stepertouch.StepperTouch;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BasketUtils;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.ItemClickSupport;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.IndicatorStayLayout;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailsFragment extends Fragment implements BasketCallback {


    /**
     * Null until a successful detail response arrives; the cart button's click handler checks it
     * before submitting.
     */
    private AddToBasketNetworkItems item;
    private Activity activity;
    private LinearLayout cartButton;
    private StepperTouch stepperTouch;
    private ExpandableListView optionsList;
    private IndicatorStayLayout weightLayout;
    private IndicatorSeekBar weightSeekBar;
    private EditText instructionsInput;
    private LinearLayout quantityLayout;
    private RelativeLayout outOfStockLayout;
    private TextView footerPriceText;
    private ImageView productImage;
    private TextView descriptionText;
    /**
     * The chosen variant's offer price; zero means no offer, and every offer branch in this class
     * tests offerPrice > 0.
     */
    private double offerPrice = 0;
    private PricesAdapter priceAdapter;
    /**
     * A single callback instance is enqueued for the detail request and drives all view building
     * once the data arrives.
     */
    private ItemDetailsCallback apiCallback = new ItemDetailsCallback();
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Posted with a 7000 ms delay so the spinner disappears even if no response comes back;
     * onResponse removes it first when the reply is faster.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Starts at 1 to match the stepper's initial value, and is changed only by the stepper
     * listener.
     */
    private int quantity = 1;
    private String itemName;
    /**
     * Read from the fragment arguments in onCreate and used as the id for the detail request, then
     * refreshed from the response in populateHeader.
     */
    private int itemId;
    private int categoryId;
    private String imageUrl;
    private String description;
    private double price;
    /**
     * Identifies the selected price entry; submitItem matches it against the price list to find
     * the size name.
     */
    private int priceId;
    private String priceUnit;
    private int brandId;
    private String brandName;
    private TextView titleText;
    private TextView priceText;
    private TextView offerPriceText;
    private OptionsExpandableAdapter optionsAdapter;
    /**
     * Reassigned on every buildOptionItems call; the child-click handler inserts whatever object
     * it holds at that moment.
     */
    private AddToBasketNetworkItems.OptionItems optionItem = new AddToBasketNetworkItems().new OptionItems();
    private List<AddToBasketNetworkItems.OptionItems> optionItems = new ArrayList<>();
    /**
     * Both totals are recomputed from scratch by updateTotals and then sent by submitItem, so they
     * must be refreshed after any change to price, quantity, weight or options.
     */
    private double totalPrice = 0;
    /**
     * Keeps its previous value when the chosen price entry has no weight unit, because both
     * assignments are guarded by a null check.
     */
    private int weightUnitId;
    double totalOfferPrice = 0;


    /**
     * Inflates the special-instructions footer and attaches it to the option list; it has to run
     * before populateHeader, which enables or hides instructionsInput.
     */
    private void addInstructionsFooter()
    {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.add_items_footer, null, false);


        // Added before the option list gets its adapter in onResponse, since ListView-based views
        // on older platform versions accept headers and footers only before setAdapter.
        optionsList.addFooterView(footer);

        instructionsInput = footer.findViewById(R.id.instructionsEditText);
        AppUtils.setBackgroundTint(instructionsInput,Color.parseColor("#000000"));
    }

    /**
     * Copies the first price entry into the price fields, fills the header views and wires the
     * stepper, the price-variant list, the image click and the weight seek bar. It must run after
     * addInstructionsFooter, because it reads instructionsInput.
     */
    private void populateHeader() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.add_items_header, null, false);


        optionsList.addHeaderView(header);

        itemName = item.getName();
        itemId = item.getId();
        categoryId = item.getCategoryId();
        // Without images, imageUrl keeps the value passed in the fragment arguments.
        if (item.getProductItemImageModel() != null && item.getProductItemImageModel().size() > 0) {
            imageUrl = item.getProductItemImageModel().get(0).getUrl();

        }
        description = item.getDescription();
        if (item.getProductItemPriceModel() != null && item.getProductItemPriceModel().size() > 0) {
            price = item.getProductItemPriceModel().get(0).getPrice();
            // A missing offer price becomes 0, which marks the item as having no offer.
            offerPrice = item.getProductItemPriceModel().get(0).getOfferPrice() != null ? item.getProductItemPriceModel().get(0).getOfferPrice() : 0;
            priceId = item.getProductItemPriceModel().get(0).getId();
            if(item.getProductItemPriceModel().get(0).getWeightUnitId() != null)
           {
               weightUnitId = item.getProductItemPriceModel().get(0).getWeightUnitId();
           }
            priceUnit = item.getProductItemPriceModel().get(0).getCurrancyDisplayName();
        }
        // The brand is fixed to id 1 and the app's own name for every item; both go into the
        // basket JSON unchanged.
        brandName = activity.getResources().getString(R.string.app_name);
        brandId = 1;

        titleText = header.findViewById(R.id.title);
        priceText = header.findViewById(R.id.price);
        offerPriceText = header.findViewById(R.id.offerPrice);
        descriptionText = header.findViewById(R.id.description);
        productImage = header.findViewById(R.id.productImage);

        quantityLayout = header.findViewById(R.id.quantityLayout);
        stepperTouch = header.findViewById(R.id.stepperTouch);

        outOfStockLayout = header.findViewById(R.id.outOfStock);

        // The quantity range is 1 to 30, and the value starts at 1 so it agrees with the quantity
        // field.
        stepperTouch.setInteractive(true);
        stepperTouch.valueView.setMax(30);
        stepperTouch.valueView.setMin(1);
        stepperTouch.valueView.setValue(1);

        stepperTouch.valueView.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(int value, boolean byUser) {

                quantity = value;

                // Option prices scale with quantity, so the options adapter is told the new count
                // only when the item has options; updateTotals then rewrites the footer.
                if(item.getHasOptions())
                {
                    optionsAdapter.setQuantity(quantity);
                }

                updateTotals();
            }
        });

        // Items without online ordering hide both the cart button and the instructions input, so
        // submitItem cannot be reached from the UI for them.
        if(item.getHasOnlineOrdering())
        {
            cartButton.setVisibility(View.VISIBLE);
            instructionsInput.setEnabled(true);
            instructionsInput.setVisibility(View.VISIBLE);
        }
        else
        {
            cartButton.setVisibility(View.GONE);
            instructionsInput.setEnabled(false);
            instructionsInput.setVisibility(View.GONE);
        }

        RecyclerView priceRecyclerView = header.findViewById(R.id.PriceRecyclerView);
        RelativeLayout multiplePricesLayout = header.findViewById(R.id.MultiplePricesLayout);

        // The variant picker appears only when there are at least two price entries; with one
        // entry the header just shows that price.
        if (item.getProductItemPriceModel() != null && item.getProductItemPriceModel().size() > 1) {
            multiplePricesLayout.setVisibility(View.VISIBLE);
            priceRecyclerView.setVisibility(View.VISIBLE);
            // The first entry is marked selected to match the price fields that were copied from
            // entry 0 above.
            item.getProductItemPriceModel().get(0).setPriceSelected(true);
            if (priceAdapter == null) {
                priceAdapter = new PricesAdapter(item.getProductItemPriceModel(), activity,item.getPricingTypes());
            } else {
                priceAdapter.notifyDataSetChanged();
            }
            priceRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            priceRecyclerView.setItemAnimator(new DefaultItemAnimator());
            priceRecyclerView.setAdapter(priceAdapter);

            ItemClickSupport.from(priceRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                    // Clears every selected flag before setting the tapped one, so exactly one
                    // variant shows as selected.
                    for (int i = 0; i < item.getProductItemPriceModel().size(); i++) {

                        item.getProductItemPriceModel().get(i).setPriceSelected(false);

                    }
                    item.getProductItemPriceModel().get(position).setPriceSelected(true);
                    priceAdapter.notifyDataSetChanged();

                    price = item.getProductItemPriceModel().get(position).getPrice();
                    // Only a positive offer price counts; null or 0 resets offerPrice to 0 so
                    // earlier offers from another variant do not linger.
                    if (item.getProductItemPriceModel().get(position).getOfferPrice() != null &&
                            item.getProductItemPriceModel().get(position).getOfferPrice() > 0) {
                        offerPrice = item.getProductItemPriceModel().get(position).getOfferPrice();
                    } else {
                        offerPrice = 0;
                    }
                    priceId = item.getProductItemPriceModel().get(position).getId();
                    if(item.getProductItemPriceModel().get(position).getWeightUnitId() != null)
                    {
                        weightUnitId = item.getProductItemPriceModel().get(position).getWeightUnitId();
                    }
                    priceText.setText(String.format("%s %s", priceUnit, price));

                    if (offerPrice > 0) {
                        priceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        offerPriceText.setText(String.format("%s %s", priceUnit, offerPrice));
                        footerPriceText.setText(String.format("%s %s", priceUnit, offerPrice));

                        offerPriceText.setVisibility(View.VISIBLE);
                    } else {
                        // Clears just the strike-through bit and leaves any other paint flags set.
                        priceText.setPaintFlags(priceText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                        offerPriceText.setVisibility(View.GONE);
                    }

                    // The footer is set above only for offers; updateTotals overwrites it anyway
                    // with the full total for the new variant.
                    updateTotals();
                }
            });
        } else {
            multiplePricesLayout.setVisibility(View.GONE);
            priceRecyclerView.setVisibility(View.GONE);

        }

        quantityLayout.setVisibility(View.VISIBLE);
        titleText.setText("" + item.getName());
        priceText.setText(String.format("%s %s", priceUnit, price));
        footerPriceText.setText(String.format("%s %s", priceUnit, price));

        if (offerPrice > 0) {
            priceText.setText(String.format("%s %s", priceUnit, price));
            priceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            offerPriceText.setText(String.format("%s %s", priceUnit, offerPrice));
            footerPriceText.setText(String.format("%s %s", priceUnit, offerPrice));


            offerPriceText.setVisibility(View.VISIBLE);
        } else {

            offerPriceText.setVisibility(View.GONE);
        }

        // The description can arrive as the literal text "null", so that string is treated the
        // same as a missing value.
        if (description != null && !description.equals("null")) {

            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        // Runs even when the text is null; the view was hidden just above in that case.
        descriptionText.setText(description + " ");

        if (imageUrl != null && !imageUrl.isEmpty()) {
            RequestCreator
                    imageRequest = Picasso
                    .get()
                    .load(imageUrl);

            imageRequest.placeholder(R.drawable.place_holder);
            imageRequest.into(productImage);
        }

        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The full-screen image opens only when a URL exists; the shared-element
                // transition named "image" is used on Lollipop and later, a plain start otherwise.
                if (imageUrl != null && !imageUrl.isEmpty()) {

                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("Title",item.getName());
                    intent.putExtra("ImageURL", imageUrl);
                    intent.putExtra("FromCheckOut", false);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options;
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "image");

                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }
        });

        // Pricing type 2 sells by weight; the seek bar holds grams.
        weightLayout = header.findViewById(R.id.weightLayout);
        // weightSeekBar is looked up only in this branch, so it is only non-null for weight-priced
        // items; updateTotals and submitItem touch it only when getPricingTypes() is 2.
        if (item.getPricingTypes() == 2) {
            weightSeekBar = header.findViewById(R.id.weightSeekBar);
            weightLayout.setVisibility(View.VISIBLE);
            weightSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onSeeking(SeekParams seekParams) {
                    // Totals are refreshed on every move of the bar, not only when the touch ends.
                    updateTotals();
                }
            });
        } else {
            weightLayout.setVisibility(View.GONE);
        }

        // Runs last in the method so it overrides the cart button visibility set by the
        // online-ordering check earlier.
        if (item.getOutOfStock() != null && item.getOutOfStock()) {
            outOfStockLayout.setVisibility(View.VISIBLE);
            cartButton.setVisibility(View.GONE);
        }

    }


    /**
     * Builds the basket entry from the current field values and the option selections, then passes
     * it to BasketUtils with this fragment as the callback.
     */
    private void submitItem() {

        JSONObject itemDetailsObject = new JSONObject();
        JSONArray optionsArray = new JSONArray();


        try {
            itemDetailsObject.put("ItemId", itemId);
            itemDetailsObject.put("ItemName", itemName);
            itemDetailsObject.put("ItemCategoryId", categoryId);
            itemDetailsObject.put("ItemURL", imageUrl);
            itemDetailsObject.put("ItemPrice", price);
            // Items without an offer send 0.00 rather than omitting the key.
            if (offerPrice > 0) {
                itemDetailsObject.put("ItemOfferPrice", offerPrice);
            } else {
                itemDetailsObject.put("ItemOfferPrice", 0.00);
            }
            itemDetailsObject.put("ItemPriceId", priceId);
            itemDetailsObject.put("ItemPriceUnit", priceUnit);
            // A size name is added only when several price entries exist, taken from the entry
            // whose id equals priceId.
            if (item.getProductItemPriceModel() != null && item.getProductItemPriceModel().size() > 1) {
                for (int i = 0; i < item.getProductItemPriceModel().size(); i++) {

                    if (item.getProductItemPriceModel().get(i).getId() == priceId) {
                        itemDetailsObject.put("ItemPriceName", item.getProductItemPriceModel().get(i).getSize());
                    }
                }
            }
            itemDetailsObject.put("ItemBrandId", brandId);
            itemDetailsObject.put("ItemBrandName", brandName);
            itemDetailsObject.put("HasOptions", item.getHasOptions());
            itemDetailsObject.put("ItemInstructions", "" + instructionsInput.getText().toString().trim());
            itemDetailsObject.put("ItemQuantity", quantity);
            // Each submission gets a fresh unique id, so adding the same product twice yields two
            // separate basket entries.
            itemDetailsObject.put("ItemUniqueId", AppUtils.generateId());
            itemDetailsObject.put("ItemTotalPrice", totalPrice);
            if (offerPrice > 0) {
                itemDetailsObject.put("ItemTotalOfferPrice", totalOfferPrice);
            } else {
                itemDetailsObject.put("ItemTotalOfferPrice", 0.00);
            }
            if (item.getPricingTypes() == 2) {
                // A progress of exactly 1000 grams is sent as weight 1 in kilograms; any other
                // value is sent as grams. For example, 750 gives ItemWeight 750 with the gram
                // label, and 1000 gives ItemWeight 1 with the KG label.
                if(weightSeekBar.getProgress() == 1000)
                {
                    itemDetailsObject.put("ItemWeight", 1);
                    itemDetailsObject.put("ItemWeightName", getString(R.string.KG_st));
                }
                else
                {
                    itemDetailsObject.put("ItemWeight", weightSeekBar.getProgress());
                    itemDetailsObject.put("ItemWeightName", getString(R.string.Gram_st));
                }

                itemDetailsObject.put("WeightUnitId", weightUnitId);
            }
            else
            {
               // Items not sold by weight still carry an ItemWeight key, set to 0, and have no
               // WeightUnitId.
               itemDetailsObject.put("ItemWeight",0);
            }
            // Only options whose selected flag is set go into itemOptions; each one records its
            // parent group's id as optionParentId.
            if (item.getHasOptions()) {
                for (int i = 0; i < item.getProductItemOptions().size(); i++) {

                    for (int n = 0; n < item.getProductItemOptions().get(i).getOptionItems().size(); n++) {
                        JSONObject option = new JSONObject();

                        if (item.getProductItemOptions().get(i).getOptionItems().get(n).isSelected()) {
                            option.put("optionId", item.getProductItemOptions().get(i).getOptionItems().get(n).getProductOptionItemId());
                            option.put("optionPrice", item.getProductItemOptions().get(i).getOptionItems().get(n).getPrice());
                            option.put("optionName", item.getProductItemOptions().get(i).getOptionItems().get(n).getName());
                            option.put("optionParentId", item.getProductItemOptions().get(i).getOptionId());

                            optionsArray.put(option);
                        }
                    }
                }
            }

            itemDetailsObject.put("itemOptions", optionsArray);
        } catch (JSONException e) {

        }

        BasketUtils.addToBasket(itemDetailsObject, this, activity, 0);
    }

    /**
     * Recomputes both totals from the selected options, the unit or weighted price and the
     * quantity, then shows the offer total when there is one and the regular total otherwise.
     * Example: selected options 2.0, price 10, offer 8, seek bar at 500 and quantity 3 give
     * totalPrice (2 + 0.5 × 10) × 3 = 21.0 and totalOfferPrice (2 + 0.5 × 8) × 3 = 18.0, so the
     * footer shows 18.0.
     */
    private void updateTotals() {

        totalPrice = 0.00;
        totalOfferPrice = 0.00;


        if (item.getHasOptions()) {
            for (int i = 0; i < item.getProductItemOptions().size(); i++) {

                for (int n = 0; n < item.getProductItemOptions().get(i).getOptionItems().size(); n++) {

                    if (item.getProductItemOptions().get(i).getOptionItems().get(n).isSelected()) {
                        totalPrice += item.getProductItemOptions().get(i).getOptionItems().get(n).getPrice();
                    }
                }
            }
        }
        // Option prices are charged in full in both totals; only the base price differs between
        // the regular and the offer total.
        totalOfferPrice = totalPrice;

        if(item.getPricingTypes() == 2)
        {
            // Dividing by the float 1000f turns the gram count into a fraction of a kilogram, so
            // the price is per kilogram; integer division would drop anything under 1000 grams to
            // 0.
            totalPrice += (weightSeekBar.getProgress() / 1000f)
                    * price;

        }
        else
        {
            totalPrice += price;
        }
        totalPrice = totalPrice * quantity;
        totalPrice = AppUtils.roundDouble(totalPrice,2);
        // The regular total is always written first and is only replaced when a positive offer
        // exists.
        footerPriceText.setText(priceUnit + " " + totalPrice);

        if (offerPrice > 0) {
            if(item.getPricingTypes() == 2)
            {
                totalOfferPrice += (weightSeekBar.getProgress() / 1000f)
                        * offerPrice;
            }
            else
            {
                totalOfferPrice += offerPrice;
            }
            totalOfferPrice = totalOfferPrice * quantity;
            totalOfferPrice = AppUtils.roundDouble(totalOfferPrice,2);
            footerPriceText.setText(priceUnit + " " + totalOfferPrice);


        }
    }

    /**
     * Leaves exactly the clicked child selected in the group. Tracing the loop for a clicked child
     * at index 2 that starts unselected: indexes 0 and 1 are briefly selected and then cleared,
     * index 2 is selected, and after that the selected check stops further selections while later
     * indexes are cleared. If the child was already selected, only the others are cleared.
     */
    private void selectOption(int groupPosition, int childPosition) {
        for (int i = 0; i < item.getProductItemOptions().get(groupPosition).getOptionItems().size(); i++) {
            if (!item.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).isSelected()) {
                item.getProductItemOptions().get(groupPosition).getOptionItems().get(i).setSelected(true);
            }
            if (i != childPosition) {
                item.getProductItemOptions().get(groupPosition).getOptionItems().get(i).setSelected(false);
            }
        }
    }

    /**
     * Packs the title, id and image URL into the arguments bundle, which onCreate reads back; only
     * the id is needed to fetch the details.
     */
    public static ItemDetailsFragment newInstance(String title, int id,String imageUrl) {
        Bundle args = new Bundle();
        args.putString("selectedTitle", title);
        args.putInt("selectedId", id);
        args.putString("selectedImageURL", imageUrl);

        ItemDetailsFragment fragment = new ItemDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the options adapter only once, expands every group, preselects the first item of
     * each single-select group (type 2), and installs the group and child click handlers.
     */
    private void setupOptions() {
        if (optionsAdapter == null) {
            optionsAdapter = new OptionsExpandableAdapter(activity, item.getProductItemOptions(), optionItems);
            optionsList.setAdapter(optionsAdapter);
        }

        int groupCount = optionsAdapter.getGroupCount();

        for (int i = 0; i < groupCount; i++) {
            optionsList.expandGroup(i);
        }

        for (int i = 0; i < optionsAdapter.getGroupCount(); i++) {

            // Single-select groups must always have a choice, so the first item is selected before
            // any user input and its price is included in the first updateTotals call.
            if (item.getProductItemOptions().get(i).getOptionType() == 2 && item.getProductItemOptions().get(i).getOptionItems().size() > 0) {
                item.getProductItemOptions().get(i).getOptionItems().get(0).setSelected(true);
            }
        }

        optionsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if (parent.isGroupExpanded(groupPosition)) {
                    optionsList.collapseGroup(groupPosition);
                } else {
                    optionsList.expandGroup(groupPosition);
                }
                // Returning true consumes the click after toggling the group by hand, so the
                // default expand or collapse does not run a second time.
                return true;
            }
        });

        optionsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Type 1 groups toggle the tapped item on and off independently; type 2 groups go
                // through selectOption, which leaves only the tapped item selected.
                if (item.getProductItemOptions().get(groupPosition).getOptionType() == 1) //Multi Select
                {
                    if (item.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).isSelected()) {
                        item.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setSelected(false);
                    } else {
                        item.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setSelected(true);
                    }

                    buildOptionItems();
                    optionsAdapter.refreshOptions(optionItems);

                    updateTotals();

                } else if (item.getProductItemOptions().get(groupPosition).getOptionType() == 2) //Single Select
                {
                    selectOption(groupPosition, childPosition);
                    buildOptionItems();

                }
                // Runs for every child click whatever the group type, inserting the current
                // optionItem at the group's position, which moves later entries up by one.
                optionItems.add(groupPosition, optionItem);

                optionsAdapter.refreshOptions(optionItems);

                updateTotals();
                // Returning false lets ExpandableListView do its default child-click handling
                // after the selection has changed.
                return false;
            }
        });
    }

    /**
     * For each option group, copies option item fields into one fresh OptionItems object and
     * inserts it into optionItems at that group's index; the inner loop overwrites the same
     * object, so its fields end up holding the group's last item.
     */
    private void buildOptionItems() {
        optionItem = new AddToBasketNetworkItems().new OptionItems();
        for (int i = 0; i < item.getProductItemOptions().size(); i++) {

            for (int n = 0; n < item.getProductItemOptions().get(i).getOptionItems().size(); n++) {
                optionItem.setProductOptionItemId(item.getProductItemOptions().get(i).getOptionItems().get(n).getProductOptionItemId());
                optionItem.setName(item.getProductItemOptions().get(i).getOptionItems().get(n).getName());
                optionItem.setPrice(item.getProductItemOptions().get(i).getOptionItems().get(n).getPrice());
                optionItem.setSelected(item.getProductItemOptions().get(i).getOptionItems().get(n).isSelected());
            }

            optionItems.add(i, optionItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is stored only when the context is an Activity; the rest of the class uses this
        // field for inflating, resources, network and navigation.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; getArguments() has no null guard
        // here.
        itemName = getArguments().getString("selectedTitle");
        itemId = getArguments().getInt("selectedId");
        imageUrl = getArguments().getString("selectedImageURL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.items_details_fragment, container, false);

        // Views are looked up and the request is started only while the fragment is attached,
        // because these steps use the activity field set in onAttach.
        if (isAdded()) {

            optionsList = view.findViewById(R.id.listViewOptions);
            progressBar = view.findViewById(R.id.progressBar);
            cartButton = view.findViewById(R.id.addToCartButton);
            footerPriceText = view.findViewById(R.id.priceFooter);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);

            // With no connection, no request is sent, so item stays null and the cart button does
            // nothing for signed-in users.
            if (DialogUtils.checkInternet(activity, true)) {

                progressBar.setVisibility(View.VISIBLE);
                handler.postDelayed(hideProgressTask, 7000);

                ApiClient.getInstance(activity).getApiService().getProductFullDetails(itemId).enqueue(apiCallback);
            }


            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A missing session token shows the sign-in prompt instead of adding; a
                    // signed-in tap before the details have loaded is ignored.
                    if (AppState.sessionToken == null) {
                        DialogUtils.showSignInPrompt(new WeakReference<>(activity));
                    } else if (item != null) {
                        submitItem();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onDataSaved(String key, int requestCode) {

        // After a successful save, the host's basket count is refreshed and the cart button is
        // disabled for 1000 ms, which blocks rapid repeat taps from adding duplicates. Hosts other
        // than these two activity types get no feedback.
        if (activity instanceof AddToBasketActivity) {
            try {
                cartButton.setEnabled(false);
                ((AddToBasketActivity) activity).refreshBasketCount(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cartButton.setEnabled(true);
                    }
                }, 1000);

            } catch (Exception ex) {

            }
        } else if (activity instanceof AddToBasketPager) {
            try {
                cartButton.setEnabled(false);
                ((AddToBasketPager) activity).refreshBasketCount(true);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cartButton.setEnabled(true);
                    }
                }, 1000);

            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onDataEmpty(String key, int requestCode) {

    }

    @Override
    public void onDataError(String key, String message, int requestCode) {

    }

    @Override
    public void onDataLoaded(String key, String value, int requestCode) {

    }

    /**
     * Handles the product detail reply: stops the spinner timer, then builds the screen on success
     * or shows the first error otherwise.
     */
    private class ItemDetailsCallback implements Callback<AddToBasketNetworkItems> {

        @Override
        public void onResponse(Call<AddToBasketNetworkItems> call, Response<AddToBasketNetworkItems> response) {

            // Removing the pending hide task stops it from firing later after the spinner has
            // already been hidden here.
            handler.removeCallbacks(hideProgressTask);
            progressBar.setVisibility(View.GONE);

            if (response.body() != null) {

                item = response.body();

                if (item.getIsSucceeded()) {
                    // The order matters: the footer must exist before populateHeader reads
                    // instructionsInput, the price fields must be set before updateTotals, and
                    // optionItems is built before setupOptions hands it to the adapter.
                    addInstructionsFooter();
                    populateHeader();
                    buildOptionItems();
                    if (item.getHasOptions()) {

                        setupOptions();
                    } else {
                        // Items without options get a null adapter, so only the header and footer
                        // content is shown.
                        optionsList.setAdapter((ExpandableListAdapter) null);
                    }
                    updateTotals();

                } else {
                    // Only the first entry of the error list is shown, so a failed response is
                    // expected to carry at least one error.
                    ErrorHandler.showErrorDialog(new WeakReference<>(activity), item.getErrors().get(0).getErrorCode(), item.getErrors().get(0).getErrorMessage());
                }


            } else {
                ErrorHandler.showError(response, new WeakReference<>(activity));
            }


        }

        @Override
        public void onFailure(Call<AddToBasketNetworkItems> call, Throwable t) {
            // A transport failure closes the whole host activity instead of leaving the user on an
            // empty detail screen.
            activity.finish();

        }
    }
}
