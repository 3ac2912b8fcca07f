/*
 * Gson model of a city lookup reply: a list of cities, each an id and display name, with the
 * success flag and errors.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityItems {

    @Expose
    @SerializedName("CitiesList")
    private List<CitiesList> citiesList = null;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    /**
     * Null when "CitiesList" is absent.
     */
    public List<CitiesList> getCitiesList() {
        return citiesList;
    }

    public class CitiesList {
        @Expose
        @SerializedName("Id")
        private Integer id;
        @Expose
        @SerializedName("Name")
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
