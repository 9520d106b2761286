/*
 * Registers this app instance with the backend whenever Firebase reports a new instance ID token,
 * and records the outcome in shared preferences. onTokenRefresh reads the current token, hands it
 * to sendRegistrationToServer, then sets REGISTRATION_COMPLETE from the token alone. The server
 * reply is handled separately in a callback, which sets SENT_TOKEN_TO_SERVER and stores the
 * returned "id".
 */
package com.fenvotro.nusaresearchApp.service;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.Url;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "RegIntentService";

    @Override
    public void onTokenRefresh() {

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(refreshedToken);
        // REGISTRATION_COMPLETE only reflects whether a non-empty token was obtained, not whether
        // the server accepted it; it is written once the post call returns, whatever the reply.
        if (refreshedToken != null && !refreshedToken.isEmpty())
        {
            MyApplication.saveToPreferences(Keys.REGISTRATION_COMPLETE, true);
        }
        else{
            MyApplication.saveToPreferences(Keys.REGISTRATION_COMPLETE, false);
        }
    }

    private void sendRegistrationToServer(String regID) {

        //Handle posting the token to the server end
        HashMap<String, String> params = new HashMap<>();
        // The token goes under the key device_id, with a fixed channel value of "1".
        params.put("device_id", regID);
        params.put("channel", "1");
        Requestor.post(Url.URL_SUBSCRIBE, params, MyApplication.getAppContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without a "success" key counts as not sent, the same as
                    // success=false. For example, {"success":true,"id":"42"} stores true and id
                    // "42", while {} stores false.
                    if (Utils.contains(response, "success")) {

                        if (response.getBoolean("success")) {
                            // getString throws if "id" is missing, so neither the flag nor the id
                            // is written and earlier values stay.
                            String id = response.getString("id");
                            MyApplication.saveToPreferences(Keys.SENT_TOKEN_TO_SERVER, true);
                            MyApplication.saveToPreferences("id", id);

                        } else {
                            MyApplication.saveToPreferences(Keys.SENT_TOKEN_TO_SERVER, false);
                        }
                    } else {
                        MyApplication.saveToPreferences(Keys.SENT_TOKEN_TO_SERVER, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }
}
