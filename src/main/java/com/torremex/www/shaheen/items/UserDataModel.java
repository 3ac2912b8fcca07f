/*
 * Holds the parsed response for a user profile. The "Data" object maps to the inner Data class
 * with balance, full name, id and mobile number, next to an Errors list and a success flag.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDataModel {

    @Expose
    @SerializedName("Data")
    private Data data;
    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;
    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    public class Data {

        @Expose
        @SerializedName("Balance")
        private Integer balance;
        @Expose
        @SerializedName("FullName")
        private String fullName;
        @Expose
        @SerializedName("Id")
        private Integer id;
        /**
         * Kept as a string, so leading zeros or a plus sign survive parsing.
         */
        @Expose
        @SerializedName("MobileNumber")
        private String mobileNumber;

    }
}
