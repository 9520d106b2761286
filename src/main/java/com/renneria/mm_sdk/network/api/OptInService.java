/*
 * Declares the Retrofit endpoints that read and post the opt-in list under mmsdk/opt-in, and
 * builds a client for them. create takes the base URL from its argument, or from the
 * SdkCore.SERVER_PROPERTY system property when the argument is null or empty. It adds a Gson
 * converter and a callback executor that posts to the main looper, so enqueue callbacks always
 * arrive on the main thread.
 */
package com.renneria.mm_sdk.network.api;

import android.os.Handler;
import android.os.Looper;

import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.network.model.optin.OptInListResponse;
import com.renneria.mm_sdk.network.model.optin.OptInSetting;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Opt-in APIのRetrofitインターフェース.
 */
interface OptInService {

    @GET("mmsdk/opt-in")
    Call<OptInListResponse> fetch();

    @POST("mmsdk/opt-in")
    Call<Void> submit(@Body List<OptInSetting> settings);

    /**
     * @param server サーバーのアドレス. 空のときはシステムプロパティ mmsdk.server の値
     * @return 結果をメインスレッドで返すOptInService
     */
    static OptInService create(final String server) {
        String baseUrl = (server == null || server.isEmpty()) ? System.getProperty(SdkCore.SERVER_PROPERTY) : server;
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException(SdkCore.SERVER_PROPERTY + " is not set");
        }
        // Retrofit rejects a base URL that does not end in a slash. So "host/api" becomes
        // "host/api/" before the relative path mmsdk/opt-in is joined to it.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(OptInService.class);
    }
}
