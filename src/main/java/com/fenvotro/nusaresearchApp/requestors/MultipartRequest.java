/*
 * Uploads files together with form fields as a POST through the shared Volley queue, passing the
 * JSON reply or the error straight to the caller's callback. The anonymous Multipart subclass
 * supplies the caller's text fields, the session token header and the file parts when Volley
 * builds the request. Unlike Requestor.JsonRequest, it does no logout, no Crashlytics recording
 * and sets no custom retry policy.
 */
package com.fenvotro.nusaresearchApp.requestors;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.network.DataPart;
import com.fenvotro.nusaresearchApp.network.Multipart;
import com.fenvotro.nusaresearchApp.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONObject;

public class MultipartRequest extends Requestor {
    static VolleySingleton volleySingleton;
    static RequestQueue requestQueue;

    static {
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    public static void uploadImage(String URL, final HashMap<String, String> params, final HashMap<String, DataPart> files,
                                   final JsonRequestCallback callback) {
        Multipart jsonRequest = new Multipart(Request.Method.POST, URL,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public HashMap<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // mToken is the static field inherited from Requestor, so a token read from
                // preferences here is shared with Requestor's string requests and reused by every
                // later upload; an absent preference gives an empty header value.
                if (mToken == null)
                    mToken = MyApplication.readFromPreferences("Token", "");
                headers.put("Token", mToken);
                return headers;
            }

            @Override
            protected HashMap<String, DataPart> getByteData() {
                return files;
            }
        };
        requestQueue.add(jsonRequest);
    }

}
