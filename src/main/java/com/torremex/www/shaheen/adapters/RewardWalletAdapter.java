/*
 * Lists redeemable rewards, each with title, description, cost in points and image, and grays the
 * redeem button when the cost exceeds the user's points. Taps on the redeem button and on the
 * image are forwarded, with the row position, to a RewardActionListener set through
 * setActionListener. The balance used for that comparison is set only in the constructor;
 * updateItems swaps the reward list but keeps the balance.
 */
package com.torremex.www.shaheen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.RedemptionRewardsModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RewardWalletAdapter extends ArrayAdapter<RedemptionRewardsModel.Datum> {

    private Context context;
    private List<RedemptionRewardsModel.Datum> rewards;
    /**
     * Balance compared with each reward's cost; a cost equal to the balance counts as affordable.
     */
    private int userPoints;
    /**
     * Null until setActionListener is called.
     */
    private RewardActionListener actionListener;

    public RewardWalletAdapter(Context context, int textViewResourceId,
                       List<RedemptionRewardsModel.Datum> objects, int userPoints) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.rewards = objects;
        this.userPoints = userPoints;
    }

    @Override
    public RedemptionRewardsModel.Datum getItem(int i) {
        return rewards.get(i);
    }

    @Override public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the list read by getCount, getItem and getView, then asks the list view to rebind.
     */
    public void updateItems(List<RedemptionRewardsModel.Datum> rewards){
        this.rewards = rewards;
        notifyDataSetChanged();
    }

    public void setActionListener(RewardActionListener listener){
        this.actionListener = listener;
    }

    @Override public int getCount() {
        return rewards.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        WalletRewardHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.reward_wallet_items, parent, false);

            holder = new WalletRewardHolder();

            holder.titleView = convertView.findViewById(R.id.TitleReward);
            holder.descriptionView = convertView.findViewById(R.id.RewardDescription);
            holder.imageView = convertView.findViewById(R.id.RewardImage);
            holder.pointsView = convertView.findViewById(R.id.PointsNumber);
            holder.redeemButton = convertView.findViewById(R.id.rewardRedeemButton);

            convertView.setTag(holder);
        } else {
            holder = (WalletRewardHolder) convertView.getTag();
        }

        holder.titleView.setText(rewards.get(position).getTitle());
        holder.descriptionView.setText(rewards.get(position).getDescription());
        holder.pointsView.setText(rewards.get(position).getNumberOfPoints()
                +" "+context.getResources().getString(R.string.Points2_st));

        // Width 0 in resize tells Picasso to keep the aspect ratio at 600 px high. The long
        // placeholder shows while the image loads and stands in when there is no URL.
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


        // For example, a reward costing 500 with userPoints of 400 gets the gray background, while
        // one costing 400 gets the regular rounded button. Only the look changes: the click
        // listener is attached either way.
        if(rewards.get(position).getNumberOfPoints()>userPoints){
            holder.redeemButton.setBackgroundResource(R.drawable.rounded_gray);
        }else{
            holder.redeemButton.setBackgroundResource(R.drawable.rounded_button);
        }

        // Listeners are reattached on every bind so the captured position matches this row, not
        // the one the recycled view showed before.
        holder.redeemButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RewardWalletAdapter.this.actionListener.onRedeemClick(position);
                    }
                }
        );

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An image tap is ignored while no listener is set.
                if(actionListener != null) {
                    actionListener.onImageClick(view,position);
                }
            }
        });


        return convertView;
    }


    public class WalletRewardHolder {
        TextView titleView,descriptionView;
        TextView pointsView;
        ImageView imageView;
        Button redeemButton;
    }

    /**
     * Row actions; both callbacks receive the adapter position, and onImageClick also receives the
     * tapped image view.
     */
    public interface RewardActionListener {
        void onRedeemClick(int position);
        void onImageClick(View view,int position);
    }

}
