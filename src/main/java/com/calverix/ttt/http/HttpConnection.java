/*
 * Base for the server clients. Each method builds an HttpRequest on getAppServerUrl() plus the
 * path and runs it through prepare for timeouts, the JSON Accept header and the token. The body
 * text is then wrapped in a Response. The library's unchecked HttpRequestException is unwrapped,
 * so callers get its IOException cause.
 */
package com.calverix.ttt.http;

import com.calverix.ttt.App;
import com.calverix.ttt.model.User;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * HTTP calls to the app's server. Paths are relative to getAppServerUrl(); the stored user's
 * token goes with every request in the X-Token header. A reply with "success":false is returned
 * like any other; callers check it.
 */
public class HttpConnection {
	private static final int TIMEOUT = 30000;

	private final App app;

	public HttpConnection(App app) {
		this.app = app;
	}

	protected App getApp() {
		return app;
	}

	protected String getAppServerUrl() {
		// Read on every call and joined to the path as-is, so the property must end exactly where
		// paths begin.
		return app.properties.getProperty("server_url");
	}

	public Response _get(String path, Map<String, String> params) throws IOException {
		try {
			// The true flag URL-encodes params into the query string.
			return new Response(prepare(HttpRequest.get(getAppServerUrl() + path, params, true)).body());
		} catch (HttpRequest.HttpRequestException e) {
			throw e.getCause();
		}
	}

	public Response _post(String path, Map<String, String> params) throws IOException {
		try {
			HttpRequest request = prepare(HttpRequest.post(getAppServerUrl() + path));
			if (params != null)
				request.form(params);
			return new Response(request.body());
		} catch (HttpRequest.HttpRequestException e) {
			throw e.getCause();
		}
	}

	/**
	 * Sends the file as the request body; params go in the query string.
	 */
	protected Response _upload(String path, Map<String, String> params, File file,
			HttpRequest.UploadProgress progress) throws IOException {
		try {
			HttpRequest request = prepare(HttpRequest.post(getAppServerUrl() + path, params, true))
					.contentType("application/octet-stream");
			if (progress != null)
				request.progress(progress);
			request.send(file);
			return new Response(request.body());
		} catch (HttpRequest.HttpRequestException e) {
			throw e.getCause();
		}
	}

	private HttpRequest prepare(HttpRequest request) {
		// 30 s each for connecting and for reading.
		request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT).acceptJson();
		User user = app.readUser();
		// A user parsed from JSON has "" rather than null for a missing token, so in that case the
		// header is sent empty.
		if (user != null && user.getToken() != null)
			request.header("X-Token", user.getToken());
		return request;
	}
}
