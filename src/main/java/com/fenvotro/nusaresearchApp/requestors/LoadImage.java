/*
 * Starts asynchronous image downloads through the shared Volley ImageLoader and puts the result
 * into a view, falling back to a drawable resource on failure. The ImageView variant follows 301,
 * 302 and 303 redirects by calling itself with the Location header. The CircularImageView variant
 * ignores null bitmaps and treats every error alike.
 */
package com.fenvotro.nusaresearchApp.requestors;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.fenvotro.nusaresearchApp.network.VolleySingleton;

public class LoadImage {
    public static ImageLoader mImageLoader = VolleySingleton.getInstance().getImageLoader();

    public static void load(String url, ImageView imageView, int defaultImage) {

        // A null or empty URL starts no request, so the view keeps whatever image it already
        // shows; a missing Location header on a redirect ends here the same way.
        if (url != null && !url.equals("")) {
            mImageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imageView.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // With no networkResponse there is no status code or Location header to
                    // inspect, so the default image is used.
                    if (error.networkResponse == null) {
                        imageView.setImageResource(defaultImage);
                    } else if (301 == error.networkResponse.statusCode || 302 == error.networkResponse.statusCode || 303 == error.networkResponse.statusCode) {
                        // follow the redirect to the new image location
                        load(error.networkResponse.headers.get("Location"), imageView, defaultImage);
                    } else {
                        imageView.setImageResource(defaultImage);
                    }

                }
            });
        }
    }

    public static void load(String url, CircularImageView imageView, int defaultImage) {


        if (url != null && !url.equals("")) {
            mImageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley may first call onResponse with isImmediate true and a null bitmap
                    // when the image is not cached; skipping that call leaves the view unchanged
                    // until the loaded bitmap arrives.
                    if (bitmap != null) {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    imageView.setImageResource(defaultImage);
                }
            });
        }
    }
}
