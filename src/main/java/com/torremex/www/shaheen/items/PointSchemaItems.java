/*
 * Gson model of a points schema response: a list of brand entries with discount and percent
 * values, plus the success flag and errors. Only the list has a getter.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointSchemaItems {

    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives, such as a list, map,
     * string or number, or leaves it null.
     */
    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("PointsSchemaModel")
    @Expose
    private List<PointsSchemaModel> pointsSchemaModel = null;

    public List<PointsSchemaModel> getPointsSchemaModel() {
        return pointsSchemaModel;
    }

    public class PointsSchemaModel {
        @SerializedName("BrandName")
        @Expose
        private String brandName;
        @SerializedName("Discount")
        @Expose
        private Double discount;
        @SerializedName("PersentValue")
        @Expose
        private Double persentValue;

        public Double getDiscount() {
            return discount;
        }

        public Double getPersentValue() {
            return persentValue;
        }
    }
}
