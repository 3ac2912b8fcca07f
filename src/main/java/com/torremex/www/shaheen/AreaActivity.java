/*
 * Lets the user pick a delivery area for the city id passed in the "CityId" extra and hands the
 * choice back to the calling screen. onCreate reads the extra, builds the toolbar and list in
 * setupViews, then fetchAreas enqueues the request; AreasCallback stores the returned AreaItems
 * and showAreas copies the names into allAreas. Typing in searchEdit switches the list between the
 * full adapter and a filtered one. A click maps the shown name back to its index in allAreas, then
 * returns "AreaId" and "AreaName" with RESULT_OK and finishes.
 */
package com.torremex.www.shaheen;

import android.content.Context;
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
import com.torremex.www.shaheen.api.ErrorHandler;
import com.torremex.www.shaheen.items.AreaItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AreaActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private EditText searchEdit;
    private ListView searchList;
    private AreaItems areaItems;
    /**
     * One callback instance serves every fetch. Retrofit on Android delivers its methods on the
     * main thread, which is why they can touch views directly.
     */
    private AreasCallback callback = new AreasCallback();
    /**
     * Set in onCreate before fetchAreas sends it as the request parameter.
     */
    private String cityId;
    /**
     * Names are kept in the same order as areaItems.getAreasList(), so an index into one list is an
     * index into the other. filterAreas and the click handler rely on this.
     */
    private ArrayList<String> allAreas = new ArrayList<>();
    /**
     * Backing list of filteredAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps pointing at it.
     */
    private ArrayList<String> filteredAreas = new ArrayList<>();
    private MaterialMenuDrawable materialMenu;
    private ProgressBar progressBar;
    /**
     * Created on first use over allAreas. Later calls mutate allAreas, then notify and re-attach
     * this same adapter.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Created on the first non-empty search over filteredAreas. Reused after that, like adapter.
     */
    private ArrayAdapter<String> filteredAdapter;

    private class AreasCallback implements Callback<AreaItems> {
        @Override
        public void onResponse(Call<AreaItems> call, Response<AreaItems> response) {
            // A null body hides the progress bar and shows the server's error.
            if (response.body() != null){
                // Replaces any earlier result. showAreas, filterAreas and the click handler all
                // index into this object's list.
                areaItems = response.body();
                if (areaItems != null){
                    progressBar.setVisibility(View.GONE);
                    showAreas();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                ErrorHandler.showError(response, new WeakReference<>(AreaActivity.this));
            }

        }

        // As when offline: the dialog closes the screen, and opening it again retries.
        @Override
        public void onFailure(Call<AreaItems> call, Throwable throwable) {
            progressBar.setVisibility(View.GONE);
            DialogUtils.showNoInternetDialog(AreaActivity.this, true);
        }
    }

    private void fetchAreas(){
        // Tints the spinner before the internet check, so it is already coloured whenever it
        // becomes visible.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color
                .colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // When the check fails, no request is made and the progress bar stays hidden.
        if (DialogUtils.checkInternet(this, true)){
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getApiService().getDeliveryAreas(cityId).enqueue(callback);
        }
    }

    private void setupViews(){
        // Replaces the process-wide default handler for every thread each time this screen is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, AreaActivity.class,
                "AreaActivity"));

        // Reuses the activity_countries layout, so it must contain the toolbar, searchEdit,
        // searchList and progressBar ids looked up below.
        setContentView(R.layout.activity_countries);
        toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.searchEdit);
        searchList = findViewById(R.id.searchList);
        progressBar = findViewById(R.id.progressBar);

        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // The toolbar arrow calls finish() directly, so it skips onBackPressed and its slide
        // transition.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        if (AppState.language != null){
            if (AppState.language.equals("ar")){
                materialMenu.setRTLEnabled(true);
            }else if (AppState.language.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }

        // Setting Divider
        int[] colors = {0, AppColors.COLOR_GRAY_DARK, 0};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        searchList.setDivider(gradientDrawable);
        searchList.setDividerHeight(1);
    }

    /**
     * Case-insensitive substring match: "PARK" is lowered to "park" and keeps "North Park". It
     * walks the indices of areaItems' list and reads allAreas at the same index, so showAreas must
     * already have filled allAreas from this same areaItems.
     */
    private void filterAreas(String charText){
        if (areaItems != null && areaItems.getAreasList() != null){
            if (filteredAreas != null){
                filteredAreas.clear();
            }
            for (int i = 0; i < areaItems.getAreasList().size(); i++) {
                if (allAreas.get(i).toLowerCase().contains(charText.toLowerCase()))
                    filteredAreas.add(areaItems.getAreasList().get(i).getName());
            }
            // The second and later searches only notify, because filteredAreas was changed in
            // place. setAdapter is still needed to switch back from the full adapter that
            // showAreas may have attached.
            if (filteredAdapter == null){
                filteredAdapter = new ArrayAdapter<String>(this, android.R.layout
                        .simple_list_item_1, android.R.id.text1,
                        filteredAreas);
                searchList.setAdapter(filteredAdapter);
            }else {
                filteredAdapter.notifyDataSetChanged();
                searchList.setAdapter(filteredAdapter);
            }
        }
    }

    /**
     * Rebuilds allAreas in the server's list order, which keeps the shared-index rule. It runs
     * after each fetch and whenever the search box becomes empty.
     */
    private void showAreas(){
        if (areaItems != null && areaItems.getAreasList() != null){
            if (allAreas != null){
                allAreas.clear();
            }
            for (int i = 0; i < areaItems.getAreasList().size(); i++) {
                allAreas.add(areaItems.getAreasList().get(i).getName());
            }
            if (adapter == null){
                adapter = new ArrayAdapter<String>(this, android.R.layout
                        .simple_list_item_1, android.R.id.text1,
                        allAreas);
                searchList.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
                searchList.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation for this screen goes through
        // it.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity, replacing the exit
        // animation with a slide.
        TransitionUtils.overrideSlideLeft(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setupViews and fetchAreas because fetchAreas sends it.
        cityId = getIntent().getExtras().getString("CityId");

        setupViews();
        fetchAreas();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list through showAreas; any other text narrows it
                // through filterAreas.
                String charText = searchEdit.getText().toString();
                if (charText.length() == 0){
                    showAreas();
                }else {
                    if (!searchEdit.getText().toString().matches("")){
                        filterAreas(searchEdit.getText().toString());
                    }
                }
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the text from whichever adapter is attached, so the position may refer to
                // the filtered list. Looking the name up in allAreas recovers the index into
                // getAreasList for the id.
                String clickedAreaName = parent.getAdapter().getItem(position).toString();
                for (int i = 0; i < allAreas.size(); i++){
                    if (allAreas.get(i).equals(clickedAreaName)){
                        Intent resultIntent = new Intent();
                        // Prefixing with "" turns the id into a string extra whatever its type.
                        resultIntent.putExtra("AreaId", ""+ areaItems.getAreasList().get(i).getId());
                        resultIntent.putExtra("AreaName", ""+ areaItems.getAreasList().get
                                (i).getName());
                        setResult(RESULT_OK, resultIntent);
                        finish();

                    }
                }
            }
        });
    }
}
