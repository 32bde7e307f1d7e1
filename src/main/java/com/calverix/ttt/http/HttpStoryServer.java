/*
 * Adds only a constructor; all request behaviour comes from HttpConnection.
 */
package com.calverix.ttt.http;

import com.calverix.ttt.App;

/**
 * Connection to the story service; the app creates it but makes no calls on it.
 */
public class HttpStoryServer extends HttpConnection {
	public HttpStoryServer(App app) {
		super(app);
	}
}
