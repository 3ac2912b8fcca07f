/*
 * Flat Gson model of a user profile response. It holds names, mobile number and email, country,
 * city and area, gender and marital status codes, several dates kept as raw strings, a user code,
 * the success flag and errors. cityId, cityName, areaId, areaName, userCode, email, isSucceeded
 * and errors are parsed but not exposed. There are no setters, so a parsed profile is read-only
 * through this class.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileItems {

    @SerializedName("CityId")
    @Expose
    private Integer cityId;
    @SerializedName("CountryName")
    @Expose
    private String countryName;
    @SerializedName("CountryId")
    @Expose
    private Integer countryId;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("BirthDate")
    @Expose
    private String birthDate;
    @SerializedName("CityName")
    @Expose
    private String cityName;
    /**
     * Boxed code, as is genderType, so either getter returns null when its key is absent; the
     * meaning of each number is not defined here.
     */
    @SerializedName("MeritalStatusType")
    @Expose
    private Integer meritalStatusType;
    @SerializedName("UserCode")
    @Expose
    private String userCode;
    @SerializedName("WifeBirthdate")
    @Expose
    private String wifeBirthdate;
    @SerializedName("AreaName")
    @Expose
    private String areaName;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("AnniversaryDate")
    @Expose
    private String anniversaryDate;
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("AreaId")
    @Expose
    private Integer areaId;
    @SerializedName("GenderType")
    @Expose
    private Integer genderType;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    /**
     * Typed as Object, so Gson stores whatever JSON value arrives here: a list, map, string,
     * number or null.
     */
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public String getAnniversaryDate() {
        return anniversaryDate;
    }



    public String getBirthDate() {
        return birthDate;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }


    public String getFirstName() {
        return firstName;
    }

    public Integer getGenderType() {
        return genderType;
    }

    public String getLastName() {
        return lastName;
    }

    public Integer getMeritalStatusType() {
        return meritalStatusType;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }


    public String getWifeBirthdate() {
        return wifeBirthdate;
    }


}
