package com.renneria.mm_sdk.network.api.callback;

/**
 * API呼び出し結果のコールバック.
 *
 * @param <T> 結果の型
 */
public interface ApiCallback<T> {

    /**
     * 通信エラー、2xx以外の応答、または空の応答のときに呼ばれる.
     *
     * @param error エラー
     */
    void onError(Throwable error);

    /**
     * 成功した応答を受け取ったときにメインスレッドで呼ばれる.
     *
     * @param result 結果
     */
    void onResult(T result);

}
