/*
 * Wraps the shared Volley queue with one helper per HTTP verb; each sends form parameters, adds
 * the stored session token as a Token header and delivers the reply to a callback. post, get, put
 * and delete all go through JsonRequest, which ends the session on token-expiry replies or HTTP
 * 403 and reports failures to Crashlytics. getString goes through StringRequest, always as POST,
 * and returns the raw body. Each request waits 30000 ms per attempt.
 */
package com.fenvotro.nusaresearchApp.requestors;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.JSONObjectRequest;
import com.fenvotro.nusaresearchApp.network.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Requestor {
    static VolleySingleton volleySingleton;
    static RequestQueue requestQueue;

    /**
     * Token cached for requests that read it lazily; it is only assigned while null, so a value
     * once read stays in use for StringRequest and MultipartRequest headers.
     */
    protected static String mToken;

    static {
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    public static void post(String url, final HashMap<String, String> params, final Context context,
                            final JsonRequestCallback callback) {
        JsonRequest(Request.Method.POST, url, params, context, callback);

    }

    public static void get(String url, final HashMap<String, String> params, final Context context,
                           final JsonRequestCallback callback) {
        JsonRequest(Request.Method.GET, url, params, context, callback);
    }

    public static void put(String url, final HashMap<String, String> params, final Context context,
                           final JsonRequestCallback callback) {
        JsonRequest(Request.Method.PUT, url, params, context, callback);
    }

    public static void delete(String url, final HashMap<String, String> params, final Context context,
                              final JsonRequestCallback callback) {
        JsonRequest(Request.Method.DELETE, url, params, context, callback);
    }

    /**
     * The method is fixed to POST, so params travel in the form body and the reply is passed on as
     * plain text.
     */
    public static void getString(String url, final HashMap<String, String> params, final Context context,
                                 final StringRequestCallback callback) {
        StringRequest(Request.Method.POST, url, params, context, callback);
    }

    private static void JsonRequest(int method, String url, final HashMap<String, String> params, final Context context,
                                    final JsonRequestCallback callback) {

        JSONObjectRequest jsonRequest = new JSONObjectRequest(method, url, params,
                new Response.Listener<JSONObject>() {
                    // optBoolean yields false for a missing key, so a reply of
                    // {"error":true,"expired":true} leads to logout without calling onSuccess,
                    // while {"error":true} alone still reaches onSuccess for the caller to handle.
                    @Override
                    public void onResponse(JSONObject response) {
                        // an expired or invalid session token ends the login
                        if (response.optBoolean("error") && (response.optBoolean("expired") || response.optBoolean("invalidToken"))) {
                            MainActivity.logout(context);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                // onError runs before the status checks, so the caller is notified even when the
                // request then triggers a logout.
                callback.onError(error);
                try {
                    if (error.networkResponse != null) {
                        // Comparing the status as text matches comparing the integer, e.g. 403
                        // becomes "403"; a 403 ends the session, and a 500 shows the no-connection
                        // message when a context is available.
                        if (String.valueOf(error.networkResponse.statusCode).equals("403")) {
                            MainActivity.logout(context);
                        }
                        if (String.valueOf(error.networkResponse.statusCode).equals("500") && context != null) {
                            L.t(context, context.getString(R.string.error_no_connection));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the status handling, including one thrown by logout,
                    // falls back to the no-connection message and is also recorded.
                    if (context != null) L.t(context, context.getString(R.string.error_no_connection));
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Unlike StringRequest, the token is read from preferences on every request, so a
                // changed token takes effect at once; a missing one is sent as an empty string.
                headers.put("Token", MyApplication.readFromPreferences("Token", ""));
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    private static void StringRequest(int method, String URL, final HashMap<String, String> params, final Context context,
                                      final StringRequestCallback callback) {
        StringRequest stringRequest = new StringRequest(method, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // String requests show the no-connection message for every error, not just for
                // status 500, before notifying the caller.
                if (context != null) {
                    L.t(context, context.getString(R.string.error_no_connection));
                }
                callback.onError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (mToken == null)
                    mToken = MyApplication.readFromPreferences("Token", "");
                headers.put("Token", mToken);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
