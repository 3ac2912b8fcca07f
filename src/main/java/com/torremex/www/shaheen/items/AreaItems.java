/*
 * Gson model of an area lookup reply: a list of areas, each just an id and a display name,
 * together with the success flag and error list.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaItems {

    @Expose
    @SerializedName("AreasList")
    private List<AreasList> areasList = null;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    /**
     * Null when "AreasList" is absent from the reply.
     */
    public List<AreasList> getAreasList() {
        return areasList;
    }

    public class AreasList {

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
