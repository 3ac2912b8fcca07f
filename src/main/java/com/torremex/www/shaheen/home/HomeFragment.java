/*
 * Loads the home screen data over Retrofit and shows it as an auto-scrolling horizontal slider
 * above a vertical list of category items. A first request fetches sliders, root categories and
 * category models into homeResponse, selects the first root category and requests its items. Later
 * category taps request only items and swap the category models inside that same homeResponse, so
 * a home load must have succeeded first. Every request shows the spinner and arms a 15 s fallback
 * hide, which either callback cancels. sliderPosition is shared by the auto-scroll runnable and
 * the scroll listener, so user swipes and timed ticks move one index.
 */
package com.torremex.www.shaheen.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ErrorHandler;
import com.torremex.www.shaheen.api.SimpleApiClient;
import com.torremex.www.shaheen.home.categories.ParentCategoryAdapter;
import com.torremex.www.shaheen.home.categories.SliderAdapter;
import com.torremex.www.shaheen.home.model.HomeResponse;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Acts as the HomeListener given to the items adapter, so category taps come back to
 * onCategorySelected.
 */
public class HomeFragment extends Fragment implements HomeListener {

    private RecyclerView homeRecyclerView;
    /**
     * Null until the first successful home load; after that loadItems replaces only its category
     * models.
     */
    private HomeResponse homeResponse;
    /**
     * Context for adapters, dialogs and resources, stored by setActivity from the attach
     * callbacks.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;
    private ParentCategoryAdapter itemsAdapter;
    private RecyclerView sliderRecyclerView;
    private SliderAdapter sliderAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Carries hideProgressTask, which hides the spinner 15 s after a request starts if no callback
     * has done so first.
     */
    private Handler handler = new Handler();
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Index the slider last moved to, written by the auto-scroll runnable and by
     * SliderScrollListener; it can equal the slide count for one tick before wrapping to 0.
     */
    private int sliderPosition = 0;
    private Handler sliderHandler = new Handler();
    /**
     * Auto-scroll runnable, set once the slider is built. It is removed while the screen is
     * stopped and posted again when it resumes.
     */
    private Runnable sliderRunnable;
    /**
     * Milliseconds between auto-scroll ticks, and also the wait before the first tick after setup
     * or resume.
     */
    private long sliderDelay = 2500;

