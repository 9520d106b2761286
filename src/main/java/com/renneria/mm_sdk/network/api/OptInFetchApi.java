/*
 * Fetches the opt-in list asynchronously and reports the outcome through one ApiCallback. execute
 * builds an OptInService for the server string fixed at construction, then enqueues its fetch
 * call. A failure to create the service, a non-2xx response, an empty body or a transport failure
 * each ends in onError, and only a successful non-empty body reaches onResult.
 */
package com.renneria.mm_sdk.network.api;

import com.renneria.mm_sdk.network.api.callback.ApiCallback;
import com.renneria.mm_sdk.network.model.optin.OptInListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Opt-in一覧取得API.
 */
public class OptInFetchApi {

    private final String server;

    /**
     * @param server サーバーのアドレス. 空のときは設定済みのアドレス
     */
    public OptInFetchApi(final String server) {
        this.server = server;
    }

    /**
     * 一覧を取得する. 成功時はメインスレッドでonResult、2xx以外や空の応答はonError.
     *
     * @param callback コールバック
     */
    public void execute(final ApiCallback<OptInListResponse> callback) {

        final OptInService service;
        try {
            // Creation errors are caught so the caller receives them through onError rather than
            // as an exception thrown from execute.
            service = OptInService.create(server);
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }

        service.fetch().enqueue(new Callback<OptInListResponse>() {

            @Override
            public void onResponse(final Call<OptInListResponse> call, final Response<OptInListResponse> response) {
                if (!response.isSuccessful()) {
                    // HttpException wraps the response, so onError can read its status code, for
                    // example 404.
                    callback.onError(new HttpException(response));
                    return;
                }
                // A 2xx reply without a body, such as 204, is treated as an error.
                if (response.body() == null) {
                    callback.onError(new IllegalStateException("empty opt-in list response"));
                    return;
                }
                callback.onResult(response.body());
            }

            @Override
            public void onFailure(final Call<OptInListResponse> call, final Throwable t) {
                callback.onError(t);
            }
        });
    }
}
