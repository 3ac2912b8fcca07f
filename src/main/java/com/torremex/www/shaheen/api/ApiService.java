/*
 * Declares the Retrofit endpoints of the remote web API. Each method maps one HTTP verb to one
 * relative path and returns an unstarted Call, which the caller must execute or enqueue once. The
 * response is converted into the declared type by the Retrofit instance's converter. Arguments
 * become query parameters or request headers, or are sent as a caller-built okhttp3 RequestBody
 * that is passed on unchanged. Some methods add fixed headers through @Headers. Paged lists take a
 * pageNumber that is passed straight through.
 */
package com.torremex.www.shaheen.api;

import com.torremex.www.shaheen.branches.Branch;
import com.torremex.www.shaheen.branches.BranchesResponse;
import com.torremex.www.shaheen.responses.AddOrderResponse;
import com.torremex.www.shaheen.items.AddToBasketNetworkItems;
import com.torremex.www.shaheen.items.AddressItems;
import com.torremex.www.shaheen.items.ApplicationVersion;
import com.torremex.www.shaheen.items.AreaItems;
import com.torremex.www.shaheen.items.CategoriesItems;
import com.torremex.www.shaheen.items.CheckValidationCode;
import com.torremex.www.shaheen.items.CityItems;
import com.torremex.www.shaheen.items.ContactUsItems;
import com.torremex.www.shaheen.items.CountriesItems;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.items.DeliveryPrices;
import com.torremex.www.shaheen.items.MyPointsItems;
import com.torremex.www.shaheen.items.NotificationItems;
import com.torremex.www.shaheen.items.OrderDetailItems;
import com.torremex.www.shaheen.items.OrderHistoryItems;
import com.torremex.www.shaheen.items.OrderSetupItems;
import com.torremex.www.shaheen.items.PointSchemaItems;
import com.torremex.www.shaheen.items.ProductsItems;
import com.torremex.www.shaheen.items.ProfileItems;
import com.torremex.www.shaheen.items.PromoCodeModel;
import com.torremex.www.shaheen.items.RedemptionRewardsModel;
import com.torremex.www.shaheen.items.ReorderModel;
import com.torremex.www.shaheen.items.RewardItems;
import com.torremex.www.shaheen.items.UnreadNotificationModel;
import com.torremex.www.shaheen.items.UserLoyaltyItems;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * resourceGroup is sent as a query parameter. Retrofit drops a query parameter whose value is
     * null, so a null group requests the endpoint without it.
     */
    @GET("Common/GetSystemResource")
    Call<DataResponse> getSystemResource(@Query("resourceGroup") String resourceGroup);

    @GET("Profile/GetUserBalanceHistory")
    Call<MyPointsItems> getUserBalanceHistory(@Query("pageNumber") int pageNumber);

    /**
     * Both branch list calls return the same BranchesResponse wrapper. merchantId here and brandId
     * below are Strings, while getBranchesThatHaveOrdering takes brandId as an int.
     */
    @GET("Branch/GetBranches")
    Call<BranchesResponse> getBranches(@Query("merchantId") String merchantId, @Query("pageNumber") int pageNumber);

    @GET("Branch/GetBranchesByBrandId")
    Call<BranchesResponse> getBranchesByBrandId(@Query("brandId") String brandId, @Query("pageNumber") int pageNumber);


    @GET("Order/GetUserAddresses")
    Call<AddressItems> getUserAddresses();


    @POST("Profile/TransferCustomerBalance")
    Call<DataResponse> transferCustomerBalance(@Body RequestBody requestBody);

    @POST("Branch/RateUs")
    Call<DataResponse> rateBranch(@Body RequestBody requestBody);

    /**
     * The token travels as a query parameter named updateNotificationToken, not in a body, so it
     * ends up in the request URL.
     */
    @PUT("Notification/UpdateNotificationToken")
    Call<DataResponse> updateNotificationToken(@Query("updateNotificationToken") String updateNotificationToken);

    @GET("Profile/GetUserLoyaltyData")
    Call<UserLoyaltyItems> getUserLoyaltyData();

    @POST("Order/GetOrderCheckOutData")
    Call<OrderSetupItems> getOrderCheckOutData(@Body RequestBody requestBody);

    @GET("Order/GetOrderWithItemOptionsDetails")
    Call<OrderDetailItems> getOrderDetails(@Query("id") String id);

    @GET("Common/GetDeliveryAreas")
    Call<AreaItems> getDeliveryAreas(@Query("cityId") String cityId);

    @GET("Product/GetMostPopularItems")
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"
    })
    Call<ProductsItems> getMostPopularItems(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);



    @GET("Product/GetCategoryItemsByCity")
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"
    })
    Call<ProductsItems> getCategoryItems(@Query("categoryId") int categoryId, @Query("pageNumber") int pageNumber);




    /**
     * The reward id goes in the query string of a POST that has no body.
     */
    @POST("Reward/RedeemReward")
    Call<DefaultResponse> redeemReward(@Query("id") int rewardId);

    @POST("Common/ApplicationLogException")
    Call<DefaultResponse> logApplicationException(@Body RequestBody requestBody);

    @POST("Order/RateOrder")
    Call<DataResponse> rateOrder(@Body RequestBody requestBody);

    @PUT("Profile/UpdateProfile")
    Call<DefaultResponse> updateProfile(@Body RequestBody requestBody);

    /**
     * updateProfile and completeProfile both send a PUT to the same Profile/UpdateProfile path
     * with a caller-built body; only the method name differs.
     */
    @PUT("Profile/UpdateProfile")
    Call<DefaultResponse> completeProfile(@Body RequestBody requestBody);

    @GET("Common/GetContactInfo")
    Call<ContactUsItems> getContactInfo();

    /**
     * totalAmount is a double and is turned into text with Java's default formatting. For example,
     * 25.0 is sent as totalAmount=25.0, and 0.1 + 0.2 is sent as 0.30000000000000004.
     */
    @GET("Order/GetDeliveryPrices")
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"
    })
    Call<DeliveryPrices> getDeliveryPrices(@Query("customerAddressId") int customerAddressId, @Query("totalAmount") double totalAmount);

    /**
     * Unlike the other product endpoints, this one sends only the UserCity and NewMobileVersion
     * fixed headers, with no UserDevicePlatform.
     */
    @GET("Product/GetAlsoPeopleAddedItems")
    @Headers({
            "UserCity: 1",
            "NewMobileVersion: 11"
    })
    Call<ProductsItems> getAlsoPeopleAddedItems(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);

    /**
     * orderAmount is a String here, so the caller controls its exact formatting, unlike the double
     * that getDeliveryPrices takes.
     */
    @GET("Order/CheckPromotionCode")
    Call<PromoCodeModel> checkPromotionCode(@Query("promotionCode") String promotionCode, @Query("orderAmount") String orderAmount);

    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(@Query("parentCategoryId") int parentCategoryId, @Query("pageNumber") int pageNumber);

    @GET("Product/GetProductFullDetails")
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"
    })
    Call<AddToBasketNetworkItems> getProductFullDetails(@Query("productId") int productId);

    /**
     * The session token goes in the SessionToken header next to the three fixed ones. A null token
     * makes Retrofit omit that header entirely.
     */
    @GET("Security/Login")
    @Headers({
            "UserType: 1",
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11"
    })
    Call<DataResponse> login(@Header("SessionToken") String sessionToken);

    @GET("Branch/GetBranchesThatHasOrdering")
    Call<BranchesResponse> getBranchesThatHaveOrdering(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);



    @GET("Notification/GetNumberofUnreadNotification")
    Call<UnreadNotificationModel> getUnreadNotificationCount();


    @GET("Common/GetAllCountriesWithCallingCode")
    Call<CountriesItems> getAllCountriesWithCallingCode();

    @GET("Profile/GetProfileData")
    Call<ProfileItems> getProfileData();

    @GET("Notification/GetUserNotifications")
    Call<NotificationItems> getUserNotifications(@Query("pageNumber") int pageNumber);

    @GET("Reward/GetRedemptionRewards")
    Call<RedemptionRewardsModel> getRedemptionRewards();

    @POST("Order/AddNewCustomerAddress")
    Call<DataResponse> addNewCustomerAddress(@Body RequestBody requestBody);

    /**
     * The code is sent as a query parameter and the temporary token in the TempSessionToken
     * header. resendVerificationCode uses the same header with no other argument.
     */
    @POST("Profile/CheckValidationCode")
    Call<CheckValidationCode> checkValidationCode(@Query("verificationCode") String verificationCode, @Header("TempSessionToken") String tempSessionToken);

    @POST("Profile/VerifyMobileNumber")
    Call<DataResponse> verifyMobileNumber(@Body RequestBody requestBody);

    @GET("Category/GetBrandCategories")
    Call<CategoriesItems> getBrandCategories(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);



    /**
     * All notification ids go in one String query value; their joined format is up to the caller.
     */
    @PUT("Notification/UpdateSubscriberNotificationStatus")
    Call<DefaultResponse> updateSubscriberNotificationStatus(@Query("notificationIds") String notificationIds);

    @GET("Order/GetAddressCities")
    Call<CityItems> getAddressCities(@Query("countryId") String countryId);


    @GET("Common/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(@Query("applicationId") String applicationId, @Query("currentVersionNumber") String currentVersionNumber);

    @PUT("Profile/ResendVerificationCode")
    Call<DefaultResponse> resendVerificationCode(@Header("TempSessionToken") String tempSessionToken);


    /**
     * Returns the Branch model directly instead of the BranchesResponse wrapper used by the branch
     * list calls.
     */
    @GET("Branch/GetBranchDetails")
         Call<Branch> getBranchDetails(@Query("branchId") int branchId);
    @GET("PointsSchema/GetTierConversionValues")
    Call<PointSchemaItems> getTierConversionValues();

    @GET("Order/GetUserOrders")
    Call<OrderHistoryItems> getUserOrders(@Query("pageNumber") int pageNumber);

    /**
     * Adds customerTypeId to the brandId and pageNumber that getBrandCategories also takes.
     */
    @GET("Category/GetCustomerBrandCategories")
    Call<CategoriesItems> getCustomerBrandCategories(@Query("brandId") int brandId, @Query("customerTypeId") int customerTypeId, @Query("pageNumber") int pageNumber);

    @POST("Common/SendContactMessage")
    Call<DataResponse> sendContactMessage(@Body RequestBody requestBody);



    @GET("Order/GetReorderDetails")
    Call<ReorderModel> getReorderDetails(@Query("id") int id);

    @GET("Reward/GetRewards")
    Call<RewardItems> getRewards(@Query("pageNumber") int pageNumber);

    @PUT("Profile/AddReferralCode")
    Call<DefaultResponse>addReferralCode(@Query("referralId") String referralId);


    /**
     * Every order submission carries the fixed SupportOldPaymentVersion header set to false. The
     * result is parsed as AddOrderResponse rather than the shared DataResponse or DefaultResponse.
     */
    @Headers({
            "SupportOldPaymentVersion: false"
    })
    @POST("Order/AddOrder")
    Call<AddOrderResponse> addOrder(@Body RequestBody requestBody);

}
