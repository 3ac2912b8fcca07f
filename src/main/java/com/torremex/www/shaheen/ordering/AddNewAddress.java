/*
 * Collects a new customer address on one screen and posts it to the server as JSON. On success it
 * returns RESULT_OK and closes. The city comes from a spinner filled by a server call, the area
 * from AreaActivity and an optional position from MapActivity. Home, office or other picks the
 * address name. The string fields cityId, areaId, latitude and longitude hold the picks and are
 * empty while nothing is chosen. validateInput and buildRequestBody read these fields. onCreate
 * sets the layout and finds the views before the city load and the listeners touch them.
 */
package com.torremex.www.shaheen.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.AreaActivity;
import com.torremex.www.shaheen.BaseBlackActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ErrorHandler;
import com.torremex.www.shaheen.items.CityItems;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import fr.ganfra.materialspinner.MaterialSpinner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseBlackActivity, which provides the toolbar field, materialMenu, initMaterialMenu and
 * setToolbarTitle used below; none of them is declared in this class.
 */
public class AddNewAddress extends BaseBlackActivity {

    private EditText addressName,addressDetails,buildingNumber,floorNumber,apartmentNumber,areaEditText;
    private Button saveButton;
    /**
     * MAP_REQUEST (1) and AREA_REQUEST (5) tell the two picker results apart in onActivityResult,
     * so they must stay different.
     */
    private int MAP_REQUEST = 1;
    private ImageView mapImageView;
    private ScrollView scrollview;
    private int AREA_REQUEST = 5;
    private TextView addressTextView;
    private String globalAddress;
    private String latitude = "";
    private String longitude = "";
    private MaterialSpinner citySpinner;
    private RadioGroup addressLabelRG;
    private AppCompatRadioButton otherRB;
    /**
     * A Handler made with no argument uses the looper of the thread that builds the activity, so
     * loadingTimeout runs on the UI thread and may touch the dialog.
     */
    private Handler handler = new Handler();
    private MaterialDialog loading;
    /**
     * Posted 15 seconds after the save request starts. Both Retrofit callbacks remove it first, so
     * it fires only when no answer came in time. It then closes the dialog and shows the generic
     * error toast.
     */
    private Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            if(loading != null)loading.dismiss();
            AppUtils.showToast(AddNewAddress.this,getResources().getString(R.string.SomeWrong_st));
        }
    };

    private void setListeners()
    {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The body is built only after validation passes, so cityId and areaId are known
                // to be non-empty when they are put into the JSON.
                if(validateInput()) {

                    RequestBody body = buildRequestBody();

                    // No request is made unless DialogUtils.checkInternet returns true.
                    if (DialogUtils.checkInternet(AddNewAddress.this, false)) {

                        // Any earlier dialog is dismissed before the field is replaced, so a
                        // repeated tap cannot leave an old dialog showing with no reference to it.
                        if (loading != null) loading.dismiss();
                        loading = DialogUtils.showLoadingDialog(AddNewAddress.this);
                        loading.show();
                        handler.postDelayed(loadingTimeout, 15000);


                        ApiClient.getInstance(AddNewAddress.this).getApiService()
                                .addNewCustomerAddress(body).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

                                // The timeout is removed before anything else, so the error toast
                                // cannot show up later over a real result.
                                handler.removeCallbacks(loadingTimeout);
                                if (loading != null) loading.dismiss();

                                // Retrofit gives a null body for a non-2xx reply, and that case
                                // goes to ErrorHandler.showError with the raw response.
                                if (response.body() != null) {

                                    // When the server says it did not succeed, only the first
                                    // entry of its error list is shown.
                                    if (response.body().getIsSucceeded()) {
                                        // RESULT_OK tells the caller that an address was
                                        // added.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                    else
                                        ErrorHandler.showErrorDialog(
                                                new WeakReference<>(AddNewAddress.this)
                                                , response.body().getErrors().get(0).getErrorCode()
                                                , response.body().getErrors().get(0).getErrorMessage());
                                }
                                else ErrorHandler.showError(response, new WeakReference<Context>(AddNewAddress.this));
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                                // Reached on a network or conversion error, where no response
                                // exists. The loading state is cleared the same way as in
                                // onResponse.
                                handler.removeCallbacks(loadingTimeout);
                                if (loading != null) loading.dismiss();
                                AppUtils.showToast(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st));
                            }
                        });
                    }
                }
            }
        });


        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With REORDER_TO_FRONT, an existing MapActivity is brought forward rather than
                // stacked again. Its result arrives under MAP_REQUEST.
                AddNewAddress.this.startActivityForResult(new Intent(AddNewAddress.this, MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), MAP_REQUEST);
            }
        });

        areaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Areas are loaded per city, so with no city yet the spinner is shaken and
                // scrolled into view instead of opening the picker.
                if(cityId.matches(""))
                {
                    YoYo.with(Techniques.Shake).playOn(citySpinner);
                    scrollToView(citySpinner);
                }
                else {
                    startActivityForResult(new Intent(AddNewAddress.this, AreaActivity.class).putExtra("CityId", cityId), AREA_REQUEST);
                }
            }
        });


        addressLabelRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Home and office put the localized label into addressName and hide it, so the
                // name is sent without typing. Other clears and shows the field, and validateInput
                // then requires a name.
                switch (checkedId){
                    case R.id.homeRB:
                        addressName.setVisibility(View.GONE);
                        addressName.setText(getResources().getString(R.string.AddressHome_st));
                        break;
                    case R.id.officeRB:
                        addressName.setText(getResources().getString(R.string.AddressOffice_st));
                        addressName.setVisibility(View.GONE);
                        break;
                    case R.id.otherRB:
                        addressName.setText("");
                        addressName.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Called after the listener is set, so if this changes the checked button the listener
        // fills addressName with the home label.
        addressLabelRG.check(R.id.homeRB);
    }

    /**
     * The adapter argument is replaced by a new adapter and never read. The caller has to store
     * the returned one. setError(null) clears any error text on the spinner.
     */
    private ArrayAdapter<String> createSpinnerAdapter(Activity activity, ArrayAdapter<String> adapter, ArrayList<String> items, MaterialSpinner spinner) {
        adapter = new ArrayAdapter<String>
                (activity, R.layout.spinner_item2, items);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setError(null);

        return  adapter;
    }


    /**
     * Checks run in the order city, area, name and stop at the first failure, so only one field is
     * shaken at a time. The old name error is cleared first so a fixed name does not keep showing
     * it.
     */
    private boolean validateInput() {

        addressName.setError(null);
        addressName.clearFocus();

        if(cityId.matches(""))
        {
            YoYo.with(Techniques.Shake).playOn(citySpinner);
            scrollToView(citySpinner);
            return false;
        }

        if(areaId.matches(""))
        {
            YoYo.with(Techniques.Shake).playOn(areaEditText);
            scrollToView(areaEditText);
            return false;
        }

        // Only the other option needs this check, because home and office fill the name
        // themselves. For example "  ab " trims to length 2, which is under 3, so it is rejected.
        if(otherRB.isChecked() && addressName.getText().toString().trim().length() < 3)
        {
            addressName.setError(getResources().getString(R.string.minumumAdressChar_st));
            YoYo.with(Techniques.Shake).playOn(addressName);
            addressName.requestFocus();
            return false;
        }

        return  true;
    }

    /**
     * The scroll is posted rather than run at once, so it happens after the current UI work. It
     * targets 30 pixels above the view's bottom edge as reported in its parent.
     */
    private final void scrollToView(View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom()-30);
            }
        });
    }

    /**
     * Must run after setContentView, or every findViewById here returns null.
     */
    private void findViews() {
            addressName = findViewById(R.id.addressName);
            addressDetails = findViewById(R.id.addressDetails);
            citySpinner = findViewById(R.id.CitySpinner);
            scrollview = findViewById(R.id.scrollview);
            saveButton = findViewById(R.id.saveButton);
            toolbar = findViewById(R.id.toolbar);
            addressTextView = findViewById(R.id.AddressTextView);
            mapImageView = findViewById(R.id.MapImageView);
            buildingNumber = findViewById(R.id.BuildingNom);
            floorNumber = findViewById(R.id.FloorNom);
            apartmentNumber = findViewById(R.id.ApartmentNom);
            areaEditText = findViewById(R.id.AreaEditText);
            addressLabelRG = findViewById(R.id.addressLabelRG);
            otherRB = findViewById(R.id.otherRB);

            AppUtils.setBackgroundTint(addressName,AppColors.COLOR_BLACK);
            AppUtils.setBackgroundTint(addressDetails,AppColors.COLOR_BLACK);
            AppUtils.setBackgroundTint(buildingNumber,AppColors.COLOR_BLACK);
            AppUtils.setBackgroundTint(floorNumber,AppColors.COLOR_BLACK);
            AppUtils.setBackgroundTint(apartmentNumber,AppColors.COLOR_BLACK);
            AppUtils.setBackgroundTint(areaEditText,AppColors.COLOR_BLACK);
    }

    /**
     * An empty cityId or areaId means nothing has been chosen yet. Both validateInput and the area
     * picker test for this.
     */
    private String areaId = "";
    /**
     * Server list of cities. Spinner positions are this list's indices plus one, because a hint
     * string sits at position 0.
     */
    private CityItems cityItems;
    private ArrayAdapter<String> cityAdapter;
    private ArrayList<String> cityNames = new ArrayList<>();
    private String cityId = "";

    private void loadCities()
    {
        // The argument is fixed. onFailure does nothing, so after a failed load the spinner has no
        // cities, cityId stays empty and validateInput blocks saving.
        ApiClient.getInstance(this).getApiService().getAddressCities("113").enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {

                if(response.body() != null) {
                    cityItems = response.body();

                    if(cityItems != null){
                        populateCitySpinner();
                    }
                }
            }

            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {
            }
        });
    }


    /**
     * setDefaultUncaughtExceptionHandler replaces the handler for every thread of the process, not
     * only this screen's.
     */
    private void initActivity() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), AddNewAddress.class, "AddNewAddress"));
        setContentView(R.layout.activity_add_new_address);

        findViews();
        initMaterialMenu();
        materialMenu.setIconState(com.balysv.materialmenu.MaterialMenuDrawable.IconState.ARROW);

        setToolbarTitle(getResources(), R.string.AddNewAddress_st, null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Name, CityId and AreaId are always sent. The details are sent when longer than 1 character
     * after trimming, building, floor and flat when not empty. Latitude and Longitude are
     * sent only as a pair.
     */
    private RequestBody buildRequestBody() {
        // Name, CityId and AreaId carry validated or auto-filled values. The other keys are left
        // out of the JSON rather than sent empty.
        try {
            JSONObject jsondata = new JSONObject();
            jsondata.put("Name", addressName.getText().toString().trim());
            jsondata.put("CityId", cityId);
            jsondata.put("AreaId", areaId);


            // Requires at least 2 characters after trimming: "A" is left out and "AB" is sent.
            if(addressDetails.getText().toString().trim().length() > 1)
                jsondata.put("Address", addressDetails.getText().toString().trim());
            if(buildingNumber.getText().toString().trim().length() > 0)
                jsondata.put("BuildingNumber", buildingNumber.getText().toString().trim());
            if(floorNumber.getText().toString().trim().length() > 0)
                jsondata.put("Floor", floorNumber.getText().toString().trim());
            if(apartmentNumber.getText().toString().trim().length() > 0)
                jsondata.put("Apartment", apartmentNumber.getText().toString().trim());
            // Both coordinates must be set, so a half-filled position is never sent.
            if(!latitude.matches("") && !longitude.matches(""))
            {
                jsondata.put("Latitude", latitude);
                jsondata.put("Longitude", longitude);
            }


            // The JSON text is sent with a UTF-8 JSON content type.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , jsondata.toString());
        }
        catch (JSONException e){}
        return null;
    }

    private void populateCitySpinner(){

        // Names are rebuilt from scratch on each load, then the hint is put in front. For example,
        // cities [X, Y] become [hint, X, Y].
        if(cityItems.getCitiesList() != null)
        {
            if(cityNames != null)
                cityNames.clear();

            int size = cityItems.getCitiesList().size();

            for(int i = 0 ; i< size; i++)
            {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }

            cityNames.add(0,getResources().getString(R.string.City_st));

            cityAdapter = createSpinnerAdapter(this,cityAdapter,cityNames,citySpinner);

            AdapterView.OnItemSelectedListener cityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // -1 and the hint at 0 both mean no city, so the ids are reset and the area
                    // text is cleared.
                    if(position == -1)
                    {
                        cityId = "";
                        areaId = "";
                        areaEditText.setText("");

                    }
                    else if (position == 0)//Hint
                    {
                        cityId = "";
                        areaId = "";
                        areaEditText.setText("");
                    }
                    else
                    {
                        // The index is shifted back by one for the hint: spinner position 2 with
                        // [hint, X, Y] reads getCitiesList().get(1), which is Y. The area is
                        // always reset because it belonged to the previous city.
                        cityId = ""+cityItems.getCitiesList().get(citySpinner.getSelectedItemPosition() - 1).getId() ;
                        areaId = "";
                        areaEditText.setText("");
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    cityId = "";
                    areaId = "";
                    areaEditText.setText("");
                }
            };

            citySpinner.setOnItemSelectedListener(cityItemSelectedListener);
        }

        // Runs even when no list came back. It selects the hint, so the listener, if set, starts
        // from the no-city state.
        citySpinner.setSelection(0);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that inflation of this activity's views goes through
        // it. It has to happen here, before any layout is inflated.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The map gives coordinates and an address text. The text is copied into the details
        // field, so it is sent as Address unless the user shortens it to under 2 characters.
        if (requestCode == MAP_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                latitude = data.getStringExtra("Latitude");
                longitude = data.getStringExtra("Longitude");
                globalAddress = data.getStringExtra("GlobalAddress");
                addressDetails.setText(globalAddress);
                addressTextView.setText(globalAddress);
            }
        }

        else if (requestCode == AREA_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // areaId takes the AreaActivity id and the field shows its name. validateInput
                // checks areaId, not the text.
                areaId = data.getStringExtra("AreaId");
                areaEditText.setText(data.getStringExtra("AreaName"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base class has handled the back press, adding a slide-left transition.
        TransitionUtils.overrideSlideLeft(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivity goes first because loadCities and setListeners use views it finds. Retrofit
        // on Android calls back on the main thread, so populateCitySpinner runs later on the UI
        // thread.
        initActivity();
        loadCities();
        setListeners();
    }
}
