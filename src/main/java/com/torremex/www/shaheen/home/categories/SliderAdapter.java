/*
 * Shows home slider banners as full-width image rows whose height is half the screen width. Each
 * image is fitted and center-cropped, and a placeholder drawable is used when the URL is missing.
 * Tapping a banner whose hasProduct flag is true opens AddToBasketActivity for its linked product
 * item; taps on other banners do nothing.
 */
package com.torremex.www.shaheen.home.categories;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.ViewIds;
import com.torremex.www.shaheen.addToBasket.AddToBasketActivity;
import com.torremex.www.shaheen.home.model.HomeSlider;
import com.torremex.www.shaheen.utils.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderHolder> {
    private final Context context;
    private final List<HomeSlider> children;

    @Override
    public SliderAdapter.SliderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item, parent, false);
        int screenWidth = AppUtils.getScreenWidth();
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        // The height is half the screen width, so a 1080-pixel screen gives
        // 540-pixel-high slides in a 2:1 frame that centerCrop fills.
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, screenWidth / 2));
        return new SliderAdapter.SliderHolder(v);
    }

    /**
     * Static accessor for the outer context, used by the click listener.
     */
    public static final Context contextOf(SliderAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getItemCount() {
        return this.children.size();
    }

    @Override
    public void onBindViewHolder(SliderAdapter.SliderHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final HomeSlider child = this.children.get(position);
        // Both branches fit and center-crop, so a missing URL shows the placeholder cropped to the
        // same frame.
        if (!(child.getImageUrl() == null || child.getImageUrl().length() == 0)) {
            RequestCreator requestCreator = Picasso.get().load(child.getImageUrl());
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.placeholder(R.drawable.place_holder);
            requestCreator.into(holder.getImage());
        } else {
            RequestCreator requestCreator = Picasso.get().load(R.drawable.place_holder);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(holder.getImage());
        }

        holder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A null hasProduct fails the check and throws instead of being read as false.
                Boolean hasProduct = child.getHasProduct();
                Intrinsics.checkExpressionValueIsNotNull(hasProduct, "child.hasProduct");
                if (hasProduct) {
                    // Sends the same Title, id and UrlImage extras as ProductAdapter, with the
                    // product item id as an int.
                    Intent intent = new Intent(contextOf(SliderAdapter.this), AddToBasketActivity.class);
                    intent.putExtra("Title", child.getProductName());
                    Integer productItemId = child.getProductItemId();
                    Intrinsics.checkExpressionValueIsNotNull(productItemId, "child.productItemId");
                    intent.putExtra("id", productItemId.intValue());
                    intent.putExtra("UrlImage", child.getImageUrl());
                    contextOf(SliderAdapter.this).startActivity(intent);
                }

            }
        });
    }

    /**
     * The adapter only reads from the list, so the unchecked cast is never used to insert
     * elements.
     */
    @SuppressWarnings("unchecked")
    public SliderAdapter(Context context, List<? extends HomeSlider> children) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(children, "children");
        this.context = context;
        this.children = (List<HomeSlider>) children;
    }

    public final class SliderHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        public final ImageView getImage() {
            return this.image;
        }

        /**
         * Finds the image under sliderImage; the check throws if the layout lacks it.
         */
        public SliderHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            ImageView imageView = itemView.findViewById(ViewIds.sliderImage);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "itemView.sliderImage");
            this.image = imageView;
        }
    }
}
