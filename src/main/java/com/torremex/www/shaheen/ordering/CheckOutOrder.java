/*
 * Drives the checkout screen. It first fetches order setup data (payment types, tax rate, user
 * balance), then loads the locally stored basket and lists its items, with a list footer holding
 * the totals, the delivery or pickup choice, payment, promo code, timing and a row of suggested
 * products. updateTotals is the single place where totals are computed, and it runs again whenever
 * the basket, promo, balance checkbox, delivery method or delivery prices change. Selections live
 * in fields such as addressId, branchId, paymentType, promoItems and startDate, which placeOrder
 * validates and serializes into the order request. The flow runs from onCreate to setupViews and
 * loadOrderSetup, then a basket load, onDataLoaded and refreshBasketView, which also start the
 * branch and suggestion loads.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.BaseBlackActivity;
import com.torremex.www.shaheen.CompleteProfile;
import com.torremex.www.shaheen.ImageActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.addToBasket.AddToBasketPager;
import com.torremex.www.shaheen.adapters.ProductAdapter;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ErrorHandler;
import com.torremex.www.shaheen.branches.BranchesResponse;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.service.ApiService;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.responses.AddOrderResponse;
import com.torremex.www.shaheen.responses.ApiError;
import com.torremex.www.shaheen.items.AddressItems;
import com.torremex.www.shaheen.items.Basket;
import com.torremex.www.shaheen.items.DeliveryPrices;
import com.torremex.www.shaheen.items.OrderSetupItems;
import com.torremex.www.shaheen.items.ProductsItems;
import com.torremex.www.shaheen.items.PromoCodeModel;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.BasketUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.ItemClickSupport;

import fr.ganfra.materialspinner.MaterialSpinner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets basket load and save results as a BasketCallback, and row image, quantity and delete events
 * from OrderAdapter as its OnCustomListClicked listener. All request callbacks write straight into
 * the footer views, so those views must exist first.
 */
