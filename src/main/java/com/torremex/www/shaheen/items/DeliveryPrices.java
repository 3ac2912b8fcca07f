/*
 * Holds a Gson-parsed delivery price response. It has a list of per-type prices, plus the error
 * list and success flag that the other response models also carry.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryPrices {
    @SerializedName("Data")
    @Expose
    private List<DeliveryPrice> data = null;

    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    public List<DeliveryPrice> getData() {
        return data;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    /**
     * deliveryType is parsed but has no getter. offerPrice is boxed, so an absent key yields null,
     * while price is primitive and falls back to 0.0.
     */
    public class DeliveryPrice {
        @SerializedName("DeliveryType")
        @Expose
        private int deliveryType;

        @SerializedName("OfferPrice")
        @Expose
        private Double offerPrice;

        @SerializedName("Price")
        @Expose
        private double price;

        public Double getOfferPrice() { return offerPrice; }
        public double getPrice() { return price; }
    }
}
