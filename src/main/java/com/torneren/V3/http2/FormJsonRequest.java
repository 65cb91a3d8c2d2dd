/*
 * Builds Volley requests that send parameters form-encoded and parse the reply body as a
 * JSONObject. The two URL-only constructors are GET requests: any parameters are put in the query
 * string by buildUrlWithMap, and the request is passed on with null params. The method-taking
 * constructor sends its encoded params as the body. That constructor also sets a single-attempt
 * retry policy. A response is decoded as UTF-8 text into a JSONObject, and any failure there is
 * reported as a ParseError.
 */
package com.torneren.V3.http2;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Request data with x-www-form-urlencoded.
 */
public class FormJsonRequest extends JsonRequest<JSONObject> {

    /**
     * getBodyContentType reports this type, so the body built by encodeParams is labelled as form
     * data and not as JSON.
     */
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Initial socket timeout, in milliseconds, for the retry policy.
     */
    private static final int TIMEOUT_MS = 10000;

    public FormJsonRequest(String url, Map<String, String> params,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The query string already holds the parameters, so the null params passed on become an
        // empty body through encodeParams.
        this(Method.GET, buildUrlWithMap(url, params), null, listener, errorListener);
    }

    public FormJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    public FormJsonRequest(int method, String url, Map<String, String> params,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, encodeParams(params), listener, errorListener);
        // Zero retries with backoff multiplier 1 means a request that runs past 10 seconds fails
        // on its first attempt and is never resent.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new empty map is returned on every call, so this request adds no headers of its own.
        return new HashMap<String, String>();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares.
            // Malformed JSON or a decoding error reaches the error listener as a ParseError, and
            // the cache entry comes from the response headers.
            return Response.success(new JSONObject(new String(response.data,"UTF-8")),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * A null list returns the URL unchanged. Otherwise "?" and the UTF-8 form encoding of the
     * pairs are appended.
     */
    private static String buildUrlWithList(String url, List<NameValuePair> params) {
        if (params == null) {
            return url;
        }
        return url + "?" + URLEncodedUtils.format(params, "UTF-8");
    }

    private static String buildUrlWithMap(String url, Map<String, String> params) {
        String paramsString = encodeParams(params);
        // encodeParams returns an empty string for a null or empty map, and then no "?" is
        // appended.
        if (paramsString.isEmpty()) {
            return url;
        }
        return url + "?" + paramsString;
    }

    /**
     * Each entry becomes key=value followed by '&', in the map's iteration order, and the trailing
     * '&' is kept. For example, {"q":"a b"} gives "q=a+b&".
     */
    private static String encodeParams(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    encodedParams.append('&');
                }
                return encodedParams.toString();
            } catch (UnsupportedEncodingException uee) {
                // The checked encoding exception is rethrown unchecked, so callers and
                // constructors need no throws clause.
                throw new RuntimeException("Encoding not supported: " + "UTF-8", uee);
            }
        }
        return "";
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }
}
