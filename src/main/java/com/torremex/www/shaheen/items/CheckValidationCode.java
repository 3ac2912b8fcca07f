/*
 * Gson model of the reply to a validation-code check: an access token, a session token, a user
 * code, and flags for whether the profile is completed and whether a referral exists, with the
 * success flag and errors.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckValidationCode {

    @Expose
    @SerializedName("AccessToken")
    private String accessToken;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("HasReferral")
    private Boolean hasReferral;

    @Expose
    @SerializedName("IsCompleted")
    private Boolean isCompleted;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    @Expose
    @SerializedName("SessionToken")
    private String sessionToken;

    @Expose
    @SerializedName("UserCode")
    private String userCode;

    /**
     * Returned as received; no prefix is added here.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public Boolean getHasReferral() {
        return hasReferral;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserCode() {
        return userCode;
    }
}
