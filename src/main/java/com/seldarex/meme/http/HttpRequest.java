/*
 * Keeps one Volley RequestQueue for the whole process, created lazily from the application context
 * on the first getInstance call. getInstance is synchronized so simultaneous first calls still
 * build a single queue, and addToRequestQueue tags each request so a group can later be cancelled
 * by that tag.
 */
package com.seldarex.meme.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.seldarex.meme.MemeApplication;

/**
 * One Volley request queue for the process, made from the application context.
 */
public class HttpRequest {

    private static HttpRequest mInstance;

    private final RequestQueue mRequestQueue;

    private HttpRequest() {
        mRequestQueue = Volley.newRequestQueue(MemeApplication.getInstance().getApplicationContext());
    }

    public static synchronized HttpRequest getInstance() {
        if (mInstance == null) {
            mInstance = new HttpRequest();
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
