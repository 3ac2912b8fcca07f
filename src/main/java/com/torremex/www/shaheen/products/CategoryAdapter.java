/*
 * Binds a list of category models to grid rows. Each row shows the category name in upper case
 * over a background image loaded with Picasso. Rows are recycled through a view holder kept in
 * each row's tag. The adapter keeps its own list, which setCategories swaps before redrawing, and
 * it calls back into the owning fragment to fetch another page when the last rows are drawn.
 */
package com.torremex.www.shaheen.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.CategoryModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * getCount and getItem read the categories field, not the list given to super, so swapping the
 * field in setCategories is enough to change what the grid shows.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryModel> {
    private Context context;
    private List<CategoryModel> categories;
    private SubCategoriesFragment listener;


    /**
     * Holds the two child views found once when a row is inflated, so a recycled row skips
     * findViewById.
     */
    public class ViewHolder {
        ImageView backgroundImage;
        TextView titleView;
    }
    public CategoryAdapter(Context context, int textViewResourceId, List<CategoryModel> categories, SubCategoriesFragment listener) {

        super(context, textViewResourceId,categories);
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public CategoryModel getItem(int position) {
        return this.categories.get(position);
    }

    public void setCategories(List<CategoryModel> categories)
    {
        this.categories = categories;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.sub_categories_items, parent, false);
            holder = new ViewHolder();
            holder.titleView = v.findViewById(R.id.title);
            holder.backgroundImage = v.findViewById(R.id.background);
            v.setTag(holder);
        }
        else {
            // A recycled row already carries the holder set in its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(categories.get(position).getName().toUpperCase());

        if (categories.get(position).getBackgroundImageUrl() != null && !categories.get(position).getBackgroundImageUrl().isEmpty())
        {
            RequestCreator requestCreator = Picasso.get().load(categories.get(position).getBackgroundImageUrl());
            requestCreator.placeholder(R.drawable.long_place_holder);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(holder.backgroundImage);
        }
        else
        {
            // Loading the placeholder when there is no URL replaces the image a recycled row
            // showed for an earlier position.
            RequestCreator requestCreator = Picasso.get().load(R.drawable.long_place_holder);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(holder.backgroundImage);
        }


        // Ask for the next page when the end of the list is near
        if (position + 2 >= getCount() && listener != null) {
            // With 20 rows, drawing position 18 or 19 makes this call, and so can each redraw of
            // those rows; the fragment's loading flag drops calls made while a page is pending.
            listener.loadNextPage();
        }


        return v;
    }
}
