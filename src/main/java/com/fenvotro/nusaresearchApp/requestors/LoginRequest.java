/*
 * Sends login requests to the survey backend, either with username and password or with a
 * social-provider token, as form-parameter POSTs on the shared Volley queue. Both public entry
 * points build a URL and a parameter map and hand them to requestPost. On success, requestPost
 * stores flags from the reply in app preferences before calling the caller's onSuccess. On
 * failure, it records the error in Crashlytics before calling onError.
 */
package com.fenvotro.nusaresearchApp.requestors;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.network.JSONObjectRequest;
import com.fenvotro.nusaresearchApp.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
    static VolleySingleton volleySingleton;
    static RequestQueue requestQueue;

    /**
     * Values accepted as the type argument of loginSocial; the switch compares them with equals,
     * so the case must match exactly.
     */
    public static final String LOGIN_WITH_FB = "facebook";
    public static final String LOGIN_WITH_LINE = "Line";
    public static final String LOGIN_WITH_GG = "Google";
    public static final String LOGIN_WITH_APPLE = "apple";
    public static final String LOGIN_WITH_TW = "twitter";

    static {
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    /**
     * Each provider gets its own endpoint, and only the keys that endpoint takes are copied from
     * params, e.g. Google sends accessToken and userOS; a key missing from params is copied as a
     * null value. A type that matches no case, including LOGIN_WITH_TW, leaves url null and
     * mParams empty, and a null type throws NullPointerException from the string switch.
     */
    public static void loginSocial(HashMap<String, String> params, String type, final JsonRequestCallback callback) {

        String url = null;
        HashMap<String, String> mParams = new HashMap<>();
        switch (type) {
            case LOGIN_WITH_FB:
                url = "https://survey-app.example/public/api/user/auth-fb";
                mParams.put("accessToken", params.get("accessToken"));
                break;
            case LOGIN_WITH_GG:
                url = "https://survey-app.example/public/api/user/auth-gg";
                mParams.put("accessToken", params.get("accessToken"));
                mParams.put("userOS", params.get("userOS"));
                break;
            case LOGIN_WITH_APPLE:
                url = "https://survey-app.example/public/api/user/auth-apple";
                // Apple forwards the caller's map itself, with every entry it holds, rather than a
                // filtered copy.
                mParams = params;
                break;
            case LOGIN_WITH_LINE:
                url = "https://survey-app.example/public/api/user/auth-line";
                mParams.put("accessToken", params.get("accessToken"));
                mParams.put("idToken", params.get("idToken"));
                mParams.put("userOS", params.get("userOS"));
                break;
        }
        requestPost(url, mParams, callback);
    }

    public static void normalLogin(String username, String password, final JsonRequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        requestPost("https://survey-app.example/public/api/user/login", params, callback);
    }

    private static void requestPost(String url, HashMap<String, String> params, final JsonRequestCallback callback) {
        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Saved only when Utils.contains reports the key; a non-boolean value
                            // makes getBoolean throw, which skips the appsflyer step below but
                            // still reaches onSuccess.
                            if (Utils.contains(response, "isHavePhoneNumber")) {
                                MyApplication.saveToPreferences("isHavePhoneNumber", response.getBoolean("isHavePhoneNumber"));

                            }
                            if (Utils.contains(response, "appsflyerInitRegister")) {
                                String appsflyerInitRegister = response.getString("appsflyerInitRegister");
                                // An empty string leaves both preference entries untouched; any
                                // other value marks the initial registration as done and keeps the
                                // value.
                                if (!appsflyerInitRegister.isEmpty()) {
                                    MyApplication.saveToPreferences("init_registration_done", true);
                                    MyApplication.saveToPreferences("appsflyerInitRegister", appsflyerInitRegister);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callback.onSuccess(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                callback.onError(error);
            }
        });
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
