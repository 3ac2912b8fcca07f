/*
 * Shows notification rows with subject, message and creation time. Unread rows are styled bold and
 * black, and read rows normal and gray. Binding one of the last two rows calls the owning
 * Notifications screen's loadMore. updateItems replaces the list reference that getCount, getItem
 * and getView read, and rows are recycled through a NotificationHolder kept in each view's tag.
 */
package com.torremex.www.shaheen.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.shaheen.Notifications;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.NotificationItems;

import java.util.List;

public class NotificationsAdapter extends ArrayAdapter<NotificationItems.NotificationList> {

    private Context context;
    private List<NotificationItems.NotificationList> notifications;
    /**
     * Screen that receives loadMore requests from getView.
     */
    private Notifications activity;

    public NotificationsAdapter(Context context, int textViewResourceId,
                           List<NotificationItems.NotificationList> objects,Notifications activity) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.notifications = objects;
        this.activity = activity;
    }

    @Override public NotificationItems.NotificationList getItem(int i) {
        return notifications.get(i);
    }

    @Override public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the list read by this adapter by reference and asks the list view to rebind.
     */
    public void updateItems(List<NotificationItems.NotificationList> notifications){
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return notifications.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        NotificationHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notification_item, null);

            // Caches the three text views so recycled rows skip the lookups.
            holder = new NotificationHolder();

            holder.titleView = convertView.findViewById(R.id.title);
            holder.bodyView = convertView.findViewById(R.id.body);
            holder.timeView = convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (NotificationHolder) convertView.getTag();
        }

        // Texts are set on every bind so a reused row shows the current notification; the creation
        // date is shown exactly as received.
        holder.titleView.setText(notifications.get(position).getSubject());
        holder.bodyView.setText(notifications.get(position).getMessage());
        holder.timeView.setText(notifications.get(position).getCreationDate());

        // Both branches set colour and typeface on all three views. Without this, a recycled row
        // would keep the previous notification's read or unread style. Passing a null typeface
        // applies the style to the default font.
        if(notifications.get(position).getIsReaded()){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.bodyView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.gray));

            holder.titleView.setTypeface(null,Typeface.NORMAL);
            holder.bodyView.setTypeface(null,Typeface.NORMAL);
            holder.timeView.setTypeface(null,Typeface.NORMAL);

        }else{
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
            holder.bodyView.setTextColor(context.getResources().getColor(R.color.black));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.black));

            holder.titleView.setTypeface(null, Typeface.BOLD);
            holder.bodyView.setTypeface(null, Typeface.BOLD);
            holder.timeView.setTypeface(null, Typeface.BOLD);
        }


        // With 10 notifications, binding position 8 (8+2=10) or 9 calls loadMore. This repeats
        // each time those rows are bound again.
        if ((position + 2) >= getCount()) {
            activity.loadMore();
        }

        return convertView;
    }


    public class NotificationHolder{
        TextView titleView,bodyView,timeView;
    }

}
