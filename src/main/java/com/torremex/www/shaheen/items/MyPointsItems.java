/*
 * Models a points-history response as parsed by Gson: a list of balance history entries, the
 * shared errors and success flag, and a total result count. Only the history list has a getter, so
 * the errors, success flag and total count are read in but not reachable from outside. Each entry
 * keeps its dates as raw strings. Activation, creation and expiry dates have setters, so callers
 * can overwrite them after parsing, while the other entry fields are read-only.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPointsItems {

    @SerializedName("UserBalanceHistoryModel")
    @Expose
    private List<UserBalanceHistoryModel> userBalanceHistoryModel = null;

    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;


    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public List<UserBalanceHistoryModel> getUserBalanceHistoryModel() {
        return userBalanceHistoryModel;
    }


    public class UserBalanceHistoryModel {

        /**
         * Dates stay as the server's strings; no parsing or format check happens here or in the
         * setters.
         */
        @SerializedName("ActivationDate")
        @Expose
        private String activationDate;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("CurrentStatus")
        @Expose
        private Integer currentStatus;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        /**
         * Boxed, so getNumberOfPoints returns null rather than 0 when the key is absent, and
         * callers that unbox it must check first.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        @SerializedName("ReceiverMobileNumber")
        @Expose
        private String receiverMobileNumber;
        @SerializedName("SenderName")
        @Expose
        private String senderName;
        @SerializedName("Source")
        @Expose
        private String source;
        @SerializedName("TriggerType")
        @Expose
        private Integer triggerType;

        public String getActivationDate() {
            return activationDate;
        }

        /**
         * Replaces the parsed string in place; nothing validates the new value.
         */
        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public Integer getCurrentStatus() {
            return currentStatus;
        }


        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }


        public String getReceiverMobileNumber() {
            return receiverMobileNumber;
        }


        public String getSenderName() {
            return senderName;
        }


        public String getSource() {
            return source;
        }


        public Integer getTriggerType() {
            return triggerType;
        }

    }

}
