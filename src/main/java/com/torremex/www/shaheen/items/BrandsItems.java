/*
 * Gson model of a brand list reply: brand entries, a total result count, and the success flag with
 * errors. Each brand carries an id, name, image, open state and times, a daily-dish flag, and the
 * text and image for its most-popular highlight.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandsItems {

    @Expose
    @SerializedName("BrandModel")
    private List<BrandModel> brandModel = null;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    /**
     * Server-reported total, kept apart from the list itself, so it need not equal brandModel's
     * size.
     */
    @Expose
    @SerializedName("TotalNumberofResult")
    private Integer totalNumberofResult;

    /**
     * Declares no methods; Gson fills its fields by reflection.
     */
    public class BrandModel {

        @Expose
        @SerializedName("CloseTime")
        private String closeTime;

        @Expose
        @SerializedName("HasDailyDish")
        private Boolean hasDailyDish;

        @Expose
        @SerializedName("Id")
        private Integer id;

        @Expose
        @SerializedName("ImageUrl")
        private String imageUrl;

        @Expose
        @SerializedName("IsOpen")
        private Boolean isOpen;

        @Expose
        @SerializedName("MostPopularImageUrl")
        private String mostPopularImageUrl;

        @Expose
        @SerializedName("MostPopularText")
        private String mostPopularText;

        @Expose
        @SerializedName("Name")
        private String name;

        @Expose
        @SerializedName("OpenTime")
        private String openTime;

        @Expose
        @SerializedName("OpeningHours")
        private String openingHours;

    }

}
