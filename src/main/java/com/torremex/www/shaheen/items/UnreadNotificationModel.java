/*
 * Holds the parsed response of an unread-notification query. Here the "Data" key carries a single
 * number rather than a list, and it is read through getData(). The number sits next to the success
 * flag, the errors, a reward-dialog flag and an OrderPossibilityResult. That result holds a
 * can-order flag and a from and to date, both kept as strings.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnreadNotificationModel {

    /**
     * Integer, so a missing count reads as null, not 0.
     */
    @Expose
    @SerializedName("Data")
    private Integer data;
    @Expose
    @SerializedName("Errors")
    private List<Errors> errors;
    @Expose
    @SerializedName("HasDialogReward")
    private Boolean hasDialogReward;
    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    @Expose
    @SerializedName("OrderPossibilityResult")
    private OrderPossibilityResult orderPossibilityResult;

    public class OrderPossibilityResult {

        @Expose
        @SerializedName("CanOrder")
        private Boolean canOrder;
        @Expose
        @SerializedName("FromDate")
        private String fromDate;
        @Expose
        @SerializedName("ToDate")
        private String toDate;

    }

    public Integer getData() {
        return data;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }
}
