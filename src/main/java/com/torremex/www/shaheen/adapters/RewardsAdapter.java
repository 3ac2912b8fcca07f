/*
 * Shows the reward catalogue, each row with title, description, validity date and image. Redeemed
 * or expired rewards get a label appended to the title and grayed texts. The row holder caches the
 * views and the title's original text colours from the layout, so each bind can restore them
 * before applying a state. Binding one of the last two rows asks RewardsListActivity for the next
 * page, and updateItems replaces the list that getCount, getItem and getView read.
 */
package com.torremex.www.shaheen.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.RewardsListActivity;
import com.torremex.www.shaheen.items.RewardItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RewardsAdapter extends ArrayAdapter<RewardItems.RewardModel> {

    private Context context;
    private List<RewardItems.RewardModel> rewards;
    /**
     * Receives loadNextPage calls from getView.
     */
    private RewardsListActivity activity;

    public RewardsAdapter(Context context, int textViewResourceId,
                           List<RewardItems.RewardModel> objects,RewardsListActivity activity) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.rewards = objects;
        this.activity = activity;
    }

    @Override
    public RewardItems.RewardModel getItem(int i) {
        return rewards.get(i);
    }

    @Override public long getItemId(int i) {
        return i;
    }

    /**
     * Swaps the list by reference and asks the list view to rebind every visible row.
     */
    public void updateItems(List<RewardItems.RewardModel> rewards){
        this.rewards = rewards;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return rewards.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RewardHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rewards_items, parent, false);

            holder = new RewardHolder();

            holder.titleView = convertView.findViewById(R.id.TitleReward);
            holder.descriptionView = convertView.findViewById(R.id.RewardDescription);
            holder.imageView = convertView.findViewById(R.id.RewardImage);
            holder.dateView = convertView.findViewById(R.id.Date);
            // Captured once from the freshly inflated title so later binds can restore the
            // layout's colours after a grayed row is reused. The date and description are also
            // reset to this same title colour list.
            holder.textColors = holder.titleView.getTextColors();

            convertView.setTag(holder);
        } else {
            holder = (RewardHolder) convertView.getTag();
        }

        holder.titleView.setText(rewards.get(position).getTitle());
        holder.descriptionView.setText(rewards.get(position).getDescription());
        // The expiry value is appended as received, after the valid-until string and a space.
        holder.dateView.setText(context.getResources().getString(R.string.validUntil_st)+" "+
                rewards.get(position).getExpiryDate());


        if(rewards.get(position).getImageUrl()!=null && !rewards.get(position).getImageUrl().isEmpty()) {
            Picasso.get().load(rewards.get(position).getImageUrl())
                    .placeholder(R.drawable.long_place_holder)
                    .resize(0,600)
                    .into(holder.imageView);
        }else{
            Picasso.get().load(R.drawable.long_place_holder)
                    .resize(0,600)
                    .into(holder.imageView);
        }


        // Reset to visible and to the layout's colours on every bind, because a redeemed row hides
        // the date, a redeemed or expired row grays its texts, and its view may be reused for
        // another reward.
        holder.dateView.setVisibility(View.VISIBLE);
        holder.titleView.setTextColor(holder.textColors);
        holder.descriptionView.setTextColor(holder.textColors);
        holder.dateView.setTextColor(holder.textColors);

        // Redeemed takes precedence over expired: a reward with both flags gets the redeemed label
        // and a hidden date. The title is rebuilt as the title, a space and the label in brackets,
        // and the span comes from AppUtils.highlightText with the bracketed label and the primary
        // colour. It replaces the plain title set above.
        if(rewards.get(position).getHasTaken()){
            Spannable spannable = AppUtils.highlightText(rewards.get(position).getTitle()
                    +" ("+context.getResources().getString(R.string.Redeemed_st)+")"
                    ,"("+context.getResources().getString(R.string.Redeemed_st)+")"
                    ,AppColors.COLOR_PRIMARY);

            holder.titleView.setText(spannable, TextView.BufferType.SPANNABLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.descriptionView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.dateView.setVisibility(View.GONE);
        }else if(rewards.get(position).getIsExpired()){
            Spannable spannable = AppUtils.highlightText(rewards.get(position).getTitle()
                    +" ("+context.getResources().getString(R.string.Expired_st)+")"
                    ,"("+context.getResources().getString(R.string.Expired_st)+")"
                    ,AppColors.COLOR_PRIMARY);

            holder.titleView.setText(spannable, TextView.BufferType.SPANNABLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.descriptionView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.gray));
        }


        // With 15 rewards, binding position 13 (13+2=15) or 14 calls loadNextPage, and this
        // repeats whenever those rows are bound again.
        if ((position + 2) >= getCount()) {
            activity.loadNextPage();
        }

        return convertView;
    }


    /**
     * Views of one row plus the title's original colour list, kept as the row's tag.
     */
    public class RewardHolder {
        TextView titleView,descriptionView,dateView;
        ImageView imageView;
        ColorStateList textColors;
    }

}
