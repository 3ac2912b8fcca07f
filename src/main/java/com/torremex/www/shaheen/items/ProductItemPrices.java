/*
 * One price option of a product, with id, price, offer price, currency display name and size. Only
 * the currency name, offer price and price have getters.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductItemPrices {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Price")
    @Expose
    private Double price;
    /**
     * Boxed, so it is null when the key is absent or null, and callers must check before unboxing.
     */
    @SerializedName("OfferPrice")
    @Expose
    private Double offerPrice;
    @SerializedName("CurrancyDisplayName")
    @Expose
    private String currancyDisplayName;


    @SerializedName("Size")
    @Expose
    private String size;

    public String getCurrancyDisplayName() {
        return currancyDisplayName;
    }


    public Double getOfferPrice() {
        return offerPrice;
    }


    public Double getPrice() {
        return price;
    }


}
