/*
 * Binds each basket entry to a row of the order_items layout, showing its quantity, its price with
 * an optional struck-through offer price, its image, special instructions, option names and
 * weight. Rows are recycled through a viewHolder kept in the view's tag, so every bind sets both
 * the shown and the hidden state of each widget. The adapter never changes a quantity or removes
 * an entry itself. It only passes plus, minus, image and delete taps, with the row position, to
 * the OnCustomListClicked listener. getCount, getItem and getView all read the adapter's own items
 * field, which updateItems replaces before redrawing.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.Basket;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Basket.BasketItem> {

    private Context context;
    private List<Basket.BasketItem> items;
    private OnCustomListClicked listener;
    /**
     * Scratch text rebuilt for each row that has options; it is reset to empty before use, so
     * nothing carries over from the previous row.
     */
    private String options = "";


    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated, not on
     * every scroll.
     */
    public class viewHolder {
        TextView quantityPlay, title, price, offerPrice, itemWeight, addOnes, specialInstructions, plus, minus;
        ImageView image, delete;
        LinearLayout quantityLayout;
        View separatorView;
    }

    public OrderAdapter(Context context, int resource, List<Basket.BasketItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public Basket.BasketItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Swaps the list behind getCount, getItem and getView and redraws, so positions given to the
     * listener afterwards index into this new list.
     */
    public void updateItems(List<Basket.BasketItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Each callback receives the position of the row tapped; onQuantityChanged gets the proposed
     * new quantity, not a change of one.
     */
    public interface OnCustomListClicked {
        void onQuantityChanged(int position, int quantity);
        void onImageClicked(View view, int position);
        void onDeleteClicked(int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;

        // A new row is inflated and its children looked up once; a recycled row brings back its
        // holder from the tag instead.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_items, parent, false);
            holder = new viewHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.price = convertView.findViewById(R.id.price);
            holder.offerPrice = convertView.findViewById(R.id.offerPrice);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.image = convertView.findViewById(R.id.image);
            holder.addOnes = convertView.findViewById(R.id.addOnes);
            holder.separatorView = convertView.findViewById(R.id.separatorView);
            holder.specialInstructions = convertView.findViewById(R.id.specialInstructions);
            holder.itemWeight = convertView.findViewById(R.id.itemWeight);
            holder.quantityLayout = convertView.findViewById(R.id.quantityLayout);
            holder.quantityPlay = convertView.findViewById(R.id.quantityPlay);
            holder.plus = convertView.findViewById(R.id.Plus);
            holder.minus = convertView.findViewById(R.id.Minus);

            convertView.setTag(holder);


        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.quantityPlay.setText(String.valueOf(items.get(position).getItemQuantity()));
        holder.price.setText((items.get(position).getItemPriceUnit() + " " + AppUtils.roundDouble(items.get(position).getItemTotalPrice(), 2)));

        // An offer total above zero strikes through the regular total and shows the offer beside
        // it; otherwise the strike flag is cleared explicitly, because a recycled row may still
        // carry it from an earlier item.
        if(items.get(position).getItemTotalOfferPrice()>0.0){
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.offerPrice.setText(items.get(position).getItemPriceUnit() + " " + AppUtils.roundDouble(items.get(position).getItemTotalOfferPrice(), 2));
            holder.offerPrice.setVisibility(View.VISIBLE);

        }else{
            // INVISIBLE rather than GONE keeps the offer price's space in the layout, so the row
            // does not shift between items.
            holder.offerPrice.setVisibility(View.INVISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        }
        // A null or empty URL loads the bundled placeholder instead; either image is scaled to 300
        // by 300 and passed through CircleTransform.
        if ((items.get(position).getItemURL() != null) && !(items.get(position).getItemURL().isEmpty())){
            Picasso.get().load(items.get(position).getItemURL()).resize(300,300).transform(new CircleTransform()).into(holder.image);
        }
        else {
            Picasso.get().load(R.drawable.place_holder).resize(300,300).transform(new CircleTransform()).into(holder.image);
        }

        AppUtils.setImageTint(holder.delete, context.getResources().getDrawable(R.drawable.delete_order), Color.parseColor("#585555"));

        // As a regular expression, "" matches only an empty string, so any instruction text at all
        // shows the line, formatted through the string resource.
        if(!(items.get(position).getItemInstructions().matches(""))) {
            String instructions = context.getResources().getString(R.string.orderSpecialInstructions_st, items.get(position).getItemInstructions());
            holder.specialInstructions.setText(instructions);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        }else
            holder.specialInstructions.setVisibility(View.GONE);

        // Option names are joined with " , " and the last two characters, the final comma and the
        // space after it, are cut; for example "Cheese" and "Olives" build "Cheese , Olives , "
        // and end as "Cheese , Olives ".
        if(items.get(position).isHasOptions()) {
            options = "";
            for (int i = 0; i < items.get(position).getItemOptions().size(); i++)
                options = options.concat(items.get(position).getItemOptions().get(i).getOptionName() + " , ");
            // This hides the add-ons line when the item has the options flag but an empty option
            // list, which leaves options as "".
            if(options.length() > 2) {
                options = options.substring(0, options.length() - 2);
                holder.addOnes.setText(options);
                holder.addOnes.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(View.VISIBLE);

            } else {
                holder.addOnes.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
            }
        } else {
            holder.addOnes.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }
        // A price name, when present, is added in braces after the item name, for example "Pizza
        // {Large}".
        if (items.get(position).getItemPriceName() != null)
            holder.title.setText((items.get(position).getItemName() + " {" + items.get(position).getItemPriceName() + "}"));
        else
            holder.title.setText(items.get(position).getItemName());
        // A weight of zero hides the field; any other value shows as the weight, a slash and the
        // weight name.
        if (items.get(position).getItemWeight() != 0) {
            holder.itemWeight.setVisibility(View.VISIBLE);
            holder.itemWeight.setText((items.get(position).getItemWeight() + "/" + items.get(position).getItemWeightName()));
        } else {
            holder.itemWeight.setVisibility(View.GONE);
        }

        // Quantity changes are only reported while the new value stays between 1 and 29
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, at quantity 29 a plus tap yields 30 and is dropped, so nothing
                // reaches the listener.
                int quantity = items.get(position).getItemQuantity() + 1;
                if (quantity >= 30) return;
                if (quantity < 1) return;
                if (listener != null)
                    listener.onQuantityChanged(position, quantity);
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, at quantity 1 a minus tap yields 0 and is dropped; removing an item
                // goes through the delete button instead.
                int quantity = items.get(position).getItemQuantity() - 1;
                if (quantity >= 30) return;
                if (quantity < 1) return;
                if (listener != null)
                    listener.onQuantityChanged(position, quantity);
            }
        });
        
        // Listeners are attached again on every bind, so a recycled row reports its current
        // position and not the one it was first built for.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImageClicked(v,position);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDeleteClicked(position);
            }
        });

        return convertView;
    }
}
