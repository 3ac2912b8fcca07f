package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * Tokens are returned exactly as stored. No prefix is added here, unlike the "bearer " prefix
 * ApiClient puts on a refreshed token.
 */
public class CheckValidationCode {

    @a_2
    @c_2("AccessToken")
    private String accessToken;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("HasReferral")
    private Boolean hasReferral;

    /**
     * Boxed flags may be null, so compare with Boolean.TRUE.
     */
    @a_2
    @c_2("IsCompleted")
    private Boolean isCompleted;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    @a_2
    @c_2("SessionToken")
    private String sessionToken;

    @a_2
    @c_2("UserCode")
    private String userCode;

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
