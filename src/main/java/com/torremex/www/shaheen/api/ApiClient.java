package com.torremex.www.shaheen.api;

import android.content.Context;

import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;

import h.c0;
import h.e0;
import h.g0;
import h.x;
import h.z;

import j.r;
import j.s;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Holds one service whose requests all pass through the header interceptor below. A 401 response
 * triggers one token refresh and one retry.
 */
public class ApiClient {

    private static ApiClient instance;
    private ApiService apiService;


    private ApiClient(Context context) {
        initClient(context);
    }

    /**
     * The interceptor captures this context to store a refreshed token, so the context lives as
     * long as this instance.
     */
    private void initClient(final Context context) {

        c0.a_2 httpClient = new c0.a_2();

        httpClient.a(new z() {
                         @Override
                         public g0 a(z.a_2 chain) throws IOException {

                             e0 original = chain.a();

                             // Header values are read from AppState each time a request is sent,
                             // so later changes to languageCode apply without rebuilding the
                             // client.
                             e0.a_2 requestBuilder = original.i()
                                     .a("UserLanguage", String.valueOf(AppState.languageCode))
                                     .a("UserDevicePlatform", "2")
                                     .a("NewMobileVersion", "11");

                             e0 request = requestBuilder.b();

                             // With no deviceToken, the request leaves here with no Authorization
                             // header.
                             if (AppState.deviceToken != null) {
                                 x.a_2 headerBuilder = request.f().e();
                                 headerBuilder.a("Authorization", AppState.deviceToken);

                                 x headers = headerBuilder.e();

                                 e0.a_2 currRequestBuilder = request.i();
                                 currRequestBuilder.e(headers);

                                 request = currRequestBuilder.b();
                             }

                             g0 response = chain.b(request);

                             // On 401, fetch a fresh access token, store it and retry the request once with it
                             if (response.h() == 401) {
                                 r<DataResponse> refreshToken = requestAccessToken();
                                 // Every check must pass before a retry. Otherwise the original
                                 // 401 response is returned as it is.
                                 if (refreshToken.b() != 401 && refreshToken.e()) {
                                     if (refreshToken.a() != null && refreshToken.a().getIsSucceeded()) {
                                         if (refreshToken.a().getData() != null) {
                                             // For example, Data "xyz" becomes "bearer xyz".
                                             String dToken = "bearer " + refreshToken.a().getData();
                                             // Only the preference and this one retry receive the
                                             // new token. AppState.deviceToken is not changed
                                             // here.
                                             AppUtils.putStringPreference("AccessToken", dToken, context);
                                             e0.a_2 currRequestBuilder = request.i();
                                             currRequestBuilder.d("Authorization", dToken);
                                             // The 401 response is closed before the second call
                                             // so its body is released.
                                             response.close();
                                             // The retry's response is returned whatever its
                                             // status, and there is no second refresh.
                                             return chain.b(currRequestBuilder.b());
                                         }
                                     }
                                 }
                             }

                             return response;

                         }
                     }
        );


        // Both limits are 15 seconds.
        httpClient.e(15, TimeUnit.SECONDS);
        httpClient.J(15, TimeUnit.SECONDS);

        c0 client = httpClient.b();

        s.b_2 retrofitBuilder = new s.b_2();
        retrofitBuilder.b(ApiConfig.baseUrl);
        retrofitBuilder.a(j.v.a.a_2.f());
        retrofitBuilder.f(client);

        apiService = retrofitBuilder.d().b(ApiService.class);

    }

    /**
     * The instance is created once, and the context passed on later calls is ignored.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * This is built without the client above, so the token request carries none of those headers
     * and a 401 from it cannot start another refresh. An IOException here propagates out of the
     * interceptor.
     */
    private r<DataResponse> requestAccessToken() throws IOException {

        s.b_2 retrofitBuilder = new s.b_2();
        retrofitBuilder.b(ApiConfig.baseUrl);
        retrofitBuilder.a(j.v.a.a_2.f());

        s mRetrofit = retrofitBuilder.d();
        ApiService service = mRetrofit.b(ApiService.class);

        return service.login(AppState.userId).h();
    }

    public ApiService getApiService() {
        return apiService;
    }
}
