/*
 * Shows the first two categories from the server as two tiles, each with a background image and a
 * title, and opens PagerActivity for whichever tile is tapped. A load starts once the view is
 * built and again on each pull-to-refresh, and the single CategoriesCallback stores the reply in
 * items and fills the tiles. The click listeners read the same items field, so a tap does nothing
 * until a reply with at least two categories has arrived. onAttach must have stored the host
 * Activity before a load or a tap, because both use it as their Context.
 */
package com.torremex.www.shaheen.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.CategoriesItems;
import com.torremex.www.shaheen.products.PagerActivity;
import com.torremex.www.shaheen.utils.AppState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach only when the context is an Activity, and otherwise left null.
     */
    private Activity activity;
    private ImageView offersImage;
    private ImageView categoryImage;
    private TextView offersTitle;
    private TextView categoryTitle;
    /**
     * Holds the last non-null response body and is null until the first reply. Both tile listeners
     * read from it.
     */
    private CategoriesItems items;
    /**
     * Shared by both tile listeners and rebuilt on every tap.
     */
    private Intent myIntent;

    private SwipeRefreshLayout swipeContainer;

    public Home() {
    }


    /**
     * The first load and every refresh all reply into this one instance.
     */
    public CategoriesCallback categoriesCallback = new CategoriesCallback();

    @Override
    public void onRefresh() {
        // Called by the SwipeRefreshLayout on a pull gesture. The callback turns the spinner off
        // again.
        loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When isAdded() returns false the views stay unbound, no listeners are set and no load starts.
        if (!isAdded()) {
            return;
        }
        swipeContainer = view.findViewById(R.id.swipeContainer);
        offersImage = view.findViewById(R.id.offersImage);
        categoryImage = view.findViewById(R.id.categoryImage);
        offersTitle = view.findViewById(R.id.offersTitle);
        categoryTitle = view.findViewById(R.id.categoryTitle);

        offersImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tile 0 also needs at least two categories, the same test the callback uses
                // before filling the tiles, so with a single category neither tile responds.
                if (items == null || items.getCategoryModel() == null || items.getCategoryModel().size() < 2)
                    return;

                myIntent = new Intent(activity, PagerActivity.class);
                myIntent.putExtra("Title", items.getCategoryModel().get(0).getName());
                myIntent.putExtra("id", items.getCategoryModel().get(0).getId());
                // Both tiles send position 0 and the same fixed brand name and brand id. Only
                // Title and id differ between them.
                myIntent.putExtra("position", 0);
                myIntent.putExtra("selectedBrandName", "Shaheen");
                myIntent.putExtra("selectedBrandId", 1);
                activity.startActivity(myIntent);

            }
        });
        categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items == null || items.getCategoryModel() == null || items.getCategoryModel().size() < 2)
                    return;

                myIntent = new Intent(activity, PagerActivity.class);
                // The second tile reads index 1 where the first reads index 0.
                myIntent.putExtra("Title", items.getCategoryModel().get(1).getName());
                myIntent.putExtra("id", items.getCategoryModel().get(1).getId());
                myIntent.putExtra("position", 0);
                myIntent.putExtra("selectedBrandName", "Shaheen");
                myIntent.putExtra("selectedBrandId", 1);
                activity.startActivity(myIntent);

            }
        });


        swipeContainer.setOnRefreshListener(this);
        // This must run after swipeContainer is bound, because loadCategories calls setRefreshing
        // on it straight away.
        loadCategories();


    }

    public class CategoriesCallback implements Callback<CategoriesItems> {

        @Override
        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
            // The spinner is stopped first, so it also stops when the body is null.
            swipeContainer.setRefreshing(false);
            // Retrofit gives a null body for an unsuccessful HTTP status, so the tiles keep
            // whatever they showed before.
            if (response.body() != null) {
                // items is replaced even when the new list has fewer than two entries, which turns
                // off both taps while the old tiles stay on screen.
                items = response.body();
                if (items.getCategoryModel() != null && items.getCategoryModel().size() >= 2) {
                    RequestCreator request = Picasso.get().load(items.getCategoryModel().get(0).getBackgroundImageUrl());
                    // The placeholder shows until Picasso has loaded the image.
                    request.placeholder(R.drawable.place_holder);
                    request.into(offersImage);

                    request = Picasso.get().load(items.getCategoryModel().get(1).getBackgroundImageUrl());
                    request.placeholder(R.drawable.place_holder);
                    request.into(categoryImage);

                    offersTitle.setText(items.getCategoryModel().get(0).getName());
                    categoryTitle.setText(items.getCategoryModel().get(1).getName());
                }
            }
        }

        @Override
        public void onFailure(Call<CategoriesItems> call, Throwable t) {
            // A failed call only stops the spinner, so the earlier items and tiles stay in place.
            swipeContainer.setRefreshing(false);
        }
    }

    private void loadCategories() {
        // The spinner is also shown for the first load, not only after a pull.
        swipeContainer.setRefreshing(true);
        // Guests, with no sessionToken, load the plain category list; signed-in users load the per-user
        // list.
        if (AppState.sessionToken == null) {
            ApiClient.getInstance(activity).getApiService().getBrandCategories(1, 1).enqueue(categoriesCallback);

        } else {
            // Both branches reply into the same callback, so the screen is filled the same way
            // whichever list comes back.
            ApiClient.getInstance(activity).getApiService().getCustomerBrandCategories(1, 0, 1).enqueue(categoriesCallback);

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


}
