/*
 * Holds the parsed response listing the user's rewards. Gson fills the success flag, the total
 * count and the error value, and turns each "RewardModel" array element into a RewardModel with
 * its text, image, expiry and the taken and expired flags. Callers read the list with
 * getRewardModel(). expiryDate is the only field with a setter, so it can be replaced in place
 * after parsing.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardItems {

    /**
     * Declared as Object, so Gson stores whatever JSON the key holds, for instance a List for an
     * array or a Map for an object, with no fixed shape.
     */
    @Expose
    @SerializedName("Errors")
    private Object errors;
    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    @Expose
    @SerializedName("TotalNumberofResult")
    private Integer totalNumberofResult;
    @Expose
    @SerializedName("RewardModel")
    private List<RewardModel> rewardModel = null;

    public class RewardModel {

        @Expose
        @SerializedName("Description")
        private String description;
        /**
         * Kept as the raw string from the JSON; no date parsing happens in this class.
         */
        @Expose
        @SerializedName("ExpiryDate")
        private String expiryDate;
        @Expose
        @SerializedName("HasTaken")
        private Boolean hasTaken;
        @Expose
        @SerializedName("Id")
        private Integer id;
        @Expose
        @SerializedName("ImageUrl")
        private String imageUrl;
        @Expose
        @SerializedName("IsExpired")
        private Boolean isExpired;
        @Expose
        @SerializedName("Title")
        private String title;

        public String getDescription() {
            return description;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public Boolean getHasTaken() {
            return hasTaken;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Boolean getIsExpired() {
            return isExpired;
        }

        public String getTitle() {
            return title;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }
    }

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }
}
