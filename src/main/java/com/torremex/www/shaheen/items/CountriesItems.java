/*
 * Gson model of a country list reply: each country's id, name and calling code, with the success
 * flag and errors. Only the errors field carries @Expose, which matters only if the Gson in use
 * excludes fields without it; the default converter in ApiClient ignores @Expose.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountriesItems {

    @SerializedName("CountriesList")
    private List<CountriesList> countriesList = null;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;


    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    public List<CountriesList> getCountriesList() {
        return countriesList;
    }

    public class CountriesList {

        @SerializedName("CallingCode")
        private String callingCode;

        @SerializedName("Id")
        private Integer id;

        @SerializedName("Name")
        private String name;

        /**
         * Kept as a String, so a leading plus sign or leading zeros survive.
         */
        public String getCallingCode() {
            return callingCode;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
