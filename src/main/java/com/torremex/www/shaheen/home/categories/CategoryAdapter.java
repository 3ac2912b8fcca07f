/*
 * Binds a list of root categories into square image tiles loaded with Picasso, with rounded
 * corners and a placeholder when there is no image URL. A tap passes the category id and position
 * to the HomeListener; a long press opens PagerActivity for that category. The selected category
 * is drawn at full opacity and the others at half, so a change in selection shows once the items
 * are bound again.
 */
package com.torremex.www.shaheen.home.categories;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.ViewIds;
import com.torremex.www.shaheen.home.HomeListener;
import com.torremex.www.shaheen.home.model.RootCategory;
import com.torremex.www.shaheen.products.PagerActivity;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.RadiusTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final Context context;
    private final HomeListener listener;
    private final List<RootCategory> categories;

    @SuppressWarnings("unchecked")
    public CategoryAdapter(Context context, List<? extends RootCategory> categories, HomeListener listener) {
        super();
        this.context = context;
        // The list is kept as given, not copied, so changes made to its items, such as the
        // selected flag, appear on the next bind.
        this.categories = (List<RootCategory>) categories;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        final RootCategory category = this.categories.get(position);
        // A null or empty URL loads the placeholder drawable instead, with the same corner
        // transform.
        if (category.getBackgroundImageUrl() != null && !(category.getBackgroundImageUrl().length() == 0)) {
            RequestCreator creator = Picasso.get()
                    .load(category.getBackgroundImageUrl());
            creator.placeholder(R.drawable.place_holder);
            // Resizing to 300×300 is applied before the corner transform, so every tile image has
            // the same size.
            creator.resize(300, 300);
            creator.transform(new RadiusTransformation(25, 15));
            creator.into(holder.getImageView());
        } else
            {
            RequestCreator creator = Picasso.get().load(R.drawable.place_holder);
            creator.transform(new RadiusTransformation(25, 15));
            creator.into(holder.getImageView());
        }


        // The click handlers use the position captured at bind time.
        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryAdapter.this.selectItem(position);
            }
        });

        holder.getImageView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // The extras carry the category name under "Title" and its id as an int under
                // "id"; "position", "selectedBrandName" and "selectedBrandId" are fixed values.
                Intent intent = new Intent(context, PagerActivity.class);
                intent.putExtra("Title", CategoryAdapter.this.categories.get(position).getName());
                intent.putExtra("id", (int) CategoryAdapter.this.categories.get(position).getId());
                intent.putExtra("position", 0);
                intent.putExtra("selectedBrandName", "oakridge");
                intent.putExtra("selectedBrandId", "1");
                context.startActivity(intent);
                return true;
            }
        });
        // The alpha is set on every bind, because a recycled view may still carry the alpha of
        // another category.
        if (category.isSelected())
            holder.itemView.setAlpha(1.0F);
        else
            holder.itemView.setAlpha(0.5F);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.root_categories_items, parent, false);
        // On a 1080 px wide screen, 1080 / 3.2 gives 337 px square tiles, so a little over three
        // fit across.
        int side = (int) (AppUtils.getScreenWidth() / 3.2D);
        v.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        return new CategoryViewHolder(v);
    }


    private void selectItem(int position) {
        // HomeFragment uses the position to index its own root category list, so both lists must
        // have the same order.
        this.listener.onCategorySelected(this.categories.get(position).getId(), position);
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        public final ImageView getImageView() {
            return this.imageView;
        }

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(ViewIds.categoryImage);
        }
    }
}
