/*
 * An immutable pair of key and choice, serialised by Gson as the body of the submit call and later
 * applied locally by OptInSubmitApi according to its key.
 */
package com.renneria.mm_sdk.network.model.optin;

/**
 * Opt-in送信APIで送る、項目ごとのユーザーの選択.
 */
public class OptInSetting {

    private final String key;

    private final boolean allowed;

    public OptInSetting(final String key, final boolean allowed) {
        this.key = key;
        this.allowed = allowed;
    }

    public String getKey() {
        return key;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
