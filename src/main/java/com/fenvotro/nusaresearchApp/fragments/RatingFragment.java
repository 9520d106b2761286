/*
 * Shows a dismissible rating overlay where the user picks stars, can write a comment and sends
 * both to the server. Tapping the background removes the fragment, and choosing stars rounds the
 * rating and shows its matching label. Sending posts the rating, removes the overlay straight away
 * and handles the reply in a callback. On a successful reply the rated flag is saved in
 * preferences, and ratings of four or more also open the app's store page.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pkmmte.view.CircularImageView;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoadImage;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingFragment extends Fragment {
    RatingBar ratingBar;
    RelativeLayout bodyLayout;
    CircularImageView civAvatar;
    /**
     * Rounded star count; 0 means no star has been chosen yet, and it blocks sending.
     */
    private int ratingPoint = 0;
    TextView tvRating, txtComment, tvSendRating;
    private String feedback = null;

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        ratingBar = view.findViewById(R.id.ratingBar);
        bodyLayout = view.findViewById(R.id.bodyLayout);
        tvRating = view.findViewById(R.id.tvRating);
        txtComment = view.findViewById(R.id.txtComment);
        tvSendRating = view.findViewById(R.id.sendRating);
        civAvatar = view.findViewById(R.id.avatar);
        final String avatarURL = Utils.getAvatarFromLocal();
        if (avatarURL != null) {
            LoadImage.load(avatarURL, civAvatar, R.drawable.no_image);
        }

        // The labels are indexed by the rounded star count, so the array needs an entry for every
        // value from 0 up to the bar's maximum.
        final String[] arrRating = MyApplication.getAppContext().getResources().getStringArray(R.array.rating);

        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(RatingFragment.this).commit();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                tvRating.setVisibility(View.VISIBLE);
                // Math.round rounds halves up, so 3.5 stars gives 4, which later triggers the
                // store page after a successful send.
                ratingPoint = Math.round(rating);
                tvRating.setText(arrRating[ratingPoint]);
                txtComment.setFocusable(true);
            }
        });

        tvSendRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no star chosen the overlay stays open and a snackbar asks for a rating.
                if (ratingPoint == 0) {
                    Utils.createSnackBar(getView(), R.string.error_choose_star).show();
                    return;
                }
                feedback = String.valueOf(txtComment.getText());
                HashMap<String, String> params = new HashMap<>();
                // Platform, code version and point are sent as string form parameters, together
                // with the optional feedback.
                params.put("platform", "1");
                params.put("codeVersion", String.valueOf(257));
                params.put("point", String.valueOf(ratingPoint));
                if (feedback != null) {
                    params.put("feedback", feedback);
                }
                // The overlay is removed before the request completes, so the callback uses the
                // activity taken here.
                final Context context = getActivity();
                getActivity().getSupportFragmentManager().beginTransaction().remove(RatingFragment.this).commit();
                Requestor.post("https://research.example/public/api/extra/rating-feedback", params, getContext(), new JsonRequestCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (Utils.contains(response, "success") &&
                                    response.getBoolean("success")) {
                                MyApplication.saveToPreferences("isRating", true);
                                int id;
                                // Four or more stars open the store page and select the
                                // store-specific success text; lower ratings get the other success
                                // message.
                                if (ratingPoint >= 4) {
                                    openPlayStore(context);
                                    id = R.string.success_rating_submit_play_store;
                                } else {
                                    id = R.string.success_rating_submit;
                                }

                                // The toast is skipped when the activity captured at send time was
                                // null.
                                if (context != null)
                                    L.t(context, context.getResources().getString(id));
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
        });
        return view;
    }

    /**
     * Opens the store listing for this app's package through a market URI, posted with a delay on
     * a Handler bound to the calling thread's looper.
     */
    public void openPlayStore(final Context context) {
        Handler handler = new Handler();
        // The 100 ms delay lets the removal finish.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // context is null when the fragment had no activity at send time, and then nothing
                // opens.
                if (context == null)
                    return;
                String packageName = context.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(i);
            }
        }, 100);
    }
}
