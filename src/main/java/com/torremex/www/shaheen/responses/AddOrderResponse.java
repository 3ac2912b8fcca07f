package com.torremex.www.shaheen.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.shaheen.items.Errors;
import com.torremex.www.shaheen.ordering.OutOfStockItem;

import java.util.List;

/**
 * Reply to Order/AddOrder. On failure it carries the errors and, depending on the error, the
 * server's error text, the time slots in which items cannot be ordered, or the items out of stock.
 */
public class AddOrderResponse {

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    @Expose
    @SerializedName("ApiError")
    private ApiError apiError;

    @Expose
    @SerializedName("UnavailableSlots")
    private List<UnavailableSlot> unavailableSlots = null;

    @Expose
    @SerializedName("OutOfStockItems")
    private List<OutOfStockItem> outOfStockItems = null;

    public Boolean isSuccess() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public ApiError getApiError() {
        return apiError;
    }

    public List<UnavailableSlot> getUnavailableSlots() {
        return unavailableSlots;
    }

    public List<OutOfStockItem> getOutOfStockItems() {
        return outOfStockItems;
    }

    /**
     * A named period, with its times as "HH:mm".
     */
    public static class UnavailableSlot {

        @Expose
        @SerializedName("Name")
        private String name;

        @Expose
        @SerializedName("TimeFrom")
        private String timeFrom;

        @Expose
        @SerializedName("TimeTo")
        private String timeTo;

        public String getName() {
            return name;
        }

        public String getTimeFrom() {
            return timeFrom;
        }

        public String getTimeTo() {
            return timeTo;
        }
    }
}
