/*
 * Shows products as cards with an image, a name and a price, taking the price from the first entry
 * of each product's price list. When that entry has a positive offer price, the regular price is
 * struck through and the offer price is shown beside it. Tapping the image or the name goes
 * through handleClick to openAddToBasket, which starts AddToBasketActivity for the product at that
 * position. With fullWidth false each card is sized to a fraction of the screen width.
 */
package com.torremex.www.shaheen.home.categories;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.ViewIds;
import com.torremex.www.shaheen.addToBasket.AddToBasketActivity;
import com.torremex.www.shaheen.items.ProductItemPrices;
import com.torremex.www.shaheen.items.ProductItems;
import com.torremex.www.shaheen.utils.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import kotlin.jvm.internal.Intrinsics;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.List;

public final class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {
    private final Context context;
    private final List<ProductItems> items;
    /**
     * When false, onCreateViewHolder narrows each card; when true, the layout keeps its own width.
     */
    private final boolean fullWidth;

    /**
     * Static bridge that the click listeners use to reach the private openAddToBasket.
     */
    public static final void handleClick(ProductAdapter adapter, int position) {
        adapter.openAddToBasket(position);
    }

    /**
     * Caches the card's image, title, price and offer price views; the getters expose them to
     * onBindViewHolder.
     */
    public final class ProductHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView price;
        private final TextView offerPrice;

        public final TextView getOfferPrice() {
            return this.offerPrice;
        }

        public final TextView getPrice() {
            return this.price;
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public ProductHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            ImageView imageView = itemView.findViewById(ViewIds.productImage);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "itemView.productImage");
            this.image = imageView;
            TextView textView = itemView.findViewById(ViewIds.productTitle);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.productTitle");
            this.title = textView;
            textView = itemView.findViewById(ViewIds.price);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.price");
            this.price = textView;
            textView = itemView.findViewById(ViewIds.offerPrice);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.offerPrice");
            this.offerPrice = textView;
        }
    }

    /**
     * Passes the product's name, its id as an int and its image URL; a null id fails the check
     * before it is unboxed.
     */
    private final void openAddToBasket(int position) {
        Intent intent = new Intent(this.context, AddToBasketActivity.class);
        intent.putExtra("Title", this.items.get(position).getName());
        Integer id = this.items.get(position).getId();
        Intrinsics.checkExpressionValueIsNotNull(id, "items[position].id");
        intent.putExtra("id", id.intValue());
        intent.putExtra("UrlImage", this.items.get(position).getImageUrl());
        this.context.startActivity(intent);
    }

    @Override
    public ProductAdapter.ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_home, parent, false);
        if (!this.fullWidth) {
            // Show about two and a half items across the screen
            int width = (int) (AppUtils.getScreenWidth() / 2.5D);
            Intrinsics.checkExpressionValueIsNotNull(v, "v");
            // On a 1080-pixel screen the width is 1080 / 2.5 = 432 pixels, with the fraction
            // truncated by the cast.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(layoutParams);
        }

        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new ProductAdapter.ProductHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final ProductAdapter.ProductHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final ProductItems child = this.items.get(position);
        // A null or empty image URL loads the placeholder drawable instead, so a recycled card
        // shows the placeholder rather than the previous product's image.
        if (!(child.getImageUrl() == null || child.getImageUrl().length() == 0)) {
            RequestCreator requestCreator = Picasso.get().load(child.getImageUrl());
            requestCreator.placeholder(R.drawable.place_holder);
            requestCreator.into(holder.getImage());
        } else {
            Picasso.get().load(R.drawable.place_holder).into(holder.getImage());
        }

        holder.getTitle().setText(child.getName());
        if (child.getProductItemPrices() != null && child.getProductItemPrices().size() > 0) {
            ProductItemPrices firstPrice = child.getProductItemPrices().get(0);
            Intrinsics.checkExpressionValueIsNotNull(firstPrice, "child.productItemPrices[0]");
            Double price = firstPrice.getPrice();
            // A price of exactly 0.0 hides the price view but keeps its space (INVISIBLE); any
            // other price, including a null one, leaves the view visible.
            if (price != null && price.doubleValue() == 0.0D) {
                holder.getPrice().setVisibility(View.INVISIBLE);
            } else {
                holder.getPrice().setVisibility(View.VISIBLE);
            }

            TextView priceView = holder.getPrice();
            ProductItemPrices priceItem = child.getProductItemPrices().get(0);
            Intrinsics.checkExpressionValueIsNotNull(priceItem, "child.productItemPrices[0]");
            String priceText = String.valueOf(priceItem.getPrice());
            ProductItemPrices firstPriceItem = child.getProductItemPrices().get(0);
            Intrinsics.checkExpressionValueIsNotNull(firstPriceItem, "child.productItemPrices[0]");
            // The text is String.valueOf of the price, then a space, then the currency display
            // name, so 12.5 prints as "12.5" followed by that name.
            priceView.setText(priceText + " " + firstPriceItem.getCurrancyDisplayName());
            firstPriceItem = child.getProductItemPrices().get(0);
            Intrinsics.checkExpressionValueIsNotNull(firstPriceItem, "child.productItemPrices[0]");
            // Example: a price of 20.0 with an offer of 15.0 strikes through "20.0" and shows
            // "15.0" in the offer view in the heavy font; an offer of 0 or less hides the offer
            // view.
            if (Double.compare(firstPriceItem.getOfferPrice(), 0) > 0) {
                // Strike through the regular price when there is an offer, keeping the other flags
                holder.getPrice().setPaintFlags(holder.getPrice().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                TextView offerPriceView = holder.getOfferPrice();
                firstPriceItem = child.getProductItemPrices().get(0);
                Intrinsics.checkExpressionValueIsNotNull(firstPriceItem, "child.productItemPrices[0]");
                priceText = String.valueOf(firstPriceItem.getOfferPrice());
                firstPriceItem = child.getProductItemPrices().get(0);
                Intrinsics.checkExpressionValueIsNotNull(firstPriceItem, "child.productItemPrices[0]");
                offerPriceView.setText(priceText + " " + firstPriceItem.getCurrancyDisplayName());
                holder.getOfferPrice().setVisibility(View.VISIBLE);
                holder.getOfferPrice().setTypeface(TypefaceUtils.load(this.context.getAssets(), "fonts/DINNextLTArabic-Heavy-1.ttf"));
            } else {
                holder.getPrice().setTypeface(TypefaceUtils.load(this.context.getAssets(), "fonts/DINNextLTArabic-Heavy-1.ttf"));
                holder.getOfferPrice().setVisibility(View.INVISIBLE);
                // This clears only the strike-through bit and keeps the other
                // flags. A recycled row therefore drops the strike-through left by an earlier
                // offer.
                holder.getPrice().setPaintFlags(holder.getPrice().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // No price: a recycled row must not keep the previous product's prices
            holder.getPrice().setVisibility(View.INVISIBLE);
            holder.getOfferPrice().setVisibility(View.INVISIBLE);
        }

        // Both listeners capture the position passed to this bind, and openAddToBasket reads items
        // at that index when the card is tapped.
        holder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                handleClick(ProductAdapter.this, position);
            }
        });
        holder.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                handleClick(ProductAdapter.this, position);
            }
        });
    }

    /**
     * The adapter only reads from the list, so the unchecked cast to List<ProductItems> is never
     * used to add elements.
     */
    @SuppressWarnings("unchecked")
    public ProductAdapter(Context context, List<? extends ProductItems> items, boolean fullWidth) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.context = context;
        this.items = (List<ProductItems>) items;
        this.fullWidth = fullWidth;
    }
}
