/*
 * Minimal Gson response shape carrying only the error list and the success flag, of which only the
 * errors have a getter.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorModel {
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    public List<Errors> getErrors() {
        return errors;
    }
}
