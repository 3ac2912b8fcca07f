package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * subItemCategoreis holds CategoryModel itself, so categories can nest to any depth.
 */
public class CategoryModel {

    @a_2
    @c_2("BackgroundImageUrl")
    private String backgroundImageUrl;

    @a_2
    @c_2("CanBeOrdered")
    private Boolean canBeOrdered;

    @a_2
    @c_2("EndTime")
    private String endTime;

    @a_2
    @c_2("HasSubCategory")
    private Boolean hasSubCategory;

    @a_2
    @c_2("Id")
    private Integer id;

    /**
     * A primitive with a false default, so getIsMostPopular never returns null, unlike the boxed
     * getters.
     */
    @a_2
    @c_2("IsMostPopular")
    private boolean IsMostPopular = false;

    @a_2
    @c_2("Name")
    private String name;

    @a_2
    @c_2("OpeningHours")
    private String openingHours;

    /**
     * Starts as null, not empty.
     */
    @a_2
    @c_2("ProductItem")
    private List<ProductItems> productItems = null;

    @a_2
    @c_2("StartTime")
    private String startTime;

    @a_2
    @c_2("SubItemCategoreis")
    private List<CategoryModel> subItemCategoreis = null;

    /**
     * Returns an empty string instead of null, so callers need no null check.
     */
    public String getBackgroundImageUrl() {
        if (backgroundImageUrl == null)
            return "";
        else
            return backgroundImageUrl;
    }

    public Boolean getHasSubCategory() {
        return hasSubCategory;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsMostPopular() {
        return IsMostPopular;
    }

    public String getName() {
        return name;
    }

    public List<ProductItems> getProductItems() {
        return productItems;
    }

    public List<CategoryModel> getSubItemCategoreis() {
        return subItemCategoreis;
    }
}
