/*
 * Holds the running application and its context in static fields from onCreate onward, and gives
 * the rest of the app static helpers built on them. One group stores and reads typed values, with
 * CryptoManager choosing the preferences store for each key. The other group wraps GET and POST
 * calls to the survey-panel API through Requestor, mostly as a read-through cache. Such a call
 * reads a JSONObject saved under a fixed key or URL and decides from a stored date, flag or
 * "requestTimeStamp" whether to hand it back unchanged. Otherwise it fetches, stamps and stores
 * the response before passing it to the caller's callback. Several handlers also copy account
 * flags such as isOKUser into single preference keys that trackingAppsFlyer and other code read
 * back.
 */
package com.fenvotro.nusaresearchApp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvotro.nusaresearchApp.extras.CryptoManager;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Assigned only in onCreate, so getInstance and getDefaultFirebaseAnalytics return or build on
     * null if used before the application object is created.
     */
    private static MyApplication mInstance;
    private static Context mAppContext;

    /**
     * Base for every endpoint built in this class; each appended path starts with "/", so this
     * value must not end with one.
     */
    public static final String DOMAIN_NAME_HTTPS = "https://survey-panel.example";

    public static final String DB_NAME = "nusaresearch";
    public static final int DB_VERSION = 9;

    /**
     * Process-wide flags shared by any component; they are not persisted, so each new process
     * starts with all of them false.
     */
    public static boolean grantedPushNotificationPermission = false;
    public static boolean grantedCameraPermission = false;
    public static boolean grantedReadStoragePermission = false;
    public static boolean grantedWriteStoragePermission = false;
    /**
     * Created lazily by getDefaultFirebaseAnalytics and then reused for the life of the process.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Get default Firebase Analytics
     */
    public static synchronized FirebaseAnalytics getDefaultFirebaseAnalytics(){
        // The method is synchronized, so concurrent first calls cannot each create an instance;
        // only the first call reaches getInstance.
        if (mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getInstance());
        }

        return mFirebaseAnalytics;
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Get app context of the application
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Set app context of the application
     */
    public void setAppContext(Context mAppContext) {
        // An instance method that writes a static field; onCreate calls it with
        // getApplicationContext so the stored context outlives any activity.
        MyApplication.mAppContext = mAppContext;
    }

    /**
     * Secure and Save a key - value into Shared Preferences
     */
    public static void saveToPreferences(String key, String value) {
        // The key picks the preferences store through CryptoManager, so the same key must be used
        // for reading. apply updates the in-memory copy at once and writes to disk later.
        CryptoManager.getSharedPreferencesForKey(key).edit()
                .putString(key, value).apply();
    }

    /**
     * Secure and Save a key - value into Shared Preferences
     */
    public static void saveToPreferences(String key, int value) {
        CryptoManager.getSharedPreferencesForKey(key).edit()
                .putInt(key, value).apply();
    }

    /**
     * Secure and Save a key - value into Shared Preferences
     */
    public static void saveToPreferences(String key, boolean value) {
        CryptoManager.getSharedPreferencesForKey(key).edit()
                .putBoolean(key, value).apply();
    }

    /**
     * Secure and Save a key - value into Shared Preferences
     */
    public static void saveToPreferences(String key, JSONObject jsonValue) {
        // Stored as the object's string form, which readFromPreferences(String, JSONObject) parses
        // back; jsonValue must not be null.
        CryptoManager.getSharedPreferencesForKey(key).edit()
                .putString(key, jsonValue.toString()).apply();
    }

    /**
     * Read the value stored for a key from Shared Preferences
     */
    public static String readFromPreferences(String key, String defaultValue) {
        // Uses the same per-key store as the writers. SharedPreferences throws ClassCastException
        // if this key was saved with a different type.
        SharedPreferences unencryptedPreferences = CryptoManager.getSharedPreferencesForKey(key);
        return unencryptedPreferences.getString(key, defaultValue);
    }

    /**
     * Read the value stored for a key from Shared Preferences
     */
    public static boolean readFromPreferences(String key, boolean defaultValue) {
        SharedPreferences unencryptedPreferences = CryptoManager.getSharedPreferencesForKey(key);
        return unencryptedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Read the value stored for a key from Shared Preferences
     */
    public static int readFromPreferences(String key, int defaultValue) {
        SharedPreferences unencryptedPreferences = CryptoManager.getSharedPreferencesForKey(key);
        return unencryptedPreferences.getInt(key, defaultValue);
    }

    /**
     * Read the JSON value stored for a key from Shared Preferences
     */
    public static JSONObject readFromPreferences(String key, JSONObject defaultValue) {
        SharedPreferences unencryptedPreferences = CryptoManager.getSharedPreferencesForKey(key);
        try {
            // An absent key reads as "{}" and yields an empty object rather than defaultValue.
            // defaultValue comes back only when the stored text is not valid JSON, so callers
            // cannot tell "never saved" from "saved empty".
            return new JSONObject(unencryptedPreferences.getString(key, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Clear all stored Shared Preferences
     */
    public static boolean clearFromPreferences() {
        // Empties the default store and both CryptoManager stores; the result is true whatever the
        // outcome of the asynchronous writes.
        SharedPreferences publicPreferences = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        publicPreferences.edit().clear().apply();
        CryptoManager.getSecretSharedPreferences().edit().clear().apply();
        CryptoManager.getUnsecretSharedPreferences().edit().clear().apply();
        return true;
    }

    /**
     * Encrypt public Shared Preferences
     */
    public static void encryptSharePreferences() {
        SharedPreferences publicPreferences = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        // Looks only in the unencrypted default store, where a token would sit before it was
        // moved.
        String tokenValue = publicPreferences.getString("Token", "");
        if (!tokenValue.isEmpty()) {
            // Clearing must come before the save, or the clear would also remove the re-saved
            // token. With no token stored, no store is touched.
            clearFromPreferences();
            // Goes through saveToPreferences so the token lands in whichever store CryptoManager
            // assigns to "Token".
            saveToPreferences("Token", tokenValue);
        }
    }

    /**
     * Resets the important logic-checking attributes of the app on
     * initial launch (reinstall app) so that the app knows what components
     * are needed to be updated
     */
    public static void resetNeededCheckingAttr(Context appContext) {
        // Runs only when Utils reports an initial launch. Removing these keys makes readers see
        // their defaults, so token sending and registration checks start over.
        if (Utils.isTheInitialLaunch(appContext)) {
            SharedPreferences unenctyptedPreferences = CryptoManager.getUnsecretSharedPreferences();

            unenctyptedPreferences.edit().remove("registrationComplete").apply();
            unenctyptedPreferences.edit().remove("sentTokenToServer").apply();
            unenctyptedPreferences.edit().remove("id").apply();
        }
    }

    /**
     * Static request for checking account registration information of user
     *
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void finishRegisterStatic(Context appContext, final JsonRequestCallback callback) {
        // The response saved by the previous call, or an empty object when nothing usable is
        // stored.
        JSONObject finishRegister = MyApplication.readFromPreferences("check-finish-register", new JSONObject());

        try {
            // getBoolean throws when the cache is empty or lacks the key; the catch then falls
            // through to a network request. For a cache of {"requestInfo":false}, the cached
            // object is returned without a request. With true, a fresh request is made.
            boolean requestInfo = finishRegister.getBoolean("requestInfo");
            MyApplication.saveToPreferences("requestInfo", requestInfo);

            if (!requestInfo) {
                callback.onSuccess(finishRegister);
                return;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        String url = MyApplication.DOMAIN_NAME_HTTPS + "/public/api/user/finish-register";

        // The response handler updates the flag keys, then caches and forwards the response.
        Requestor.get(url, null, appContext, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Save related information into Shared Preferences
                    boolean isLightUser = readFromPreferences("isLightUser", false);
                    boolean isOkKycUser = readFromPreferences("isOKUser", false);
                    if (Utils.contains(response, "isOKUser")) {
                        isOkKycUser = response.getBoolean("isOKUser");
                        MyApplication.saveToPreferences("isOKUser", isOkKycUser);
                    }
                    // profile_registration_done is cleared again by trackingAppsFlyer.
                    if (isLightUser && isOkKycUser) {
                        // To notify other UI components knowing that Initial Registration is done
                        MyApplication.saveToPreferences("profile_registration_done", true);
                    }

                    if (Utils.contains(response, "isLightUser")) {
                        MyApplication.saveToPreferences("isLightUser", (response.getBoolean("isLightUser")));
                    }

                    if (Utils.contains(response, "isHavePhoneNumber")) {
                        MyApplication.saveToPreferences("isHavePhoneNumber", (response.getBoolean("isHavePhoneNumber")));
                    }

                    if (Utils.contains(response, "isInitialUser")) {
                        MyApplication.saveToPreferences("isInitialUser", (response.getBoolean("isInitialUser")));
                    }

                    if (Utils.contains(response, "isHavePassword")) {
                        MyApplication.saveToPreferences("isHavePassword", (response.getBoolean("isHavePassword")));
                    }

                    if (Utils.contains(response, "requestInfo")) {
                        MyApplication.saveToPreferences("requestInfo", (response.getBoolean("requestInfo")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The whole response is kept, so its requestInfo decides whether the next call can
                // skip the network.
                MyApplication.saveToPreferences("check-finish-register", response);
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Failures leave the cached value unchanged and are passed straight to the caller.
                callback.onError(volleyError);
            }
        });
    }

    /**
     * Request for checking if the user has to update info (for OK KYC)
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void checkDateRequireUpdateInfoStatic(Context appContext, final JsonRequestCallback callback) {
        JSONObject checkRequireUpdateInfo = MyApplication.readFromPreferences("check-require-update-info", new JSONObject());
        final DateFormat sdfRegister = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting today and parsing it back gives midnight of the current day in the default
        // time zone. Only whole dates are then compared.
        final String todayStr = sdfRegister.format(new Date());
        boolean isSamdRequestDateBefore = false;

        if (Utils.isJsonNotEmpty(checkRequireUpdateInfo)) {
            String dateReqUpdateInfo = "";

            try {
                // A missing key leaves the string empty, which skips the date test and forces a
                // request.
                dateReqUpdateInfo = checkRequireUpdateInfo.getString("DateReqUpdateInfo");
            } catch(JSONException e) {
                e.printStackTrace();
            }

            if (!dateReqUpdateInfo.isEmpty()) {
                try {
                    // The cache is reused only while today is strictly before the stored date. If
                    // the stored date is tomorrow, the cached object is returned. If it is today
                    // or earlier, the API is called again.
                    isSamdRequestDateBefore = (Objects.requireNonNull(sdfRegister.parse(todayStr))
                            .getTime() < Objects.requireNonNull(sdfRegister.parse(dateReqUpdateInfo)).getTime());
                } catch(ParseException e) {
                    e.printStackTrace();
                }
            }

            if (isSamdRequestDateBefore) {
                callback.onSuccess(checkRequireUpdateInfo);
                return;
            }
        }

        String url = MyApplication.DOMAIN_NAME_HTTPS + "/public/api/user/check-is-require-update-info";

        Requestor.get(url, null, appContext, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The date is also handed to Utils.setDateUpdateInfo. A read failure is logged and
                // reported to Crashlytics, and the response is still cached.
                if (Utils.contains(response, "DateReqUpdateInfo")) {
                    String dateRequireUpdateInfo = "";

                    try {
                        dateRequireUpdateInfo = response.getString("DateReqUpdateInfo");
                        Utils.setDateUpdateInfo(dateRequireUpdateInfo);
                    } catch(JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // Cached even without DateReqUpdateInfo; such an entry fails the date test next
                // time and triggers another request.
                MyApplication.saveToPreferences("check-require-update-info", response);
                callback.onSuccess(response);
            }

            // The caller's callback is not invoked at all when this request fails.
            @Override
            public void onError(VolleyError volleyError) {
                // Do nothing!
            }
        });
    }

    /**
     * Get info from API me which obtain user info with TTL
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void getMeApiInfoWithTTL(Context appContext, long expiredTime, JsonRequestCallback callback) {
        JSONObject meInfo = MyApplication.readFromPreferences("check-me-info", new JSONObject());
        boolean expired = true;
        // expiredTime is a freshness window in milliseconds. Any negative value disables the
        // cache, and the JSONException thrown below is caught at the end of the try to jump
        // straight to the request.
        boolean isKnownExpired = (expiredTime > -1);

        try {
            if (!isKnownExpired) {
                throw new JSONException("Is not the request for checking TTL!");
            }

            // An empty cache (first run or never saved) also skips to the request.
            if (Utils.isJsonNotEmpty(meInfo)) {

                String beforeRequestDate = "";
                try {
                    beforeRequestDate = meInfo.getString("requestTimeStamp");
                } catch (JSONException e) {
                    // A cached object without requestTimeStamp is treated as stale.
                    throw new JSONException("Need to fetch the data again!");
                }

                DateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String todayDate = sdfFormat.format(new Date());

                // The app is having known time to determine if the data is expired
                if (!beforeRequestDate.isEmpty()) {
                    try {
                        // Both times come from the same seconds-precision format, so the
                        // difference is a whole number of seconds in milliseconds. With
                        // expiredTime 2000, an entry stamped 1 s ago (1000) is reused. One stamped
                        // 3 s ago (3000) is fetched again. Exactly 2000 still counts as fresh.
                        long timeDiff = Objects.requireNonNull(sdfFormat.parse(todayDate)).getTime() - Objects.requireNonNull(sdfFormat.parse(beforeRequestDate)).getTime();
                        expired = (timeDiff > expiredTime);
                    } catch(ParseException e) {
                        throw new JSONException("Data is expired, need to fetch the API again!");
                    }
                }

                // An empty timestamp leaves expired at true and falls through to the request.
                if (!expired) {
                    callback.onSuccess(meInfo);
                    // Only the cached path calls trackingAppsFlyer; the network path below does
                    // not.
                    trackingAppsFlyer(appContext);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = MyApplication.DOMAIN_NAME_HTTPS + "/public/api/user/me";

        Requestor.get(url, null, appContext, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Same ordering as in finishRegisterStatic: the stored isLightUser is read
                    // before the response's value is saved.
                    boolean isLightUser = readFromPreferences("isLightUser", false);
                    boolean isOkKycUser = readFromPreferences("isOKUser", false);
                    if (Utils.contains(response, "isOKUser")) {
                        isOkKycUser = response.getBoolean("isOKUser");
                        MyApplication.saveToPreferences("isOKUser", isOkKycUser);
                    }
                    if (isLightUser && isOkKycUser) {
                        // To notify other UI components knowing that Initial Registration is done
                        MyApplication.saveToPreferences("profile_registration_done", true);
                    }
                    if (Utils.contains(response, "isHavePhoneNumber")) {
                        MyApplication.saveToPreferences("isHavePhoneNumber", (response.getBoolean("isHavePhoneNumber")));
                    }

                    if (Utils.contains(response, "isLightUser")) {
                        MyApplication.saveToPreferences("isLightUser", (response.getBoolean("isLightUser")));
                    }
                    if (Utils.contains(response, "isOKUser")) {
                        MyApplication.saveToPreferences("isOKUser", (response.getBoolean("isOKUser")));
                    }
                    if (Utils.contains(response, "isInitialUser")) {
                        MyApplication.saveToPreferences("isInitialUser", (response.getBoolean("isInitialUser")));
                    }
                    // afCUID is read back by trackingAppsFlyer to refresh currentAfCUID.
                    if (Utils.contains(response, "afCUID")) {
                        MyApplication.saveToPreferences("afCUID", (response.getString("afCUID")));
                    }
                    if (Utils.contains(response, "isHavePassword")) {
                        MyApplication.saveToPreferences("isHavePassword", (response.getBoolean("isHavePassword")));
                    }
                    if (Utils.contains(response, "requestInfo")) {
                        MyApplication.saveToPreferences("requestInfo", (response.getBoolean("requestInfo")));
                    }

                    // Set request timestamp
                    final DateFormat sdfRegister = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The stamp is added to the response object itself, so the cache entry and the
                    // caller both see requestTimeStamp. The next call measures freshness from it.
                    final String todayStr = sdfRegister.format(new Date());
                    try {
                        response.put("requestTimeStamp", todayStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    MyApplication.saveToPreferences("check-me-info", response);

                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                callback.onError(volleyError);
            }
        });
    }

    /**
     * Get info from API me which obtain user info
     * We don't know the TTL of the data, so we check the logic of request abd determine
     * a suitable TTL for data
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void getMeApiInfo(Context appContext, JsonRequestCallback callback) {
        // A 2-second window: calls within 2000 ms of the last successful fetch reuse the cached
        // response.
        int apiTreshold = 2000; // in milisecond

        // To know how often to do call the API

        MyApplication.getMeApiInfoWithTTL(appContext, apiTreshold, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                callback.onError(volleyError);
            }
        });
    }

    /**
     * Check request point of user with TTL
     *
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void checkGetUserPointWithTTL(Context appContext, long expiredTime, final JsonRequestCallback callback) {
        // The same freshness test as getMeApiInfoWithTTL, applied to the entry under
        // "check-get-user-point". A negative expiredTime always fetches.
        JSONObject userInfo = MyApplication.readFromPreferences("check-get-user-point", new JSONObject());
        boolean expired = true;
        boolean isKnownExpired = (expiredTime > -1);

        try {
            if (!isKnownExpired) {
                throw new JSONException("Is not the request for checking TTL!");
            }

            if (Utils.isJsonNotEmpty(userInfo)) {

                String beforeRequestDate = "";
                try {
                    beforeRequestDate = userInfo.getString("requestTimeStamp");
                } catch (JSONException e) {
                    // Without a stamp the entry counts as stale and a request is made.
                    throw new JSONException("Need to fetch the data again!");
                }

                DateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String todayDate = sdfFormat.format(new Date());

                // The app is having known time to determine if the data is expired
                if (!beforeRequestDate.isEmpty()) {
                    try {
                        long timeDiff = Objects.requireNonNull(sdfFormat.parse(todayDate)).getTime() - Objects.requireNonNull(sdfFormat.parse(beforeRequestDate)).getTime();
                        // Fresh when no more than expiredTime milliseconds have passed since the
                        // seconds-precision stamp.
                        expired = (timeDiff > expiredTime);
                    } catch(ParseException e) {
                        throw new JSONException("Data is expired, need to fetch the API again!");
                    }
                }

                if (!expired) {
                    // Cache hits return the stored object, including its requestTimeStamp, with no
                    // side effects.
                    callback.onSuccess(userInfo);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = MyApplication.DOMAIN_NAME_HTTPS + "/public/api/user/point";

        Requestor.get(url, null, appContext, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // Set request timestamp
                final DateFormat sdfRegister = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String todayStr = sdfRegister.format(new Date());
                try {
                    // Stamped before saving so the next call can measure the entry's age.
                    response.put("requestTimeStamp", todayStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MyApplication.saveToPreferences("check-get-user-point", response);
                callback.onSuccess(response);
            }

            // The caller's callback is not invoked when the request fails.
            @Override
            public void onError(VolleyError volleyError) {
                // Do nothing
            }
        });
    }

    /**
     * Check request point of user
     *
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void checkGetUserPoint(Context appContext, JsonRequestCallback callback) {
        // Point data is reused for up to 5000 ms after the last fetch.
        int apiTreshold = 5000; // in milisecond

        // To know how often to do call the API
        MyApplication.checkGetUserPointWithTTL(appContext, apiTreshold, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Runs for both cached and fresh results, so the avatar lookup happens on every
                // call that has an Avatar value.
                if (Utils.contains(response, "Avatar")) {
                    Utils.getAvatarFromFileName(response.optString("Avatar"));
                }

                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                callback.onError(volleyError);
            }
        });
    }

    /**
     * Get request to the given URL, cached by URL with TTL
     *
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void checkGetRequestWithTTL(Context appContext, final String urlReq, long expiredTime, final JsonRequestCallback callback) {
        // The URL string itself is the preference key. Each distinct URL, query included, gets its
        // own entry, and CryptoManager picks the store by that key.
        JSONObject requestInfo = MyApplication.readFromPreferences(urlReq, new JSONObject());
        boolean expired = true;
        // A negative expiredTime forces a request, as in the other TTL methods.
        boolean isKnownExpired = (expiredTime > -1);

        try {
            if (!isKnownExpired) {
                throw new JSONException("Is not the request for checking TTL!");
            }

            if (Utils.isJsonNotEmpty(requestInfo)) {

                String beforeRequestDate = "";
                try {
                    beforeRequestDate = requestInfo.getString("requestTimeStamp");
                } catch (JSONException e) {
                    throw new JSONException("Need to fetch the data again!");
                }

                DateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String todayDate = sdfFormat.format(new Date());

                // The app is having known time to determine if the data is expired
                if (!beforeRequestDate.isEmpty()) {
                    try {
                        long timeDiff = Objects.requireNonNull(sdfFormat.parse(todayDate)).getTime() - Objects.requireNonNull(sdfFormat.parse(beforeRequestDate)).getTime();
                        // Example: with 5000 ms, an entry stamped 4 s ago (4000) is returned as
                        // is. One stamped 6 s ago (6000) is refetched.
                        expired = (timeDiff > expiredTime);
                    } catch(ParseException e) {
                        throw new JSONException("Data is expired, need to fetch the API again!");
                    }
                }

                if (!expired) {
                    callback.onSuccess(requestInfo);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // urlReq is used as given, with no domain prefix added.
        Requestor.get(urlReq, null, appContext, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // Set request timestamp
                final DateFormat sdfRegister = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String todayStr = sdfRegister.format(new Date());
                try {
                    response.put("requestTimeStamp", todayStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Saved under the same URL key that was read above, so later calls with an
                // identical string hit this entry.
                MyApplication.saveToPreferences(urlReq, response);
                callback.onSuccess(response);
            }

            // The caller's callback is not invoked when the request fails.
            @Override
            public void onError(VolleyError volleyError) {
                // Do nothing
            }
        });
    }

    /**
     * Get request to the given URL, cached by URL
     *
     * @param appContext Context of the application
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void checkGetRequest(Context appContext, String urlReq, JsonRequestCallback callback) {
        // Responses for a URL are reused for up to 5000 ms.
        int apiTreshold = 5000; // in milisecond

        // To know how often to do call the API
        MyApplication.checkGetRequestWithTTL(appContext, urlReq, apiTreshold, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                callback.onError(volleyError);
            }
        });
    }

    /**
     * Send Push Notification Token to the GCM API Server
     *
     * @param appContext Context of the application
     * @param deviceId unique device id to be used endpoint destination for sending push
     *                 notification
     * @param callback JsonRequestCallback to do stuffs after succefully getting data
     */
    public static void sendRegistrationToServer(Context appContext, String deviceId, final JsonRequestCallback callback) {
        String apiURL = MyApplication.DOMAIN_NAME_HTTPS + "/public/api/gcm";
        // Sent as string form fields; "1" is passed as the channel value.
        HashMap<String, String> jsonRequest = new HashMap<>();
        jsonRequest.put("device_id", deviceId);
        jsonRequest.put("channel", "1");

        Requestor.post(apiURL, jsonRequest, appContext, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getString("id") runs before anything is saved. If success is true but id is
                    // absent, neither key is written and the exception goes to Crashlytics.
                    if (Utils.contains(response, "success") && response.getBoolean("success")) {
                        // Store information about the NEW push Id
                        String storeUserId = response.getString("id");
                        MyApplication.saveToPreferences("sentTokenToServer", true);
                        MyApplication.saveToPreferences("id", storeUserId);
                    } else {
                        // An unsuccessful or missing "success" marks the token as not sent, so
                        // code reading sentTokenToServer can retry.
                        MyApplication.saveToPreferences("sentTokenToServer", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // The callback receives the response whether or not registration succeeded.
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                callback.onError(volleyError);
            }
        });
    }

    /**
     * Update Counting Confirm Showing and Responeded Notification
     *
     * @param appContext         Context of the application
     * @param requestNotiClicked additional info of noti from backgroung click
     */
    public static void updateCountingNotifed(Context appContext, HashMap<String, Object> requestNotiClicked) {
        String urlEndpoint = "/public/api/gcm/confirm-showing-notification";
        String apiURL = MyApplication.DOMAIN_NAME_HTTPS + urlEndpoint;
        // A missing notiId becomes the text "null". isRespondedNoti is true only if its text is
        // "true", ignoring case; a missing entry, "1" or "yes" all give false.
        String idNotifiedClicked = String.valueOf(requestNotiClicked.get("notiId"));
        Boolean isRespondedNotifiedClicked = Boolean.valueOf(String.valueOf(requestNotiClicked.get("isRespondedNoti")));

        // The device id is the current Firebase Messaging token. The request is sent only after
        // the token task succeeds, from its completion listener.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String deviceId = task.getResult();

                        // A null or empty token sends nothing.
                        if (deviceId != null) {
                            if (!deviceId.isEmpty()) {
                                HashMap<String, String> jsonRequest = new HashMap<>();
                                jsonRequest.put("device_id", deviceId);
                                jsonRequest.put("notiId", idNotifiedClicked);
                                jsonRequest.put("confirmChannel", "1");
                                jsonRequest.put("isRespondedNoti", String.valueOf(isRespondedNotifiedClicked));

                                // The outcome is ignored in both cases; nothing is stored or
                                // retried.
                                Requestor.post(apiURL, jsonRequest, appContext, new JsonRequestCallback() {

                                    @Override
                                    public void onSuccess(JSONObject response) {

                                    }

                                    @Override
                                    public void onError(VolleyError volleyError) {

                                    }
                                });
                            }
                        }
                    }
                });
    }

    /*
     * Keep the stored AppsFlyer CUID current and reset the pending
     * registration and id card submission flags
     */
    public static void trackingAppsFlyer(Context appContext) {
        // Copies afCUID, saved from the me API, into currentAfCUID when it is non-empty and
        // differs, so currentAfCUID follows the latest server value.
        String extra_cuid = MyApplication.readFromPreferences("afCUID", "");
        String current_cuid = MyApplication.readFromPreferences("currentAfCUID", "");
        if (!extra_cuid.isEmpty() && !current_cuid.equals(extra_cuid)) {
            MyApplication.saveToPreferences("currentAfCUID", (extra_cuid));
        }

        // Initial registration
        if (MyApplication.readFromPreferences("init_registration_done", false)) {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            if (!MyApplication.readFromPreferences("appsflyerInitRegister", "").isEmpty()) {
                eventValue.put("snsPlatform", MyApplication.readFromPreferences("appsflyerInitRegister", ""));
            }

            MyApplication.saveToPreferences("init_registration_done", false);
            MyApplication.saveToPreferences("appsflyerInitRegister", "");
        }

        // Account registration completion
        if (MyApplication.readFromPreferences("profile_registration_done", false)) {
            MyApplication.saveToPreferences("profile_registration_done", false);
        }

        // Id card submit completion
        if (MyApplication.readFromPreferences("id_card_submission_done", false)) {
            MyApplication.saveToPreferences("id_card_submission_done", false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static fields are set before any other startup work, so helpers called from here on
        // can reach the instance and the context.
        mInstance = this;
        setAppContext(getApplicationContext());

        // Reset Values
        MyApplication.resetNeededCheckingAttr(getApplicationContext());
    }
}
