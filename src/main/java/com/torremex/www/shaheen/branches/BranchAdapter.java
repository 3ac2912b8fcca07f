/*
 * Feeds branch rows, each a name and an image, to a ListView and asks the owning Branches activity
 * for the next page as the user nears the end. The adapter keeps its own reference to the item
 * list. Branches appends new pages to that same list and calls updateItems, so the count and the
 * rows are read straight from it. Rows are recycled through a ViewHolder stored in each view's
 * tag.
 */
package com.torremex.www.shaheen.branches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class BranchAdapter extends ArrayAdapter<BranchesResponse.BranchItem>
{
    private Context context;
    private List<BranchesResponse.BranchItem> items;
    private Branches branches;

    public BranchAdapter(Context context, int textViewResourceId, List<BranchesResponse.BranchItem> items, Branches branches)
    {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.branches = branches;
    }

    /**
     * Reads the items field, not the list ArrayAdapter was built with, because updateItems
     * replaces only the field.
     */
    @Override
    public BranchesResponse.BranchItem getItem(int position)
    {
        return items.get(position);
    }

    public void updateItems(List<BranchesResponse.BranchItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means no row is recycled here, so one is inflated and its child views
        // are looked up once and cached in its tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.branches_items, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.imageView = convertView.findViewById(R.id.branchImage);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getName());
        // Rows without a URL get the placeholder drawable. Every row gets a load, so a reused view
        // never keeps the image of the row it showed before.
        if(items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty())
        {
            RequestCreator requestCreator = Picasso.get().load(items.get(position).getImageUrl());
            requestCreator.fit();
            requestCreator.into(holder.imageView);
        }
        else
        {
            RequestCreator requestCreator = Picasso.get().load(R.drawable.long_place_holder);
            requestCreator.fit();
            requestCreator.into(holder.imageView);
        }
        // Request the next page when the end of the list comes into view
        if (position + 2 >= getCount())
        {
            // Example: with 10 items, positions 8 and 9 give 10 >= 10 and trigger. The loadingMore
            // flag in Branches turns repeated triggers into one request.
            branches.loadNextPage();
        }
        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public class ViewHolder
    {
        TextView titleView;
        ImageView imageView;
    }
}
