/*
 * Gson model of a product list response: the products, errors, success flag and total result
 * count. Only the products and the success flag have getters.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductsItems {

    @SerializedName("ProductItems")
    @Expose
    private List<ProductItems> productItems = null;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<ProductItems> getProductItems() {
        return productItems;
    }
}
