/*
 * Binds product cards in a RecyclerView, each with the product name, its first price and an image.
 * Picasso loads the image with rounded corners and falls back to a bundled placeholder when the
 * URL is null or empty. The item list is held by reference and only read.
 */
package com.torremex.www.shaheen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.ProductItemPrices;
import com.torremex.www.shaheen.items.ProductItems;
import com.torremex.www.shaheen.utils.RadiusTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * getItemCount and onBindViewHolder read this list directly.
     */
    private List<ProductItems> items;

    public ProductAdapter(List<ProductItems> items, Context context) {
        this.items = items;
    }


    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        ProductItems item = items.get(position);
        holder.titleView.setText(item.getName());

        // Only the first price entry is shown, as "<currency> <price>", e.g. "USD 5.0". A null or
        // empty price list clears the price text, which a recycled row may still hold.
        if(item.getProductItemPrices()!=null &&
            item.getProductItemPrices().size() >0){
            holder.priceView.setText
                    (item.getProductItemPrices().get(0).getCurrancyDisplayName()
                    + " "+item.getProductItemPrices().get(0).getPrice());
        }else{
            holder.priceView.setText("");
        }

        // Both branches load into the same ImageView with the same fit and RadiusTransformation
        // settings. Picasso cancels any earlier request for that view, so a fast-scrolled card
        // does not end up with another product's image.
        if(item.getImageUrl()!=null && !item.getImageUrl().isEmpty()) {
            Picasso.get().load(item.getImageUrl())
                    .fit()
                    .transform(new RadiusTransformation(25, 0))
                    .into(holder.imageView);
        }else{
            Picasso.get().load(R.drawable.place_holder)
                    .fit()
                    .transform(new RadiusTransformation(25, 0))
                    .into(holder.imageView);
        }

    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.recycler_item, viewGroup, false);
        return new ProductViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the title, price and image views of one card.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView, priceView;
        private ImageView imageView;

        private ProductViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.productTitle);
            imageView = itemView.findViewById(R.id.productImage);
            priceView = itemView.findViewById(R.id.priceHeaderTxt);

        }
    }
}
