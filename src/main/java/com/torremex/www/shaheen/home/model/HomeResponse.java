/*
 * Gson model for a home-screen response: root categories, sliders, category models, an error list
 * and a success flag, each read from the JSON key named in its @SerializedName.
 */
package com.torremex.www.shaheen.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.shaheen.items.CategoryModel;
import com.torremex.www.shaheen.items.Errors;

import java.util.List;

public class HomeResponse {

    /**
     * Each list stays null, not empty, when its key is missing from the JSON, so callers must
     * check for null.
     */
    @SerializedName("RootCategories")
    @Expose
    private List<RootCategory> rootCategories = null;
    @SerializedName("HomeSliders")
    @Expose
    private List<HomeSlider> homeSliders = null;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * A boxed Boolean, so a missing IsSucceeded leaves it null and unboxing it directly would
     * throw.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    /**
     * The only field with a setter, so it can be replaced after parsing; the others are read-only.
     */
    @SerializedName("CategoryModel")
    @Expose
    private List<CategoryModel> categoryModels = null;


    public List<CategoryModel> getCategoryModels() {
        return categoryModels;
    }

    public void setCategoryModels(List<CategoryModel> categoryModels) {
        this.categoryModels = categoryModels;
    }


    /**
     * @return The rootCategories
     */
    public List<RootCategory> getRootCategories() {
        return rootCategories;
    }



    /**
     * @return The homeSliders
     */
    public List<HomeSlider> getHomeSliders() {
        return homeSliders;
    }



    /**
     * @return The errors
     */
    public List<Errors> getErrors() {
        return errors;
    }


    /**
     * @return The IsSucceeded
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }


}
