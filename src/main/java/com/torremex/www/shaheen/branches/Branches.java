/*
 * Lists the branches of one brand page by page and opens BranchDetails for a tapped row. onCreate
 * asks AppState.settings for a stored copy of page 1. onDataLoaded shows that copy if it has rows
 * and then, in either case, requests page 1 from the API, whose FirstPageCallback replaces the
 * list and stores the new copy. Later pages come through loadNextPage, triggered by BranchAdapter,
 * and NextPageCallback appends them to the list held in branchesResponse, the same list the
 * adapter and onItemClick read. A delayed task hides the spinner after 7 seconds unless a reply
 * clears it first.
 */
package com.torremex.www.shaheen.branches;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ApiConfig;
import com.torremex.www.shaheen.data.ApiHelper;
import com.torremex.www.shaheen.data.BasketCallback;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;

public class Branches extends AppCompatActivity implements BasketCallback, AdapterView.OnItemClickListener
{
    private ListView listView;
    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private ImageView notificationImage;
    private ApiHelper apiHelper;
    private Intent detailsIntent;
    private Type responseType;
    private BranchAdapter adapter;
    private BranchesResponse branchesResponse;
    private BranchesResponse nextBranchesResponse;
    private FirstPageCallback firstPageCallback = new FirstPageCallback();
    private NextPageCallback nextPageCallback = new NextPageCallback();
    private boolean loadingMore;
    private ProgressBar progressBar;
    /**
     * The brand is fixed at "1" and is used both in the requests and in the storage key for page
     * 1.
     */
    private String brandId = "1";
    /**
     * Number of the last page requested. loadNextPage raises it before sending, and the failure
     * paths lower it back.
     */
    private int pageNumber = 1;

    private Handler handler = new Handler();

    /**
     * Hides the spinner if it is still showing when the delay runs out. Both onResponse callbacks
     * cancel it first.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if(progressBar != null) progressBar.setVisibility(View.GONE);
        }
    };

    private void fetchFirstPage()
    {
        // Page 1 is always asked for with a literal 1, apart from pageNumber, so this refresh
        // leaves the paging counter as it is.
        ApiClient.getInstance(this).getApiService().getBranchesByBrandId(brandId, 1).enqueue(firstPageCallback);
    }

    /**
     * The first call builds the adapter on the list in branchesResponse. Later calls pass the
     * current list to updateItems, which also covers a new page-1 reply that replaced
     * branchesResponse.
     */
    private void showBranches()
    {
        if(adapter == null)
        {
            adapter = new BranchAdapter(Branches.this, R.layout.branches_items, branchesResponse.getBranches(), Branches.this);
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.updateItems(branchesResponse.getBranches());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // loadingMore blocks further requests until a page arrives; it stays set after an empty page
    public void loadNextPage()
    {
        if(loadingMore)
        {
            return;
        }
        loadingMore = true;
        // Example: after page 1, the first trigger moves pageNumber to 2 and asks for page 2.
        pageNumber++;
        if(NetworkUtils.isConnected(Branches.this))
        {
            progressBar.setVisibility(View.VISIBLE);
            // Each request schedules its own 7-second hide. A reply removes every pending copy of
            // the task.
            handler.postDelayed(hideProgressTask,7000);
            ApiClient.getInstance(this).getApiService().getBranchesByBrandId(brandId, pageNumber).enqueue(nextPageCallback);
        }
        else
        {
            // Nothing was sent: the next scroll to the end asks for this page again
            loadingMore = false;
            pageNumber--;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(Branches.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Installed before any view is inflated, so uncaught errors from here on reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Branches.class, "Branches"));
        setContentView(R.layout.branches);
        apiHelper = new ApiHelper(this);
        listView = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);

        // Arms the spinner timeout before either the stored page or the network has answered.
        handler.postDelayed(hideProgressTask,7000);
        toolbar = findViewById(R.id.toolbar);
        notificationImage = findViewById(R.id.notification);
        materialMenu = new MaterialMenuDrawable(Branches.this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        if (AppState.language != null)
        {
            if (AppState.language.equals("ar"))
            {
                materialMenu.setRTLEnabled(true);
            }
            else if (AppState.language.equals("en"))
            {
                materialMenu.setRTLEnabled(false);
            }
        }
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getResources().getString(R.string.OurBranches_st));
        }
        notificationImage.setVisibility(View.GONE);
        // The stored page-1 reply comes back through onDataLoaded with the same URL that
        // FirstPageCallback writes under.
        AppState.settings.loadData(ApiConfig.baseUrl + "Branch/GetBranchesByBrandId?brandId=" + brandId + "&pageNumber=1", 0, this, apiHelper.context, apiHelper.handler);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Reads the same list the adapter shows, so a tap at position n opens the nth row,
        // including rows added from later pages.
        detailsIntent = new Intent(Branches.this, BranchDetails.class);
        detailsIntent.putExtra("Title", branchesResponse.getBranches().get(position).getName());
        detailsIntent.putExtra("id", branchesResponse.getBranches().get(position).getId());
        startActivity(detailsIntent);
    }

