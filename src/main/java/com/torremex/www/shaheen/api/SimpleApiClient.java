package com.torremex.www.shaheen.api;

import com.torremex.www.shaheen.utils.AppState;

import h.c0;
import h.e0;
import h.g0;
import h.x;
import h.z;

import j.s;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends the same headers as ApiClient but does no refresh on 401. Responses are returned as
 * received.
 */
public class SimpleApiClient {

    private static s retrofit;

    public static s getRetrofit() {

        // Built on the first call and cached in a static field, so later calls reuse it.
        if (retrofit != null) {
            return retrofit;
        } else {

            c0.a_2 httpClient = new c0.a_2();

            httpClient.a(new z() {
                             @Override
                             public g0 a(z.a_2 chain) throws IOException {

                                 e0 original = chain.a();

                                 // Values come from AppState on every request, so changes made
                                 // after caching still reach the headers.
                                 e0.a_2 requestBuilder = original.i()
                                         .a("UserLanguage", String.valueOf(AppState.languageCode))
                                         .a("UserDevicePlatform", "2")
                                         .a("NewMobileVersion", "11");

                                 e0 request = requestBuilder.b();

                                 if (AppState.deviceToken != null) {
                                     x.a_2 headerBuilder = request.f().e();
                                     headerBuilder.a("Authorization", AppState.deviceToken);

                                     x headers = headerBuilder.e();

                                     e0.a_2 currRequestBuilder = request.i();
                                     currRequestBuilder.e(headers);

                                     request = currRequestBuilder.b();
                                 }

                                 return chain.b(request);

                             }
                         }
            );


            // Both limits are 15 seconds, matching ApiClient.
            httpClient.e(15, TimeUnit.SECONDS);
            httpClient.J(15, TimeUnit.SECONDS);

            c0 client = httpClient.b();

            s.b_2 retrofitBuilder = new s.b_2();
            retrofitBuilder.b(ApiConfig.baseUrl);
            retrofitBuilder.a(j.v.a.a_2.f());
            retrofitBuilder.f(client);

            retrofit = retrofitBuilder.d();

            return retrofit;
        }
    }

}
