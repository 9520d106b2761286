/*
 * After a reboot the earlier alarms are gone, so run registers them again through SdkCore, but
 * only when the stored started flag is true.
 */
package com.renneria.mm_sdk.util;

import com.renneria.mm_sdk.common.SdkCore;

/**
 * 端末起動時の復元処理クラス.
 *
 * 再起動でアラームは消えるので、SDKが動作中ならアラームを登録し直す.
 * Beaconサービスとジオフェンスは続くSdkCore#onBootCompletedで再開する.
 */
public final class SdkBootHelper {

    private SdkBootHelper() {
    }

    /**
     * アラームを登録し直す.
     */
    public static void run() {
        if (PreferenceStore.isStarted(SdkCore.getApplicationContext())) {
            SdkCore.registerAlarms();
        }
    }
}
