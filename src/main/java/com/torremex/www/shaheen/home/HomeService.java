package com.torremex.www.shaheen.home;

import com.torremex.www.shaheen.home.model.HomeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The home screen's requests: sliders, root categories and category sections, and the sections of
 * one root category.
 */
public interface HomeService {

    @GET("Home/GetHome")
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"
    })
    Call<HomeResponse> getHome(@Query("brandId") int brandId, @Query("itemsCount") int itemsCount);

    @GET("Home/GetCategoryItems")
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"
    })
    Call<HomeResponse> getCategoryItems(@Query("categoryId") int categoryId);
}
