/*
 * Posts the user's opt-in choices and, only after a 2xx reply, copies each choice into the SDK's
 * opt-in flags through MMSDKManager. execute builds a fresh service for each call and reports a
 * setup failure straight away through onError. After that it hands control to Retrofit, whose
 * callbacks run on the main thread because of the service's callback executor. apply maps each
 * setting key to its matching setter.
 */
package com.renneria.mm_sdk.network.api;

import com.renneria.mm_sdk.common.MMSDKManager;
import com.renneria.mm_sdk.network.api.callback.ApiCallback;
import com.renneria.mm_sdk.network.model.optin.OptInSetting;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Opt-in送信API. 送信に成功した選択はSDKのOpt-in設定に反映する.
 */
public class OptInSubmitApi {

    /**
     * May be null or empty, in which case OptInService.create falls back to the system property.
     */
    private final String server;

    /**
     * @param server サーバーのアドレス. 空のときは設定済みのアドレス
     */
    public OptInSubmitApi(final String server) {
        this.server = server;
    }

    /**
     * 選択を送信する. 成功時は選択を反映してからメインスレッドでonResult、2xx以外はonError.
     *
     * @param settings 項目ごとの選択
     * @param callback コールバック
     */
    public void execute(final List<OptInSetting> settings, final ApiCallback<Response<Void>> callback) {

        final OptInService service;
        // create throws IllegalStateException when no address is available, and Retrofit throws
        // IllegalArgumentException for a URL it cannot parse. Catching both here turns them into
        // an onError call on the caller's own thread, before any request is sent.
        try {
            service = OptInService.create(server);
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }

        service.submit(settings).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(final Call<Void> call, final Response<Void> response) {
                // A non-2xx reply leaves the local opt-in flags untouched, so local state changes
                // only for choices the server accepted. The HttpException carries the status code
                // and the response.
                if (!response.isSuccessful()) {
                    callback.onError(new HttpException(response));
                    return;
                }
                // Settings are applied in list order, so when a key appears twice the later value
                // wins. They are applied before onResult runs, so the callback already sees the
                // updated flags.
                for (OptInSetting setting : settings) {
                    apply(setting);
                }
                callback.onResult(response);
            }

            @Override
            public void onFailure(final Call<Void> call, final Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * キー (set&lt;X&gt;OptInAllowed の X) に対応するOpt-in設定を更新する. 未知のキーは無視する.
     */
    private static void apply(final OptInSetting setting) {
        final boolean allowed = setting.isAllowed();
        // String.valueOf turns a null key into the text "null", which matches no case and falls to
        // default instead of throwing NullPointerException from a switch on a null String.
        switch (String.valueOf(setting.getKey())) {
            case "appTaskInfo":
                MMSDKManager.setAppTaskInfoOptInAllowed(allowed);
                break;
            case "appTaskInfoNotification":
                MMSDKManager.setAppTaskInfoNotificationOptInAllowed(allowed);
                break;
            case "beaconInfo":
                MMSDKManager.setBeaconInfoOptInAllowed(allowed);
                break;
            case "beaconInfoNotification":
                MMSDKManager.setBeaconInfoNotificationOptInAllowed(allowed);
                break;
            case "bluetoothSettingInfo":
                MMSDKManager.setBluetoothSettingInfoOptInAllowed(allowed);
                break;
            case "debugInfo":
                MMSDKManager.setDebugInfoOptInAllowed(allowed);
                break;
            case "deviceTokenSendService":
                MMSDKManager.setDeviceTokenSendServiceOptInAllowed(allowed);
                break;
            case "dropPixelService":
                MMSDKManager.setDropPixelServiceOptInAllowed(allowed);
                break;
            case "generalInfo":
                MMSDKManager.setGeneralInfoOptInAllowed(allowed);
                break;
            case "geofenceInfo":
                MMSDKManager.setGeofenceInfoOptInAllowed(allowed);
                break;
            case "geofenceInfoNotification":
                MMSDKManager.setGeofenceInfoNotificationOptInAllowed(allowed);
                break;
            case "installAppInfo":
                MMSDKManager.setInstallAppInfoOptInAllowed(allowed);
                break;
            case "installAppInfoNotification":
                MMSDKManager.setInstallAppInfoNotificationOptInAllowed(allowed);
                break;
            case "locationInfo":
                MMSDKManager.setLocationInfoOptInAllowed(allowed);
                break;
            case "locationInfoNotification":
                MMSDKManager.setLocationInfoNotificationOptInAllowed(allowed);
                break;
            case "locationInfoSendService":
                MMSDKManager.setLocationInfoSendServiceOptInAllowed(allowed);
                break;
            case "locationSettingInfo":
                MMSDKManager.setLocationSettingInfoOptInAllowed(allowed);
                break;
            case "sdkSettingInfo":
                MMSDKManager.setSdkSettingInfoOptInAllowed(allowed);
                break;
            case "startingLogTypeCheckService":
                MMSDKManager.setStartingLogTypeCheckServiceOptInAllowed(allowed);
                break;
            // Unknown keys were still sent and accepted, but no local flag changes for them.
            default:
                break;
        }
    }
}
