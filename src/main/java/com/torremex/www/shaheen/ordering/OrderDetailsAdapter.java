/*
 * Binds each item of a placed order to a row of the order_details_items layout for display only.
 * Each row shows the name with its size, the rounded total including option prices, the quantity,
 * the image, special instructions, option names and, for weight-priced items, the weight. The
 * currency prefix comes from one OrderDetailItems object shared by all rows, so updateData
 * replaces it together with the item list before redrawing. Rows are recycled through a viewHolder
 * kept in the view's tag, and each branch sets visibility both ways so a reused row does not keep
 * the previous item's state. No click listeners are attached.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.OrderDetailItems;
import com.torremex.www.shaheen.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetailItems.OrderItems> {

    private Context context;
    private List<OrderDetailItems.OrderItems> items;
    /**
     * Source of the currency abbreviation put in front of every row's price.
     */
    private OrderDetailItems orderDetailItems;
    /**
     * options and totalPrice are scratch values overwritten on each bind; they hold nothing
     * between rows.
     */
    private String options = "";
    private double totalPrice;

    public OrderDetailsAdapter(Context context, int resource, List<OrderDetailItems.OrderItems> items, OrderDetailItems orderDetailItems) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.orderDetailItems = orderDetailItems;
    }

    @Override
    public OrderDetailItems.OrderItems getItem(int position) {
        return items.get(position);
    }

    /**
     * Items and order must be replaced together, because prices read the currency from the order
     * while the rows come from the list.
     */
    public void updateData(List<OrderDetailItems.OrderItems> products, OrderDetailItems orderDetailItems) {
        items = products;
        this.orderDetailItems = orderDetailItems;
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
        viewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_details_items, parent, false);
            holder = new viewHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.quantityPlay = convertView.findViewById(R.id.quantityPlay);
            holder.price = convertView.findViewById(R.id.price);
            holder.image = convertView.findViewById(R.id.image);
            holder.addOnes = convertView.findViewById(R.id.addOnes);
            holder.separatorView = convertView.findViewById(R.id.separatorView);
            holder.specialInstructions = convertView.findViewById(R.id.specialInstructions);
            holder.weight = convertView.findViewById(R.id.weight);

            convertView.setTag(holder);


        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // The size is always added in braces, even when it is null or empty.
        holder.title.setText((items.get(position).getName() + " {" + items.get(position).getSize() + "}"));
        // The total already includes option prices; it is rounded to two decimals before the
        // currency is placed in front of it.
        totalPrice = items.get(position).getTotalPriceWithOptionItemsPrices();
        totalPrice = AppUtils.roundDouble(totalPrice, 2);
        holder.price.setText((orderDetailItems.getCurrencyAbbreviation() + " " + totalPrice));
        holder.quantityPlay.setText(items.get(position).getQuantity() + "");
        if ((items.get(position).getUrl() != null) && !(items.get(position).getUrl().isEmpty()))
            Picasso.get().load(items.get(position).getUrl()).resize(300,300).into(holder.image);
        else
            Picasso.get().load(R.drawable.place_holder).resize(300,300).into(holder.image);

        // Null is checked first so that matches("") is only called on a real string, where it is
        // true only for empty text.
        if(items.get(position).getSpecialInstructions() != null && !(items.get(position).getSpecialInstructions().matches(""))) {
            String instructions = context.getResources().getString(R.string.orderSpecialInstructions_st, items.get(position).getSpecialInstructions());
            holder.specialInstructions.setText(instructions);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        }else
            holder.specialInstructions.setVisibility(View.GONE);

        // A non-empty list makes the joined text at least three characters long, so cutting the
        // final comma and the space after it cannot go below zero.
        if(items.get(position).getOrderItemOptions().size() > 0) {
            options = "";
            for (int i = 0; i < items.get(position).getOrderItemOptions().size(); i++)
                options = options.concat(items.get(position).getOrderItemOptions().get(i).getName() + " , ");
            options = options.substring(0, options.length() - 2);
            holder.addOnes.setText(options);
            holder.addOnes.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);

        } else {
            holder.addOnes.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        // Pricing type 2 is sold by weight: 1 is shown in kilograms, anything else in grams
        if (items.get(position).getPricingTypes() == 2) {
            holder.weight.setVisibility(View.VISIBLE);
            if (items.get(position).getWeight() == 1){
                String weight = items.get(position).getWeight() + "/" + context.getString(R.string.KG_st);
                holder.weight.setText(weight);
            } else {
                // Multiplying by 1000 turns the value into grams, and the int cast drops any
                // fraction of a gram before the gram label is added.
                String weight = ((int) (items.get(position).getWeight() * 1000)) + "/" + context.getString(R.string.Gram_st);
                holder.weight.setText(weight);
            }
        } else {
            holder.weight.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up only once, when the row is inflated.
     */
    public class viewHolder {
        TextView quantityPlay,
                title,
                price,
                addOnes,
                specialInstructions, weight;
        ImageView image;
        View separatorView;
    }
}
