/*
 * Gson model whose Id and ProductName JSON keys map onto the two fields; only the product name has
 * a getter.
 */
package com.torremex.www.shaheen.ordering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutOfStockItem {

    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("ProductName")
    private String productName;



    public String getProductName() {
        return productName;
    }


}
