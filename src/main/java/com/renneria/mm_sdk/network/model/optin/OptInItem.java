/*
 * One row of the opt-in list, filled by Gson from the fetch response through reflection, since no
 * constructor sets the fields. allowed is the only field with a setter, so it alone can change
 * after parsing.
 */
package com.renneria.mm_sdk.network.model.optin;

/**
 * Opt-in一覧の項目. 区切り行は引数なしのコンストラクタで作られ、全項目がnullのまま.
 */
public class OptInItem {

    /**
     * Opt-in名 (MMSDKManager.set&lt;X&gt;OptInAllowed の X, 例: locationInfo).
     */
    private String key;

    private String groupIndex;

    private String title;

    private String description;

    private boolean allowed;

    public String getKey() {
        return key;
    }

    public String getGroupIndex() {
        return groupIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(final boolean allowed) {
        this.allowed = allowed;
    }
}
