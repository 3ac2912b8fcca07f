/*
 * Shows a searchable country list loaded from the server and returns the chosen country's id,
 * calling code and name to the activity named by the incoming "Caller" extra. onCreate runs
 * setupView, starts loadCountries, then attaches the search watcher and the item listener. The
 * response fills countriesItems and allNames. Typing either restores the full list or rebuilds
 * filteredNames by a case-insensitive substring match, and each path sets its own adapter on the
 * one ListView. A selection is matched back to its index in allNames by name, because filtered
 * positions differ from positions in the full list.
 */
package com.torremex.www.shaheen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.CountriesItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * Extends AppCompatActivity directly, so setupView creates its own toolbar navigation icon.
 */
public class CountriesActivity extends AppCompatActivity {

    private ListView countryList;
    private EditText searchEdit;
    /**
     * allNames holds every country name in server order, so its indexes line up with
     * countriesItems.getCountriesList(). filterCountries and the click handler rely on that
     * alignment.
     */
    private ArrayList<String> allNames = new ArrayList<>();
    private ArrayList<String> filteredNames = new ArrayList<>();
    private ArrayAdapter<String> allAdapter, filteredAdapter;
    private Toolbar toolbar;
    private MaterialMenuDrawable menuIcon;
    /**
     * Null until a response with a body arrives. While it is null, showAllCountries and
     * filterCountries do nothing.
     */
    private CountriesItems countriesItems;
    private Intent callerIntent;
    private ProgressBar progressBar;


    private void loadCountries() {

        // Tints the spinner with colorPrimaryDark in MULTIPLY mode, which blends the colour into
        // the drawable's own pixels.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);


        // Without a connection no request is made and the list stays empty, and nothing here
        // retries later.
        if (DialogUtils.checkInternet(this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            // Retrofit delivers these callbacks on the main thread, so they can touch the views
            // directly.
            ApiClient.getInstance(CountriesActivity.this.getApplicationContext()).getApiService().getAllCountriesWithCallingCode().enqueue(new Callback<CountriesItems>() {
                @Override
                public void onResponse(Call<CountriesItems> call, Response<CountriesItems> response) {
                    // On a null body countriesItems keeps its previous value. That value is null
                    // on first load, so showAllCountries does nothing.
                    if (response.body() != null) {
                        countriesItems = response.body();

                    }
                    showAllCountries();
                    // A search typed while the list was loading is applied to it.
                    if (searchEdit.getText().length() > 0) {
                        filterCountries(searchEdit.getText().toString());
                    }
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(Call<CountriesItems> call, Throwable t) {

                    // A failed request only hides the spinner and leaves the list empty.
                    progressBar.setVisibility(View.GONE);
                }
            });

        }

    }

    private void setupView() {


        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), CountriesActivity.class, "CountriesActivity"));
        setContentView(R.layout.activity_countries);
        toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.searchEdit);
        countryList = findViewById(R.id.searchList);
        progressBar = findViewById(R.id.progressBar);


        // A thin white menu drawable, set as the navigation icon and switched to its arrow state
        // below.
        menuIcon = new MaterialMenuDrawable(CountriesActivity.this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);

        if (AppState.language != null) {

            if (AppState.language.equals("ar")) {
                menuIcon.setRTLEnabled(true);

            } else if (AppState.language.equals("en")) {
                menuIcon.setRTLEnabled(false);
            }
        }

        // 0 is a fully transparent colour, so the 1-pixel divider fades from transparent at both
        // ends to dark gray in the middle.
        int[] colors = {0, AppColors.COLOR_GRAY_DARK, 0};

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        countryList.setDivider(gradientDrawable);
        countryList.setDividerHeight(1);

    }

    /**
     * Rebuilds filteredNames by scanning allNames index by index, so showAllCountries must have
     * filled allNames from the same list first. Matching is a lowercase substring test: "an" keeps
     * "Japan" and "Canada". The filtered adapter is created once over filteredNames and reused,
     * and setAdapter switches the ListView to it.
     */
    private void filterCountries(String searchText) {
        String name;
        if (countriesItems != null && countriesItems.getCountriesList() != null) {

            if (filteredNames != null) {
                filteredNames.clear();
            }
            for (int itemPosition = 0; itemPosition < countriesItems.getCountriesList().size(); itemPosition++) {

                name = allNames.get(itemPosition);
                if (name.toLowerCase().contains(searchText.toLowerCase())) {
                    filteredNames.add(countriesItems.getCountriesList().get(itemPosition).getName());
                }
            }
            if (filteredAdapter == null) {

                filteredAdapter = new ArrayAdapter<>(CountriesActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1,
                        filteredNames);
                countryList.setAdapter(filteredAdapter);
            } else {

                filteredAdapter.notifyDataSetChanged();
                countryList.setAdapter(filteredAdapter);
            }
        }
    }

    /**
     * Refills allNames from the current response in list order and points the ListView at the
     * full-list adapter, creating that adapter on first use. notifyDataSetChanged tells the reused
     * adapter that its backing list changed.
     */
    private void showAllCountries() {


        if (countriesItems != null && countriesItems.getCountriesList() != null) {

            if (allNames != null) {
                allNames.clear();
            }
            for (int itemPosition = 0; itemPosition < countriesItems.getCountriesList().size(); itemPosition++) {

                allNames.add(countriesItems.getCountriesList().get(itemPosition).getName());
            }
            if (allAdapter == null) {

                allAdapter = new ArrayAdapter<>(CountriesActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1,
                        allNames);
                countryList.setAdapter(allAdapter);
            } else {

                allAdapter.notifyDataSetChanged();
                countryList.setAdapter(allAdapter);
            }


        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen, then the slide-left transition is
        // applied. The toolbar arrow calls finish directly and skips it.
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(CountriesActivity.this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        loadCountries();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (searchEdit.getText().toString() != null) {
                    // An emptied search box restores the full list, and any other text filters it.
                    // While no data has arrived, both calls do nothing.
                    if (searchEdit.getText().toString().length() == 0) {

                        showAllCountries();
                    } else if (!searchEdit.getText().toString().matches("")) {

                        filterCountries(searchEdit.getText().toString());
                    }
                }


            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter in use may be the filtered one, so the tapped position is turned
                // into a name and looked up in allNames to get the index into countriesItems. With
                // the filter "an", position 1 might be "Canada", and Canada's index in the full
                // list is what selects the extras.
                String selectedCountry = parent.getAdapter().getItem(position).toString();

                int length = allNames.size();
                for (int itemPosition = 0; itemPosition < length; itemPosition++) {

                    if (allNames.get(itemPosition).equals(selectedCountry)) {

                        // The Caller extra is read as a ComponentName, so the new intent targets
                        // exactly that activity.
                        callerIntent = new Intent().setComponent(getIntent().getParcelableExtra("Caller"));
                        // REORDER_TO_FRONT brings the calling screen (SignUp or TransferPoints) to the front instead of
                        // stacking a new one. finish then removes this picker.
                        callerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The id becomes a String by concatenation with "", so an id of 12 is sent
                        // as "12".
                        callerIntent.putExtra("CountryId", countriesItems.getCountriesList().get(itemPosition).getId() + "");
                        callerIntent.putExtra("CallingCode", countriesItems.getCountriesList().get(itemPosition).getCallingCode());
                        callerIntent.putExtra("CountryName", countriesItems.getCountriesList().get(itemPosition).getName());
                        startActivity(callerIntent);
                        finish();
                    }

                }
            }
        });
    }
}
