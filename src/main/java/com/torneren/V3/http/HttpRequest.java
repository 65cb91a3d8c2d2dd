/*
 * Wraps one HttpURLConnection per request object. The constructor opens it with fixed Accept,
 * gzip, User-Agent and Connection: close headers, lets the subclass configure it, then adds a
 * token header and a Client-Lang header. The token comes from a static string shared by all
 * requests. Callers may then change timeouts, cookies and headers before calling downloadBytes or
 * downloadTo. Those methods call onBeforeConnect, read the body only on a 200 reply (unzipping
 * gzip), call onRequestDone and disconnect in a finally block.
 */
package com.torneren.V3.http;

import android.content.Context;
import android.os.Build;

import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.Preconditions;
import com.torneren.V3.util.helper.StreamUtils;
import com.torneren.V3.util.helper.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpStatus;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public abstract class HttpRequest {
    public final static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; Desire_A8181 Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    /**
     * Takes the first name=value pair that ends with a semicolon. For example, "sid=abc; Path=/"
     * gives name sid and value abc, while "sid=abc" with no semicolon matches nothing and is
     * dropped.
     */
    private static final Pattern COOKIE_PATTERN = Pattern.compile("([^=]+)=([^;]+);");
    /**
     * Shared by every instance and by FormUploader through getAuthToken. It is built only when
     * empty or when refreshToken runs, so later changes to the user token or device values are not
     * sent until refreshToken is called.
     */
    private static String authToken;

    protected Context context;

    protected final String url;
    protected final HttpURLConnection connection;

    public HttpRequest(String url, Context context) {
        this.context = context;
        this.url = Preconditions.checkNotNull(url);
        this.connection = Preconditions.checkNotNull(openConnection2(url));
        // Overridable and called inside the constructor, so overrides run before subclass fields
        // are initialized.
        configureConnection(connection);
        ensureToken(context);
        // Added after configureConnection, so subclasses cannot see or change the token header
        // there.
        connection.addRequestProperty("token", authToken);
        connection.addRequestProperty("Client-Lang", RecorderPreferences.getLanguageCode(context));
    }

    public static String getAuthToken(Context context) {
        if (StringUtils.isEmpty(authToken)) {
            buildToken(context);
        }
        return authToken;
    }

    public static void refreshToken(Context context) {
        buildToken(context);
    }

    private void ensureToken(Context context) {
        if (StringUtils.isEmpty(authToken)) {
            buildToken(context);
        }
    }

    /**
     * Joins eight values with semicolons in a fixed order: user token, IMEI, "android_" plus the
     * OS release, OTA version, app version name, product package name, serial code and device
     * model. For example, OS release 9 gives the third field "android_9".
     */
    private static void buildToken(Context context) {
        authToken = UserPrefs.getToken(context) + ";"
                + DeviceInfoUtils.getImei(context) + ";"
                + "android_" + Build.VERSION.RELEASE + ";"
                + DeviceInfoStore.getOtaVersion(context) + ";"
                + DeviceInfoUtils.getVersionName(context) + ";"
                + ProductConfig.getProductPackageName() + ";"
                + DeviceInfoStore.getSnCode(context) + ";"
                + Build.MODEL;
    }
    protected abstract void onBeforeConnect(final HttpURLConnection connection) throws IOException;

    protected abstract void onRequestDone(HttpURLConnection connection);

    protected void configureConnection(HttpURLConnection connection) {
        try {
            connection.setRequestMethod(getMethod());
        } catch (ProtocolException e) {
            // A ProtocolException from setRequestMethod is printed and then passed to
            // Preconditions.checkState(false).
            e.printStackTrace();
            Preconditions.checkState(false);
        }
    }

    protected abstract String getMethod();

    /**
     * Only builds the connection object; openConnection does not contact the server, so nothing is
     * sent until connect or getResponseCode. A malformed URL or an I/O failure becomes an
     * IllegalStateException without the original cause.
     */
    protected HttpURLConnection openConnection2(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "zh-cn");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setRequestProperty("Connection", "close");
            return conn;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }

    public final void setConnectTimeout(final int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    public final void setReadTimeout(final int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }

    public final void setCookieHeader(final String cookie) {
        connection.setRequestProperty("Cookie", cookie);
    }

    public final void setCookies(final List<Cookie> cookies) {
        // For example, cookies a=1 and b=2 become the header "a=1; b=2"; a null or empty list sets
        // an empty Cookie header.
        setCookieHeader(joinCookies(cookies));
    }

    public final List<Cookie> getCookies() {
        // Reads the Set-Cookie headers of the response, so calling this sends the request if it
        // has not been sent yet.
        return parseCookies(connection);
    }

    public final int getHeaderInt(final String name, final int defaultValue) {
        return connection.getHeaderFieldInt(name, defaultValue);
    }

    public final void addHeader(final String name, final String value) {
        connection.addRequestProperty(name, value);
    }

    private static final List<Cookie> parseCookies(final HttpURLConnection connection) {
        Preconditions.checkNotNull(connection);
        List<Cookie> cookies = ListFactory.newArrayList();
        Map<String, List<String>> headers = null;
        try {
            // If reading the headers fails, headers stays null and an empty list is returned.
            headers = connection.getHeaderFields();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                // Matches the header name case-insensitively. The status line's null key never
                // matches, because equalsIgnoreCase(null) returns false.
                if ("Set-Cookie".equalsIgnoreCase(key)) {
                    List<String> values = headers.get(key);
                    if (values != null && !values.isEmpty()) {
                        for (String value : values) {
                            final BasicClientCookie cookie = parseCookie(value);
                            if (cookie != null) {
                                cookies.add(cookie);
                            }
                        }
                    }
                }
            }
        }
        return cookies;
    }

    private static BasicClientCookie parseCookie(final String input) {
        final Matcher matcher = COOKIE_PATTERN.matcher(input);
        if (matcher.find()) {
            return new BasicClientCookie(matcher.group(1), matcher.group(2));
        }
        return null;
    }

    public final void setIfModifiedSince(final long ifModifiedSince) {
        connection.setIfModifiedSince(ifModifiedSince);
    }

    public final long getLastModified() {
        return connection.getLastModified();
    }

    public final int getResponseCode() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is reported as 404, so callers cannot tell a network failure from a real
        // not-found reply.
        return HttpStatus.SC_NOT_FOUND;
    }

    public final boolean isNotModified() {
        return getResponseCode() == HttpStatus.SC_NOT_MODIFIED;
    }

    public final boolean isBadRequest() {
        return getResponseCode() == HttpStatus.SC_BAD_REQUEST;
    }

    public final boolean isNoContent() {
        return getResponseCode() == HttpStatus.SC_NO_CONTENT;
    }

    protected static String joinCookies(final List<Cookie> cookies) {
        if (cookies != null && !cookies.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            for (Cookie c : cookies) {
                sb.append(c.getName()).append("=").append(c.getValue()).append("; ");
            }
            // Removes the trailing "; " after the last cookie; len is at least 3 whenever a cookie
            // was appended.
            final int len = sb.length();
            if (len >= 2) {
                sb.delete(len - 2, len);
            }
            return sb.toString();
        }
        return "";
    }

    public byte[] downloadBytes() {
        try {
            // Runs before connect, while request headers can still be changed.
            onBeforeConnect(connection);
            connection.connect();
            // Any status other than 200, including 204 or 304, falls through to return null, the
            // same result as an I/O error.
            if (connection.getResponseCode() == HttpStatus.SC_OK) {
                final InputStream input = openInputStream(connection);

                try {
                    byte[] data = FileUtils.readStreamToBytes(input);
                    // Runs only after the whole body has been read, never on failure.
                    onRequestDone(connection);
                    return data;
                } finally {
                    StreamUtils.close(input, true);
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the return inside the try.
            connection.disconnect();
        }
        return null;
    }


    public boolean downloadTo(OutputStream output) {
        try {
            onBeforeConnect(connection);
            // getResponseCode connects implicitly, so no explicit connect is needed here.
            if (connection.getResponseCode() == HttpStatus.SC_OK) {
                final InputStream input = openInputStream(connection);

                try {
                    FileUtils.copyStream(input, output);
                    onRequestDone(connection);

                    // True only for a 200 reply whose body was fully copied to output.
                    return true;
                } finally {
                    StreamUtils.close(input, true);
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return false;
    }

    protected InputStream openInputStream(HttpURLConnection connection) throws IOException {
        // Checks Content-Encoding because "Accept-Encoding: gzip" was set by hand.
        // HttpURLConnection then leaves decompression to the caller.
        String encoding = connection.getContentEncoding();
        return (encoding != null && encoding.contains("gzip")) ?
                new GZIPInputStream(connection.getInputStream()) :
                connection.getInputStream();
    }
}
