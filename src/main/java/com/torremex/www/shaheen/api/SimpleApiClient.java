/*
 * Lazily builds and caches one Retrofit instance. Its OkHttp client adds the same language,
 * platform and version headers, plus an Authorization header when AppState.accessToken is set,
 * with 15-second connect and read timeouts. It has no 401 handling: responses pass back exactly as
 * received. Callers create their own service interfaces from the returned Retrofit.
 */
package com.torremex.www.shaheen.api;

import com.torremex.www.shaheen.utils.AppState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SimpleApiClient {

    /**
     * Built on the first getRetrofit call and returned unchanged afterwards, so its base URL stays
     * fixed to ApiConfig.baseUrl as it was at that moment.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {

        if (retrofit != null) {
            return retrofit;
        } else {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            httpClient.addInterceptor(new Interceptor() {
                             @Override
                             public Response intercept(Interceptor.Chain chain) throws IOException {

                                 Request original = chain.request();

                                 Request.Builder requestBuilder = original.newBuilder()
                                         .addHeader("UserLanguage", String.valueOf(AppState.languageCode))
                                         .addHeader("UserDevicePlatform", "2")
                                         .addHeader("NewMobileVersion", "11");

                                 Request request = requestBuilder.build();

                                 // The token is read for each request, so one stored in AppState
                                 // after the Retrofit was built is still picked up.
                                 if (AppState.accessToken != null) {
                                     Headers.Builder headerBuilder = request.headers().newBuilder();
                                     headerBuilder.add("Authorization", AppState.accessToken);

                                     Headers headers = headerBuilder.build();

                                     Request.Builder currRequestBuilder = request.newBuilder();
                                     currRequestBuilder.headers(headers);

                                     request = currRequestBuilder.build();
                                 }

                                 // No retry happens here; a 401 reaches the caller unchanged.
                                 return chain.proceed(request);

                             }
                         }
            );


            httpClient.connectTimeout(15, TimeUnit.SECONDS);
            httpClient.readTimeout(15, TimeUnit.SECONDS);

            OkHttpClient client = httpClient.build();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(ApiConfig.baseUrl);
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            retrofitBuilder.client(client);

            retrofit = retrofitBuilder.build();

            return retrofit;
        }
    }

}
