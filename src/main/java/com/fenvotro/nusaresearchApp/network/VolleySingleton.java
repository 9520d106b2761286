package com.fenvotro.nusaresearchApp.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fenvotro.nusaresearchApp.MyApplication;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The app's one request queue and image loader. When the system property "nusaresearch.server"
 * names a base address (e.g. http://127.0.0.1:8080), requests to the app's own hosts (ending in
 * ".example") go there, keeping path and query; without it addresses stay as written.
 */
public class VolleySingleton {
    /**
     * Created lazily on the first call to getInstance.
     */
    private static VolleySingleton sInstance = null;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton() {
        // Every request on this queue passes through rewrite just before it is sent.
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Sized in kilobytes: one eighth of the memory the app may use.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // This must be in the same unit as the maximum size, which is kilobytes.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads cannot each create a queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private static String rewrite(String originalUrl) {
        // Read on every request, so setting the property takes effect from the next request on.
        String server = System.getProperty("nusaresearch.server");
        if (server == null || server.isEmpty()) {
            return originalUrl;
        }
        try {
            URL url = new URL(originalUrl);
            if (url.getHost().endsWith(".example")) {
                // getFile() is the path with its query.
                return server.replaceAll("/+$", "") + url.getFile();
            }
        } catch (MalformedURLException e) {
            // A malformed address is sent unchanged.
            e.printStackTrace();
        }
        return originalUrl;
    }
}
