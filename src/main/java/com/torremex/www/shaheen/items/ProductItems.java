/*
 * One product as parsed by Gson, with its price options as a list of ProductItemPrices and
 * descriptive fields such as name, description, trademark name, flags and image URL. Only the id,
 * image URL, name and price list have getters; the rest are parsed but not exposed.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductItems {
    @SerializedName("ProductItemPrices")
    @Expose
    private List<ProductItemPrices> productItemPrices = null;
    /**
     * Primitive int, so Quantity and categoryId read as 0 when absent, and hasOptions reads as
     * false.
     */
    @Expose
    @SerializedName("Quantity")
    private int Quantity;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("CategoryId")
    @Expose
    private int categoryId;

    @SerializedName("TrademarkName")
    @Expose
    private String trademarkName;
    @SerializedName("IsMostPopular")
    @Expose
    private Boolean isMostPopular;

    @SerializedName("HasOptions")
    @Expose
    private boolean hasOptions;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("HasOnlineOrdering")
    @Expose
    private Boolean hasOnlineOrdering;

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public List<ProductItemPrices> getProductItemPrices() {
        return productItemPrices;
    }
}
