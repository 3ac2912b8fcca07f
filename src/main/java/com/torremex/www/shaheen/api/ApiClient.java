/*
 * Builds one shared ApiService on Retrofit and OkHttp, whose interceptor adds language, platform
 * and version headers to each request and, when AppState holds an access token, an Authorization
 * header. On a 401 reply the interceptor calls login with AppState.sessionToken through a separate
 * Retrofit that lacks this interceptor. If that succeeds, it stores the "bearer "-prefixed token
 * in AppState and in string preferences, then replays the request once. getInstance creates the
 * client on first use and getApiService hands out the service. The rest of the app shares state
 * through AppState's languageCode, accessToken and sessionToken fields.
 */
package com.torremex.www.shaheen.api;

import android.content.Context;

import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Created by the first getInstance call. The interceptor keeps the Context from that call for
     * writing preferences, and contexts passed later are ignored.
     */
    private static ApiClient instance;
    private ApiService apiService;


    private ApiClient(Context context) {
        initClient(context);
    }

    /**
     * The anonymous interceptor captures context and uses it only to persist a refreshed token.
     */
    private void initClient(final Context context) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(new Interceptor() {
                         @Override
                         public Response intercept(Interceptor.Chain chain) throws IOException {

                             Request original = chain.request();

                             // addHeader appends rather than replaces, so a request that already
                             // has one of these names carries two values for it.
                             Request.Builder requestBuilder = original.newBuilder()
                                     .addHeader("UserLanguage", String.valueOf(AppState.languageCode))
                                     .addHeader("UserDevicePlatform", "2")
                                     .addHeader("NewMobileVersion", "11");

                             Request request = requestBuilder.build();

                             // With no accessToken, the request leaves here with no Authorization
                             // header.
                             if (AppState.accessToken != null) {
                                 // The value is sent exactly as stored; a token set by the refresh
                                 // path below already includes the "bearer " prefix.
                                 Headers.Builder headerBuilder = request.headers().newBuilder();
                                 headerBuilder.add("Authorization", AppState.accessToken);

                                 Headers headers = headerBuilder.build();

                                 Request.Builder currRequestBuilder = request.newBuilder();
                                 currRequestBuilder.headers(headers);

                                 request = currRequestBuilder.build();
                             }

                             Response response = chain.proceed(request);

                             // On 401, fetch a fresh access token, store it and retry the request once with it
                             if (response.code() == 401) {
                                 // Runs synchronously on the same call thread. It uses the client
                                 // from requestAccessToken, which has no interceptor, so the login
                                 // call cannot trigger another refresh. An IOException from it
                                 // propagates out of intercept as this call's failure.
                                 retrofit2.Response<DataResponse> tokenResponse = requestAccessToken();
                                 // A non-2xx code, a null body, IsSucceeded false or a null Data
                                 // all fall through, and the original 401 response is returned to
                                 // the caller.
                                 if (tokenResponse.code() != 401 && tokenResponse.isSuccessful()) {
                                     if (tokenResponse.body() != null && tokenResponse.body().getIsSucceeded()) {
                                         if (tokenResponse.body().getData() != null) {
                                             // Example: Data "abc" gives "bearer abc", which later
                                             // requests then reuse through AppState.accessToken.
                                             String bearerToken = "bearer " + tokenResponse.body().getData();
                                             AppState.accessToken = bearerToken;
                                             AppUtils.putStringPreference("AccessToken", bearerToken, context);
                                             // header() replaces the Authorization value already
                                             // on request instead of adding a second one.
                                             Request.Builder currRequestBuilder = request.newBuilder();
                                             currRequestBuilder.header("Authorization", bearerToken);
                                             // The 401 response is closed before the retry is
                                             // sent. The retry's result, even another 401, is
                                             // returned as is, with no further refresh.
                                             response.close();
                                             return chain.proceed(currRequestBuilder.build());
                                         }
                                     }
                                 }
                             }

                             return response;

                         }
                     }
        );


        // Connect and read waits are capped at 15 seconds each; the login client built in
        // requestAccessToken does not get these settings.
        httpClient.connectTimeout(15, TimeUnit.SECONDS);
        httpClient.readTimeout(15, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(ApiConfig.baseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(client);

        // ApiConfig.baseUrl is read once here, so later changes to it do not affect this instance.
        apiService = retrofitBuilder.build().create(ApiService.class);

    }

    /**
     * Constructs the client on the first call and returns that same object on every later call,
     * whatever context is passed.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Builds a new Retrofit on each refresh with Retrofit's default OkHttp client and calls login
     * synchronously. The returned Response carries both the HTTP code and the parsed DataResponse
     * body.
     */
    private retrofit2.Response<DataResponse> requestAccessToken() throws IOException {

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(ApiConfig.baseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

        ApiService service = retrofitBuilder.build().create(ApiService.class);

        return service.login(AppState.sessionToken).execute();
    }

    public ApiService getApiService() {
        return apiService;
    }
}
