/*
 * Binds product price options into RecyclerView cards. Each card shows a size label and a price
 * with currency, and when there is an offer, the regular price is struck through next to the offer
 * price. A green border marks the selected option and an orange one the rest. Cards are sized at
 * creation to a fraction of the screen width, and type 2 appends a per-kilogram suffix to both
 * prices. The list is held by reference and only read.
 */
package com.torremex.www.shaheen.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.AddToBasketNetworkItems;
import com.torremex.www.shaheen.utils.AppUtils;

import java.util.List;

public class PricesAdapter extends RecyclerView.Adapter<PricesAdapter.PriceViewHolder> {

    private Context context;
    private List<AddToBasketNetworkItems.ProductItemPriceModel> prices;
    /**
     * Price mode; value 2 appends "/" and the KG string to every price shown.
     */
    private int type;
    /**
     * Screen width is divided by this to size each card. The constructor sets 2.5, so a 1080 px
     * screen gives 432 px cards (1080 / 2.5, truncated by the int cast).
     */
    private double widthDivisor = 1;

    public PricesAdapter(List<AddToBasketNetworkItems.ProductItemPriceModel> prices
            , Context context, int type) {
        this.prices = prices;
        this.context = context;
        this.type = type;
        widthDivisor = 2.5;
    }


    @Override
    public void onBindViewHolder(PriceViewHolder holder, int position) {
        AddToBasketNetworkItems.ProductItemPriceModel item = prices.get(position);
        holder.priceTextView.setText(item.getSize());

        // The price text is the price, a space and the currency display name; for example, 12.5
        // with currency X gives "12.5 X". A null price clears the text left by a recycled card.
        if(item.getPrice() !=null){
            String price = item.getPrice()+" "+item.getCurrancyDisplayName();
            // Type 2 is priced per kilogram
            if(type == 2){
                price = item.getPrice()+" "+item.getCurrancyDisplayName()+
                        "/"+context.getString(R.string.KG_st);
            }
            holder.priceValueView.setText(price);
        }else{
            holder.priceValueView.setText("");
        }

        // The offer shows only when the offer price is non-null and above zero. In that case the
        // regular price gets the strike-through bit added to its other paint flags. Both other
        // paths clear just that bit with a mask and hide the offer view, because a reused holder
        // may still carry the flag from an earlier offer card.
        if(item.getOfferPrice()!=null){
            if(item.getOfferPrice()>0){
                // The strike-through flag is added to the view's other paint flags.
                holder.priceValueView.setPaintFlags(holder.priceValueView.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);

                String offerPrice = item.getOfferPrice()+" "+item.getCurrancyDisplayName();
                if(type == 2){
                    offerPrice = item.getOfferPrice()+" "+item.getCurrancyDisplayName()+
                            "/"+context.getString(R.string.KG_st);
                }
                holder.offerPriceValueView.setText(offerPrice);
                holder.offerPriceValueView.setVisibility(View.VISIBLE);
            }else{
                holder.priceValueView.setPaintFlags(holder.priceValueView.getPaintFlags()
                        &(~ Paint.STRIKE_THRU_TEXT_FLAG));
                holder.offerPriceValueView.setVisibility(View.GONE);
            }
        }else{
            holder.priceValueView.setPaintFlags(holder.priceValueView.getPaintFlags()
                    &(~ Paint.STRIKE_THRU_TEXT_FLAG));
            holder.offerPriceValueView.setVisibility(View.GONE);
        }

       // Selection is read from the item on each bind, so a changed selection appears only after
       // that position is rebound.
       if(item.isPriceSelected()){
           holder.layoutHolder.setBackgroundResource(R.drawable.stroke_green);
       }else{
           holder.layoutHolder.setBackgroundResource(R.drawable.stroke_orange);
       }
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.prices_recycler_item, viewGroup, false);

        // Only the width of the params created from the parent is changed; the height stays as the
        // layout defines.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (int)(AppUtils.getScreenWidth()/widthDivisor);
        return new PriceViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return prices.size();
    }

    public class PriceViewHolder extends RecyclerView.ViewHolder {

        private TextView priceTextView, offerPriceValueView, priceValueView;
        private LinearLayout layoutHolder;

        private PriceViewHolder(View itemView) {
            super(itemView);
            priceValueView = itemView.findViewById(R.id.priceValueText);
            offerPriceValueView = itemView.findViewById(R.id.offerPriceValueText);
            priceTextView = itemView.findViewById(R.id.priceText);
            layoutHolder = itemView.findViewById(R.id.LayoutHolder);

        }
    }
}
