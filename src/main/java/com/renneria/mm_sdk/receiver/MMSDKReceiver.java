/*
 * Broadcast receiver that routes SDK work. If the SDK setting is not in memory, it first restores
 * it from the database and writes it back. Boot broadcasts reset every service type's schedule and
 * the alarm flag, then restart the SDK. Package-replaced broadcasts are only logged, and unknown
 * types are rejected. Any other intent type is parsed into a service-type number, announced by
 * broadcast, and either handled inline or passed to a service through startWakefulService.
 */
package com.renneria.mm_sdk.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.common.SdkCore.ServiceType;
import com.renneria.mm_sdk.util.BroadcastHelper;
import com.renneria.mm_sdk.util.IntentTypeParser;
import com.renneria.mm_sdk.util.MMLog;
import com.renneria.mm_sdk.util.NotificationSettingHelper;
import com.renneria.mm_sdk.util.PreferenceStore;
import com.renneria.mm_sdk.util.SdkBootHelper;
import com.renneria.mm_sdk.model.dto.SdkSetting;
import com.renneria.mm_sdk.db.SdkDatabase;
import com.renneria.mm_sdk.service.MMSDKLocationService;
import com.renneria.mm_sdk.service.MMSDKLoggingService;
import com.renneria.mm_sdk.service.MMSDKSoftBankService;
import com.renneria.mm_sdk.service.MMSDKStartingLogTypeCheckService;

public class MMSDKReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MMLog.d("onReceive().");
        MMLog.d("intent type=" + intent.getType() + ", alarmRegistered=" + intent.getStringExtra(BroadcastHelper.EXTRA_ALARM_REGISTERED));

        // Stored before any other SdkCore call in this method.
        SdkCore.setApplicationContext(context.getApplicationContext());

        // 設定がメモリ上に無い場合はDBから復元する。
        if (SdkCore.getSdkSetting() == null) {
            MMLog.d("SdkSettingDTO is null.");
            // The loaded setting is used without a null check, so this path expects the database
            // to return one. BroadcastHelper's setting value is applied, and the result is saved
            // back before it becomes the in-memory copy.
            SdkDatabase sdkDatabase = SdkDatabase.getInstance(context);
            SdkSetting sdkSettingDTO = sdkDatabase.loadSdkSetting();
            MMLog.d("sdkSettingDTO=" + sdkSettingDTO);
            sdkSettingDTO.applySettingValue(BroadcastHelper.getSettingValue());
            sdkDatabase.saveSdkSetting(sdkSettingDTO);
            SdkCore.setSdkSetting(sdkSettingDTO);
        }

        if (intent.getAction() != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MMLog.d("received BOOT_COMPLETED broadcast.");

            // サービス種別ごとに保存している時刻をリセットする。
            for (ServiceType serviceType : ServiceType.values()) {
                // Long.MIN_VALUE marks both the last and next run time as unset for every
                // ServiceType, so schedules from before the reboot are discarded.
                PreferenceStore.setLastRunTime(context, serviceType.getValue(), Long.MIN_VALUE);
                PreferenceStore.setNextRunTime(context, serviceType.getValue(), Long.MIN_VALUE);
            }

            // Cleared so that the alarm state is rebuilt after the boot handling below. The method
            // then returns without type dispatch.
            PreferenceStore.setAlarmRegistered(context, false);

            SdkBootHelper.run();

            SdkCore.onBootCompleted();

            return;
        }

        if (intent.getAction() != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            MMLog.d("received MY_PACKAGE_REPLACED broadcast.");

            // No work beyond the log entry.
            return;
        }

        // Unknown types are rejected here, so parseServiceType only sees types the parser
        // recognises.
        if (IntentTypeParser.isUnknown(intent.getType())) {
            MMLog.e("Unknown broadcast. detail: intent.getAction()=" + intent.getAction() + " intent.getType()=" + intent.getType());
            return;
        }

        int serviceTypeAsInt = IntentTypeParser.parseServiceType(intent.getType());

        // Sent for every parsed value, including one that fromValue cannot map.
        BroadcastHelper.sendServiceTypeBroadcast(serviceTypeAsInt);

        // fromValue can return null. In that case handleServiceType is skipped, but the integer
        // routing below still runs.
        ServiceType serviceType = ServiceType.fromValue(serviceTypeAsInt);
        if (serviceType != null) {
            BroadcastHelper.handleServiceType(serviceType);
        }

        // Routing compares the raw integer. For example, a type that parses to
        // DROP_PIXEL_SERVICE's value goes to MMSDKSoftBankService with the original type copied
        // onto the new intent. That service receives three service types this way and can tell
        // them apart only by that type.
        if (serviceTypeAsInt == ServiceType.LOCATION_INFO.getValue()) {

            startWakefulService(context, new Intent(context, MMSDKLocationService.class));

        } else if (serviceTypeAsInt == ServiceType.GEO_FENCE_PERMISSION_CHECK.getValue()) {

            // Handled inline on the receiver call, with no service started.
            SdkCore.checkGeofencePermission();

        } else if (serviceTypeAsInt == ServiceType.STARTING_LOG_TYPE_CHECK_SERVICE.getValue()) {

            startWakefulService(context, new Intent(context, MMSDKStartingLogTypeCheckService.class));

        } else if (serviceTypeAsInt == ServiceType.DROP_PIXEL_SERVICE.getValue()) {

            Intent sbIntent = new Intent(context, MMSDKSoftBankService.class);
            sbIntent.setType(intent.getType());
            startWakefulService(context, sbIntent);

        } else if (serviceTypeAsInt == ServiceType.DEVICE_TOKEN_SEND_SERVICE.getValue()) {

            Intent sbIntent = new Intent(context, MMSDKSoftBankService.class);
            sbIntent.setType(intent.getType());
            startWakefulService(context, sbIntent);

        } else if (serviceTypeAsInt == ServiceType.LOCATION_INFO_SEND_SERVICE.getValue()) {

            Intent sbIntent = new Intent(context, MMSDKSoftBankService.class);
            sbIntent.setType(intent.getType());
            startWakefulService(context, sbIntent);

        } else if (serviceTypeAsInt == ServiceType.NOTIFICATION_SETTING.getValue()) {

            NotificationSettingHelper.apply();

        } else {
            // Every value not matched above, known or not, goes to the logging service with the
            // original type attached.
            Intent loggingIntent = new Intent(context, MMSDKLoggingService.class);
            loggingIntent.setType(intent.getType());
            startWakefulService(context, loggingIntent);
        }
    }

}
