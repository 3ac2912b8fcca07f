package com.torremex.www.shaheen.home;

/**
 * Told when a root category is tapped on the home screen.
 */
public interface HomeListener {

    /**
     * @param categoryId the tapped category's id
     * @param position its index in the root category list
     */
    void onCategorySelected(int categoryId, int position);
}
