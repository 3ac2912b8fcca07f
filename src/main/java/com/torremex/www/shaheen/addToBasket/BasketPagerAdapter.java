package com.torremex.www.shaheen.addToBasket;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torremex.www.shaheen.items.ProductsItems;

/**
 * One page per product. Each page is a new ItemDetailsFragment built from that product's name, id
 * and image URL.
 */
public class BasketPagerAdapter extends FragmentPagerAdapter {

    private ProductsItems products;

    public BasketPagerAdapter(FragmentManager fm, Context context, ProductsItems products, String brandName, int selectedBrandId) {
        super(fm);
        this.products = products;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        // The page count equals the product list size, so an empty list gives no pages.
        return products.getProductItems().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return products.getProductItems().get(position).getName();
    }


    @Override
    public Fragment getItem(int position) {
        return ItemDetailsFragment.newInstance(products.getProductItems().get(position).getName(),
                products.getProductItems().get(position).getId(), products.getProductItems().get(position).getImageUrl());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
