/*
 * Gson model for one home slider entry: an image URL plus an optional product link made of an id,
 * a name and a HasProduct flag.
 */
package com.torremex.www.shaheen.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeSlider {

    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("ProductItemId")
    @Expose
    private Integer productItemId;
    @SerializedName("ProductName")
    @Expose
    private String productName;
    /**
     * A boxed Boolean that stays null when HasProduct is absent; productItemId is likewise a
     * nullable Integer.
     */
    @SerializedName("HasProduct")
    @Expose
    private Boolean hasProduct;


    /**
     * @return The hasProduct
     */
    public Boolean getHasProduct() {
        return hasProduct;
    }


    /**
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }



    /**
     * @return The productItemId
     */
    public Integer getProductItemId() {
        return productItemId;
    }



    /**
     * @return The productName
     */
    public String getProductName() {
        return productName;
    }


}
