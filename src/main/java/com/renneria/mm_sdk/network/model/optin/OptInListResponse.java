/*
 * Gson target for the fetch response. getItems replaces a missing items array with an empty list
 * and stores it, so callers never get null and later calls return that same list.
 */
package com.renneria.mm_sdk.network.model.optin;

import java.util.ArrayList;
import java.util.List;

/**
 * Opt-in一覧取得APIのレスポンス.
 */
public class OptInListResponse {

    private List<OptInItem> items;

    /**
     * @return 項目一覧. JSONに無いときは空のリスト
     */
    public List<OptInItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
