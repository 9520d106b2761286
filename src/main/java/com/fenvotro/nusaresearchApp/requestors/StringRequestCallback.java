/*
 * Receives a request's raw text reply, or the Volley error.
 */
package com.fenvotro.nusaresearchApp.requestors;

import com.android.volley.VolleyError;

public interface StringRequestCallback {
    void onSuccess(String result);

    void onError(VolleyError error);
}
