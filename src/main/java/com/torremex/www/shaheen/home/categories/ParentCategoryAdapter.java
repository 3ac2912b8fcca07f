/*
 * Builds the home screen list: row 0 shows the root categories in a horizontal strip, and each
 * later row shows one of the response's category models as a titled section. A model with
 * sub-categories gets a horizontal SubCategoryAdapter and a see-more link to SubCategory. Any
 * other model gets a ProductAdapter over its products and a see-more link to ItemsListActivity.
 * Rows map to data by index, so category model i appears at adapter position i + 1, and the
 * HomeListener from setListener must be set before the root row binds.
 */
package com.torremex.www.shaheen.home.categories;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.ViewIds;
import com.torremex.www.shaheen.home.HomeListener;
import com.torremex.www.shaheen.home.model.HomeResponse;
import com.torremex.www.shaheen.home.model.RootCategory;
import com.torremex.www.shaheen.items.CategoryModel;
import com.torremex.www.shaheen.items.ProductItems;
import com.torremex.www.shaheen.ordering.ItemsListActivity;
import com.torremex.www.shaheen.ordering.SubCategory;
import com.torremex.www.shaheen.utils.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ParentCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept as the given reference and read again on every bind, so each row shows the response's
     * lists as they stand when that row binds.
     */
    private final HomeResponse homeResponse;
    /**
     * Null until setListener is called; binding the root row needs it.
     */
    private HomeListener listener;
    /**
     * Set to 0 in the constructor; getItemViewType also compares the position against this value,
     * so only position 0 gets the root type.
     */
    private final int rootViewType;

    /**
     * Set to 1; used by every row after the root row.
     */
    private final int sectionViewType;

    /**
     * Must run before the root row binds, because bindCategories throws a NullPointerException
     * when no listener is set; the parameter check rejects a null listener at once.
     */
    public final void setListener(HomeListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    // The first row always holds the root categories
    @Override
    public int getItemCount() {
        // Adds one row for the root strip to the number of category models, so 4 models give 5
        // rows; null or empty models give a count of 1, leaving only the root row.
        return homeResponse.getCategoryModels() == null || homeResponse.getCategoryModels().isEmpty() ? 1 : homeResponse.getCategoryModels().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // rootViewType's value 0 doubles as the root row's position, so position 0 yields 0 and
        // any other position, such as 3, yields sectionViewType.
        return position == rootViewType ? rootViewType : sectionViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // A root row whose root categories are null or empty is not rebound and keeps whatever it
        // showed before.
        if (getItemViewType(position) == rootViewType) {
            if (!(homeResponse.getRootCategories() == null || homeResponse.getRootCategories().isEmpty())) {
                RootCategoryHolder rootCategoryHolder = (RootCategoryHolder) holder;
                List<RootCategory> rootCategories = homeResponse.getRootCategories();
                Intrinsics.checkExpressionValueIsNotNull(rootCategories, "homeResponse.rootCategories");
                rootCategoryHolder.bindCategories(rootCategories);
                return;
            }
        } else if (!(homeResponse.getCategoryModels() == null || homeResponse.getCategoryModels().isEmpty())) {
            List<CategoryModel> subCategories = homeResponse.getCategoryModels().get(position - 1).getSubItemCategoreis();
            // Sub-categories take precedence: the products of a model are used only when its
            // sub-category list is null or empty.
            if (!(subCategories == null || subCategories.isEmpty())) {
                CategorySectionHolder sectionHolder = (CategorySectionHolder) holder;
                List<CategoryModel> subItemCategoreis = homeResponse.getCategoryModels().get(position - 1).getSubItemCategoreis();
                Intrinsics.checkExpressionValueIsNotNull(subItemCategoreis, "homeResponse.categoryModel[po\u2026on - 1].subItemCategoreis");
                String name = homeResponse.getCategoryModels().get(position - 1).getName();
                Intrinsics.checkExpressionValueIsNotNull(name, "homeResponse.categoryModel[position - 1].name");
                String backgroundImageUrl = homeResponse.getCategoryModels().get(position - 1).getBackgroundImageUrl();
                Integer id = homeResponse.getCategoryModels().get(position - 1).getId();
                Intrinsics.checkExpressionValueIsNotNull(id, "homeResponse.categoryModel[position - 1].id");
                // A null id fails the check above before it is unboxed here.
                sectionHolder.bindSubCategories(subItemCategoreis, name, backgroundImageUrl, id.intValue());
                return;
            }

            // Reached when the model has no sub-categories; a null product list fails the check
            // below, while an empty one makes bindProducts hide the section.
            CategorySectionHolder sectionHolder = (CategorySectionHolder) holder;
            List<ProductItems> productItems = homeResponse.getCategoryModels().get(position - 1).getProductItems();
            Intrinsics.checkExpressionValueIsNotNull(productItems, "homeResponse.categoryModel[position - 1].productItems");
            String name = homeResponse.getCategoryModels().get(position - 1).getName();
            Intrinsics.checkExpressionValueIsNotNull(name, "homeResponse.categoryModel[position - 1].name");
            String backgroundImageUrl = homeResponse.getCategoryModels().get(position - 1).getBackgroundImageUrl();
            Integer id = homeResponse.getCategoryModels().get(position - 1).getId();
            Intrinsics.checkExpressionValueIsNotNull(id, "homeResponse.categoryModel[position - 1].id");
            sectionHolder.bindProducts(productItems, name, backgroundImageUrl, id.intValue());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Each view type is paired with one holder class, and onBindViewHolder casts the holder by
        // the same view type, so the two must stay in step.
        if (viewType == rootViewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_parent_categories, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(v, "v");
            return new ParentCategoryAdapter.RootCategoryHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.items_parent_products, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(v, "v");
            return new ParentCategoryAdapter.CategorySectionHolder(v);
        }
    }

    /**
     * Static accessors let the inner holder classes read the outer adapter's context and listener.
     */
    public static final Context contextOf(ParentCategoryAdapter adapter) {
        return adapter.context;
    }

    public static final HomeListener listenerOf(ParentCategoryAdapter adapter) {
        return adapter.listener;
    }

    /**
     * The context inflates rows, builds the inner layout managers and starts activities from the
     * see-more links.
     */
    public ParentCategoryAdapter(Context context, HomeResponse homeResponse) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(homeResponse, "homeResponse");
        this.context = context;
        this.homeResponse = homeResponse;
        this.rootViewType = 0;
        this.sectionViewType = 1;
    }

    public final class RootCategoryHolder extends RecyclerView.ViewHolder {
        private final RecyclerView categoryList;

        /**
         * Replaces the strip's layout manager and adapter on each bind, then scrolls to the first
         * category whose isSelected is true; an empty list hides the strip instead. At least one
         * category must be selected, because the first selected one is read at index 0.
         */
        public final void bindCategories(List<? extends RootCategory> categories) {
            Intrinsics.checkParameterIsNotNull(categories, "categories");
            if (!categories.isEmpty()) {
                categoryList.setVisibility(View.VISIBLE);
                Context ctx = contextOf(ParentCategoryAdapter.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false);
                categoryList.setLayoutManager(layoutManager);
                Context listContext = categoryList.getContext();
                Intrinsics.checkExpressionValueIsNotNull(listContext, "context");
                HomeListener homeListener = listenerOf(ParentCategoryAdapter.this);
                // With no listener set through setListener, the else branch raises a
                // NullPointerException through throwNpe.
                if (homeListener != null) {
                    categoryList.setAdapter(new CategoryAdapter(listContext, categories, homeListener));
                    ArrayList<RootCategory> selectedCategories = new ArrayList<>();
                    Iterator<? extends RootCategory> iterator = categories.iterator();

                    // Collects the selected categories in list order; only the first one is used
                    // below.
                    while (iterator.hasNext()) {
                        RootCategory element = iterator.next();
                        if (element.isSelected()) {
                            selectedCategories.add(element);
                        }
                    }

                    // Scroll so that the selected category starts at the middle of the screen
                    int selectedPosition = categories.indexOf(selectedCategories.get(0));
                    // scrollToPositionWithOffset measures the offset from the list's start edge,
                    // so on a 1080-pixel-wide screen the selected item starts 540 pixels in.
                    int centerOfScreen = AppUtils.getScreenWidth() / 2;
                    Log.e("centerOfScreen", String.valueOf(centerOfScreen));
                    layoutManager.scrollToPositionWithOffset(selectedPosition, centerOfScreen);
                } else {
                    Intrinsics.throwNpe();
                }
            } else {
                categoryList.setVisibility(View.GONE);
            }

        }

        /**
         * Caches the inner horizontal list found under rv_category.
         */
        public RootCategoryHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            RecyclerView recyclerView = itemView.findViewById(ViewIds.rv_category);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "itemView.rv_category");
            this.categoryList = recyclerView;
        }
    }

    /**
     * Each bind method sets all four visibilities (header, list, title, see-more) in both
     * branches, so a recycled row does not keep the previous section's visibility.
     */
    public final class CategorySectionHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout header;
        private final ImageView image;
        private final RecyclerView productList;
        private final TextView seeMore;
        private final TextView title;

        /**
         * Shows a non-empty sub-category list in a horizontal SubCategoryAdapter and wires
         * see-more to SubCategory; an empty list hides the section. The layout manager and adapter
         * are replaced on every bind.
         */
        public final void bindSubCategories(final List<? extends CategoryModel> subItemCategories, final String titleString, final String imageUrl, final int categoryId) {
            Intrinsics.checkParameterIsNotNull(subItemCategories, "subCategories");
            Intrinsics.checkParameterIsNotNull(titleString, "titleString");
            if (!subItemCategories.isEmpty()) {
                productList.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                seeMore.setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
                title.setText(titleString);
                Context ctx = contextOf(ParentCategoryAdapter.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false);
                productList.setLayoutManager(layoutManager);
                Context listContext = productList.getContext();
                Intrinsics.checkExpressionValueIsNotNull(listContext, "context");
                productList.setAdapter(new SubCategoryAdapter(listContext, subItemCategories));
                seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(contextOf(ParentCategoryAdapter.this), SubCategory.class);
                        intent.putExtra("Title", titleString);
                        // The category id is sent as a String, so id 42 goes out as "42";
                        // ProductAdapter's basket intent puts an int instead.
                        intent.putExtra("id", String.valueOf(categoryId));
                        intent.putExtra("selectedBrandId", "1");
                        intent.putExtra("selectedBrandName", "acmebrand");
                        contextOf(ParentCategoryAdapter.this).startActivity(intent);
                    }
                });
                // A null or empty URL loads the gray color resource fitted to the view; otherwise
                // the URL loads with that color as its placeholder.
                if (!(imageUrl == null || imageUrl.length() == 0)) {
                    RequestCreator requestCreator = Picasso.get().load(imageUrl);
                    requestCreator.placeholder(R.color.grayTrans);
                    requestCreator.into(image);
                } else {
                    RequestCreator requestCreator = Picasso.get().load(R.color.grayTrans);
                    requestCreator.fit();
                    requestCreator.into(image);
                }
            } else {
                header.setVisibility(View.GONE);
                productList.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                seeMore.setVisibility(View.GONE);
            }

        }

        /**
         * Works like bindSubCategories, but lists products in a ProductAdapter that is not full
         * width, and see-more opens ItemsListActivity with the same extras.
         */
        public final void bindProducts(List<? extends ProductItems> productItems, final String titleString, String imageUrl, final int categoryId) {
            Intrinsics.checkParameterIsNotNull(productItems, "products");
            Intrinsics.checkParameterIsNotNull(titleString, "titleString");
            if (!productItems.isEmpty()) {
                productList.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                seeMore.setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
                title.setText(titleString);
                Context ctx = contextOf(ParentCategoryAdapter.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false);
                productList.setLayoutManager(layoutManager);
                Context listContext = productList.getContext();
                Intrinsics.checkExpressionValueIsNotNull(listContext, "context");
                // Passing false for fullWidth sizes each product card to the screen width divided
                // by 2.5.
                productList.setAdapter(new ProductAdapter(listContext, productItems, false));
                seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(contextOf(ParentCategoryAdapter.this), ItemsListActivity.class);
                        intent.putExtra("Title", titleString);
                        intent.putExtra("id", String.valueOf(categoryId));
                        intent.putExtra("selectedBrandId", "1");
                        intent.putExtra("selectedBrandName", "acmebrand");
                        contextOf(ParentCategoryAdapter.this).startActivity(intent);
                    }
                });
                if (!(imageUrl == null || imageUrl.length() == 0)) {
                    RequestCreator requestCreator = Picasso.get().load(imageUrl);
                    requestCreator.placeholder(R.color.grayTrans);
                    requestCreator.into(image);
                } else {
                    RequestCreator requestCreator = Picasso.get().load(R.color.grayTrans);
                    requestCreator.fit();
                    requestCreator.into(image);
                }
            } else {
                header.setVisibility(View.GONE);
                productList.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                seeMore.setVisibility(View.GONE);
            }

        }

        /**
         * Looks up each child view once; the checks throw if the layout lacks any of the five ids.
         */
        public CategorySectionHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            TextView textView = itemView.findViewById(ViewIds.productsTitle);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.productsTitle");
            this.title = textView;
            RecyclerView recyclerView = itemView.findViewById(ViewIds.rv_products);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "itemView.rv_products");
            this.productList = recyclerView;
            textView = itemView.findViewById(ViewIds.seeMore);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.seeMore");
            this.seeMore = textView;
            ImageView imageView = itemView.findViewById(ViewIds.subCategoryImage);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "itemView.subCategoryImage");
            this.image = imageView;
            RelativeLayout layout = itemView.findViewById(ViewIds.headerLayout);
            Intrinsics.checkExpressionValueIsNotNull(layout, "itemView.headerLayout");
            this.header = layout;
        }
    }
}
