package com.renneria.mm_sdk.util;

/**
 * SDKのブロードキャストのMIMEタイプとサービス種別の変換クラス.
 *
 * サービス種別はIntentのMIMEタイプに "application/vnd.renneria.mmsdk.&lt;種別の値&gt;" として入れる.
 * MIMEタイプはIntent#filterEqualsの比較対象なので、種別ごとに別のPendingIntentになる.
 */
public final class IntentTypeParser {

    private static final String TYPE_PREFIX = "application/vnd.renneria.mmsdk.";

    private IntentTypeParser() {
    }

    /**
     * サービス種別からMIMEタイプを作る.
     *
     * @param serviceType サービス種別の値
     * @return MIMEタイプ
     */
    public static String toType(final int serviceType) {
        // Example: 3 becomes "application/vnd.renneria.mmsdk.3".
        return TYPE_PREFIX + serviceType;
    }

    /**
     * SDKが作ったMIMEタイプでないかを判定する.
     *
     * @param type Intent#getType()
     * @return {@code true} 不明なタイプ
     */
    public static boolean isUnknown(final String type) {
        if (type == null || !type.startsWith(TYPE_PREFIX)) {
            return true;
        }
        try {
            // Parsing here guarantees that parseServiceType won't throw on a type that passed. A
            // suffix like "-1" passes too, while a number too large for an int fails.
            Integer.parseInt(type.substring(TYPE_PREFIX.length()));
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * MIMEタイプからサービス種別の値を取り出す. 先にisUnknownで確認すること.
     *
     * @param type Intent#getType()
     * @return サービス種別の値
     */
    public static int parseServiceType(final String type) {
        return Integer.parseInt(type.substring(TYPE_PREFIX.length()));
    }
}
