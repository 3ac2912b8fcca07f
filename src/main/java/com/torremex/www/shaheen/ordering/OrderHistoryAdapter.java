/*
 * Binds a list of user orders to rows of R.layout.order_history_items, caching each row's child
 * views in a viewHolder kept as the row's tag. getView fills in the order number and creation
 * date, plus a delivery or pick-up date for scheduled orders. It also sets a status image and text
 * picked by status id, and shows the rate and re-order actions only for some statuses. Taps on the
 * three action layouts go to the OnCustomListClicked set through setListener, with the row
 * position. Binding one of the last two rows asks the OrderHistory given to the constructor to
 * load more orders, and updateItems replaces the list and redraws.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.OrderHistoryItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryItems.UserOrderModel> {
    /**
     * Receiver of row action taps; it may stay null, in which case the null checks in getView drop
     * every tap.
     */
    private OnCustomListClicked listener;
    /**
     * Paging target: getView calls its loadMoreOrders when a row near the end of the list is
     * bound.
     */
    private OrderHistory orderHistory;
    private Context context;
    /**
     * Backing list read by getItem, getCount and getView; updateItems replaces this reference, not
     * the list handed to the ArrayAdapter superclass.
     */
    private List<OrderHistoryItems.UserOrderModel> items;

    public OrderHistoryAdapter(Context context, int resource, List<OrderHistoryItems.UserOrderModel> items, OrderHistory orderHistory) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.orderHistory = orderHistory;
    }

    @Override
    public OrderHistoryItems.UserOrderModel getItem(int position) {
        return items.get(position);
    }

    /**
     * Points the adapter at a new list and asks the attached list view to rebind, so getCount and
     * getView see the new size and contents.
     */
    public void updateItems(List<OrderHistoryItems.UserOrderModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three action areas of a row; each receives the adapter position of the
     * tapped row.
     */
    public interface OnCustomListClicked {
        void onViewClicked(int position);

        void onRateClicked(int position);

        void onReOrderClicked(int position);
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

        // Inflate and look up child views only for a new row; a recycled convertView already
        // carries its viewHolder in its tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_history_items, parent, false);
            holder = new viewHolder();

            holder.orderIdTxt = convertView.findViewById(R.id.OrderIdTxt);
            holder.dateTxt = convertView.findViewById(R.id.DateTxt);
            holder.deliveryDateTxt = convertView.findViewById(R.id.DeliveryDateTxt);
            holder.orderStatusTxt = convertView.findViewById(R.id.orderStatusTxt);
            holder.image = convertView.findViewById(R.id.image);
            holder.viewOrderLayout = convertView.findViewById(R.id.ViewOrderLayout);
            holder.rateOrderLayout = convertView.findViewById(R.id.RateOrderLayout);
            holder.reOrderLayout = convertView.findViewById(R.id.ReOrderLayout);

            convertView.setTag(holder);

        } else {
            holder = (viewHolder) convertView.getTag();

        }
        // Every field below is set on each call because the row may be a recycled one still
        // showing another order.
        holder.orderIdTxt.setText(context.getResources().getString(R.string.OrderNumber_st) + " " + items.get(position).getId());
        holder.dateTxt.setText(context.getResources().getString(R.string.CreationDate_st, items.get(position).getCreationDate()));
        // The extra date line appears only for scheduled orders; delivery method id 1 picks the
        // delivery-date wording and any other id the pick-up wording, both formatted with
        // getDeliveryDate.
        if (items.get(position).getIsScheduled()) {
            if (items.get(position).getDeliveryMethodId() == 1) {
                holder.deliveryDateTxt.setText(context.getResources().getString(R.string.DeliveryDate_st, items.get(position).getDeliveryDate()));
            } else {
                holder.deliveryDateTxt.setText(context.getResources().getString(R.string.PickUpDate_st, items.get(position).getDeliveryDate()));

            }
            holder.deliveryDateTxt.setVisibility(View.VISIBLE);
        } else {
            holder.deliveryDateTxt.setVisibility(View.GONE);

        }

        // Reset both optional actions first; only statuses 5 and 6 below turn them back on, so a
        // recycled row from a closed order does not keep them.
        holder.rateOrderLayout.setVisibility(View.GONE);
        holder.reOrderLayout.setVisibility(View.GONE);


        // Each status id from 1 to 6 picks a bundled drawable, loaded through Picasso, and a
        // matching status string; an id outside that range matches no case and leaves image and
        // status text unchanged.
        switch (items.get(position).getStatusID()) {
            case 1: {
                Picasso.get()

                        .load(R.drawable.pending_for_review)

                        .into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.PendingForReview_st));
                break;
            }
            case 2: {
                Picasso.get()

                        .load(R.drawable.approved)

                        .into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.Approved_st));
                break;
            }
            case 3: {
                Picasso.get()

                        .load(R.drawable.order_is_cooked)

                        .into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderInKitchen_st));
                break;
            }

            case 4: {
                Picasso.get()

                        .load(R.drawable.delivery_icon)

                        .into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderReadyForDelivery_st));
                break;
            }

            // Status 5 offers re-order only.
            case 5: {
                holder.reOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get()

                        .load(R.drawable.canceled)

                        .into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsCanceled_st));
                break;
            }

            // Status 6 always offers re-order, and offers rating only while the order is not yet
            // rated.
            case 6: {
                holder.reOrderLayout.setVisibility(View.VISIBLE);

                if (!items.get(position).getIsRated()) {
                    holder.rateOrderLayout.setVisibility(View.VISIBLE);

                }
                Picasso.get()

                        .load(R.drawable.closed)

                        .into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsClosed_st));
                break;
            }
        }
        // Listeners are reattached on every bind so each captures the current position; otherwise
        // a recycled row would report the position it was first bound to.
        holder.viewOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClicked(position);
                }
            }
        });
        holder.rateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRateClicked(position);
                }
            }
        });
        holder.reOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReOrderClicked(position);
                }
            }
        });
        // Prefetch trigger: with 10 orders, binding position 8 or 9 gives 10 or 11, which is at
        // least 10, so loadMoreOrders runs; it runs again each time either of those rows is bound.
        if (position + 2 >= getCount()) {
            orderHistory.loadMoreOrders();
        }

        return convertView;
    }


    /**
     * Holds the looked-up child views of one row, so findViewById runs only when the row is
     * inflated.
     */
    public class viewHolder {
        TextView orderIdTxt, dateTxt, deliveryDateTxt, orderStatusTxt;
        LinearLayout viewOrderLayout, rateOrderLayout, reOrderLayout;
        ImageView image;

    }
}
