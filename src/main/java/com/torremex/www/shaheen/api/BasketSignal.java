/*
 * Sends the chosen language id to the profile language endpoint as a fire-and-forget request. The
 * constructor builds a LanguageService from SimpleApiClient's Retrofit instance. Each sendLanguage
 * call creates a fresh Call and enqueues it, and the outcome is only logged.
 */
package com.torremex.www.shaheen.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BasketSignal {
    private LanguageService api;
    private Call<Void> call;
    public BasketSignal() {

        api = SimpleApiClient.getRetrofit().create(LanguageService.class);
    }

    public void sendLanguage(int languageId) {
        // A new Call is built per send because a Retrofit Call can be enqueued only once; the
        // field keeps just the latest one.
        call = api.updateLanguage(languageId);
        enqueueSignal();
    }

    private void enqueueSignal() {
        call.enqueue(new Callback<Void>() {
            // Retrofit calls onResponse for HTTP error statuses too, so this log does not mean the
            // language was stored.
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                Log.e("onResponse" , "BasketSignal");

            }

            @Override public void onFailure(Call<Void> call, Throwable t) {
                Log.e("onFailure" , "BasketSignal");
            }
        });
    }


    }
