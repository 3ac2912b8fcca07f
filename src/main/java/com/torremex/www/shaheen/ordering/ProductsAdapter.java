/*
 * Shows products as grid cards from R.layout.item_product_grid, each with an image, a name and a
 * price line, reusing card views through a viewHolder kept in the view tag. getView loads the
 * image with Picasso and formats the first price entry with its currency name. When an offer price
 * exists, it strikes through the regular price and shows the offer beside it. Binding one of the
 * last two cards asks the ProductsFragment for its next page, and updateItems replaces the list
 * and redraws.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.ProductItemPrices;
import com.torremex.www.shaheen.items.ProductItems;
import com.torremex.www.shaheen.products.ProductsFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ProductsAdapter extends ArrayAdapter<ProductItems> {
    private Context context;
    private List<ProductItems> items;
    private ProductsFragment productsFragment;
    private String selectedBrandName;
    private int selectedBrandId;

    public ProductsAdapter(Context context, int resource, List<ProductItems> items, ProductsFragment productsFragment, String selectedBrandName, int selectedBrandId) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.productsFragment = productsFragment;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    @Override
    public ProductItems getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list read by getItem, getCount and getView and triggers a rebind; the list
     * given to the superclass constructor is not touched.
     */
    public void updateItems(List<ProductItems> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;

        // New cards are inflated and their views cached through initViews; recycled cards reuse
        // the holder stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_product_grid, parent, false);
            holder = new viewHolder();

            initViews(convertView, holder);

            convertView.setTag(holder);

        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // A null or empty URL falls back to the bundled placeholder. Both branches use centerCrop
        // with a 300 by 300 resize, since Picasso's centerCrop needs a target size, and both show
        // the placeholder while loading.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            RequestCreator imageRequest = Picasso.get()
                    .load(items.get(position).getImageUrl());
            imageRequest.placeholder(R.drawable.place_holder);
            imageRequest.centerCrop();
            imageRequest.resize(300, 300);
            imageRequest.into(holder.productImage);

        } else {
            RequestCreator imageRequest = Picasso.get()
                    .load(R.drawable.place_holder);
            imageRequest.placeholder(R.drawable.place_holder);
            imageRequest.centerCrop();
            imageRequest.resize(300, 300);
            imageRequest.into(holder.productImage);
        }
        holder.productTitle.setText(items.get(position).getName());
        // Only the first entry of the price list is shown; a null or empty list takes the reset
        // branch at the end.
        if (items.get(position).getProductItemPrices() != null && items.get(position).getProductItemPrices().size() > 0) {

            // A zero price hides the header with INVISIBLE rather than GONE, so the card keeps its
            // layout space; the text is still set below.
            if (items.get(position).getProductItemPrices().get(0).getPrice() == 0) {
                holder.priceUnitHeader.setVisibility(View.INVISIBLE);
            } else {
                holder.priceUnitHeader.setVisibility(View.VISIBLE);

            }
            holder.priceUnitHeader.setText(
                    items.get(position).getProductItemPrices().get(0).getPrice() + " "
                            + items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
            // Offer case: for a price of 50 and an offer of 40, the card shows the 50 line struck
            // through and the 40 line next to it, each followed by the currency display name.
            if (items.get(position).getProductItemPrices().get(0).getOfferPrice() > 0) {
                holder.priceUnitHeader.setPaintFlags(holder.priceUnitHeader.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.offerPrice.setText(
                        items.get(position).getProductItemPrices().get(0).getOfferPrice() + " "
                                + items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
                holder.offerPrice.setVisibility(View.VISIBLE);

            } else {
                // The check matters because XOR toggles: on a card whose flag is already clear it
                // would add the strike-through instead of removing it.
                if ((holder.priceUnitHeader.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0) {
                    //remove the Paint.STRIKE_THRU_TEXT_FLAG flag (using a XOR operation
                    //removes the Paint.STRIKE_THRU_TEXT_FLAG from paintFlags)
                    holder.priceUnitHeader.setPaintFlags(holder.priceUnitHeader.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                }
                holder.offerPrice.setVisibility(View.INVISIBLE);

            }
        } else {
            // No price: a recycled card must not keep the previous product's price or offer
            holder.priceUnitHeader.setText("");
            // Clearing with AND NOT needs no check, unlike the XOR above, because it leaves the
            // bit off whether or not it was set.
            holder.priceUnitHeader.setPaintFlags(holder.priceUnitHeader.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.offerPrice.setVisibility(View.INVISIBLE);
        }
        // With 20 products, binding position 18 or 19 requests the next page, and it does so on
        // every such bind; the null check lets the adapter work without a fragment.
        if (position + 2 >= getCount()) {
            if (productsFragment != null) {
                productsFragment.loadNextPage();
            }
        }
        return convertView;
    }

    /**
     * Called only for freshly inflated cards; the holder then serves every later bind of that
     * card.
     */
    private void initViews(View convertView, viewHolder holder) {
        holder.productTitle = convertView.findViewById(R.id.productTitle);
        holder.productImage = convertView.findViewById(R.id.productImage);
        holder.priceUnitHeader = convertView.findViewById(R.id.priceUnitHeader);
        holder.offerPrice = convertView.findViewById(R.id.offerPrice);
    }

    public class viewHolder {
        private ImageView productImage;
        private TextView productTitle, priceUnitHeader, offerPrice;
    }


}
