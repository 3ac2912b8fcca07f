/*
 * Shows a list of CategoryModel entries as fixed-width tiles, each with an image and a name.
 * onCreateViewHolder inflates a tile sized to a third of the screen width. onBindViewHolder loads
 * the image with Picasso and wires both the image and the title to openCategory, which starts
 * SubCategory or ItemsListActivity for that entry. The adapter reads the constructor's list on
 * every count and bind, so changes to that list must be followed by the matching notify call.
 */
package com.torremex.www.shaheen.home.categories;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.ViewIds;
import com.torremex.www.shaheen.items.CategoryModel;
import com.torremex.www.shaheen.ordering.ItemsListActivity;
import com.torremex.www.shaheen.ordering.SubCategory;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final List<CategoryModel> children;

    public SubCategoryAdapter(Context context, List<? extends CategoryModel> children) {
        super();

        this.context = context;
        // The list is stored as given, not copied. The unchecked cast only widens the element
        // type, and the adapter only reads through it.
        this.children = (List<CategoryModel>) children;
    }

    // Categories with children open the sub-category screen, the others open the item list.
    private void openCategory(int position) {
        if (this.children.get(position).getHasSubCategory()) {
            Intent intent = new Intent(this.context, SubCategory.class);
            intent.putExtra("Title", this.children.get(position).getName());
            // The id is unboxed and sent as a decimal string extra, so an Integer 42 becomes "42";
            // a null id would throw here.
            intent.putExtra("id", String.valueOf(this.children.get(position).getId().intValue()));
            // The brand name and brand id extras are fixed values for both destinations, not taken
            // from the model.
            intent.putExtra("selectedBrandName", "northwind");
            intent.putExtra("selectedBrandId", "1");
            this.context.startActivity(intent);
            return;
        }

        Intent intent = new Intent(this.context, ItemsListActivity.class);
        intent.putExtra("Title", this.children.get(position).getName());
        intent.putExtra("id", String.valueOf(this.children.get(position).getId().intValue()));
        intent.putExtra("selectedBrandName", "northwind");
        intent.putExtra("selectedBrandId", "1");
        this.context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return this.children.size();
    }

    @Override
    public void onBindViewHolder(SubCategoryAdapter.CategoryViewHolder holder, final int position) {
        final CategoryModel model = this.children.get(position);

        String url = model.getBackgroundImageUrl();
        boolean isUrlEmpty;
        // Both a null and an empty URL fall back to the bundled placeholder drawable.
        if (url == null) {
            isUrlEmpty = true;
        } else if (url.length() == 0) {
            isUrlEmpty = true;
        } else {
            isUrlEmpty = false;
        }


        if (!isUrlEmpty) {
            // The placeholder shows while the remote image loads. Both branches pass the image
            // through CircleTransform before it reaches the ImageView.
            Picasso.get().load(url).placeholder(R.drawable.place_holder).transform(new CircleTransform()).into(holder.getImage());
        } else {
            Picasso.get().load(R.drawable.place_holder).transform(new CircleTransform()).into(holder.getImage());
        }

        holder.getTitle().setText(model.getName());
        // position is captured at bind time. If the list changes without a rebind, a click opens
        // whatever entry now sits at that index.
        holder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SubCategoryAdapter.this.openCategory(position);
            }
        });
        holder.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SubCategoryAdapter.this.openCategory(position);
            }
        });
    }

    @Override
    public SubCategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false leaves attaching the view to
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_home, parent, false);
        // Each item takes a third of the screen width.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(AppUtils.getScreenWidth() / 3, RecyclerView.LayoutParams.WRAP_CONTENT);
        // For example, on a 1080 px wide screen each item is 360 px wide; integer division drops
        // any remainder.
        v.setLayoutParams(layoutParams);
        return new SubCategoryAdapter.CategoryViewHolder(v);
    }

    /**
     * Looks up the image and title views once per holder using ids from ViewIds, so binding does
     * no view searches.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(ViewIds.categoryImage);
            this.title = itemView.findViewById(ViewIds.categoryTitle);
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getTitle() {
            return this.title;
        }
    }

}
