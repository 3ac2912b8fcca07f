/*
 * Gson model of one menu category: id, name, background image, ordering window as start and end
 * time text, opening hours, a most-popular flag and its product items. It also holds nested
 * sub-categories of the same type, so categories form a tree as deep as the server sends.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryModel {

    @Expose
    @SerializedName("BackgroundImageUrl")
    private String backgroundImageUrl;

    @Expose
    @SerializedName("CanBeOrdered")
    private Boolean canBeOrdered;

    @Expose
    @SerializedName("EndTime")
    private String endTime;

    @Expose
    @SerializedName("HasSubCategory")
    private Boolean hasSubCategory;

    @Expose
    @SerializedName("Id")
    private Integer id;

    /**
     * Primitive with default false, so a reply lacking "IsMostPopular" reads as not popular;
     * getIsMostPopular boxes it and never returns null.
     */
    @Expose
    @SerializedName("IsMostPopular")
    private boolean IsMostPopular = false;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("OpeningHours")
    private String openingHours;

    @Expose
    @SerializedName("ProductItem")
    private List<ProductItems> productItems = null;

    @Expose
    @SerializedName("StartTime")
    private String startTime;

    @Expose
    @SerializedName("SubItemCategoreis")
    private List<CategoryModel> subItemCategoreis = null;

    /**
     * Maps a missing or null URL to "", so callers can pass it on without a null check.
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

    /**
     * Same type, nested; null for a category whose reply lacks the key.
     */
    public List<CategoryModel> getSubItemCategoreis() {
        return subItemCategoreis;
    }
}