    public HomeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the activity is stored here; onAttach(Context) stores it too, and
        // setActivity ignores contexts that are not an Activity.
        if (Build.VERSION.SDK_INT < 23) {
            setActivity(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setActivity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_with_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAdded()) {
            homeRecyclerView = view.findViewById(R.id.homeRecyclerView);
            sliderRecyclerView = view.findViewById(R.id.rv_slider);
            progressBar = view.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner black with MULTIPLY blending.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            swipeLayout.setColorSchemeColors(AppColors.COLOR_PRIMARY);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads the whole home response, so on success the first
                    // root category is selected again, not the one the user had chosen.
                    loadCategories();
                }
            });

        }
        // Starts the first home load as soon as the view exists, the same call the refresh gesture
        // makes.
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivity(activity);
        // sliderRunnable stays null until a load with at least one slide builds the slider;
        // removing before posting keeps a single tick chain running.
        if (sliderRunnable != null) {
            sliderHandler.removeCallbacks(sliderRunnable);
            sliderHandler.postDelayed(sliderRunnable, sliderDelay);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops auto-scrolling while the screen is not visible; onResume posts the runnable again.
        sliderHandler.removeCallbacks(sliderRunnable);
        onDestroyView();
        onDestroy();
        onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A context that is not an Activity leaves the previously stored activity unchanged.
     */
    protected void setActivity(Context activity) {
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
        }
    }

    @Override
    public void onCategorySelected(int categoryId, int position) {
        // Clears the selected flag on every root category and then sets it on the tapped one,
        // which the category adapter shows at full opacity and the rest at half.
        if (homeResponse != null && homeResponse.getRootCategories() != null && homeResponse.getRootCategories().size() > 0) {
            for (int i = 0; i < homeResponse.getRootCategories().size(); i++) {
                homeResponse.getRootCategories().get(i).setSelected(false);
            }
            homeResponse.getRootCategories().get(position).setSelected(true);
        }
        // Items are requested even when homeResponse has no root categories.
        loadItems(categoryId);
    }

    private void loadCategories() {
        // Shows the spinner and arms the 15 s fallback hide; both callbacks below cancel it and
        // end the refresh indicator.
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(hideProgressTask, 15000);
        SimpleApiClient.getRetrofit()
                .create(HomeService.class)
                .getHome(1, 3)
                .enqueue(new Callback<HomeResponse>() {
                    @Override
                    public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        handler.removeCallbacks(hideProgressTask);
                        progressBar.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        // Retrofit gives a null body for a non-2xx response, which goes to
                        // ErrorHandler.showError instead of the success check.
                        if (response.body() != null) {
                            if (response.body().getIsSucceeded()) {
                                homeResponse = response.body();
                                // The slider is set up before checking categories, so slides show
                                // even when the category list is empty.
                                setupSlider();
                                if (homeResponse.getRootCategories() != null && homeResponse.getRootCategories().size() > 0) {
                                    // With three root categories, index 0 is marked selected, the
                                    // list is built, and loadItems is called with the id of index
                                    // 0.
                                    homeResponse.getRootCategories().get(0).setSelected(true);
                                    // The list is built from the home response at once and rebuilt
                                    // when the items request succeeds.
                                    setupItemsList();
                                    loadItems(homeResponse.getRootCategories().get(0).getId());
                                }
                            } else {
                                // Only the first entry of the error list is shown.
                                ErrorHandler.showErrorDialog(new WeakReference<Context>(activity),
                                        response.body().getErrors().get(0).getErrorCode(),
                                        response.body().getErrors().get(0).getErrorMessage());
                            }
                        } else {
                            ErrorHandler.showError(response, new WeakReference<Context>(activity));
                        }
                    }

                    @Override
                    public void onFailure(Call<HomeResponse> call, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        handler.removeCallbacks(hideProgressTask);
                        progressBar.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        // Retrofit reports network failures as IOException, which gets the
                        // no-internet dialog; any other failure only stops the spinner.
                        if (throwable instanceof IOException)
                            DialogUtils.showNoInternetDialog(activity, true);
                    }
                });
    }

    private void loadItems(int categoryId) {
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(hideProgressTask, 15000);
        SimpleApiClient.getRetrofit().create(HomeService.class).getCategoryItems(categoryId).enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(hideProgressTask);
                progressBar.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);

                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        // Replaces only the category models. Sliders and root categories from the
                        // home load stay, so homeResponse must already be set by
                        // loadCategories.
                        homeResponse.setCategoryModels(response.body().getCategoryModels());
                        setupItemsList();
                    } else {
                        ErrorHandler.showErrorDialog(new WeakReference<Context>(activity),
                                response.body().getErrors().get(0).getErrorCode(),
                                response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    ErrorHandler.showError(response, new WeakReference<Context>(activity));
                }
            }

            @Override
            public void onFailure(Call<HomeResponse> call, Throwable throwable) {
                // A failed item load shows no dialog; the list keeps its previous contents.
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(hideProgressTask);
                progressBar.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void setupItemsList() {
        // Each call creates a new adapter and layout manager over the shared homeResponse, so the
        // list is rebuilt from the top.
        itemsAdapter = new ParentCategoryAdapter(activity, homeResponse);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        homeRecyclerView.setLayoutManager(layoutManager);
        homeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        homeRecyclerView.setAdapter(itemsAdapter);
        swipeLayout.setRefreshing(false);
        itemsAdapter.setListener(this);
    }

    private void setupSlider() {
        // With no slides the slider is hidden and nothing else is set up.
        if (homeResponse.getHomeSliders() == null || homeResponse.getHomeSliders().isEmpty()) {
            sliderRecyclerView.setVisibility(View.GONE);
            return;
        }

        // The adapter, snapping and auto-scroll runnable are set up only once. Later loads show
        // the slider again with a new adapter over their sliders, so only one runnable keeps
        // posting to sliderHandler.
        if (sliderAdapter == null) {
            sliderRecyclerView.setVisibility(View.VISIBLE);
            ScrollingLinearLayoutManager scrollingLinearLayoutManager = new ScrollingLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false, 3000);
            sliderAdapter = new SliderAdapter(activity, homeResponse.getHomeSliders());
            sliderRecyclerView.setLayoutManager(scrollingLinearLayoutManager);
            sliderRecyclerView.setAdapter(sliderAdapter);
            sliderRecyclerView.addOnScrollListener(new SliderScrollListener());
            // Snapping makes every swipe or smooth scroll settle on exactly one slide.
            new PagerSnapHelper().attachToRecyclerView(sliderRecyclerView);

            // Advances the slider periodically, wrapping back to the first item.
            sliderRunnable = new Runnable() {
                public void run() {
                    // With three slides the ticks move to 1, 2, then 3; at 3 the check fails, so
                    // the next tick resets to 0 and scrolls back to the first slide.
                    if (sliderPosition < homeResponse.getHomeSliders().size()) {
                        sliderRecyclerView.smoothScrollToPosition(++sliderPosition);
                    } else {
                        sliderPosition = 0;
                        sliderRecyclerView.smoothScrollToPosition(sliderPosition);
                    }
                    // Reposts itself, so the chain continues until onStop removes it.
                    sliderHandler.postDelayed(this, sliderDelay);
                }
            };
            sliderHandler.postDelayed(sliderRunnable, sliderDelay);
        } else {
            sliderRecyclerView.setVisibility(View.VISIBLE);
            // Later loads only swap the adapter; sliderPosition is not reset, so ticks go on from
            // the old index.
            sliderAdapter = new SliderAdapter(activity, homeResponse.getHomeSliders());
            sliderRecyclerView.setAdapter(sliderAdapter);
        }

    }

    /**
     * When the slider comes to rest, the auto-scroll goes on from the slide that is showing, so a
     * swipe by the user is not undone by the next tick. An index past the last slide is kept, so
     * that the next tick wraps to the first.
     */
    private class SliderScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // With three slides, a swipe that comes to rest on slide 1 while sliderPosition is
                // 2 sets it to 1, so the next tick goes to 2.
                if (position != RecyclerView.NO_POSITION && sliderPosition < recyclerView.getAdapter().getItemCount())
                    sliderPosition = position;
            }
        }
    }
}
