/*
 * Models the paged branch-list reply that Gson fills from JSON. Branches reads only getBranches,
 * and the list it returns is changed in place when later pages are appended. Each BranchItem
 * carries the id, name and image URL that a list row and the details intent need.
 */
package com.torremex.www.shaheen.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.shaheen.items.Errors;

import java.util.List;

public class BranchesResponse
{
    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    @Expose
    @SerializedName("Errors")
    private List<Errors> errors;
    @Expose
    @SerializedName("TotalNumberofResult")
    private Integer totalNumberOfResult;
    /**
     * Null when "BranchModel" is absent, so callers check for null and for size before use.
     */
    @Expose
    @SerializedName("BranchModel")
    private List<BranchItem> branches = null;

    public List<BranchItem> getBranches()
    {
        return branches;
    }

    public List<Errors> getErrors()
    {
        return errors;
    }

    public Boolean getIsSucceeded()
    {
        return isSucceeded;
    }

    public Integer getTotalNumberOfResult()
    {
        return totalNumberOfResult;
    }

/////////////////////////////////////BranchItem////////////////////////////////////////////////////
    public class BranchItem
    {
        /**
         * Boxed, so a missing "Id" key gives null.
         */
        @Expose
        @SerializedName("Id")
        private Integer id;
        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("ImageUrl")
        private String imageUrl;

        public Integer getId()
        {
            return id;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public String getName()
        {
            return name;
        }
    }
}
