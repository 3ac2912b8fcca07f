/*
 * Gson model for a top-level category with id, name and background image URL, plus a selection
 * flag that only setSelected changes.
 */
package com.torremex.www.shaheen.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RootCategory {


    @SerializedName("BackgroundImageUrl")
    @Expose
    private String backgroundImageUrl;

    /**
     * A nullable Integer, so callers unboxing it must handle a missing Id.
     */
    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("Name")
    @Expose
    private String name;


    private boolean isSelected ;


    /**
     * @return The backgroundImageUrl
     */
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }


    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return The isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }


    /**
     * @param isSelected
     * The isSelected
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }



}
