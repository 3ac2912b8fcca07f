/*
 * Gson model of a promotion code check: the success flag, a value, the code's status and promotion
 * type codes, and a minimum order amount. All four numbers are boxed, so each getter may return
 * null when the server omits that key.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoCodeModel {
    /**
     * Error here resolves to the nested PromoCodeModel.Error, which shadows java.lang.Error inside
     * this class. Neither this list nor that class has a getter, so the parsed errors are not
     * readable from outside.
     */
    @SerializedName("Errors")
    @Expose
    private List<Error> errors = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Value")
    @Expose
    private Double value;
    @SerializedName("PromotionCodeStatus")
    @Expose
    private Integer promotionCodeStatus;
    @SerializedName("PromotionType")
    @Expose
    private Integer promotionType;
    @SerializedName("MinimumOrderAmount")
    @Expose
    private Double minimumOrderAmount;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Double getMinimumOrderAmount() {
        return minimumOrderAmount;
    }


    public Integer getPromotionCodeStatus() {
        return promotionCodeStatus;
    }


    public Integer getPromotionType() {
        return promotionType;
    }


    public Double getValue() {
        return value;
    }


    public class Error {

        @SerializedName("ErrorMessage")
        @Expose
        private String errorMessage;
        @SerializedName("ErrorCode")
        @Expose
        private Integer errorCode;

    }

}
