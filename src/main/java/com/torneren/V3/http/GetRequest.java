/*
 * Concrete GET request: it supplies the method name that HttpRequest sets during construction and
 * enables reading the reply, keeping BaseRequest's timeouts.
 */
package com.torneren.V3.http;

import android.content.Context;

import java.net.HttpURLConnection;

public class GetRequest extends BaseRequest {

    public static final String METHOD_GET = "GET";

    public GetRequest(final Context context, final String url) {
        super(context, url);
    }

    public GetRequest(final Context context, final String url, final boolean keepAlive, boolean cacheEnabled) {
        super(context, url, keepAlive, cacheEnabled);
    }

    @Override
    protected String getMethod() {
        return METHOD_GET;
    }

    @Override
    protected void configureConnection(HttpURLConnection connection) {
        super.configureConnection(connection);
        // Keeps reading enabled so that downloadBytes and downloadTo can read the response body.
        connection.setDoInput(true);
    }

}