    @Override
    public void onDataLoaded(String url, String response, int requestId)
    {
        if(response != null)
        {
            // The stored string is parsed with the shared AppState.gson. A stored list that is
            // empty leaves the screen unchanged until the network reply.
            responseType = new TypeToken<BranchesResponse>(){}.getType();
            branchesResponse = AppState.gson.fromJson(response, responseType);
            if(branchesResponse != null)
            {
                if(branchesResponse.getBranches() != null && branchesResponse.getBranches().size() > 0)
                {
                    showBranches();
                }
            }
            // Runs whether or not the stored copy parsed, so the network reply refreshes whatever
            // was shown.
            fetchFirstPage();
        }
        else
        {
            fetchFirstPage();
        }
    }
////////////////////////////////////////////////Call backs//////////////////////////////////////////
    private class FirstPageCallback implements Callback<BranchesResponse>
    {
        @Override
        public void onResponse(Call<BranchesResponse> call, Response<BranchesResponse> response)
        {
            // Cancels the pending timeout, since the reply has arrived.
            handler.removeCallbacks(hideProgressTask);
            progressBar.setVisibility(View.GONE);
            if(response.body() != null)
            {
                // Only a non-empty page 1 replaces the list and is stored. An empty or bodiless
                // reply leaves any stored copy on screen.
                if(response.body().getBranches() != null && response.body().getBranches().size() > 0)
                {
                    branchesResponse = response.body();
                    showBranches();
                    // Serialized with a new Gson and saved under the same URL key that onCreate
                    // reads, with request id 0 and no callback.
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    AppState.settings.saveData(ApiConfig.baseUrl + "Branch/GetBranchesByBrandId?brandId=" + brandId + "&pageNumber=1", json, 0, null, apiHelper.context, apiHelper.handler);
                }
            }
        }

        @Override
        public void onFailure(Call<BranchesResponse> call, Throwable t)
        {

        }
    }

    private class NextPageCallback implements Callback<BranchesResponse>
    {
        /**
         * An empty page ends the paging: loadingMore stays true, so every later loadNextPage
         * returns at once. A non-empty page is appended and clears the flag. A reply without a
         * body, like a failure, leaves the page to be asked for again at the next scroll.
         */
        @Override
        public void onResponse(Call<BranchesResponse> call, Response<BranchesResponse> response)
        {
            handler.removeCallbacks(hideProgressTask);
            progressBar.setVisibility(View.GONE);
            if(response.body() != null)
            {
                nextBranchesResponse = response.body();
                if(nextBranchesResponse != null)
                {
                    if(nextBranchesResponse.getBranches() == null || nextBranchesResponse.getBranches().size() < 1)
                    {
                        loadingMore = true;
                    }
                    else
                    {
                        loadingMore = false;
                        // Appends in place to the list the adapter holds, so showBranches only has
                        // to notify. Example: 10 rows plus a page of 10 gives 20, and the next
                        // trigger comes at position 18.
                        branchesResponse.getBranches().addAll(nextBranchesResponse.getBranches());
                        showBranches();
                    }
                }
            }
            else
            {
                loadingMore = false;
                pageNumber--;
            }
        }

        @Override
        public void onFailure(Call<BranchesResponse> call, Throwable t)
        {
            // Unlike onResponse, this path leaves the spinner to hideProgressTask.
            loadingMore = false;
            pageNumber--;
        }
    }

    /**
     * None of these starts fetchFirstPage. Only onDataLoaded goes on to the API.
     */
    @Override public void onDataEmpty(String url, int requestId) {}
    @Override public void onDataSaved(String url, int requestId) {}
    @Override public void onDataError(String url, String response, int requestId) {}
}
