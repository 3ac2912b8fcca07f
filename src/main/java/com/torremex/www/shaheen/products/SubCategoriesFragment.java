/*
 * Shows the subcategories of one parent category in a grid, fetched page by page from the API.
 * loadCategories fetches page 1 into categories and hands its list to the adapter. The adapter
 * then calls loadNextPage as it draws the last rows, and each further page is appended to that
 * list and redrawn. categories, pageNumber and loading are shared by these paths, and loading
 * allows only one next-page request at a time. Failed or empty results replace the grid with an
 * animated state panel, and a tap opens either a deeper subcategory screen or an item list.
 */
package com.torremex.www.shaheen.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.CategoriesItems;
import com.torremex.www.shaheen.items.CategoryModel;
import com.torremex.www.shaheen.ordering.ItemsListActivity;
import com.torremex.www.shaheen.ordering.SubCategory;
import com.torremex.www.shaheen.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubCategoriesFragment extends Fragment {

    /**
     * Argument key holding the parent category id, written by newInstance and read back in
     * onCreate.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * brandName and brandId are only passed on as extras when a grid item is tapped.
     */
    private String brandName;
    private int brandId;
    private int parentCategoryId;
    private GridView gridView;
    /**
     * The latest page-1 response. Later pages are appended to its list, which the click handler
     * indexes by grid position.
     */
    private CategoriesItems categories;
    private CategoryAdapter adapter;
    private ProgressBar progressBar;
    private View networkLayout;
    private RelativeLayout circleLayout;
    private ImageView networkImage;
    private Button sendButton;
    private TextView stateText;
    private TextView stateDescText;
    /**
     * Guards loadNextPage. After an empty or unsuccessful page response it stays true; a page
     * that fails, comes without a body or is not sent clears it.
     */
    private boolean loading;
    /**
     * The last page requested. Page 1 comes from loadCategories, so the first loadNextPage asks
     * for page 2.
     */
    private int pageNumber = 1;
    private Activity activity;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and
     * hideProgressTask runs there.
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
     * Requests page 1 for this parent category and replaces categories wholesale, dropping any
     * pages appended before.
     */
    private void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkUtils.isConnected(activity)) {
            // Always asks for page 1 and leaves the page counter used by loadNextPage as it is.
            Call<CategoriesItems> call = ApiClient.getInstance(activity).getApiService().getSubCategories(parentCategoryId, 1);

            call.enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    progressBar.setVisibility(View.GONE);
                    // A null body shows the retry state, as a failure does.
                    if (response.body() != null) {
                        categories = response.body();
                        if (categories != null) {
                            // A null or empty list shows the empty panel instead of an empty grid.
                            if (categories.getCategoryModel() == null || categories.getCategoryModel().size() < 1) {

                                showEmptyState();
                            } else {
                                showCategories();
                            }
                        }
                    } else
                        showNoInternetState();
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    showNoInternetState();
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            showNoInternetState();
        }
    }


    /**
     * The keys written here must match those read back in onCreate. A missing bundle leaves
     * parentCategoryId and brandId at 0 and brandName null.
     */
    public static SubCategoriesFragment newInstance(int parentCategoryId, String selectedBrandName, int selectedBrandId)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, parentCategoryId);
        args.putString("selectedBrandName", selectedBrandName);
        args.putInt("selectedBrandId", selectedBrandId);
        SubCategoriesFragment fragment = new SubCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first call creates the adapter with this fragment as its listener, so drawn rows can
     * call loadNextPage. Later calls pass the list to setCategories, which notifies the grid, so
     * rows appended by loadNextPage appear.
     */
    private void showCategories() {
        if (adapter == null) {
            adapter = new CategoryAdapter(activity, R.layout.sub_categories_items, categories.getCategoryModel(), this);
            gridView.setAdapter(adapter);
        } else
            adapter.setCategories(categories.getCategoryModel());
    }

    private void showEmptyState() {
        networkLayout.setVisibility(View.VISIBLE);
        networkImage.setBackgroundResource(R.drawable.no_item);

        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));

        // Reveals the pieces in turn: the circle at 250 ms, the image at 500 ms and both texts at
        // 750 ms. Unlike the no-internet panel, this one shows no retry button.
        circleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                circleLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circleLayout);
            }
        }, 250);

        networkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                networkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(networkImage);
            }
        }, 500);

        stateText.postDelayed(new Runnable() {
            @Override

            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);
    }

    /**
     * Uses the same staged reveal as the empty panel, then adds the retry button at 1000 ms.
     */
    private void showNoInternetState() {
        networkLayout.setVisibility(View.VISIBLE);
        networkImage.setBackgroundResource(R.drawable.no_internet);

        stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));

        circleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                circleLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circleLayout);
            }
        }, 250);

        networkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                networkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(networkImage);
            }
        }, 500);

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);

        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(sendButton);
            }
        }, 1000);

        // The listener is set again on each call and replaces the one before. Retry puts every
        // piece back to hidden, so the next reveal fades them in from nothing, and then requests
        // page 1 again.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.INVISIBLE);
                networkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

                loadCategories();
            }
        });
    }

    public void loadNextPage() {
        if (loading)
            return;

        // Set before the connectivity check, so a call made while this one is pending returns at
        // once.
        loading = true;
        // Incremented before the request and rolled back where the page fails or is not sent, so
        // the next scroll to the end asks for it again.
        pageNumber++;

        if (NetworkUtils.isConnected(activity)) {

            progressBar.setVisibility(View.VISIBLE);
            // Hide the progress bar if no response arrives in time
            handler.postDelayed(hideProgressTask, 7000);

            Call<CategoriesItems> call = ApiClient.getInstance(activity).getApiService().getSubCategories(parentCategoryId, pageNumber);
            call.enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    // A response cancels the 7-second fallback because the bar is hidden here
                    // directly.
                    handler.removeCallbacks(hideProgressTask);
                    progressBar.setVisibility(View.GONE);

                    if (response.body() != null) {
                        CategoriesItems nextCategories = response.body();

                        // If the response is not successful, loading stays true.
                        if (nextCategories.getIsSucceeded()) {
                            if (nextCategories.getCategoryModel() == null || nextCategories.getCategoryModel().size() < 1) {
                                loading = true;
                            } else {
                                loading = false;
                                // Appending to the list held by categories keeps click positions
                                // in line with grid rows; showCategories then passes the longer
                                // list to the adapter.
                                categories.getCategoryModel().addAll(nextCategories.getCategoryModel());
                                showCategories();
                            }
                        }
                    } else {
                        loading = false;
                        pageNumber--;
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    // hideProgressTask is not removed here, so the spinner hides after 7 seconds.
                    loading = false;
                    pageNumber--;
                }
            });
        } else {
            loading = false;
            // Offline, the counter goes back, for example from 3 to 2, so the next call asks for
            // page 3 again.
            pageNumber--;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not an Activity, activity stays null, and the connectivity checks and
        // API calls made with it receive null.
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentCategoryId = getArguments().getInt(ARG_PAGE);
            brandName = getArguments().getString("selectedBrandName");
            brandId = getArguments().getInt("selectedBrandId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_page, container, false);
        // Views are bound and loading starts only when the fragment is attached. Otherwise the
        // inflated layout is returned with no fields set.
        if (isAdded()) {
            gridView = view.findViewById(R.id.gridview);


            progressBar = view.findViewById(R.id.progressBar);
            // Tints the spinner's indeterminate drawable with the primary dark colour.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
            networkLayout = view.findViewById(R.id.NetworkLayout);

            circleLayout = view.findViewById(R.id.circle);
            networkImage = view.findViewById(R.id.NetworkImage);

            stateText = view.findViewById(R.id.stateText);

            stateDescText = view.findViewById(R.id.stateDescText);

            sendButton = view.findViewById(R.id.sendButton);



            // Checks connectivity up front so that offline, the panel shows without touching the
            // progress bar. loadCategories repeats the check for the retry path.
            if (!NetworkUtils.isConnected(activity))
                showNoInternetState();
            else
                loadCategories();

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                    // A category with subcategories opens SubCategory, and any other opens
                    // ItemsListActivity. Both get the same extras, with the id sent as a String.
                    if(categories.getCategoryModel().get(position).getHasSubCategory()){
                        Intent intent = new Intent(activity, SubCategory.class);
                        intent.putExtra("Title", categories.getCategoryModel().get(position).getName());
                        intent.putExtra("id", ""+categories.getCategoryModel().get(position).getId());
                        intent.putExtra("selectedBrandId", brandId);
                        intent.putExtra("selectedBrandName", brandName);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ItemsListActivity.class);
                        intent.putExtra("Title", categories.getCategoryModel().get(position).getName());
                        intent.putExtra("id", ""+categories.getCategoryModel().get(position).getId());
                        intent.putExtra("selectedBrandId", brandId);
                        intent.putExtra("selectedBrandName", brandName);
                        startActivity(intent);
                    }
                }
            });


        }
        return view;
    }
}
