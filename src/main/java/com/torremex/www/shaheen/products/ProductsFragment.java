/*
 * Shows one tab's products in a grid. onCreate reads the bundle written by newInstance, and
 * onCreateView binds the views and calls loadItems. loadItems asks for page 1 through
 * firstPageCallback, either by category or, when mostPopular is set, as most-popular items for the
 * brand. loadNextPage asks for later pages through moreItemsCallback, which appends them to the
 * same products list and hands it to the adapter; loadingMore and pageNumber keep one page request
 * in flight at a time. Empty and error results reveal an overlay whose parts fade in one after
 * another, and tapping an item opens AddToBasketPager with the whole loaded list.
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
import com.torremex.www.shaheen.addToBasket.AddToBasketPager;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.ProductsItems;
import com.torremex.www.shaheen.ordering.ProductsAdapter;
import com.torremex.www.shaheen.utils.NetworkUtils;

import retrofit2.Response;

/**
 * Listens for grid taps itself; it is registered in onCreateView.
 */
public class ProductsFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Holds the category id passed by ProductsPagerAdapter, sent as the category to
     * getCategoryItems; the page index is pageNumber.
     */
    private int categoryId;
    /**
     * Holds the first page's reply; later pages are appended into its item list.
     */
    private ProductsItems products;
    private GridView gridView;
    private ProgressBar progressBar;
    /**
     * One callback object is reused for every first-page request, retries included.
     */
    private FirstPageCallback firstPageCallback = new FirstPageCallback();

        // Network Error
    private View networkLayout;
    private RelativeLayout circleLayout;
    private ImageView networkImage;
    private TextView stateText, stateDescText;
    private Button sendButton;

    private String categoryName;
    private boolean mostPopular;
    private String selectedBrandName;
    private int selectedBrandId;

    /**
     * Index of the last page asked for; loadNextPage raises it before sending and lowers it again
     * when nothing usable came back.
     */
    private int pageNumber = 1;
    private boolean loadingMore;
    private Handler handler = new Handler();
    /**
     * Hides the spinner 7 seconds after a next-page request if no reply has come; every reply
     * removes it first.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if(progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    private MoreItemsCallback moreItemsCallback = new MoreItemsCallback();
    /**
     * The bundle keys must match those read back in onCreate.
     */
    public static ProductsFragment newInstance(int categoryId, String categoryName, boolean mostPopular, String selectedBrandName, int selectedBrandId) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", categoryId);
        args.putString("CategoryName", categoryName);
        args.putString("selectedBrandName", selectedBrandName);
        args.putInt("selectedBrandId", selectedBrandId);
        args.putBoolean("IsMostPopular", mostPopular);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Always asks for page 1, whatever pageNumber holds; most-popular requests send
     * selectedBrandId and not categoryId.
     */
    private void loadItems(){
        // Without a connection the error overlay is shown and no request is sent.
        if(!NetworkUtils.isConnected(activity))
            showNetworkError();
        else{
            progressBar.setVisibility(View.VISIBLE);
            if(mostPopular)
                ApiClient.getInstance(activity).getApiService().getMostPopularItems(selectedBrandId, 1).enqueue(firstPageCallback);
            else
                ApiClient.getInstance(activity).getApiService().getCategoryItems(categoryId, 1).enqueue(firstPageCallback);
        }
    }

    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null unless the fragment is attached to an Activity; showItems skips its
        // work while it is null.
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("ARG_PAGE");
            categoryName = getArguments().getString("CategoryName");
            selectedBrandName = getArguments().getString("selectedBrandName");
            selectedBrandId = getArguments().getInt("selectedBrandId");
            mostPopular = getArguments().getBoolean("IsMostPopular");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_fragment, container, false);
        // Views are bound and loading starts only while the fragment is added, since the spinner
        // tint and the requests need activity.
        if (isAdded()) {
            gridView = view.findViewById(R.id.listView);
            progressBar = view.findViewById(R.id.progressBar);
            // Tints the spinner with colorPrimaryDark using MULTIPLY.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources()
                    .getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
            networkLayout = view.findViewById(R.id.NetworkLayout);
            circleLayout = view.findViewById(R.id.circle);
            networkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);

            // Called after every view is bound, since both callbacks and the overlays use these
            // fields.
            loadItems();
            gridView.setOnItemClickListener(this);
        }
        return view;
    }

    private ProductsAdapter adapter;

    private void showItems() {
        if (activity != null) {
            // The adapter is built once from the first page's list; later calls pass the grown
            // list to updateItems.
            if (adapter == null) {
                adapter = new ProductsAdapter(activity, R.string.app_name,
                        products.getProductItems(), ProductsFragment.this,selectedBrandName,selectedBrandId);
                gridView.setAdapter(adapter);
            } else
                adapter.updateItems(products.getProductItems());
        }
    }


    /**
     * Reveals the no-items overlay in steps: circle at 250 ms, image at 750 ms, both texts at 1000
     * ms; unlike the network error it shows no retry button.
     */
    private void showEmptyState(){
        networkLayout.setVisibility(View.VISIBLE);
        networkImage.setBackgroundResource(R.drawable.no_item);
        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));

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
        }, 750);

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 1000);

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 1000);
    }

    /**
     * Reveals the no-internet overlay in steps at 250, 500, 750, 750 and 1000 ms, the retry button
     * last.
     */
    private void showNetworkError() {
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


        // Retry hides the overlay and returns its parts to INVISIBLE, so the next error fades them
        // in again, then asks for page 1 again.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.INVISIBLE);
                networkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

                loadItems();
            }
        });

    }

    /**
     * Public entry for the next page: with pageNumber at 1 it asks for page 2, and a failed or
     * bodiless reply brings pageNumber back to 1 so the same page is asked for next time.
     */
    public void loadNextPage() {
        if (loadingMore)
            return;
        loadingMore = true;
        pageNumber++;
        if (NetworkUtils.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            // Hides the spinner after 7 seconds if no reply has come.
            handler.postDelayed(hideProgressTask, 7000);

            if(mostPopular)
                ApiClient.getInstance(activity).getApiService().getMostPopularItems(selectedBrandId, pageNumber)
                        .enqueue(moreItemsCallback);
            else
                ApiClient.getInstance(activity).getApiService().getCategoryItems(categoryId, pageNumber)
                        .enqueue(moreItemsCallback);
        } else {
            // Nothing was sent: the next scroll to the end asks for this page again
            loadingMore = false;
            pageNumber--;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole loaded list as JSON, and the tapped position, which indexes into that
        // list.
        Intent intent = new Intent(activity, AddToBasketPager.class);
        intent.putExtra("itemsObject", new com.google.gson.Gson().toJson(products));
        intent.putExtra("position", position);
        intent.putExtra("CategoryName", categoryName);
        intent.putExtra("selectedBrandName", selectedBrandName+"");
        intent.putExtra("selectedBrandId", selectedBrandId);
        startActivity(intent);
    }

    private class FirstPageCallback implements retrofit2.Callback<ProductsItems> {
        @Override
        public void onResponse(retrofit2.Call<ProductsItems> call, Response<ProductsItems> response) {
            progressBar.setVisibility(View.GONE);
            // A null response.body() shows the error state with its retry button, as a failure does.
            if(response.body() != null){
                products = response.body();
                // A null or empty list shows the empty overlay instead of an empty grid.
                if (products.getProductItems() != null
                            && products.getProductItems().size() > 0 ) {
                    showItems();
                } else {
                    showEmptyState();
                }
            } else
                showNetworkError();
        }

        @Override
        public void onFailure(retrofit2.Call<ProductsItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            showNetworkError();
        }
    }

    private class MoreItemsCallback implements retrofit2.Callback<ProductsItems> {
        @Override
        public void onResponse(retrofit2.Call<ProductsItems> call, Response<ProductsItems> response) {
            // Cancels the 7-second hide, since the spinner is hidden right here.
            handler.removeCallbacks(ProductsFragment.this.hideProgressTask);
            ProductsFragment.this.progressBar.setVisibility(View.GONE);

            if(response.body() != null){
                ProductsItems nextProducts = response.body();
                // Pages not marked as succeeded are ignored, leaving the flag set so paging stops.
                // A reply without a body, like a failure, leaves the page to be asked for again.
                if(nextProducts.getIsSucceeded()){
                    // An empty page sets loadingMore for good, so no later page is asked for.
                    if(nextProducts.getProductItems() != null && nextProducts.getProductItems().size() >= 1){
                        loadingMore = false;
                        // Appends to the list the adapter was given, and showItems passes the
                        // grown list on.
                        products.getProductItems().addAll(nextProducts.getProductItems());
                        if (ProductsFragment.this.products.getProductItems() != null
                                && ProductsFragment.this.products.getProductItems().size() > 0 )
                            showItems();
                    }else
                        loadingMore = true;
                }
            } else {
                loadingMore = false;
                pageNumber--;
            }
        }

        @Override
        public void onFailure(retrofit2.Call<ProductsItems> call, Throwable t) {
            handler.removeCallbacks(ProductsFragment.this.hideProgressTask);
            ProductsFragment.this.progressBar.setVisibility(View.GONE);
            // A failure clears the guard and steps pageNumber back, so the next call asks for the
            // same page.
            loadingMore = false;
            pageNumber--;
        }
    }
}
