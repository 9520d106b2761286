/*
 * Keeps the geofences registered with Google Play services in step with the GEOFENCE_SETTING
 * table, and records crossings into GEOFENCE_INFO. registerGeofences turns each valid, unexpired
 * setting row into a circular geofence watching enter, dwell and exit. It registers them all under
 * one PendingIntent that targets MMSDKGeofenceService, and removeGeofences removes everything
 * registered under that same PendingIntent. saveGeofenceInfo turns a delivered GeofencingEvent
 * into rows: one per triggering geofence, or a single row when the event has an error.
 */
package com.renneria.mm_sdk.service.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.common.SdkCore.ServiceType;
import com.renneria.mm_sdk.db.GeofenceInfo;
import com.renneria.mm_sdk.db.GeofenceSetting;
import com.renneria.mm_sdk.db.SdkDatabase;
import com.renneria.mm_sdk.service.MMSDKGeofenceService;
import com.renneria.mm_sdk.util.MMLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ジオフェンスの管理クラス.
 *
 * GEOFENCE_SETTINGのジオフェンスを登録・解除し、通過時のイベントをGEOFENCE_INFOに保存する.
 */
public final class GeofenceManager {

    private GeofenceManager() {
    }

    /**
     * ジオフェンス通過時のイベントをGEOFENCE_INFOに保存する. 通過したジオフェンスごとに1行.
     * 通過の種類 (進入・滞在・退出) に合う日時の列に日時を入れ、他の日時の列は空文字にする.
     *
     * @param geofencingEvent ジオフェンスのイベント
     */
    public static void saveGeofenceInfo(final GeofencingEvent geofencingEvent) {
        final Context context = SdkCore.getApplicationContext();
        // The gate is checked when the event is saved, so events from geofences registered earlier
        // are dropped once GEO_FENCE_PERMISSION_CHECK is not runnable.
        if (!SdkCore.isRunnable(ServiceType.GEO_FENCE_PERMISSION_CHECK)) {
            MMLog.d("geofence info is not allowed.");
            return;
        }

        final Location location = geofencingEvent.getTriggeringLocation();
        final String latitude = String.valueOf(location.getLatitude());
        final String longitude = String.valueOf(location.getLongitude());
        final String now = LocalLog.now();
        final List<GeofenceInfo> rows = new ArrayList<>();

        // An error event gives one row with an empty geofence ID and empty transition dates. It
        // holds the readable status code text in the field that successful rows leave empty.
        if (geofencingEvent.hasError()) {
            rows.add(new GeofenceInfo(null, "", latitude, longitude, "", "", "",
                    GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode()), now));
        } else {
            // Example: one exit event for geofences A and B gives two rows. Each has empty enter
            // and dwell fields, and the current time in both the exit field and the last field.
            final int transition = geofencingEvent.getGeofenceTransition();
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                rows.add(new GeofenceInfo(null, geofence.getRequestId(), latitude, longitude,
                        transition == Geofence.GEOFENCE_TRANSITION_ENTER ? now : "",
                        transition == Geofence.GEOFENCE_TRANSITION_DWELL ? now : "",
                        transition == Geofence.GEOFENCE_TRANSITION_EXIT ? now : "",
                        "", now));
            }
        }

        // insertInTx writes all rows of the event in one transaction.
        SdkDatabase.getInstance(context).getDaoSession().getGeofenceInfoDao().insertInTx(rows);
        MMLog.d("saved " + rows.size() + " geofence info.");
    }

    /**
     * GEOFENCE_SETTINGのジオフェンスを登録する. 同じIDの登録済みジオフェンスは置き換わる.
     * 期限切れや値の読めない行は登録しない.
     *
     * @param context Context
     */
    @SuppressLint("MissingPermission")
    public static void registerGeofences(final Context context) {
        // Without fine location the whole registration is skipped. This check is what the
        // MissingPermission suppression on this method relies on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MMLog.warn("ACCESS_FINE_LOCATION is not granted. Geofences are not registered.");
            return;
        }

        final List<Geofence> geofences = new ArrayList<>();
        final long now = System.currentTimeMillis();
        for (GeofenceSetting row : SdkDatabase.getInstance(context).getDaoSession().getGeofenceSettingDao().loadAll()) {
            try {
                // An empty end date means the geofence never expires. Otherwise the duration is
                // the end date minus now, so an end date one hour ahead gives 3600000 ms. The date
                // is parsed in the device's default time zone.
                final long expiration = row.getEndDate().isEmpty() ? Geofence.NEVER_EXPIRE
                        : new SimpleDateFormat(LocalLog.DATE_FORMAT, Locale.US).parse(row.getEndDate()).getTime() - now;
                // NEVER_EXPIRE is -1, so it has to be excluded before the "already past" test, or
                // every geofence without an end date would be skipped.
                if (expiration != Geofence.NEVER_EXPIRE && expiration <= 0) {
                    continue;
                }
                geofences.add(new Geofence.Builder()
                        .setRequestId(row.getGeofenceId())
                        .setCircularRegion(Double.parseDouble(row.getLatitude()), Double.parseDouble(row.getLongitude()),
                                Float.parseFloat(row.getRadius()))
                        .setLoiteringDelay(row.getLoiteringDelay().isEmpty() ? 0 : Integer.parseInt(row.getLoiteringDelay()))
                        .setExpirationDuration(expiration)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL
                                | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            } catch (ParseException | RuntimeException e) {
                MMLog.e("geofence setting " + row.getGeofenceId() + " is invalid. " + e);
            }
        }

        // GeofencingRequest.Builder rejects an empty list, so the request is not built at all.
        // Geofences registered earlier stay in place, because nothing is removed here.
        if (geofences.isEmpty()) {
            MMLog.d("no geofence to register.");
            return;
        }

        // INITIAL_TRIGGER_ENTER fires an enter event at once for any geofence the device is
        // already inside when it is registered.
        final GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        LocationServices.getGeofencingClient(context).addGeofences(request, createPendingIntent(context))
                .addOnSuccessListener(result -> MMLog.d("registered " + geofences.size() + " geofences."))
                .addOnFailureListener(e -> MMLog.e("addGeofences failed. " + e));
    }

    /**
     * 登録したジオフェンスをすべて解除する.
     *
     * @param context Context
     */
    public static void removeGeofences(final Context context) {
        LocationServices.getGeofencingClient(context).removeGeofences(createPendingIntent(context))
                .addOnFailureListener(e -> MMLog.e("removeGeofences failed. " + e));
    }

    /**
     * ジオフェンス通過時にMMSDKGeofenceServiceを起動するPendingIntent.
     * Google Play開発者サービスがイベントを入れるので、S以降はmutableにする.
     */
    private static PendingIntent createPendingIntent(final Context context) {
        // The same request code and Intent give back the same PendingIntent on every call, which
        // is how removeGeofences finds the geofences that registerGeofences added.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getService(context, 0, new Intent(context, MMSDKGeofenceService.class), flags);
    }
}
