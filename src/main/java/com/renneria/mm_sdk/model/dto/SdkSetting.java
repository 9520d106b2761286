package com.renneria.mm_sdk.model.dto;

import java.util.Map;
import java.util.TreeMap;

/**
 * SDK設定.
 *
 * 値はSDK_SETTINGのプロパティ名 (SdkSettingDao.Properties の name, 例: locationInfo_frequency) ごとの文字列で持つ.
 * 値の無い項目は、isEnableなら無効、頻度なら60 (分)、それ以外は空文字になる.
 */
public class SdkSetting {

    private static final String DISABLED = "false";

    private static final String DEFAULT_FREQUENCY = "60";

    /**
     * The TreeMap keeps toString output sorted by name. A null name throws NullPointerException in
     * both put and get.
     */
    private final Map<String, String> values = new TreeMap<>();

    /**
     * 設定値を上書きする. nullの値は無視する.
     *
     * @param settingValue プロパティ名 → 値 (nullなら何もしない)
     */
    public void applySettingValue(final Map<String, String> settingValue) {
        if (settingValue == null) {
            return;
        }
        for (Map.Entry<String, String> entry : settingValue.entrySet()) {
            // Skipping nulls keeps the earlier value, so a partial map overrides only the keys it
            // carries with a non-null value.
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @param name プロパティ名
     * @return 値 (nullにはならない)
     */
    public String getValue(final String name) {
        final String value = values.get(name);
        // Only a missing key or a stored null falls back to a default. An empty string that was
        // set is returned as "", so getLong then returns its defaultValue.
        if (value != null) {
            return value;
        }
        // The match is case-sensitive: "locationInfo_isEnable" falls back to "false", but a name
        // ending in "IsEnable", such as "locationInfoIsEnable", matches neither check and gets "".
        if (name.endsWith("isEnable")) {
            return DISABLED;
        }
        // The first letter is left out so that both "…_frequency" and "…Frequency" fall back to
        // "60". "notificationSetting_notificationTimes" is not a frequency, so it gets "".
        if (name.endsWith("requency")) {
            return DEFAULT_FREQUENCY;
        }
        return "";
    }

    /**
     * @param name  プロパティ名
     * @param value 値
     */
    public void setValue(final String name, final String value) {
        // A null value is stored, but getValue reads it back as the fallback for that name.
        values.put(name, value);
    }

    /**
     * @param name プロパティ名
     * @return {@code true} 値が "true" か "1"
     */
    public boolean isEnable(final String name) {
        final String value = getValue(name);
        // Any other text counts as disabled, including "yes", "0" and the "false" fallback for a
        // missing flag. "TRUE" counts as enabled.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * @param name         プロパティ名
     * @param defaultValue 数値でないときの値
     * @return 数値
     */
    public long getLong(final String name, final long defaultValue) {
        try {
            // trim lets " 30 " parse as 30. Words, "" and numbers outside the long range all give
            // defaultValue, while a missing frequency parses from the "60" fallback.
            return Long.parseLong(getValue(name).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return "SdkSetting" + values;
    }
}
