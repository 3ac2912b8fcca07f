/*
 * Holds one branch as Gson fills it from a details reply, matching each field to the JSON key in
 * its SerializedName. The class has only getters, so its values change only through
 * deserialization. BranchDetails reads these getters to fill its screen, its image pager and its
 * map and dial actions.
 */
package com.torremex.www.shaheen.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Branch
{
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Description")
    private String description;
    @Expose
    @SerializedName("Mobile")
    private String mobile;
    /**
     * Boxed, so a missing "Latitude" key leaves null rather than 0.0.
     */
    @Expose
    @SerializedName("Latitude")
    private Double latitude;
    @Expose
    @SerializedName("Longitude")
    private Double longitude;
    @Expose
    @SerializedName("OpeningHours")
    private String openingHours;
    @Expose
    @SerializedName("Address")
    private String address;
    /**
     * This is null when "BranchImageModel" is absent. Callers check for null and for size before
     * indexing.
     */
    @Expose
    @SerializedName("BranchImageModel")
    private List<BranchImage> images = null;

    public String getAddress()
    {
        return address;
    }

    public List<BranchImage> getImages()
    {
        return images;
    }

    public String getDescription()
    {
        return description;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getName()
    {
        return name;
    }

    public String getOpeningHours()
    {
        return openingHours;
    }

    //////////////////////////////////////BranchImage//////////////////////////////////////////////
    public class BranchImage
    {
        /**
         * One entry of the "BranchImageModel" array. BranchDetails loads this URL into a pager
         * page only when it is non-null and non-empty.
         */
        @Expose
        @SerializedName("ImageUrl")
        private String imageUrl;

        public String getImageUrl()
        {
            return imageUrl;
        }
    }
}