public class CheckOutOrder extends BaseBlackActivity implements BasketCallback,
        OrderAdapter.OnCustomListClicked{


    /**
     * Address spinner positions run one ahead of the address list. The selection listener
     * subtracts 1 from getSelectedItemPosition to index addressItems and treats -1 as nothing
     * chosen.
     */
    private MaterialSpinner addressSpinner;
    /**
     * Branch spinner whose position 0 is a "select branch" label, so position p maps to branch p -
     * 1.
     */
    private MaterialSpinner branchesSpinner;

    private ImageView basket;
    private ImageView notification;

    private TextView emptyText;
    private TextView tax;
    private TextView taxTotal;
    private TextView subTotal;
    private TextView delivery;
    private TextView orderTotal;
    private TextView grandTotal;
    private TextView deliveryOffer;
    private TextView addressTxt;

    private ListView listviewCheckOut;
    private RelativeLayout deliveryLayout;
    private RelativeLayout grandTotalLayout;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private Button checkOutMainButton;
    private Button cancelMainButton;
    private LinearLayout bottomLayout;

    private LinearLayout addressLayout;
    private LinearLayout branchesLayout;
    private LinearLayout addNewAddress;

    private MaterialDialog loading;

    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity.
     * It carries the request timeout and the delayed success dialog after an order.
     */
    private Handler handler = new Handler();

    /**
     * Each request that shows the loading dialog posts this for 10000 ms, and that request's
     * callbacks remove it, so it runs only when an answer takes longer. With a dialog assigned it
     * closes the dialog and shows a generic error toast. If no dialog was ever assigned it closes
     * the screen.
     */
    private Runnable loadingTimeout = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                AppUtils.showToast(CheckOutOrder.this,getResources().getString(R.string.SomeWrong_st));
            } else {
                finish();
            }
        }

    };


    /**
     * Latest delivery price response for the selected address. Null means no fee is charged and
     * the delivery label asks for an area. Only its first data entry is used.
     */
    private DeliveryPrices deliveryPrices;

    /**
     * Basket parsed from storage in onDataLoaded. The list, totals and order body all read it
     * directly, so they rely on a basket having been loaded first.
     */
    private Basket items;

    private Type basketType;

    /**
     * Built once in refreshBasketView and afterwards only given the new item list.
     */
    private OrderAdapter adapter;

    private EditText instructionsEditText;
    //AddMore
    private LinearLayoutManager layoutManager;
    private RecyclerView footerRecyclerView;
    private ProductAdapter moreAdapter;
    /**
     * First page of suggested products. Later pages are appended to its list, and the whole object
     * is serialized into the intent when a suggestion is tapped.
     */
    private ProductsItems addMoreItems;
    /**
     * Most recent page received by loadNextPage, kept only long enough to append its products.
     */
    private ProductsItems newItems;


    /**
     * Page number of the last suggestion request. loadFooterItems always asks for page 1, and
     * loadNextPage counts on from here.
     */
    private int currentPage = 1;
    private boolean loadingMore = false;
    //Payment

    private LinearLayout cashLayout;
    private LinearLayout creditCardLayout;
    private LinearLayout cardOnDeliveryLayout;
    private CardView paymentCardView;

    private AppCompatRadioButton cashRadioButton;
    private AppCompatRadioButton cardRadioButton;
    private AppCompatRadioButton onlineRadioButton;
    private RadioGroup paymentRadioGroup;
    private AppCompatRadioButton deliveryRadioButton;

    private LinearLayout onlineWalletSMSCardLayout;
    private AppCompatRadioButton onlineWalletSMSRadioButton;

    private EditText promoEditText;
    private CardView promoCodeCardView;
    private LinearLayout promoLinear;
    private View errorPromoView;
    private TextView errorPromoText;
    private Button promoButton;
    private ImageView promoImage;
    private TextView promoLabel;
    private TextView promoText;
    private TextView promoTotal;

    private AppCompatRadioButton nowRadioButton;
    private AppCompatRadioButton laterRadioButton;
    private LinearLayout selectDateTimeLayout;
    private TextView dateTimeTextView;
    private RelativeLayout userBalanceRelativeLayout;
    /**
     * Request code for AddNewAddress. onActivityResult reloads addresses when that screen returns
     * RESULT_OK.
     */
    private int addAddressRequest = 17;
    /**
     * Request code used when clearing the basket. onDataSaved does not reload for it.
     */
    private int clearBasketRequest = 100;
    /**
     * Store used for several basket loads and saves. Its results come back through the
     * BasketCallback methods with the request code that was passed in.
     */
    private ApiService db;


    private AppCompatCheckBox redeemCheckBox;
    /**
     * Latest successful promo check response, cleared by resetPromo and after status 5.
     * updateTotals applies its discount, and buildOrderRequestBody sends it only for status 4.
     */
    private PromoCodeModel promoItems;

    /**
     * Response of the address request. It is stored before its success flag is checked, and
     * onResume asks again only while it is null.
     */
    private AddressItems addressItems;

    /**
     * Branches gathered across pages by loadBranches. Page 1 replaces it and later pages append to
     * it.
     */
    private BranchesResponse branchesItems;


    /**
     * Raw date and time returned by the date screen. It stays empty until one is chosen, which
     * validateOrder checks when Later is selected.
     */
    private String startDate = "";
    /**
     * True while Now is checked. When false, the order body also carries DeliveryDate.
     */
    private boolean isNow = true;

    /**
     * Labels shown in the address spinner, rebuilt from addressItems on every populate.
     */
    private ArrayList<String> addressNames=new ArrayList<>();
    /**
     * Id of the chosen address, or -1 when none is chosen. The delivery fee lookup and the order
     * body both use it.
     */
    private int addressId=-1;

    /**
     * Labels for the branch spinner. The select label always comes first.
     */
    private ArrayList<String> branchesNames=new ArrayList<>();
    /**
     * Id of the chosen branch, or -1 when the label or nothing is selected. validateOrder rejects
     * pickup orders while it is -1.
     */
    private int branchId=-1;

    /**
     * Balance copied from the setup response only when it is above 0. It is subtracted from the
     * total while the redeem box is checked.
     */
    private double userBalance = 0;
    /**
     * Item sum before promo, balance, tax and delivery. It is sent with the promo check and the
     * delivery price request, and compared with the promo minimum.
     */
    private double subTotalPrice=0;

    /**
     * Setup response, null until loadOrderSetup succeeds. Until then updateTotals skips the
     * balance and tax steps and the date screen cannot open.
     */
    private OrderSetupItems orderSetupItems;
    private TextView userBalanceTextView;

    private boolean isPaymentOnline = false;
    /**
     * Payment id sent as PaymentsType. It is -1 only until the first radio check in setupViews.
     */
    private int paymentType = -1;
    /**
     * Supplies the context and handler passed with every basket load and save.
     */
    private ApiHelper apiHelper;




    /**
     * Builds the whole screen. It inflates the layout, wires the toolbar and adds the list footer,
     * then finds every footer control and attaches its listeners. Listeners go on before the
     * initial check() calls so those calls already set the fields the listeners own. It must
     * finish before any request callback, because every callback writes into these views.
     */
    private void setupViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the process-wide default uncaught exception handler each time this screen is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), CompleteProfile.class,
                "CheckOutOrder"));
        // The content view must be set before bindViews, whose findViewById calls read from it.
        setContentView(R.layout.activity_check_out_order);
        apiHelper=new ApiHelper(getApplicationContext());
        // bindViews assigns toolbar, which the toolbar calls below use.
        bindViews();

        initMaterialMenu();
        materialMenu.setIconState(com.balysv.materialmenu.MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), R.string.Order_st, null);
        // Alpha 255 of 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent and added as a ListView footer, so every control
        // below the item rows scrolls with them. Footer views must be looked up through footer,
        // not through the activity.
        View footer = inflater.inflate(R.layout.order_footer, null, false);
        listviewCheckOut.addFooterView(footer);
        footerRecyclerView = footer.findViewById(R.id.FooterRecyclerView);
        footerProgressBar = footer.findViewById(R.id.FooterProgressBar);
        redeemCheckBox = footer.findViewById(R.id.redeemCheckBox);

        userBalanceRelativeLayout = footer.findViewById(R.id.userBalanceRelativeLayout);
        userBalanceTextView = footer.findViewById(R.id.userBalanceTextView);

        subTotal = footer.findViewById(R.id.subTotal);
        grandTotal = footer.findViewById(R.id.grandTotal);
        grandTotalLayout = footer.findViewById(R.id.grandTotalLayout);
        delivery = footer.findViewById(R.id.delivery);
        deliveryOffer=footer.findViewById(R.id.deliveryOffer);
        deliveryLayout = footer.findViewById(R.id.deliveryLayout);
        tax = footer.findViewById(R.id.tax);
        taxTotal = footer.findViewById(R.id.taxTotal);
        orderTotal = footer.findViewById(R.id.orderTotal);
        addNewAddress = footer.findViewById(R.id.addNewAddress);
        addressSpinner = footer.findViewById(R.id.addressSpinner);
        addressTxt = footer.findViewById(R.id.addressTxt);
        addressLayout = footer.findViewById(R.id.addressLayout);

        final RadioGroup deliveryMethodRadioGroup = footer.findViewById(R.id.deliveryMethodRadioGroup);
        deliveryRadioButton = footer.findViewById(R.id.deliveryRadioButton);
        branchesLayout = footer.findViewById(R.id.branchesLayout);
        branchesSpinner = footer.findViewById(R.id.branchesSpinner);

        // Delivery shows the address area and the fee row; pickup shows the branch area and hides
        // the fee row. Totals are recomputed either way, because updateTotals adds the fee only
        // while delivery is checked.
        deliveryMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.deliveryRadioButton:
                        addressLayout.setVisibility(View.VISIBLE);
                        branchesLayout.setVisibility(View.GONE);
                        // Moves the address spinner back to position 0 when delivery is chosen
                        // again.
                        addressSpinner.setSelection(0);
                        deliveryLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.pickUpRadioButton:
                        addressLayout.setVisibility(View.GONE);
                        branchesLayout.setVisibility(View.VISIBLE);
                        deliveryLayout.setVisibility(View.GONE);
                        break;
                }
                updateTotals();
            }
        });
        instructionsEditText = footer.findViewById(R.id.instructionsEditText);
        promoCodeCardView = footer.findViewById(R.id.promoCodeCardView);
        promoImage = footer.findViewById(R.id.promoImage);
        promoEditText = footer.findViewById(R.id.promoEditText);
        promoButton = footer.findViewById(R.id.promoButton);
        promoLabel = footer.findViewById(R.id.promoLabel);
        promoText = footer.findViewById(R.id.promoText);
        promoTotal = footer.findViewById(R.id.promoTotal);
        promoLinear = footer.findViewById(R.id.promoLinear);
        errorPromoView = footer.findViewById(R.id.ErrorPromoView);
        errorPromoText = footer.findViewById(R.id.ErrorPromoText);
        promoCodeCardView.setVisibility(View.VISIBLE);
        // Disables the promo button until text is typed and attaches its click handler, so it must
        // run after the promo views are found.
        setupPromoInput();
        AppUtils.setBackgroundTint(instructionsEditText,AppColors.COLOR_BLACK);

        // Tapping a suggestion opens AddToBasketPager with every loaded suggestion as JSON plus
        // the tapped position. The pager uses the position to show the product at that index.
        ItemClickSupport.from(footerRecyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Intent intent=new Intent(CheckOutOrder.this,AddToBasketPager.class);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String json = gson.toJson(addMoreItems);
                        intent.putExtra("itemsObject", json);
                        intent.putExtra("position",position);
                        // The category name passed along is the Arabic label when
                        // AppState.language is "ar" and "Signature Sides" otherwise.
                        intent.putExtra("CategoryName",(AppState.language.equals("ar") ? "طلبات جانبية مميزة" : "Signature Sides"));
                            startActivity(intent);

                    }

                });

        // Checking or unchecking balance redemption changes only the totals. The flag itself is
        // read again by buildOrderRequestBody.
        redeemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTotals();
            }

        });

        // The promo field is edited through a dialog that accepts 2 to 20 characters. Submitting
        // writes the text back into the field and checks the code at once.
        promoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder inputDialog = new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterPromoCode_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.Submit_st)
                        .widgetColor(AppColors.COLOR_BLACK)
                        .positiveColor(AppColors.COLOR_BLACK)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(AppColors.COLOR_BLACK)

                        .inputRange(2, 20, R.color.colorAccent)
                        .input(getResources().getString(R.string.PromoCode_st),
                                promoEditText.getText().toString(), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        promoEditText.setText(input);
                                        applyPromoCode();

                                    }
                                });
                inputDialog.show();
            }

        });
        // Special instructions are kept only as the field text. buildOrderRequestBody reads them
        // when the order is sent.
        instructionsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder inputDialog = new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterSpecialRequestCheckOut_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.oK_st)
                        .widgetColor(AppColors.COLOR_BLACK)
                        .positiveColor(AppColors.COLOR_BLACK)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(AppColors.COLOR_BLACK)
                        .input(getResources().getString(R.string.SpecialRequestCheckOut_st),
                                instructionsEditText.getText().toString(), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        instructionsEditText.setText(input);
                                    }
                                });
                inputDialog.show();
            }

        });
        paymentCardView = footer.findViewById(R.id.PaymentCardView);
        paymentRadioGroup = footer.findViewById(R.id.PaymentRadioGroup);
        cashRadioButton = footer.findViewById(R.id.CashRadioButton);
        onlineRadioButton = footer.findViewById(R.id.OnlineRadioButton);
        cardRadioButton = footer.findViewById(R.id.CardRadioButton);

        cashLayout = footer.findViewById(R.id.CashLayout);
        creditCardLayout = footer.findViewById(R.id.CreditCardLayout);
        cardOnDeliveryLayout = footer.findViewById(R.id.CardOnDeliveryLayout);

        onlineWalletSMSRadioButton = footer.findViewById(R.id.OnlineWalletSMSRadioButton);
        onlineWalletSMSCardLayout = footer.findViewById(R.id.OnlineWalletSMSCardLayout);

        // This listener is registered before the check() below so that the initial selection sets
        // paymentType. In the other order paymentType would stay -1. Cash maps to 1, card on
        // delivery to 4, online to 2 and online SMS to 5. Only online sets isPaymentOnline.
        paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.CashRadioButton:
                        paymentType=1;
                        isPaymentOnline = false;
                        break;
                    case R.id.CardRadioButton:
                        paymentType=4;
                        isPaymentOnline = false;
                        break;
                    case R.id.OnlineRadioButton:
                        paymentType=2;
                        isPaymentOnline = true;
                        break;
                    case R.id.OnlineWalletSMSRadioButton:
                        paymentType=5;
                        isPaymentOnline = false;
                        break;

                }
            }
        });
        // Cash is checked by default, so paymentType is 1 until the user or the setup response
        // picks another type.
        paymentRadioGroup.check(R.id.CashRadioButton);

        // Each payment row is clickable and checks its own radio, so the group listener updates
        // paymentType. The credit card row checks the online radio, and the card on delivery row
        // checks the card radio.
        cashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentRadioGroup.check(R.id.CashRadioButton);

            }
        });
        creditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentRadioGroup.check(R.id.OnlineRadioButton);

            }
        });
        cardOnDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentRadioGroup.check(R.id.CardRadioButton);

            }
        });

        onlineWalletSMSCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentRadioGroup.check(R.id.OnlineWalletSMSRadioButton);

            }
        });

        CardView timeCardView = footer.findViewById(R.id.TimeCardView);
        RadioGroup timeRadioGroup = footer.findViewById(R.id.TimeRadioGroup);
        nowRadioButton = footer.findViewById(R.id.NowRadioButton);
        laterRadioButton = footer.findViewById(R.id.LaterRadioButton);
        selectDateTimeLayout = footer.findViewById(R.id.SelectDateTimeLayout);
        dateTimeTextView = footer.findViewById(R.id.dateTimeTextView);

        AppUtils.setBackgroundTint(instructionsEditText,AppColors.COLOR_BLACK);

        timeCardView.setVisibility(View.VISIBLE);
        // Now hides the picker. Later shows it, and validateOrder then requires startDate.
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.NowRadioButton:
                        isNow=true;
                        selectDateTimeLayout.setVisibility(View.GONE);
                        break;
                    case R.id.LaterRadioButton:
                        isNow=false;
                        selectDateTimeLayout.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });
        // Now is checked after the listener is attached, so isNow starts true and the picker
        // starts hidden.
        timeRadioGroup.check(R.id.NowRadioButton);
        // The date screen opens only after the setup response arrives, because it is given that
        // response as JSON. isDelivery is always true here, and the result comes back under
        // request code 15.
        selectDateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderSetupItems!=null){
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String json = gson.toJson(orderSetupItems);
                    Intent intent = new Intent(CheckOutOrder.this, DateTimeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("myJson", json);
                    intent.putExtra("isDelivery", true);
                    startActivityForResult(intent, 15);
                }

            }
        });
    }


    /**
     * Shows the promo minimum with the currency unit of the first basket item. Both callers reach
     * this only while promoItems is non-null and the basket has rows.
     */
    private void showMinimumOrderDialog() {
        String message= getResources().getString(R.string.MinimumOrderAmountDesc_st) + " " + items.getBasketItems().get(0).
                getItemPriceUnit() + " " + promoItems.getMinimumOrderAmount();

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.MinimumOrderAmount_st))
                .content(message)
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();


                    }


                })

                .show();
    }

    /**
     * Pressing OK goes straight to the add address screen through addNewAddress's click handler.
     */
    private void showEmptyAddressDialog() {

        String message= getResources().getString(R.string.EmptyAddressDesc_st) ;

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyAddress_st))
                .content(message)
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        addNewAddress.performClick();

                    }


                })

                .show();

    }

    /**
     * Besides the message, OK shakes the branch spinner and reloads branches from page 1. This
     * covers both an empty branch list and a list with no branch chosen.
     */
    private void showEmptyBranchDialog() {
        String message= getResources().getString(R.string.EmptyBranchDesc_st) ;

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyBranch_st))
                .content(message)
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake).playOn(branchesSpinner);
                        branchesPage = 1;
                        loadBranches();
                    }


                })

                .show();
    }

    /**
     * Only informs the user; validateOrder has already stopped the order.
     */
    private void showEmptyBasketDialog() {
        String message= getResources().getString(R.string.EmptyBasketDesc_st) ;

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyBasket_st))
                .content(message)
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }


                })

                .show();
    }


    /**
     * Checks the typed promo code against the server together with the current subtotal. It does
     * nothing without internet or with an empty field. While the request runs, the button and
     * field are disabled, and each status path re-enables what it needs. Only status 4 leaves the
     * code applied. Statuses 0 to 3 show an error text, status 5 shows the minimum order dialog,
     * and an unsuccessful response shows the not-valid text.
     */
    private void applyPromoCode() {
        if (!DialogUtils.checkInternet(this,false)) {
            return;
        }

        if (promoEditText.getText().toString().length() > 0) {
            promoButton.setEnabled(false);
            promoEditText.setEnabled(false);
            errorPromoText.setVisibility(View.GONE);
            errorPromoView.setVisibility(View.GONE);
            // This loading dialog is shared with loadingTimeout, which closes it if no answer
            // arrives within 10000 ms.
            loading = DialogUtils.showLoadingDialog(this);
            loading.show();

            handler.postDelayed(loadingTimeout, 10000);
            // The code is trimmed, and the subtotal goes as text; for example 126.5 becomes
            // "126.5".
            retrofit2.Call<PromoCodeModel> call = ApiClient.getInstance(activityContext).getApiService()
                    .checkPromotionCode(promoEditText.getText().toString().trim()
                    ,"" + subTotalPrice);
            call.enqueue(new retrofit2.Callback<PromoCodeModel>() {

                @Override
                public void onResponse(retrofit2.Call<PromoCodeModel> call, Response<PromoCodeModel> response) {
                    // The timeout is cancelled before dismissing, so it cannot show an error toast
                    // for a request that already answered.
                    handler.removeCallbacks(loadingTimeout);
                    if (loading != null) {
                        loading.dismiss();
                    }
                    if (response.body() != null) {

                        if (response.body().getIsSucceeded()) {
                            promoItems = response.body();

                            // Status 0 is expired, 1 already used, 2 and 3 invalid, 4 accepted and
                            // 5 below the minimum order. Each error case re-enables input and
                            // hides the discount row.
                            switch (promoItems.getPromotionCodeStatus()) {
                                case 0:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    errorPromoText.setVisibility(View.VISIBLE);
                                    errorPromoView.setVisibility(View.VISIBLE);
                                    errorPromoText.setText(getResources().getString(R.string.PromoExpired_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);

                                    break;
                                case 1:

                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    errorPromoText.setVisibility(View.VISIBLE);
                                    errorPromoView.setVisibility(View.VISIBLE);
                                    errorPromoText.setText(getResources().getString(R.string.PromoUsed_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                case 2:
                                case 3:

                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    errorPromoText.setVisibility(View.VISIBLE);
                                    errorPromoView.setVisibility(View.VISIBLE);
                                    errorPromoText.setText(getResources().getString(R.string.PromoInvalidNumber_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                // On acceptance the button becomes a cancel button that calls
                                // resetPromo. The field stays disabled, so the applied code cannot
                                // be edited until it is cancelled.
                                case 4:
                                    promoButton.setEnabled(true);
                                    promoButton.setText(getResources().getString(R.string.cancel_st));
                                    promoButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            resetPromo();
                                        }
                                    });
                                    promoImage.setBackgroundResource(R.drawable.true_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    // updateTotals only handles promotion types 0 and 1, so other
                                    // types leave the totals as they were.
                                    if(promoItems.getPromotionType()==0 || promoItems.getPromotionType()==1){
                                        updateTotals();
                                    }


                                    break;
                                case 5:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    promoEditText.setText("");
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.GONE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);

                                    // Status 5 clears the entered code and shows the required
                                    // minimum, read from the promoItems set just above, which is
                                    // then dropped with the code.
                                    showMinimumOrderDialog();
                                    promoItems = null;
                                    break;
                            }


                        } else {
                            errorPromoText.setVisibility(View.VISIBLE);
                            errorPromoView.setVisibility(View.VISIBLE);
                            errorPromoText.setText(getResources().getString(R.string.PromoNotTrue_st));
                            promoButton.setEnabled(true);
                            promoEditText.setEnabled(true);
                            promoImage.setBackgroundResource(R.drawable.false_icon);
                            promoImage.setVisibility(View.VISIBLE);
                            promoButton.getBackground().setAlpha(255);
                            promoLinear.setVisibility(View.GONE);
                            promoEditText.getBackground().setAlpha(255);
                        }

                    }
                    else {
                        // A response with no body, such as a non-2xx answer, gives only a short
                        // toast.
                        AppUtils.showToast(CheckOutOrder.this,"ServerError 1");

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<PromoCodeModel> call, Throwable t) {
                    handler.removeCallbacks(loadingTimeout);
                    if (loading != null) {
                        loading.dismiss();
                    }
                    AppUtils.showToast(CheckOutOrder.this,"ServerError 2");

                }
            });
        }
    }
    /**
     * Removes the applied promo. It restores the Use label and puts back the applyPromoCode click
     * handler that status 4 replaced. promoItems is cleared before updateTotals so the discount
     * row and amount disappear. Clearing the text fires the watcher from setupPromoInput, which
     * disables the button again until a new code is typed.
     */
    private void resetPromo(){
        promoButton.setText(getResources().getString(R.string.Use_st));
        promoButton.setEnabled(true);
        promoEditText.setEnabled(true);
        promoEditText.setText("");
        promoImage.setVisibility(View.GONE);
        promoButton.getBackground().setAlpha(255);
        promoEditText.getBackground().setAlpha(255);
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPromoCode();
            }
        });
        promoItems = null;
        promoLinear.setVisibility(View.GONE);
        updateTotals();
    }

    /**
     * Shown when a code was typed but never checked. OK shakes the promo button to point at it.
     */
    private void showPromoNotSubmittedDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.PromoCodeNotSubmitted_st))
                .content(getResources().getString(R.string.PromoCodeNotSubmittedDesc_st))
                .contentGravity(GravityEnum.CENTER)
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake).playOn(promoButton);

                    }


                })
                .show();
    }

    /**
     * OK scrolls the list to the footer, whose index equals the number of basket rows, then shakes
     * the address spinner.
     */
    private void showChooseAddressDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.ChooseYourAddress_st))
                .content(getResources().getString(R.string.ChooseYourAddressDesc_st))
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        listviewCheckOut.smoothScrollToPosition(items.getBasketItems().size());

                        YoYo.with(Techniques.Shake).playOn(addressSpinner);

                    }


                })

                .show();



    }

    /**
     * OK reopens the date screen by running selectDateTimeLayout's click handler, which does
     * nothing until setup data exists.
     */
    private void showChooseDateTimeDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.ChooseYourDateTime_st))
                .content(getResources().getString(R.string.ChooseYourDateTimeDesc_st))
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        selectDateTimeLayout.performClick();

                    }


                })

                .show();
    }

    /**
     * Shown for order error 38. OK reopens the date screen so another time can be chosen.
     */
    private void showScheduleUnavailableDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.TimeTitle_st))
                .content(getResources().getString(R.string.ScheduladNotAvailable_st))
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        selectDateTimeLayout.performClick();


                    }


                })

                .show();
    }

    /**
     * Shows the message for order error 42 with only an OK button.
     */
    private void showTimeError() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.TimeTitle_st))
                .content(getResources().getString(R.string.Error42_st))
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Nothing else happens, so the user must change the order before checking
                        // out again.
                        dialog.dismiss();
                    }


                })

                .show();
    }

    /**
     * Formats a slot's time range as "name: hh:mm label - hh:mm label" plus a newline, where each
     * label is the Morning or Evening string. parse reads only the leading HH:mm, so trailing text
     * such as the marker placeOrder adds is ignored. Hours come from Calendar.HOUR, which runs
     * from 0 to 11. Example: "09:15" to "13:40" named Lunch gives hourFrom 9 and hourTo 13, so the
     * third branch yields "Lunch: 09:15 Morning - 01:40 Evening". If parsing fails, the result is
     * just a newline.
     */
    private String formatTimeRange(String timeFrom ,String timeTo,String slotName){
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");


        String line="";
        try {
            Date dateFrom = parseFormat.parse(timeFrom);
            Date dateTo = parseFormat.parse(timeTo);
            Calendar calFrom = Calendar.getInstance();
            calFrom.setTime(dateFrom);
            Calendar calTo = Calendar.getInstance();
            calTo.setTime(dateTo);
            int hourFrom = calFrom.get(Calendar.HOUR_OF_DAY);
            int hourTo = calTo.get(Calendar.HOUR_OF_DAY);
            int hour12From = calFrom.get(Calendar.HOUR);
            int hour12To = calTo.get(Calendar.HOUR);
            String hourFromText = String.format(Locale.US,"%02d", hour12From);
            String hourToText = String.format(Locale.US,"%02d", hour12To);
            int minuteFrom = calFrom.get(Calendar.MINUTE);
            int minuteTo = calTo.get(Calendar.MINUTE);
            String minuteFromText = String.format(Locale.US,"%02d", minuteFrom);
            String minuteToText = String.format(Locale.US,"%02d", minuteTo);

            // The label pair depends on the 24-hour values. The four cases are both at or after
            // 12, both before 12, before then after 12, and every remaining case.
            if(hourFrom >=12 && hourTo >=12){
                line = slotName + ": " + hourFromText + ":" + minuteFromText + " " + getResources().getString(R.string.Evening_st)+ " - " + hourToText + ":" + minuteToText+ " "+ getResources().getString(R.string.Evening_st);
            }
            else if(hourFrom <12 && hourTo <12){
                line = slotName + ": " + hourFromText + ":" + minuteFromText + " " + getResources().getString(R.string.Morning_st)+ " - " + hourToText + ":" + minuteToText+ " " + getResources().getString(R.string.Morning_st);
            }
            else if(hourFrom <12 && hourTo >12){
                line = slotName + ": " + hourFromText + ":" + minuteFromText + " " + getResources().getString(R.string.Morning_st)+ " - " + hourToText + ":" + minuteToText+ " " + getResources().getString(R.string.Evening_st);
            }
            else {
                line = slotName + ": " + hourFromText + ":" + minuteFromText + " " + getResources().getString(R.string.Evening_st)+ " - " + hourToText + ":" + minuteToText+ " "+ getResources().getString(R.string.Morning_st);
            }
        } catch (ParseException e) {

        }

        line=line+"\n";
        return line;

    }

    /**
     * Rewrites the stored basket for the entry whose ItemUniqueId matches, storing the new
     * quantity and recomputed totals. It then saves with request code 15, so onDataSaved reloads the
     * basket and the view. When no entry matches, the basket is saved unchanged. Only the
     * BasketItems array is written back.
     */
    private void changeItemQuantity(final int itemUniqueId, final int newQuantity) {

        final JSONObject mainObject = new JSONObject();
        AppState.settings.loadData("Basket", 0, new BasketCallback() {
            @Override
            public void onDataLoaded(String key,String json, int requestCode) {
                // Request code 0 matches the load made just below, so only this load's answer is
                // handled.
                if (json != null) {
                    if (requestCode == 0) {
                        try {

                            // Only BasketItems is read from the stored JSON, and each matching
                            // entry is edited in place inside that array.
                            JSONObject basketJson = new JSONObject(json);
                            JSONArray basketItems = basketJson.getJSONArray("BasketItems");
                            for (int i = 0; i < basketItems.length(); i++) {
                                JSONObject currentObject = basketItems.getJSONObject(i);
                                if (currentObject.getInt("ItemUniqueId") == itemUniqueId) {

                                    currentObject.put("ItemQuantity", newQuantity);

                                    // Entries with options add option prices per unit before
                                    // multiplying by quantity. Entries without options are scaled
                                    // only by weight.
                                    if (currentObject.getBoolean("HasOptions")) {
                                        double actualPrice = currentObject.getDouble("ItemPrice");
                                        double offerPrice = currentObject.getDouble("ItemOfferPrice");
                                        if (currentObject.has("ItemWeight")) {

                            // Here ItemWeight is read as a string and parsed, while the branch
                            // without options reads it with getInt.
                            int weight = Integer.parseInt(currentObject.getString("ItemWeight"));
                            if(weight>0) {
                                // Weight 1 leaves the unit price unchanged. Any other positive
                                // weight is taken in thousandths; for example, weight 250 and
                                // ItemPrice 40 give 40 * 0.25 = 10.
                                if (weight == 1) {
                                    actualPrice *= weight;
                                    if (offerPrice > 0) {
                                        offerPrice *= weight;
                                    }
                                } else {
                                    actualPrice *= (weight / 1000f);
                                    if (offerPrice > 0) {
                                        offerPrice *= (weight / 1000f);
                                    }
                                }
                            }
                            }
                                        // Each option price is added once per unit, and added to
                                        // the offer price only when an offer exists. For example,
                                        // unit 10 plus options 2 and 3 is 15, so quantity 2 stores
                                        // ItemTotalPrice 30.
                                        JSONArray itemOptions = currentObject.getJSONArray("itemOptions");
                                        for (int count = 0; count < itemOptions.length(); count++) {
                                            JSONObject optionJson = itemOptions.getJSONObject(count);
                                            actualPrice = actualPrice + optionJson.getDouble("optionPrice");
                                            if (offerPrice > 0) {
                                                offerPrice = offerPrice + optionJson.getDouble("optionPrice");
                                            }
                                        }
                                        currentObject.put("ItemTotalPrice", newQuantity * actualPrice);
                                        // The offer total is written only when an offer exists.
                                        // The branch without options always writes it, possibly as
                                        // 0.
                                        if (offerPrice > 0) {
                                            currentObject.put("ItemTotalOfferPrice", newQuantity * offerPrice);
                                        }
                                    } else {
                                        double actualPrice = currentObject.getDouble("ItemPrice");
                                        double offerPrice = currentObject.getDouble("ItemOfferPrice");
                                        if (currentObject.has("ItemWeight")) {

                                            int weight = currentObject.getInt("ItemWeight");
                                            if(weight>0) {
                                                if (weight == 1) {
                                                    actualPrice *= weight;
                                                    if (offerPrice > 0) {
                                                        offerPrice *= weight;
                                                    }
                                                } else {
                                                    actualPrice *= (weight / 1000f);
                                                    if (offerPrice > 0) {
                                                        offerPrice *= (weight / 1000f);
                                                    }
                                                }
                                            }
                                        }
                                        // Quantity times the scaled unit price, for example 3 * 10
                                        // = 30.
                                        currentObject.put("ItemTotalPrice", newQuantity * actualPrice);
                                        currentObject.put("ItemTotalOfferPrice", newQuantity * offerPrice);
                                    }
                                }
                            }
                            mainObject.put("BasketItems", basketItems);

                            // Request code 15 is one of the two values onDataSaved answers with a
                            // basket reload.
                            AppState.settings.saveData("Basket", mainObject.toString(), 15, CheckOutOrder.this,
                                    apiHelper.context,apiHelper.handler);
                        } catch (JSONException e) {
                            // On a JSON error nothing is saved, so no reload follows.
                            Log.e("JSONException", "changeQuantityOnDatabase" + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onDataError(String key,String message, int requestCode) {

            }

            @Override
            public void onDataEmpty(String key,int requestCode) {

            }

            @Override
            public void onDataSaved(String key, int requestCode) {

            }
        },apiHelper.context,apiHelper.handler);
    }



    /**
     * Recomputes and displays every total from the loaded basket in this order: subtotal, promo,
     * balance, tax, delivery, order total. Example: rows of 100 and 40 (an offer) give 140. A 10
     * percent promo takes off 14, leaving 126. Without redemption, tax 0.15 adds 18.9 for 144.9,
     * and a delivery fee of 10 makes 154.9. With an empty basket it only resets subTotalPrice.
     */
    private void updateTotals() {
        subTotalPrice=0;
        // Requires items to be loaded. With no basket rows, every label keeps its previous text.
        if(items.getBasketItems()!=null && items.getBasketItems().size()>0) {

            if(orderSetupItems!=null){
                // The balance row and redeem box show only when the setup reports a positive
                // balance.
                if(orderSetupItems.getUserBalance()>0) {
                    redeemCheckBox.setVisibility(View.VISIBLE);
                    userBalanceRelativeLayout.setVisibility(View.VISIBLE);
                    userBalance = orderSetupItems.getUserBalance();
                    userBalanceTextView.setText(items.getBasketItems().get(0).
                            getItemPriceUnit() + " " + userBalance);
                }
                else {
                    redeemCheckBox.setVisibility(View.GONE);
                    userBalanceRelativeLayout.setVisibility(View.GONE);
                }
            }
                double runningTotal = 0;

                for (int i = 0; i < items.getBasketItems().size(); i++) {
                    // Each row adds its offer total when that is above 0, and its regular total
                    // otherwise.
                    runningTotal = runningTotal + (items.getBasketItems().get(i).getItemTotalOfferPrice() > 0 ?
                            items.getBasketItems().get(i).getItemTotalOfferPrice()
                            : items.getBasketItems().get(i).getItemTotalPrice());
                }


                // Rounded to 2 places before anything else uses it; for example 139.999 becomes
                // 140.0.
                runningTotal = AppUtils.roundDouble(runningTotal, 2);
                // subTotalPrice is fixed here, before any discount, for the promo check, the
                // delivery price request and the minimum order test.
                subTotalPrice=runningTotal;

                subTotal.setText(items.getBasketItems().get(0).
                        getItemPriceUnit() + " " + runningTotal);


                if (promoItems != null) {
                    if (promoItems.getIsSucceeded()) {
                        // An applied promo unchecks and hides balance redemption, so the two are
                        // not combined. If the box was checked, unchecking it fires its listener,
                        // which runs a nested updateTotals before this one continues.
                        if ( promoItems.getPromotionType() != null) {
                            redeemCheckBox.setChecked(false);
                            redeemCheckBox.setVisibility(View.GONE);
                            userBalanceRelativeLayout.setVisibility(View.GONE);

                            promoLinear.setVisibility(View.VISIBLE);
                            if (promoItems.getPromotionType() == 0) { //Percentage
                                promoLabel.setText(getResources().getString(R.string.Discount_st) + "(" + promoItems.getValue().intValue() + "%)");
                                // Percentage example: value 10 on 140 gives a discount of 14.0 and
                                // a promo total of 126.0.
                                double discount = (AppUtils.roundDouble(runningTotal * (promoItems.getValue() / 100.0), 2));
                                promoText.setText(items.getBasketItems().get(0).
                                        getItemPriceUnit() + " " + discount);
                                promoTotal.setText(items.getBasketItems().get(0).
                                        getItemPriceUnit() + " " + (AppUtils.roundDouble(runningTotal - discount,2)));
                                runningTotal = runningTotal - discount;

                            } else if (promoItems.getPromotionType() == 1) { //amount

                                promoLabel.setText("" + getResources().getString(R.string.Discount_st));
                                promoText.setText(items.getBasketItems().get(0).
                                        getItemPriceUnit() + " " + promoItems.getValue());
                                // Amount example: value 50 on 140 leaves 90. A value of 140 or
                                // more leaves 0 instead of going negative.
                                if (runningTotal <= promoItems.getValue()) {
                                    promoTotal.setText(items.getBasketItems().get(0).
                                            getItemPriceUnit() + " " + 0.0);
                                    runningTotal = 0;
                                } else {
                                    runningTotal = runningTotal - promoItems.getValue();
                                    promoTotal.setText(items.getBasketItems().get(0).
                                            getItemPriceUnit() + " " + (AppUtils.roundDouble(runningTotal, 2)));
                                }
                            }
                        }
                    }
                }

                // The balance is taken after the promo and clamped at 0; for example 126 minus 30
                // is 96, and 20 minus 30 is 0. The grand total row shows this figure, before tax
                // and delivery.
                if (redeemCheckBox.isChecked()) {
                    runningTotal = runningTotal - userBalance;
                    if (runningTotal < 0) {
                        runningTotal = 0;
                    }
                    grandTotalLayout.setVisibility(View.VISIBLE);
                    grandTotal.setText(items.getBasketItems().get(0).
                            getItemPriceUnit() + " " + (AppUtils.roundDouble(runningTotal, 2)));

                } else {
                    grandTotalLayout.setVisibility(View.GONE);
                }

            if (orderSetupItems != null ) {
                // The rate is a fraction, so 0.15 shows "(15%)". Tax is charged on the total after
                // promo and balance.
                double taxRate = orderSetupItems.getTax();

                tax.setText("(" + (int) (taxRate * 100) + "%)");
                taxTotal.setText(items.getBasketItems().get(0).
                        getItemPriceUnit() + " " +  AppUtils.roundDouble(runningTotal*taxRate,2));
                runningTotal = runningTotal + (runningTotal * taxRate);
            }

                // deliveryFee holds the delivery fee added to the total. It stays 0
                // for pickup, and when no address or no price data is present.
                double deliveryFee = 0;
                if (deliveryRadioButton.isChecked()) {
                    // The strike-through is cleared first so an offer from a previous address does
                    // not stay drawn.
                    delivery.setPaintFlags(delivery.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    deliveryOffer.setVisibility(View.GONE);
                    if (addressId == -1) {

                        delivery.setText(getResources().getString(R.string.selectArea_st));
                        delivery.setTextColor(getResources().getColor(R.color.redColor));
                    } else {
                        delivery.setTextColor(getResources().getColor(R.color.gray));
                        if (deliveryPrices != null && deliveryPrices.getData()!=null && deliveryPrices.getData().size()>0) {
                            deliveryFee = deliveryPrices.getData().get(0).getPrice();
                            // With an offer price, the regular fee is shown struck through and the
                            // offer is charged, shown as Free when it is 0. For example, fee 15
                            // with offer 5 charges 5.
                            Double offerPrice=deliveryPrices.getData().get(0).getOfferPrice();
                            if(offerPrice != null){
                                delivery.setPaintFlags(delivery.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                delivery.setText(items.getBasketItems().get(0).
                                        getItemPriceUnit() + " " + deliveryFee);
                                deliveryFee=offerPrice;
                                deliveryOffer.setVisibility(View.VISIBLE);
                                if(offerPrice==0){
                                    deliveryOffer.setText(getResources().getString(R.string.Free_st));
                                }
                                else {
                                    deliveryOffer.setText(items.getBasketItems().get(0).
                                            getItemPriceUnit() + " " + offerPrice);
                                }

                            }
                            else {
                                deliveryOffer.setVisibility(View.GONE);
                                if (deliveryFee == 0) {
                                    delivery.setText(getResources().getString(R.string.Free_st));
                                } else {
                                    delivery.setText(items.getBasketItems().get(0).
                                            getItemPriceUnit() + " " + deliveryFee);
                                }
                            }


                        } else {

                            delivery.setText(getResources().getString(R.string.selectArea_st));
                            delivery.setTextColor(getResources().getColor(R.color.redColor));

                        }
                    }

                    // The fee is added after tax, so tax is never applied to delivery.
                    runningTotal += deliveryFee;


                }



                runningTotal = AppUtils.roundDouble(runningTotal, 2);
                // The final figure is rounded to 2 places and shown with the first row's currency
                // unit.
                orderTotal.setText(items.getBasketItems().get(0).
                        getItemPriceUnit() + " " + runningTotal);
            }
        }



    /**
     * Receives every basket load this class makes with itself as the callback: after setup, on
     * resume, and after a save with code 10 or 15. Non-null JSON shows the list, rebuilds the rows
     * and totals, loads branches once and loads suggestions once. A basket with no rows shows the
     * empty text instead.
     */
    @Override
    public void onDataLoaded(String key,String json, int requestCode) {

        if (json != null) {
            listviewCheckOut.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // A type token lets Gson build a Basket together with its generic item list.
            basketType = new com.google.gson.reflect.TypeToken<Basket>() {
            }.getType();

            items = AppState.gson.fromJson(json, basketType);
            // Runs before the empty check. With no rows, updateTotals only resets the subtotal.
            refreshBasketView();
            // Branches are fetched only until the first response is stored, so later reloads do
            // not fetch them again.
            if(branchesItems == null) {
                branchesPage = 1;
                loadBranches();
            }
            if (items.getBasketItems() != null && items.getBasketItems().size()>0) {
                // Suggestions load once. A stored response with no product list triggers another
                // attempt.
                if (addMoreItems == null||addMoreItems.getProductItems()==null) {
                    loadFooterItems();
                }
            } else {
                emptyText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                listviewCheckOut.setVisibility(View.GONE);


            }
        } else {
            // No stored basket at all is shown the same way as an empty one.
            listviewCheckOut.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);


        }

    }


    /**
     * An empty or failed basket load gets no handling here.
     */
    @Override
    public void onDataEmpty(String key,int requestCode) {

    }

    @Override
    public void onDataError(String key, String message, int requestCode) {

    }

    @Override
    public void onDataSaved(String key, int requestCode) {
        // reload the basket after a quantity change (15) or a removal (10)
        if (requestCode == 10||requestCode==15) {
            // The reload comes back through onDataLoaded with request code 0, which also hides the
            // progress bar shown by onQuantityChanged.
            db.loadData("Basket",0, CheckOutOrder.this, apiHelper.context,apiHelper.handler);
        }
    }


    /**
     * Opens the product image full screen when the row has an image URL. On API 21 and up, the
     * tapped view is the shared element named "image".
     */
    @Override
    public void onImageClicked(View v, int position) {

        if (items.getBasketItems().get(position).
                getItemURL() != null && !items.getBasketItems().get(position).
                getItemURL().isEmpty()) {
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("Title", items.getBasketItems().get(position)
                    .getItemName());
            intent.putExtra("ImageURL", items.getBasketItems().get(position).
                    getItemURL());
            intent.putExtra("FromCheckOut",true);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle options = androidx.core.app.ActivityOptionsCompat
                        .makeSceneTransitionAnimation(this, v, "image")
                        .toBundle();

                startActivity(intent, options);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * The progress bar stays visible until the save and reload finish in onDataLoaded.
     */
    @Override
    public void onQuantityChanged(int position, int quantity) {
        progressBar.setVisibility(View.VISIBLE);
        changeItemQuantity(items.getBasketItems().get(position).getItemUniqueId(), quantity);
    }

    /**
     * Removes the entry with this unique id and saves with request code 10, so onDataSaved reloads the
     * basket. A JSONException is ignored and leaves the stored basket as it was.
     */
    private void removeItem(final int uniqueId) {
        final JSONObject mainObject = new JSONObject();
        db.loadData("Basket", 0, new BasketCallback() {
            @Override
            public void onDataLoaded(String key,String json, int requestCode) {
                if (json != null) {
                    if (requestCode == 0) {
                        try {

                            JSONObject basketJson = new JSONObject(json);
                            JSONArray basketItems = basketJson.getJSONArray("BasketItems");
                            for (int i = 0; i < basketItems.length(); i++) {
                                JSONObject currentObject = basketItems.getJSONObject(i);

                                // The matching entry goes through BasketUtils.removeAt, whose
                                // result replaces basketItems for the rest of the loop and for the
                                // save.
                                if (currentObject.getInt("ItemUniqueId") == uniqueId) {
                                    basketItems = BasketUtils.removeAt(basketItems, i);

                                }

                            }
                            mainObject.put("BasketItems", basketItems);
                            // The stored BasketNumber count is lowered by one along with the
                            // removal.
                            int basketNumber = AppUtils.getIntPreference("BasketNumber", CheckOutOrder.this);
                            AppUtils.putIntPreference("BasketNumber", basketNumber - 1, CheckOutOrder.this);

                            db.saveData("Basket", mainObject.toString(), 10, CheckOutOrder.this, apiHelper.context,apiHelper.handler);

                        } catch (JSONException e) {

                        }
                    }
                }
            }

            @Override
            public void onDataError(String key,String message, int requestCode) {

            }

            @Override
            public void onDataEmpty(String key,int requestCode) {

            }

            @Override
            public void onDataSaved(String key, int requestCode) {

            }
        },apiHelper.context,apiHelper.handler);


    }

    /**
     * Asks for confirmation. The unique id is looked up by position only when Yes is pressed.
     */
    @Override
    public void onDeleteClicked(final int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)

                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .negativeColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        removeItem(items.getBasketItems().get(position).getItemUniqueId());

                    }

                });

        builder.show();

    }

    /**
     * Finds the activity-level views. The footer views are found later in setupViews.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        listviewCheckOut = findViewById(R.id.listviewCheckOut);
        // TRANSCRIPT_MODE_NORMAL makes the list scroll to the bottom on a data change only when
        // the last item is already visible.
        listviewCheckOut.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        checkOutMainButton = findViewById(R.id.checkOutMainButton);
        cancelMainButton = findViewById(R.id.cancelMainButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        // Tints the spinner drawable with the primary dark colour using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().
                getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Fetches page 1 of suggestions and builds the footer strip only when that page has products.
     * The response is stored even when empty, and onDataLoaded uses it to decide whether to try
     * again.
     */
    private void loadFooterItems() {
        footerProgressBar.setVisibility(View.VISIBLE);
        final retrofit2.Call<ProductsItems> productsCall = ApiClient.getInstance(activityContext).getApiService().getAlsoPeopleAddedItems(
                1,1);
        productsCall.enqueue(new retrofit2.Callback<ProductsItems>() {

            @Override
            public void onResponse(retrofit2.Call<ProductsItems> call, Response<ProductsItems> response) {
                // This also cancels any pending loadingTimeout, even though this request posts
                // none.
                handler.removeCallbacks(loadingTimeout);
                footerProgressBar.setVisibility(View.GONE);


                if (response.body() != null) {
                    addMoreItems = response.body();
                    if(addMoreItems.getProductItems()!=null && addMoreItems.getProductItems().size()>0){
                        setupFooterList();

                    }
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ProductsItems> call, Throwable t) {
                handler.removeCallbacks(loadingTimeout);
                footerProgressBar.setVisibility(View.GONE);



            }
        });
    }

    /**
     * Creates the horizontal adapter over addMoreItems' list only once. Later pages are appended
     * to that same list, so notifyDataSetChanged is enough. The scroll listener is replaced on
     * each call and asks for the next page once the last item is visible.
     */
    private void setupFooterList() {
        footerProgressBar.setVisibility(View.GONE);
        if (moreAdapter == null) {
            moreAdapter = new ProductAdapter(addMoreItems.getProductItems(),this);

            layoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false);
            footerRecyclerView.setLayoutManager(layoutManager);
            footerRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            footerRecyclerView.setAdapter(moreAdapter);

        } else {
            moreAdapter.notifyDataSetChanged();
        }
        footerRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if ((layoutManager.findLastVisibleItemPosition() == moreAdapter.getItemCount() - 1))
                {
                    if(!loadingMore){
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * loadingMore true means a request is in flight or paging has stopped, and the scroll
     * listener calls here only while it is false. A non-empty page is appended and reopens
     * paging. An empty page leaves the flag true, so no more pages are requested; a failure
     * takes the page back and reopens paging, so the next scroll asks again.
     */
    private void loadNextPage() {
        if(loadingMore)
            return;

        loadingMore = true;
        // The page advances before the request, for example from 1 to 2, and steps back if the
        // request fails.
        currentPage = currentPage + 1;
        footerProgressBar.setVisibility(View.VISIBLE);
        final retrofit2.Call<ProductsItems> productsCall = ApiClient.getInstance(activityContext).getApiService().getAlsoPeopleAddedItems(
                1, currentPage);
        productsCall.enqueue(new retrofit2.Callback<ProductsItems>() {

            @Override
            public void onResponse(retrofit2.Call<ProductsItems> call, Response<ProductsItems> response) {
                handler.removeCallbacks(loadingTimeout);
                footerProgressBar.setVisibility(View.GONE);

                if (response.body() != null) {


                    newItems = response.body();
                    if(newItems.getProductItems()!=null && newItems.getProductItems().size()>=1){
                        loadingMore=false;
                        addMoreItems.getProductItems().addAll(newItems.getProductItems());


                        setupFooterList();

                    }
                    else {
                        loadingMore=true;

                    }

                } else {
                    // A response with no body is handled like a failure.
                    currentPage = currentPage - 1;
                    loadingMore = false;
                }

            }


            @Override
            public void onFailure(retrofit2.Call<ProductsItems> call, Throwable t) {
                footerProgressBar.setVisibility(View.GONE);
                currentPage = currentPage - 1;
                loadingMore = false;
            }
        });
    }

    /**
     * Next branch page to request. It is reset to 1 to start over.
     */
    int branchesPage=1;

    /**
     * Requests branches page by page. Page 1 replaces branchesItems, later pages are appended, and
     * another page is requested while the total reported by the server exceeds the branches
     * loaded. Example: a total of 25 with 10 per page requests pages 2 and 3. The spinner is
     * rebuilt after each page, so it fills as pages arrive. Network failures are ignored.
     */
    private void loadBranches() {

        final retrofit2.Call<BranchesResponse> branchesCall = ApiClient.getInstance(this).getApiService().getBranchesThatHaveOrdering(1,
                branchesPage);
        branchesCall.enqueue(new retrofit2.Callback<BranchesResponse>() {

            @Override
            public void onResponse(retrofit2.Call<BranchesResponse> call, Response<BranchesResponse> response) {


                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {

                        if (branchesPage == 1) {
                            branchesItems = response.body();

                        } else {
                            // Appending relies on the page 1 response already being stored.
                            branchesItems.getBranches().addAll(response.body().getBranches());
                        }
                        if (branchesItems != null && branchesItems.getBranches() != null
                                && branchesItems.getTotalNumberOfResult()!=null &&
                                branchesItems.getTotalNumberOfResult() > branchesItems.getBranches().size()) {
                            branchesPage++;
                            loadBranches();
                        }

                        if(branchesItems!=null && branchesItems.getBranches() !=null && branchesItems.getBranches().size()>0){
                            populateBranchSpinner();

                        }


                    }

                    else {
                        // Shows only the first error of an unsuccessful response.
                        ErrorHandler.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }

                }

                else {
                    ErrorHandler.showError(response, new WeakReference<>
                            (CheckOutOrder.this));
                }

            }

            @Override
            public void onFailure(retrofit2.Call<BranchesResponse> call, Throwable t) {


            }
        });
    }

    // loads the delivery prices used to calculate the delivery fee
    private void loadDeliveryPrices() {
        // Closes any dialog and timeout left by another request first, because this can run while
        // one is open, for example when called from refreshBasketView.
        handler.removeCallbacks(loadingTimeout);
        if(loading!=null) {
            loading.dismiss();
        }
        loading = DialogUtils.showLoadingDialog(this);
        loading.show();

        handler.postDelayed(loadingTimeout, 10000);

        // subTotalPrice is sent along, so updateTotals must have refreshed it; refreshBasketView
        // runs updateTotals just before calling here.
        retrofit2.Call<DeliveryPrices> call = ApiClient.getInstance(this).getApiService().getDeliveryPrices(addressId,subTotalPrice);
        call.enqueue(new retrofit2.Callback<DeliveryPrices>() {
            @Override
            public void onResponse(retrofit2.Call<DeliveryPrices> call, Response<DeliveryPrices> response) {

                handler.removeCallbacks(loadingTimeout);
                if (loading != null) {
                    loading.dismiss();
                }

                if (response.body() != null) {

                    // Stored before the success check. Totals are redrawn only on success.
                    deliveryPrices = response.body();
                    if (deliveryPrices.getIsSucceeded()) {
                        updateTotals();
                    }

                    else {
                        ErrorHandler.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }

                }

                else {
                    ErrorHandler.showError(response, new WeakReference<>
                            (CheckOutOrder.this));
                }


            }

            @Override
            public void onFailure(retrofit2.Call<DeliveryPrices> call, Throwable t) {
                handler.removeCallbacks(loadingTimeout);
                if (loading != null) {
                    loading.dismiss();
                }
                // A network failure closes the screen.
                finish();
            }
        });
    }

    /**
     * Fetches the user's addresses and repopulates the spinner on success. With isNew it selects
     * spinner position 1, which the listener maps to address index 0. Network failures are
     * ignored.
     */
    private void loadAddresses(final boolean isNew) {
        final retrofit2.Call<AddressItems> addressesCall = ApiClient.getInstance(this).getApiService().getUserAddresses();
        addressesCall.enqueue(new retrofit2.Callback<AddressItems>() {

            @Override
            public void onResponse(retrofit2.Call<AddressItems> call, Response<AddressItems> response) {


                if (response.body() != null) {

                        addressItems=response.body();
                        if(addressItems.getIsSucceeded()){
                            populateAddressSpinner();
                            if(isNew){
                                addressSpinner.setSelection(1);
                            }
                        }

                    }

                }

            @Override
            public void onFailure(retrofit2.Call<AddressItems> call, Throwable t) {

            }
        });
    }

    /**
     * Rebuilds the address names and adapter, and attaches the listener that turns a selection
     * into addressId, the address text and a delivery price request.
     */
    private void populateAddressSpinner() {
        if (addressItems.getAddresses() != null) {
            if(addressNames!=null){
                addressNames.clear();
            }
            for (int i = 0; i < addressItems.getAddresses().size(); i++) {
                addressNames.add(addressItems.getAddresses().get(i).getName());
            }
            fillSpinner(addressNames, addressSpinner);
            addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // -1 means nothing is chosen. The address id, its text and the delivery prices
                    // are cleared, and totals are redrawn without a fee.
                    if (position == -1) {
                        addressId = -1;
                        addressTxt.setText("");
                        deliveryPrices = null;
                            updateTotals();

                    } else {
                        if (addressItems.getAddresses() != null) {
                            // The spinner position minus 1 indexes the addresses; for example,
                            // position 2 gives address index 1.
                            addressId = addressItems.getAddresses().get(addressSpinner.
                                    getSelectedItemPosition() - 1).getId();
                            String address=addressItems.getAddresses().get(addressSpinner.
                                    getSelectedItemPosition() - 1).getAddress();
                            // The city name is appended after " , " only when present.
                            if(addressItems.getAddresses().get(addressSpinner.
                                    getSelectedItemPosition() - 1).getCityName()!=null){
                                address=address+" , "+addressItems.getAddresses().get(addressSpinner.
                                        getSelectedItemPosition() - 1).getCityName();
                            }
                            addressTxt.setText(address);
                            // Totals are refreshed when the price response arrives, not here.
                            loadDeliveryPrices();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    addressId = -1;
                    addressTxt.setText("");
                    deliveryPrices = null;
                    updateTotals();
                }
            });
        }
    }

    /**
     * Rebuilds the branch names with the select label first and sets the listener that maps the
     * choice to branchId.
     */
    private void populateBranchSpinner() {
        if (branchesItems.getBranches() != null) {
            if(branchesNames!=null){
                branchesNames.clear();
            }
            branchesNames.add(getResources().getString(R.string.SelectBranch_st));
            for (int i = 0; i < branchesItems.getBranches().size(); i++) {
                branchesNames.add(branchesItems.getBranches().get(i).getName());
            }
            fillSpinner(branchesNames, branchesSpinner);
            branchesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is the label and -1 is no selection; both clear branchId. For
                    // example, position 2 gives branch index 1.
                    if (position == 0 || position == -1) {
                        branchId = -1;
                    } else {
                        if (branchesItems.getBranches() != null) {
                            branchId = branchesItems.getBranches().get(position - 1).getId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    branchId = -1;

                }
            });
        }
    }

    /**
     * Runs only when validateOrder passes. For a successful order, whatever its payment type, the
     * basket is cleared and the success dialog waits 1500 ms. The loading dialog stays up during
     * that wait. The timeout is removed first so it cannot fire within the wait.
     */
    private void placeOrder() {
        if (validateOrder()) {
            loading = DialogUtils.showLoadingDialog(this);
            loading.show();
            handler.postDelayed(loadingTimeout, 10000);
            // The body reflects the screen state at the moment of sending.
            RequestBody values = buildOrderRequestBody();
            retrofit2.Call<AddOrderResponse> call = ApiClient.getInstance(this).getApiService().addOrder(values);
            call.enqueue(new retrofit2.Callback<AddOrderResponse>() {
                @Override
                public void onResponse(retrofit2.Call<AddOrderResponse> call, Response<AddOrderResponse> response) {

                    if (response.body() != null) {
                        if (response.body().isSuccess()) {
                            // The basket is emptied as soon as the server accepts the order.
                            clearBasket();
                            handler.removeCallbacks(loadingTimeout);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    DialogUtils.showOrderPlacedDialog(CheckOutOrder.this);
                                }
                            }, 1500);
                        } else {
                            handler.removeCallbacks(loadingTimeout);
                            if (loading != null) {
                                loading.dismiss();
                            }

                                // The error code picks the dialog. 37 shows the error summary and
                                // 47 its details through handleApiError, while 38, 39 and 42 have
                                // their own dialogs. For other codes the unavailable slots are
                                // shown, then the out-of-stock items, when present. Otherwise the
                                // first error goes to ErrorHandler.
                                if (response.body().getErrors() != null && response.body().getErrors().size()>0) {
                                    if(response.body().getErrors().get(0).getErrorCode()==37){
                                        handleApiError(response.body().getApiError(),true);
                                    }
                                    else if(response.body().getErrors().get(0).getErrorCode()==47){
                                    handleApiError(response.body().getApiError(),false);
                                }
                                    else if (response.body().getErrors().get(0).getErrorCode() == 38) {
                                        showScheduleUnavailableDialog();
                                    }
                                    else if (response.body().getErrors().get(0).getErrorCode() == 39) {
                                        showPendingError();
                                    }
                                    else if (response.body().getErrors().get(0).getErrorCode() == 42) {
                                        showTimeError();
                                    }

                                    else if (response.body().getUnavailableSlots() != null && response.body().getUnavailableSlots().size() > 0) {

                                        Date dateFrom,dateTo;
                                        String slotsMessage = getResources().getString(R.string.ItemsNotAvailabel_st);
                                        // Slot times go from "HH:mm" to "HH:mm a", so "18:00"
                                        // gains an AM/PM marker. formatTimeRange then reparses the
                                        // leading part into 12-hour form with a Morning or Evening
                                        // label.
                                        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");
                                        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm a");

                                        try {
                                            for (int i = 0; i < response.body().getUnavailableSlots().size(); i++) {
                                                dateFrom = parseFormat.parse(response.body().getUnavailableSlots().get(i).getTimeFrom());
                                                dateTo = parseFormat.parse(response.body().getUnavailableSlots().get(i).getTimeTo());

                                                String from = displayFormat.format(dateFrom);
                                                String to = displayFormat.format(dateTo);


                                                slotsMessage = slotsMessage + (formatTimeRange(from, to, response.body().getUnavailableSlots().get(i).getName()));

                                            }

                                            //show dialog
                                            new MaterialDialog.Builder(CheckOutOrder.this)
                                                    .title(getResources().getString(R.string.ItemsNotAvailabelTitle_st))
                                                    .content(slotsMessage)
                                                    .titleGravity(GravityEnum.START)
                                                    .contentGravity(GravityEnum.START)
                                                    .contentColor(AppColors.COLOR_BLACK)
                                                    .titleColor(AppColors.COLOR_BLACK)
                                                    .positiveColor(AppColors.COLOR_BLACK)
                                                    .positiveText(R.string.oK_st)
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(MaterialDialog dialog) {

                                                            dialog.dismiss();

                                                        }

                                                    }).show();

                                        } catch (ParseException e) {
                                            // A slot time that does not parse gives a toast with
                                            // the exception text instead of the dialog.
                                            Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st) + " " + e.toString(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (response.body().getOutOfStockItems() != null && response.body().getOutOfStockItems().size() > 0) {

                                        String message = getResources().getString(R.string.ItemsNotAvailabel_st);
                                        for (int i = 0; i < response.body().getOutOfStockItems().size(); i++) {
                                            // Each out-of-stock product gets its own line after "
                                            // - ".
                                            message = message + "\n" + " - " + response.body().getOutOfStockItems().get(i).getProductName();
                                        }

                                        //show dialog
                                        new MaterialDialog.Builder(CheckOutOrder.this)
                                                .title(getResources().getString(R.string.ItemsNotAvailabelTitle_st))
                                                .content(message)
                                                .titleGravity(GravityEnum.START)
                                                .contentGravity(GravityEnum.START)
                                                .contentColor(AppColors.COLOR_BLACK)
                                                .titleColor(AppColors.COLOR_BLACK)
                                                .positiveColor(AppColors.COLOR_BLACK)
                                                .positiveText(R.string.oK_st)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {

                                                        dialog.dismiss();

                                                    }

                                                }).show();
                                    } else {
                                        ErrorHandler.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                                    }
                                }
                            else {
                                // With no error list, ErrorHandler gets code 9001 and no message.
                                ErrorHandler.showErrorDialog(new WeakReference<>(CheckOutOrder.this), 9001,null);
                            }
                        }

                    } else {
                        // A response with no body goes to ErrorHandler before the dialog closes.
                        ErrorHandler.showError(response, new WeakReference<>
                                (CheckOutOrder.this));
                        handler.removeCallbacks(loadingTimeout);
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<AddOrderResponse> call, Throwable t) {
                    // A network failure shows a toast and leaves the basket and the screen as they
                    // are.
                    handler.removeCallbacks(loadingTimeout);
                    Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT
                    ).show();
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Dialog for order error 39; OK only closes it.
     */
    private void showPendingError() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.PendingErrorTitle39_st))
                .content(getResources().getString(R.string.PendingError39_st))
                .contentColor(AppColors.COLOR_BLACK)
                .titleColor(AppColors.COLOR_BLACK)
                .positiveColor(AppColors.COLOR_BLACK)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }


                })

                .show();
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure, each with its own dialog:
     * internet, a non-empty basket, then an address for delivery or a branch for pickup, then a
     * date when Later is checked. Example: pickup with branches loaded but none chosen fails at
     * the branch check, and that dialog reloads the branch list.
     */
    private boolean validateOrder() {
        if (!DialogUtils.checkInternet(this,false)) {
            return false;
        }

        if (items.getBasketItems() != null) { //orderItems
            if (items.getBasketItems().size() < 1) {
                showEmptyBasketDialog();
                return false;
            }
        }
        else {
            showEmptyBasketDialog();
            return false;
        }


        if (deliveryRadioButton.isChecked()) {
            // For a missing or empty address list the dialog sends the user to add an address.
            // With addresses present but none chosen, it asks the user to choose one.
            if (addressItems == null || addressItems.getAddresses() == null) {
                showEmptyAddressDialog();
                return false;
            } else {
                if (addressItems.getAddresses().size() < 1) {
                    showEmptyAddressDialog();
                    return false;
                } else if (addressId == -1) {
                    showChooseAddressDialog();
                    return false;
                }
            }
        } else {

            if (branchesItems == null || branchesItems.getBranches() == null) {
                showEmptyBranchDialog();
                return false;
            } else {
                if (branchesItems.getBranches().size() < 1) {
                    showEmptyBranchDialog();
                    return false;
                } else if (branchId == -1) {
                    showEmptyBranchDialog();
                    return false;
                }
            }
        }
        if (laterRadioButton.isChecked()) {
            // matches("") holds only for an empty string, so any returned date passes.
            if (startDate.matches("")) {
                showChooseDateTimeDialog();
                return false;
            }
        }

        return true;
    }


    /**
     * Each call creates a new ArrayAdapter over the given list and clears any error shown on the
     * spinner.
     */
    private void fillSpinner(ArrayList<String> list, MaterialSpinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                CheckOutOrder.this, R.layout.spinner_item2, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setError(null);
    }

    /**
     * Starts the promo button disabled at alpha 125 of 255 and enables it while the field has
     * text. mutate keeps the alpha change on this button's own background instead of a drawable
     * state shared with other views.
     */
    private void setupPromoInput() {
        promoButton.setEnabled(false);
        promoButton.getBackground().setAlpha(125);
        promoEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    promoButton.setEnabled(true);
                    promoButton.getBackground().mutate().setAlpha(255);
                } else {
                    // Emptying the field also hides the status icon.
                    promoImage.setVisibility(View.GONE);
                    promoButton.setEnabled(false);
                    promoButton.getBackground().mutate().setAlpha(125);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPromoCode();
            }
        });

    }

    /**
     * Serializes the basket and the screen choices into the JSON order body. Each item carries its
     * category, id, quantity, price id, instructions, weight and options. The order carries the
     * delivery method, address or branch, balance use, any accepted promo, the delivery date and
     * the payment type. Returns null on a JSONException.
     */
    private RequestBody buildOrderRequestBody() {
        JSONObject bodyObject = new JSONObject();
        JSONObject itemObject;
        JSONObject optionObject;
        try {
            itemObject = new JSONObject();
            optionObject = new JSONObject();

            JSONArray itemsArray = new JSONArray();
            JSONArray optionsArray = new JSONArray();

            for (int r = 0; r < items.getBasketItems().size(); r++) {
                itemObject = new JSONObject();
                itemObject.put("CategoryId", items.getBasketItems().get(r).getItemCategoryId());
                // BrandId is always 1, as in the setup request.
                itemObject.put("BrandId", 1);
                itemObject.put("ItemID", items.getBasketItems().get(r).getItemId());
                itemObject.put("Quantity", items.getBasketItems().get(r).getItemQuantity());
                itemObject.put("PriceId", items.getBasketItems().get(r).getItemPriceId());
                itemObject.put("SpecialInstructions", "" + items.getBasketItems().get(r)
                        .getItemInstructions());
                // Weight 0 leaves out Weight and WeightUnitId. Weight 1 is sent as 1.0, and other
                // values in thousandths; for example 250 becomes 0.25.
                if(items.getBasketItems().get(r).
                        getItemWeight()!=0){
                    if(items.getBasketItems().get(r).getItemWeight()==1){
                        itemObject.put("Weight", (double) items.getBasketItems().get(r).
                                getItemWeight());
                    }
                    else {
                        itemObject.put("Weight", items.getBasketItems().get(r).
                                getItemWeight()/1000.0);
                    }
                    itemObject.put("WeightUnitId", items.getBasketItems().get(r).
                            getWeightUnitId());

                }
                optionsArray = new JSONArray();
                // One entry per stored option. With HasOptions it carries the parent option id,
                // the option id and the item quantity; otherwise all three are empty strings.
                // getItemOptions must not return null here.
                for (int i = 0; i < items.getBasketItems().get(r).getItemOptions().size(); i++) {
                    optionObject = new JSONObject();
                    if (items.getBasketItems().get(r).isHasOptions()) {
                        optionObject.put("OptionId", items.getBasketItems().get(r).getItemOptions()
                                .get(i).getOptionParentId());
                        optionObject.put("ProductOptionItemId", items.getBasketItems().get(r).getItemOptions()
                                .get(i).getOptionId());
                        optionObject.put("Quantity", items.getBasketItems().get(r).getItemQuantity());
                        optionsArray.put(optionObject);
                    } else {
                        optionObject.put("OptionId", "");
                        optionObject.put("ProductOptionItemId", "");
                        optionObject.put("Quantity", "");
                        optionsArray.put(optionObject);
                    }

                }
                itemObject.put("OrderItemOptions", optionsArray);
                itemsArray.put(itemObject);
            }

            bodyObject.put("OrderItems", itemsArray);
            bodyObject.put("SpecialInstructions", "" + instructionsEditText.getText().toString());
            // Delivery sends method "1" with the address id, and pickup sends "2" with the branch
            // id, both as strings.
            if (deliveryRadioButton.isChecked()) {
                bodyObject.put("OrderDeliveryMethod", "1");
                bodyObject.put("ShippingAddressId", "" + addressId);
            } else {
                bodyObject.put("OrderDeliveryMethod", "2");
                bodyObject.put("BranchId", "" + branchId);
            }

            if(redeemCheckBox.isChecked()){
                bodyObject.put("DeductFromBalance",true);
            }
            else {
                bodyObject.put("DeductFromBalance",false);
            }
            // The promo is sent only when accepted with status 4. A percentage goes as a fraction,
            // so value 15 becomes "0.15"; an amount goes as it is.
            if (promoItems != null && promoItems.getIsSucceeded()) {
                if (promoItems.getPromotionCodeStatus() == 4) {
                    bodyObject.put("PromotionType", "" + promoItems.getPromotionType());
                    bodyObject.put("PromotionCode", "" + promoEditText.getText().toString().trim());
                    if (promoItems.getPromotionType() == 0) {
                        //percentage
                        bodyObject.put("DiscountAmount", "" + AppUtils.roundDouble(promoItems.getValue() / 100.0, 2));

                    } else if (promoItems.getPromotionType() == 1) {
                        bodyObject.put("DiscountAmount", "" + promoItems.getValue());
                    }
                }
            }

            if(!isNow){
                // Seconds are appended to the minutes-precision startDate from the date screen.
                // The field is omitted for Now.
                bodyObject.put("DeliveryDate",startDate+":00");
            }

            // PaymentsType is the number set by the payment radio listener, for example 1 for
            // cash.
            bodyObject.put("PaymentsType",paymentType);

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Shows the loaded rows, reattaches this activity as the row listener and redraws the totals.
     * When an address is already chosen, delivery prices are fetched again because the request
     * carries the new subtotal.
     */
    private void refreshBasketView() {
        if (adapter == null) {
            adapter = new OrderAdapter(this,R.layout.order_items,items.getBasketItems());
            listviewCheckOut.setAdapter(adapter);
        } else {
            adapter.updateItems( items.getBasketItems());

        }
        adapter.setListener(this);
        updateTotals();
        if(addressId!=-1){
            loadDeliveryPrices();

        }


    }
    /**
     * Shows an OK-only dialog with the error summary when isCharging is true, and the details
     * otherwise.
     */
    private void handleApiError(final ApiError error,boolean isCharging) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).contentColor(AppColors.COLOR_BLACK).positiveColor(AppColors.COLOR_BLACK).positiveText(R.string.oK_st);
        if (isCharging) {
            builder.content(error.getSummary());
        } else {
            builder.content(error.getDetails());
        }
        builder.show();
    }

    /**
     * Wires the checkout, cancel and add-address buttons. onCreate calls it only when online, so
     * offline the buttons have no handlers.
     */
    private void setupButtonListeners() {


        checkOutMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a typed but unchecked code, then a promo minimum above
                // the subtotal (0 means no minimum), then placeOrder. Example: a minimum of 200
                // with subtotal 140 shows the minimum dialog.
                if (promoEditText.getText().toString().length() > 0 && promoItems == null) {
                    showPromoNotSubmittedDialog();
                } else if (promoItems != null && promoItems.getMinimumOrderAmount() != 0 && promoItems.getMinimumOrderAmount() > subTotalPrice) {

                    showMinimumOrderDialog();
                } else {

                    placeOrder();

                }
            }
        });

        cancelMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirming cancel empties the stored basket and closes the screen. Declining
                // only closes the dialog.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(getResources().getString(R.string.CancelOrder_st))
                        .content(getResources().getString(R.string.CancelOrderDesc_st))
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
                                finish();
                            }


                        });

                builder.show();
            }
        });
        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckOutOrder.this, AddNewAddress.class);
                // The result arrives in onActivityResult under addAddressRequest.
                startActivityForResult(intent, addAddressRequest);
            }
        });

    }

    /**
     * Resets the basket count to 0 and saves an empty BasketItems array. It saves under
     * clearBasketRequest (100), which onDataSaved ignores, so no reload follows the clear.
     */
    private void clearBasket() {
        // The count is reset through the application context.
        AppUtils.putIntPreference("BasketNumber",
                0, getApplicationContext());
        try {
            JSONObject basketJson = new JSONObject();
            basketJson.put("BasketItems", new JSONArray());
            db.saveData("Basket", basketJson.toString(), clearBasketRequest,
                    this, apiHelper.context,apiHelper.handler);
        } catch (JSONException e) {


        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPumpContextWrapper so views this activity inflates pass
        // through ViewPump.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Request code 17 (addAddressRequest) reloads addresses and selects the new one. Code 15
     * returns from the date screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                 // Results with other request codes, or without RESULT_OK, change nothing.
                 if (requestCode == addAddressRequest) {
                     if (resultCode == RESULT_OK) {
                        loadAddresses(true);
                }
            }

            else if (requestCode == 15) {  //Returned from date selection
                if (resultCode == RESULT_OK) {
                    // startDate keeps the raw value that is sent with the order; only the
                    // displayed text is reformatted. On a parse failure the raw value is shown
                    // with "T" replaced by a space.
                    startDate = data.getStringExtra("StartDate");
                    String displayDate=startDate.replace("T", " ");
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(displayDate);
                        // Shown in 12-hour form with the marker, in the locale named by
                        // AppState.language. For "ar" the digits are converted with
                        // toArabicNumerals.
                        displayDate=new SimpleDateFormat("yyyy-MM-dd hh:mma", new Locale(AppState.language)).format(date);

                    } catch (ParseException e) {
                    }


                    if(AppState.language.equals("ar")){
                        dateTimeTextView.setText(AppUtils.toArabicNumerals(displayDate.replace("T", " ")));
                    }
                    else {
                        dateTimeTextView.setText(displayDate.replace("T", " "));
                    }
            }
        }

    }

    /**
     * Set to this in onCreate. The promo, setup and suggestion requests pass it to
     * ApiClient.getInstance.
     */
    private Context activityContext;

    /**
     * Requests the checkout setup data. On success it stores the response, shows the offered
     * payment types and then loads the stored basket, so the first totals already include tax and
     * balance. An unsuccessful answer shows the first error, and a network failure closes the
     * screen.
     */
    private void loadOrderSetup() {
        loading = DialogUtils.showLoadingDialog(this);
        loading.show();
        handler.postDelayed(loadingTimeout, 10000);
        RequestBody values = buildSetupRequestBody();
        final retrofit2.Call<OrderSetupItems> setupCall = ApiClient.getInstance(activityContext).getApiService().getOrderCheckOutData(values);
        setupCall.enqueue(new retrofit2.Callback<OrderSetupItems>() {

            @Override
            public void onResponse(retrofit2.Call<OrderSetupItems> call, Response<OrderSetupItems> response) {

                    // Logs the response body as pretty-printed JSON at error level, before the
                    // null check. A null body is logged as "null".
                    com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
                    builder.setPrettyPrinting();
                    com.google.gson.Gson gson = builder.create();
                    Log.e("SetupData" , gson.toJson(response.body()));

                handler.removeCallbacks(loadingTimeout);
                if (loading != null) {
                    loading.dismiss();
                }
                if (response.body() != null) {

                        orderSetupItems = response.body();

                        if(orderSetupItems.getIsSucceeded()){
                        // Each payment radio and its row are made visible only when the server
                        // lists its id: 1 cash, 2 online, 4 card, 5 online SMS. These must stay
                        // the same values the paymentRadioGroup listener stores in paymentType.
                        if(orderSetupItems.getAvailablePaymentTypes()!=null && orderSetupItems.getAvailablePaymentTypes().size()>0){
                            // Each offered type's radio and row are made visible. A radio is
                            // checked here only when its type is the only one offered; otherwise
                            // Cash stays checked from setupViews.
                            for(int i=0;i<orderSetupItems.getAvailablePaymentTypes().size();i++){
                    if(orderSetupItems.getAvailablePaymentTypes().get(i).getId()==1){//Cash
                            cashRadioButton.setVisibility(View.VISIBLE);
                            cashLayout.setVisibility(View.VISIBLE);
                        if(orderSetupItems.getAvailablePaymentTypes().size()==1) {
                            paymentRadioGroup.check(R.id.CashRadioButton);
                        }
                    }
                    if(orderSetupItems.getAvailablePaymentTypes().get(i).getId()==2){ //Online
                            onlineRadioButton.setVisibility(View.VISIBLE);
                            creditCardLayout.setVisibility(View.VISIBLE);
                        if(orderSetupItems.getAvailablePaymentTypes().size()==1) {
                            paymentRadioGroup.check(R.id.OnlineRadioButton);
                        }
                    }
                    if(orderSetupItems.getAvailablePaymentTypes().get(i).getId()==4) { //Card
                        cardRadioButton.setVisibility(View.VISIBLE);
                        cardOnDeliveryLayout.setVisibility(View.VISIBLE);
                        if(orderSetupItems.getAvailablePaymentTypes().size()==1) {
                            paymentRadioGroup.check(R.id.CardRadioButton);
                        }
                    }
                    if(orderSetupItems.getAvailablePaymentTypes().get(i).getId()==5){ //Online SMS
                        onlineWalletSMSRadioButton.setVisibility(View.VISIBLE);
                        onlineWalletSMSCardLayout.setVisibility(View.VISIBLE);
                        if(orderSetupItems.getAvailablePaymentTypes().size()==1) {
                            paymentRadioGroup.check(R.id.OnlineWalletSMSRadioButton);
                        }
                    }
}

                            // The payment card shows only when at least one type is offered.
                            paymentCardView.setVisibility(View.VISIBLE);
                        }
                            else {
                                paymentCardView.setVisibility(View.GONE);
                            }


                        // The progress bar stays until onDataLoaded hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        db.loadData("Basket", 0, CheckOutOrder.this, apiHelper.context,apiHelper.handler);

                    }

                    else {
                        ErrorHandler.showErrorDialog(new WeakReference<>(CheckOutOrder.this), orderSetupItems.getErrors().get(0).getErrorCode(), orderSetupItems.getErrors().get(0).getErrorMessage());
                    }
                }

                else {
                    ErrorHandler.showError(response, new WeakReference<>
                            (CheckOutOrder.this));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<OrderSetupItems> call, Throwable t) {
                handler.removeCallbacks(loadingTimeout);
                if (loading != null) {
                    loading.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * Fixed setup body that asks for no delivery fee calculation and uses brand 1. Returns null on
     * a JSONException.
     */
    private RequestBody buildSetupRequestBody() {
        JSONObject bodyObject = new JSONObject();

        try {

            bodyObject.put("ShouldCalculateDeliveryFees", false);
            bodyObject.put("BrandId", 1);
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Addresses are fetched until one response has been stored. The basket is reloaded only once
     * setup has arrived, so the first resume leaves that to loadOrderSetup. Later resumes, such as
     * a return from AddToBasketPager, pick up basket changes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(addressItems==null){
            loadAddresses(false);
        }
        if(orderSetupItems!=null) {
            AppState.settings.loadData("Basket", 0, this, apiHelper.context,apiHelper.handler);
        }

    }


    /**
     * activityContext is set before anything passes it to ApiClient.getInstance. db is
     * created before loadOrderSetup, whose success callback uses it. When offline, neither the
     * setup request nor the button listeners are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setupViews();
        db = new ApiService();
        if (DialogUtils.checkInternet(this,true)) {
            loadOrderSetup();
            setupButtonListeners();
        }


    }


}
