/*
 * Holds the parsed loyalty summary for a user: point balance, expired and redeemed points, order
 * and visit counts, a currency display name, and two conversion records. AddConvertionData and
 * RedeemConvertionData have the same two keys, NumberOfPoints and EquivalentCashAmountPerUnit.
 * They are still separate types, filled from the separate "AddConvertionData" and
 * "RedeemConvertionData" JSON objects. Callers read values through getters, and nothing is set
 * after parsing.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoyaltyItems {

    @Expose
    @SerializedName("AddConvertionData")
    private AddConvertionData addConvertionData;
    @Expose
    @SerializedName("Balance")
    private Integer balance;
    @Expose
    @SerializedName("CurrencyDisplayName")
    private String currencyDisplayName;
    /**
     * Object, so Gson keeps whatever JSON shape the key holds, such as a List for an array or a
     * Map for an object.
     */
    @Expose
    @SerializedName("Errors")
    private Object errors;
    @Expose
    @SerializedName("ExpiredPoints")
    private Integer expiredPoints;
    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    @Expose
    @SerializedName("NumberOfOrders")
    private Integer numberOfOrders;
    @Expose
    @SerializedName("NumberOfVisits")
    private Integer numberOfVisits;
    @Expose
    @SerializedName("RedeemConvertionData")
    private RedeemConvertionData redeemConvertionData;
    @Expose
    @SerializedName("RedeemedPoints")
    private Integer redeemedPoints;

    public AddConvertionData getAddConvertionData() {
        return addConvertionData;
    }

    /**
     * Returns the boxed value, which is null when the key is missing; unboxing it to int throws
     * NullPointerException.
     */
    public Integer getBalance() {
        return balance;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public Integer getExpiredPoints() {
        return expiredPoints;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public RedeemConvertionData getRedeemConvertionData() {
        return redeemConvertionData;
    }

    public Integer getRedeemedPoints() {
        return redeemedPoints;
    }

    /**
     * Both values are Integers and null when the server omits them, so check them before any
     * arithmetic with them.
     */
    public class AddConvertionData {

        @Expose
        @SerializedName("EquivalentCashAmountPerUnit")
        private Integer equivalentCashAmountPerUnit;
        @Expose
        @SerializedName("NumberOfPoints")
        private Integer numberOfPoints;

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

    }

    public class RedeemConvertionData {

        @Expose
        @SerializedName("EquivalentCashAmountPerUnit")
        private Integer equivalentCashAmountPerUnit;
        @Expose
        @SerializedName("NumberOfPoints")
        private Integer numberOfPoints;

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }


    }
}
