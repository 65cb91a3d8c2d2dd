/*
 * Base for HTTP requests that adds fixed 30-second connect and read timeouts on top of
 * HttpRequest's connection setup. Its two-argument constructor asks for keep-alive on and caching
 * off. The connect and completion hooks that HttpRequest requires are empty here, so subclasses
 * only need to supply the HTTP method.
 */
package com.torneren.V3.http;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.cookie.Cookie;

public abstract class BaseRequest extends HttpRequest {

    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;
    private boolean cacheEnabled;

    protected BaseRequest(final Context context, final String url) {
        this(context, url, true, false);
    }

    protected BaseRequest(final Context context, final String url, final boolean keepAlive, final boolean cacheEnabled) {
        super(url,context);
        setKeepAlive(keepAlive);
        setCacheEnabled(cacheEnabled);
    }

    @Override
    protected void configureConnection(HttpURLConnection connection) {
        super.configureConnection(connection);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
    }

    private void setKeepAlive(boolean keepAlive) {
    }

    private void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    private void applyCookies(Context context, List<Cookie> oldCookies) {
    }

    private String findToken(Context context) {
        return null;
    }


    @Override
    protected void onRequestDone(HttpURLConnection connection) {
    }

    @Override
    protected void onBeforeConnect(final HttpURLConnection connection) throws IOException {

    }


}
