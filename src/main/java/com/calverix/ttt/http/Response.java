/*
 * Each asJSONObject or asJSONArray call parses the stored text anew and throws JSONException when
 * the text is not that shape.
 */
package com.calverix.ttt.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a server reply.
 */
public class Response {
	private final String body;

	public Response(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public JSONObject asJSONObject() throws JSONException {
		return new JSONObject(body);
	}

	public JSONArray asJSONArray() throws JSONException {
		return new JSONArray(body);
	}
}
