/*
 * Gson model of a category list reply: CategoryModel entries, a total count, a can-order flag, and
 * the success flag with errors.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesItems {

    @Expose
    @SerializedName("CanOrder")
    private Boolean canOrder;

    @Expose
    @SerializedName("CategoryModel")
    private List<CategoryModel> categoryModel = null;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    @Expose
    @SerializedName("TotalNumberofResult")
    private Integer totalNumberofResult;

    public List<CategoryModel> getCategoryModel() {
        return categoryModel;
    }

    /**
     * Boxed, so null when "IsSucceeded" is missing.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }
}
