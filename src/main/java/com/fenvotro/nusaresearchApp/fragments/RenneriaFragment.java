/*
 * Inflates a layout with a text view and accept and cancel views, and keeps references to them
 * without attaching listeners here. The static updateAdsId reads the device advertising ID on a
 * background thread and posts it to the server from the main thread. If the server confirms
 * success, today's date is saved in preferences under adidUpdatedDate. updateAdsId uses only the
 * application context, so it does not depend on any fragment instance.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RenneriaFragment extends Fragment {

    TextView txtCookiePolicy;
    TextView btnAccept;
    TextView btnCancel;


    public static RenneriaFragment newInstance() {
        return new RenneriaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_renneria, container, false);


        btnAccept = view.findViewById(R.id.renneria_accept);
        btnCancel = view.findViewById(R.id.renneria_cancel);

        txtCookiePolicy = view.findViewById(R.id.renneria_text);


        return view;
    }


    /**
     * This is static and uses MyApplication's context, so it can run without the fragment being
     * shown.
     */
    public static void updateAdsId() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                // The ID stays null if Play services or the IO call fails. In that case
                // onPostExecute sends nothing.
                String advertisingId = null;
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getAppContext());
                    advertisingId = idInfo.getId();
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                }

                return advertisingId;
            }

            @Override
            protected void onPostExecute(String adsId) {
                // onPostExecute runs on the main thread, after doInBackground returns, and starts
                // the request from there.
                super.onPostExecute(adsId);

                if (adsId != null) {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("ads_id", adsId);
                    params.put("from", "android");

                    Requestor.post("https://panel-survey.example/public/cookie-tracking/update-ads-id", params, MyApplication.getAppContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {

                            if (Utils.contains(response, "success")) {
                                try {
                                    if (response.getBoolean("success")) {

                                        // The date is formatted with the pattern yyyy-MM-dd in the
                                        // device's default time zone and locale, so only the day
                                        // is stored.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        String today = simpleDateFormat.format(new Date());

                                        // The date is saved only when the response has a success
                                        // key set to true. Any other reply leaves the stored date
                                        // as it was.
                                        MyApplication.saveToPreferences("adidUpdatedDate", today);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);

                                }
                            }

                        }

                        // Network errors are ignored, so a failed post leaves adidUpdatedDate
                        // unchanged.
                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }

            }
        }.execute();


    }

}
