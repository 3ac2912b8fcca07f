/*
 * Gson model of an order history response: a list of order summaries plus errors, success flag and
 * total result count, of which only the list and the success flag have getters. Each summary keeps
 * creation and delivery dates as raw strings. It offers setters for those two and for the rated
 * flag, so all three can be changed after parsing.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryItems {


    @SerializedName("UserOrderModel")
    @Expose
    private List<UserOrderModel> userOrderModel = null;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public List<UserOrderModel> getUserOrderModel() {
        return userOrderModel;
    }


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public class UserOrderModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("SalesOrderNumber")
        @Expose
        private String salesOrderNumber;
        @SerializedName("StatusID")
        @Expose
        private Integer statusID;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;

        @SerializedName("DeliveryDate")
        @Expose
        private String deliveryDate;
        /**
         * Both deliveryMethodId and isScheduled are primitive, so their getters return 0 and false
         * when the keys are missing, unlike the boxed fields beside them.
         */
        @SerializedName("DeliveryMethodId")
        @Expose
        private int deliveryMethodId;
        @SerializedName("IsScheduled")
        @Expose
        private boolean isScheduled;
        /**
         * Capitalised field name. The setter's parameter differs only in case, so the plain
         * assignment in setIsRated writes this field without needing this.
         */
        @SerializedName("IsRated")
        @Expose
        private Boolean IsRated;

        public String getCreationDate() {
            return creationDate;
        }


        public String getDeliveryDate() {
            return deliveryDate;
        }


        public int getDeliveryMethodId() {
            return deliveryMethodId;
        }


        public Integer getId() {
            return id;
        }


        public Boolean getIsRated() {
            return IsRated;
        }


        public boolean getIsScheduled() {
            return isScheduled;
        }

        public Integer getStatusID() {
            return statusID;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public void setIsRated(Boolean isRated) {
            IsRated = isRated;
        }
    }
}
