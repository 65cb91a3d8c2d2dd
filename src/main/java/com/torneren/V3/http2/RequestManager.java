/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton built with
 * double-checked locking. The Context given on the first getInstance call builds the queue, and
 * later contexts are ignored. stop, cancelAll and add each do nothing when the queue is null, and
 * ensureQueue rebuilds it in that case.
 */
package com.torneren.V3.http2;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * RequestQueue管理类. Class
 */
public class RequestManager {

    /**
     * Created in the constructor. Since the field is public, ensureQueue recreates it if it has
     * been set to null.
     */
    public RequestQueue queue;

    private static RequestManager instance = null;

    private RequestManager(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Get RequestManager
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    // Only this first call's context is used to build the queue.
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Initialize RequestQueue
     */
    public RequestQueue ensureQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    /**
     * Stop the queue
     */
    public void stop() {
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Cancel all requests that have been queued.
     */
    public void cancelAll(Object tag) {
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    /**
     * Adds a Request to the dispatch queue.
     */
    public void add(Request req) {
        // With a null queue the request is dropped and no listener is ever called.
        if (queue != null) {
            queue.add(req);
        }
    }
}
