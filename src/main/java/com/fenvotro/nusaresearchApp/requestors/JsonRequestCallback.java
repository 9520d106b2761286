/*
 * Receives a request's parsed JSON reply, or the Volley error on failure.
 */
package com.fenvotro.nusaresearchApp.requestors;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface JsonRequestCallback {
    void onSuccess(JSONObject response);

    void onError(VolleyError error);
}
