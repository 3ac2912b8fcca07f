/*
 * Declares one Retrofit PUT that updates the profile language, sending the id as a query parameter
 * with two fixed headers.
 */
package com.torremex.www.shaheen.api;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface LanguageService {
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11"
    })
    @PUT("Profile/UpdateLanguage")
    Call<Void> updateLanguage(@Query("languageId") int languageId);
}
