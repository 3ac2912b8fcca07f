/*
 * Gson model of one brand's detail reply: name, description, image, open and close times,
 * opening-hours text, an open flag, and links to its website and social pages. Gson writes these
 * private fields directly by reflection; the class declares no methods.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandDetails {

    @Expose
    @SerializedName("CloseTime")
    private String closeTime;

    @Expose
    @SerializedName("Description")
    private String description;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("FaceBookUrl")
    private String faceBookUrl;

    @Expose
    @SerializedName("Id")
    private Integer id;

    @Expose
    @SerializedName("ImageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("InstagramUrl")
    private String instagramUrl;

    @Expose
    @SerializedName("IsOpen")
    private Boolean isOpen;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("OpenTime")
    private String openTime;

    @Expose
    @SerializedName("OpeningHours")
    private String openingHours;

    /**
     * The key string must match the server's JSON exactly; changing it leaves the field null.
     */
    @Expose
    @SerializedName("TiwtterUrl")
    private String tiwtterUrl;

    @Expose
    @SerializedName("WebSiteUrl")
    private String webSiteUrl;

}
