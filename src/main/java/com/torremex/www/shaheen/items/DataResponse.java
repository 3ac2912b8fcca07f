/*
 * Gson model of a reply whose payload is a single string in "Data". ApiClient's token refresh
 * requires IsSucceeded true and a non-null Data before prefixing Data with "bearer ".
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResponse {

    @Expose
    @SerializedName("Data")
    private String data;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    public String getData() {
        return data;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    /**
     * Boxed, so null when "IsSucceeded" is absent.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }
}
