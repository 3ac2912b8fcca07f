/*
 * Holds the parsed response for slider entries. Each "Data" element becomes a Datum with an id, an
 * image address, a hasProduct flag and a product id and name. These sit next to the success flag
 * and an error list whose items hold a code and a message.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SliderItems {

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    /**
     * Null when the JSON has no "Data" key or sends null.
     */
    @Expose
    @SerializedName("Data")
    private List<Datum> data = null;
    @Expose
    @SerializedName("Errors")
    private List<Error> errors = null;

    public class Datum {

        @Expose
        @SerializedName("HasProduct")
        private Boolean hasProduct;
        @Expose
        @SerializedName("Id")
        private Integer id;
        @Expose
        @SerializedName("ImageUrl")
        private String imageUrl;
        @Expose
        @SerializedName("ProductItemId")
        private Integer productItemId;
        @Expose
        @SerializedName("ProductName")
        private String productName;

    }

    public class Error {

        @Expose
        @SerializedName("ErrorCode")
        private Integer errorCode;
        @Expose
        @SerializedName("ErrorMessage")
        private String errorMessage;

    }
}
