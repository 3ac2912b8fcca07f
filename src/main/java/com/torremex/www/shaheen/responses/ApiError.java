package com.torremex.www.shaheen.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The text the server gives with a failed order: a short summary and the details.
 */
public class ApiError {

    @Expose
    @SerializedName("Summary")
    private String summary;

    @Expose
    @SerializedName("Details")
    private String details;

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }
}
