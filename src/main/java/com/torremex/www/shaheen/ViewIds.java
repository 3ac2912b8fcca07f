/*
 * Republishes the generated R.id values under the names that view holders such as
 * SubCategoryAdapter's use with findViewById.
 */
package com.torremex.www.shaheen;

/**
 * The layout ids that the home screen's adapters look up.
 */
public class ViewIds {

    /**
     * Each constant holds the R.id value of the same name, so renaming or removing an id in the
     * layouts fails to compile here rather than at lookup time.
     */
    public static final int categoryImage = R.id.categoryImage;
    public static final int categoryTitle = R.id.categoryTitle;
    public static final int headerLayout = R.id.headerLayout;
    public static final int offerPrice = R.id.offerPrice;
    public static final int price = R.id.price;
    public static final int productImage = R.id.productImage;
    public static final int productTitle = R.id.productTitle;
    public static final int productsTitle = R.id.productsTitle;
    public static final int rv_category = R.id.rv_category;
    public static final int rv_products = R.id.rv_products;
    public static final int seeMore = R.id.seeMore;
    public static final int sliderImage = R.id.sliderImage;
    public static final int subCategoryImage = R.id.subCategoryImage;
}
