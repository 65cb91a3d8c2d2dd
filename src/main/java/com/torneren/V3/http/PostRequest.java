/*
 * Sends an HTTP POST on top of BaseRequest's HttpURLConnection handling. The caller sets a body
 * with one of the setters, configureConnection turns on output and disables caching, and
 * onBeforeConnect copies the stored entity into the connection's output stream; with no entity
 * nothing is written. Both body setters encode in UTF-8, and an encoding failure is printed and
 * leaves the previous entity in place.
 */
package com.torneren.V3.http;

import android.content.Context;

import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.helper.StreamUtils;
import com.torneren.V3.util.helper.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * POST whose body is the entity set last. setEntity, setTextBody and setFormBody each replace it,
 * but setTextBody and setFormBody keep the previous one on empty input.
 */
public class PostRequest extends BaseRequest {
	private HttpEntity entity;
	public static final String METHOD_POST = "POST";

	public PostRequest(Context context, String url) {
		super(context, url);
	}

	public PostRequest(Context context, String url, boolean useCache,
			boolean useSession) {
		super(context, url, useCache, useSession);
	}

    @Override
    protected void configureConnection(HttpURLConnection connection) {
        super.configureConnection(connection);
        // Output must be enabled for the getOutputStream call in onBeforeConnect to accept a body.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }

    public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void setTextBody(String body) {
		if (!StringUtils.isEmpty(body)) {
			try {
				entity = new StringEntity(body, HTTP.UTF_8);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
	}

	public void setFormBody(List<NameValuePair> parameters) {
		if (parameters != null && !parameters.isEmpty()) {
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onBeforeConnect(HttpURLConnection conn) throws IOException {
		super.onBeforeConnect(conn);
		if (entity == null)
			return;

		try {
            // getOutputStream connects the HttpURLConnection if it is not yet connected; both
            // streams are closed in the finally block even when the copy fails.
            InputStream input = entity.getContent();
            OutputStream output = conn.getOutputStream();
            try {
                FileUtils.copyStream(input, output);
            } finally {
                StreamUtils.close(input, true);
                StreamUtils.close(output, true);
            }
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new IOException();
		}
	}

	/**
	 * Helper for building the name-value pairs that setFormBody and the ApiRequester form methods
	 * take.
	 */
	public static NameValuePair createParam(String name, String value) {
		return new BasicNameValuePair(name, value);
	}

	@Override
	protected String getMethod() {
		return METHOD_POST;
	}

}
