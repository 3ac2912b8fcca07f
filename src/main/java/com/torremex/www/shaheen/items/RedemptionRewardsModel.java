/*
 * Holds the parsed response of a rewards-redemption request. Gson fills the three top-level fields
 * from the JSON keys named in @SerializedName. Each element of the "Data" array becomes a Datum
 * with a title, description, image address, id and point cost. Callers read that list through
 * getData().
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedemptionRewardsModel {

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    @Expose
    @SerializedName("Data")
    private List<Datum> data = null;
    @Expose
    @SerializedName("Errors")
    private List<Error> errors = null;

    /**
     * One reward entry; NumberOfPoints is an Integer, so a missing value reads as null rather than
     * 0, and unboxing it to int would throw NullPointerException.
     */
    public class Datum {

        @Expose
        @SerializedName("Description")
        private String description;
        @Expose
        @SerializedName("Id")
        private Integer id;
        @Expose
        @SerializedName("ImageUrl")
        private String imageUrl;
        @Expose
        @SerializedName("NumberOfPoints")
        private Integer numberOfPoints;
        @Expose
        @SerializedName("Title")
        private String title;

        public String getDescription() {
            return description;
        }

        public Integer getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public String getTitle() {
            return title;
        }

    }

    public class Error {

        @Expose
        @SerializedName("ErrorCode")
        private Integer errorCode;
        @Expose
        @SerializedName("ErrorMessage")
        private String errorMessage;
    }

    public List<Datum> getData() {
        return data;
    }
}
