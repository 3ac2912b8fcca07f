/*
 * Renders a list of point-balance history entries, one row per entry, and asks the owning MyPoints
 * screen for more data as the user nears the end. updateItems swaps the list reference and then
 * calls notifyDataSetChanged, so getCount, getItem and getView all read the newest list. Each
 * getView call reuses a row's HistoryHolder through the view tag. It then picks the sign, colour
 * and source label from the entry's trigger type, shows or hides the expiry and activation blocks,
 * and splits the creation value into date and time. Binding either of the last two positions calls
 * loadNextPage.
 */
package com.torremex.www.shaheen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.shaheen.MyPoints;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.MyPointsItems;

import java.util.List;

public class MyPointsAdapter extends ArrayAdapter<MyPointsItems.UserBalanceHistoryModel> {

    private Context context;
    /**
     * The overrides of getCount, getItem and getView read this field rather than the list kept by
     * the superclass, so updateItems can replace it.
     */
    private List<MyPointsItems.UserBalanceHistoryModel> history;
    /**
     * Owning screen whose loadNextPage is called from getView when a row near the end is bound.
     */
    private MyPoints myPoints;

    public MyPointsAdapter(Context context, int textViewResourceId,
                           List<MyPointsItems.UserBalanceHistoryModel> objects,MyPoints myPoints) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.history = objects;
        this.myPoints = myPoints;
    }

    @Override public MyPointsItems.UserBalanceHistoryModel getItem(int i) {
        return history.get(i);
    }

    /**
     * The id is the row position, so ids refer to different entries after the list is replaced.
     */
    @Override public long getItemId(int i) {
        return i;
    }

    /**
     * Swaps the list this adapter reads by reference and asks the list view to rebind every
     * visible row.
     */
    public void updateItems(List<MyPointsItems.UserBalanceHistoryModel> history){
        this.history = history;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return history.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is no recycled view; the holder stored as its tag
        // lets later binds skip the findViewById lookups.
        HistoryHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_points_history_items, parent, false);

            holder = new HistoryHolder();

            holder.pointsNumberView = convertView.findViewById(R.id.PointsNumber);
            holder.pointsDescriptionView = convertView.findViewById(R.id.PointsDescription);
            holder.sourceNameView = convertView.findViewById(R.id.SourceName);
            holder.timeView = convertView.findViewById(R.id.Time);
            holder.dateView = convertView.findViewById(R.id.Date);

            holder.dateExpiredView = convertView.findViewById(R.id.DateExpierd);
            holder.expiredLayout = convertView.findViewById(R.id.ExpierdLayout);

            holder.dateActiveView = convertView.findViewById(R.id.DateActive);
            holder.activeLayout = convertView.findViewById(R.id.ActiveLayout);


            convertView.setTag(holder);

        } else {
            holder = (HistoryHolder) convertView.getTag();
        }

        // The trigger type chooses the row style. Types 8 and the default case show "+" in the
        // primary dark colour, while 9, 11, 2, 14 and 15 show "-" in gray. For example, type 9
        // with 50 points shows "- 50" in gray, with the transferred-to text and the receiver's
        // mobile number as its source.
        switch (history.get(position).getTriggerType()) {
            case 8: // Received
                holder.sourceNameView.setText(context.getResources().getString(R.string.ReceivedFrom_st)+" "+history.get(position).getSenderName());
                holder.pointsDescriptionView.setText(" "+context.getResources().getString(R.string.Points2_st));
                holder.pointsNumberView.setText("+ "+history.get(position).getNumberOfPoints());
                holder.pointsNumberView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.pointsDescriptionView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                break;
            case 9: // Transferred
                holder.sourceNameView.setText(context.getResources().getString(R.string.TransferredTo_st) + " " + history.get(position).getReceiverMobileNumber());
                holder.pointsDescriptionView.setText(" " + context.getResources().getString(R.string.Points2_st));
                holder.pointsNumberView.setText("- " + history.get(position).getNumberOfPoints());
                holder.pointsNumberView.setTextColor(context.getResources().getColor(R.color.gray));
                holder.pointsDescriptionView.setTextColor(context.getResources().getColor(R.color.gray));
                break;
            case 11: // Expired
                // A null source falls back to the expired label. Every branch of the switch sets
                // the source text, so a recycled row never keeps the previous entry's label.
                if(history.get(position).getSource()!=null){
                    holder.sourceNameView.setText(history.get(position).getSource());
                }else{
                    holder.sourceNameView.setText(context.getResources().getString(R.string.Expired_st));
                }
                holder.pointsDescriptionView.setText(" "+context.getResources().getString(R.string.Points2_st));
                holder.pointsNumberView.setText("- "+history.get(position).getNumberOfPoints());
                holder.pointsNumberView.setTextColor(context.getResources().getColor(R.color.gray));
                holder.pointsDescriptionView.setTextColor(context.getResources().getColor(R.color.gray));

                break;
            case 2:
            case 14:
            case 15:
                if(history.get(position).getSource()!=null){
                    holder.sourceNameView.setText(history.get(position).getSource());
                }else{
                    holder.sourceNameView.setText("");
                }
                holder.pointsDescriptionView.setText(" "+context.getResources().getString(R.string.Points2_st));
                holder.pointsNumberView.setText("- "+history.get(position).getNumberOfPoints());
                holder.pointsNumberView.setTextColor(context.getResources().getColor(R.color.gray));
                holder.pointsDescriptionView.setTextColor(context.getResources().getColor(R.color.gray));
                break;
            default:
                if(history.get(position).getSource()!=null){
                    holder.sourceNameView.setText(history.get(position).getSource());
                }else{
                    holder.sourceNameView.setText("");
                }
                holder.pointsDescriptionView.setText(" "+context.getResources().getString(R.string.Points2_st));
                holder.pointsNumberView.setText("+ "+history.get(position).getNumberOfPoints());
                holder.pointsNumberView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.pointsDescriptionView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

        // The expiry value is split on runs of whitespace, and only its first token is shown. A
        // null value hides the whole block, so a reused row does not keep an old expiry.
        if(history.get(position).getExpiryDate() !=null){
            holder.expiredLayout.setVisibility(View.VISIBLE);
            String[] expiredDate = history.get(position).getExpiryDate().split("\\s+");
            holder.dateExpiredView.setText(expiredDate[0]);
        }else{
            holder.expiredLayout.setVisibility(View.GONE);
        }

        // The activation block shows only when the current status is 1 and an activation date
        // exists; the other two paths hide it.
        if(history.get(position).getCurrentStatus() == 1){
            if(history.get(position).getActivationDate() != null){
                holder.activeLayout.setVisibility(View.VISIBLE);
                String[] activeDate = history.get(position).getActivationDate().split("\\s+");
                holder.dateActiveView.setText(activeDate[0]);
            }else{
                holder.activeLayout.setVisibility(View.GONE);
            }
        }else{
            holder.activeLayout.setVisibility(View.GONE);
        }

        // The creation value needs at least three whitespace-separated tokens. Token 0 goes to the
        // date view, and tokens 1 and 2, joined by a space, go to the time view. For example, "A B
        // C" shows date "A" and time "B C".
        String[] creationDate = history.get(position).getCreationDate().split("\\s+");
        holder.timeView.setText(creationDate[1]+" "+creationDate[2]);
        holder.dateView.setText(creationDate[0]);

        // With 20 rows, binding position 18 (18+2=20) or 19 calls loadNextPage. The call happens
        // on every such bind, including redraws of those rows.
        if ((position + 2) >= getCount()) {
            myPoints.loadNextPage();
        }

        return convertView;
    }


    /**
     * Views of one row, found once at inflate time and kept as the row's tag.
     */
    public class HistoryHolder {
        TextView pointsNumberView,pointsDescriptionView, sourceNameView, timeView, dateView
            ,dateExpiredView, dateActiveView;
        LinearLayout expiredLayout,activeLayout;
    }


}
