/*
 * Receives GCM pushes and, when a user is stored, parses the "message" payload as JSON and hands
 * it to BaiduPushMessageReceiver for display.
 */
package com.calverix.ttt;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.calverix.ttt.model.User;
import com.calverix.ttt.utils.Utils;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
	protected final String TAG = BuildConfig.APPLICATION_ID + "."
			+ MyGcmListenerService.class.getSimpleName();

	public App getApp() {
		return (App) getApplicationContext();
	}

	/**
	 * "title" is required, so getString throws if it is missing; content falls back to "" and
	 * extras to null. For example, {"title":"Hi"} shows "Hi" with empty content. Any parse error
	 * is reported along with the raw message.
	 */
	private void dispatchMessage(String message) {
		User user = getApp().readUser();
		if (user != null) {
			try {
				JSONObject json = new JSONObject(message);
				String title = json.getString("title");
				String content = json.optString("content");
				JSONObject extras = json.optJSONObject("extras");
				BaiduPushMessageReceiver.displayGcmNotification(getApp(), title,
						content, extras);
			} catch (Exception e) {
				Utils.sendClientException(getApp(), e, message);
			}
		}
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");

		// A push is dropped when no user is stored or when the message is empty.
		if (getApp().readUser() == null || Utils.isEmpty(message)) {
			return;
		}

		dispatchMessage(message);
	}
}
