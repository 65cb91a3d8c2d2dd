/*
 * Base class that is both the success and the error listener of the FormJsonRequests it creates.
 * Subclasses implement only onSuccess and onError. get and post each build a request, tag it with
 * its URL, cancel any queued request with that tag and then enqueue the new one on the shared
 * RequestManager queue.
 */
package com.torneren.V3.http2;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON Response基类 Class.
 */
public abstract class JsonResponseHandler implements Response.ErrorListener, Response.Listener {

    @Override
    public void onResponse(Object response) {
        // Response.Listener is implemented raw, so the JSONObject parsed by FormJsonRequest
        // arrives as Object and is cast back here.
        onJsonResponse((JSONObject) response);
    }

    /**
     * A null map selects the URL-only constructor. A non-null map, even an empty one, goes through
     * buildUrlWithMap, which leaves the URL as is when the map is empty.
     */
    protected FormJsonRequest makeGetRequest(String url, Map<String, String> params) {
        if (params == null) {
            return new FormJsonRequest(url, this, this);
        }
        return new FormJsonRequest(url, params, this, this);
    }

    protected FormJsonRequest makePostRequest(String url, Map<String, String> params) {
        return new FormJsonRequest(Request.Method.POST, url, params, this, this);
    }

    public void get(Context context, String url) {
        get(context, url, null);
    }

    public void get(Context context, String url, Map<String, String> params) {
        FormJsonRequest request = makeGetRequest(url, params);
        request.setTag(url);
        // Cancelling by the URL tag before adding makes a repeated call to the same URL drop the
        // earlier pending request. The new request escapes the cancel because it is added
        // afterwards.
        RequestManager.getInstance(context).cancelAll(url);
        RequestManager.getInstance(context).add(request);
    }

    public void post(Context context, String url, Map<String, String> params) {
        FormJsonRequest request = makePostRequest(url, params);
        request.setTag(url);
        RequestManager.getInstance(context).cancelAll(url);
        RequestManager.getInstance(context).add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    public void onJsonResponse(JSONObject response) {
        onSuccess(response);
    }

    protected abstract void onError(VolleyError error);
    protected abstract void onSuccess(JSONObject response);
}
