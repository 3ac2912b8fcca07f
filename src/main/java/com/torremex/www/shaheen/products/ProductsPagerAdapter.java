/*
 * Turns the categories list into pager pages: the count and tab titles come straight from
 * getCategoryModel, and each position becomes a SubCategoriesFragment when that category has
 * sub-categories, or else a ProductsFragment for its id and name, both given the brand name and
 * id.
 */
package com.torremex.www.shaheen.products;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torremex.www.shaheen.items.CategoriesItems;

public class ProductsPagerAdapter extends FragmentPagerAdapter {

    private CategoriesItems categories;
    private String brandName;
    private int brandId;
    public ProductsPagerAdapter(FragmentManager fm, Context context, CategoriesItems categories, String brandName, int brandId) {
        super(fm);
        this.categories = categories;
        this.brandName = brandName;
        this.brandId = brandId;
    }
    @Override
    public int getCount() {
        // The size is read live from the shared list.
        return categories.getCategoryModel().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.getCategoryModel().get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        if(categories.getCategoryModel().get(position).getHasSubCategory())
            return SubCategoriesFragment.newInstance(categories.getCategoryModel().get(position).getId(),brandName,brandId);
        else
            return ProductsFragment.newInstance(categories.getCategoryModel().get(position).getId(),
                    categories.getCategoryModel().get(position).getName(),
                    categories.getCategoryModel().get(position).getIsMostPopular(),brandName,brandId);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page's position as changed on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
