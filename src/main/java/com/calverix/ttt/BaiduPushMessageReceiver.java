/*
 * Connects the app to Baidu push. registerBaiduPush starts binding with the API key, and the
 * service then calls onBind with a channel id. onBind saves that id in prefs and, on a new thread,
 * sends it to the server as a "baidu" push token. onMessage parses each pushed text as JSON and
 * passes it to displayGcmNotification, which picks either a plain notice or a typed one.
 */
package com.calverix.ttt;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.calverix.ttt.smack.NotificationBuilder;
import com.calverix.ttt.utils.Utils;

import org.json.JSONObject;

/**
 * Baidu push, used where GCM is not: binds the device, sends the channel id to the server, and
 * shows pushed messages as notifications, like MyGcmListenerService.
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {
	protected static final String TAG = BuildConfig.APPLICATION_ID + "."
			+ BaiduPushMessageReceiver.class.getSimpleName();

	public static void registerBaiduPush(App app) {
		PushManager.startWork(app, PushConstants.LOGIN_TYPE_API_KEY, app.getString(R.string.baidu_api_key));
	}

	/**
	 * extras.type picks the notice as NotificationBuilder.notify does; without one the title and
	 * content open the main screen.
	 */
	public static void displayGcmNotification(App app, String title, String content, JSONObject extras) {
		// optString gives "" for a missing key, so a null extras and an absent type both take the
		// plain path.
		String type = extras != null ? extras.optString("type") : "";
		if (Utils.isEmpty(content))
			content = title;
		if (Utils.isEmpty(type)) {
			new NotificationBuilder(app).displayMessageNotice(app, title.hashCode(), content, title);
		} else {
			// Reached only with a non-empty type, which means extras was non-null, so
			// extras.optString cannot hit null here.
			NotificationBuilder.notify(app, type, content, type.hashCode(), true, extras.optString("extdata"));
		}
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// Any non-zero code leaves both the saved id and the server untouched.
		if (errorCode != 0) {
			Log.e(TAG, "Baidu push bind failed: " + errorCode);
			return;
		}
		final App app = (App) context.getApplicationContext();
		app.prefUtils.savePrefBaiduRegistrationId(channelId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					app.getHttpServer().registerPushToken("baidu", channelId);
				} catch (Exception e) {
					Log.e(TAG, "registerPushToken", e);
				}
			}
		}).start();
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		App app = (App) context.getApplicationContext();
		if (app.readUser() == null || Utils.isEmpty(message))
			return;
		try {
			JSONObject json = new JSONObject(message);
			displayGcmNotification(app, json.getString("title"), json.optString("content"),
					json.optJSONObject("extras"));
		} catch (Exception e) {
			// Bad JSON or a missing "title" lands here, and the raw message is sent along with the
			// report.
			Utils.sendClientException(app, e, message);
		}
	}
}
