/*
 * Stand-in for the Baidu push SDK's PushManager. startWork binds the app to the push service on
 * a worker thread and reports the result to the app's PushMessageReceiver by broadcast. The
 * channel id (the device's push address) and user id are made once per install and kept in the
 * stand-in's own preferences, as the push service keeps them; an empty API key fails to bind.
 * The push service runs in the app's process here, so it hands the result straight to the
 * PushMessageReceiver the manifest declares for the action, on the main thread.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public class PushManager {
	private static final int ERROR_INVALID_API_KEY = 10001;

	public static void startWork(final Context context, final int loginType, final String apiKey) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
				intent.setPackage(appContext.getPackageName());
				intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
				intent.putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
				// Here binding fails only on the login type or an empty key, whereas the real SDK
				// also checks the key with Baidu's servers.
				if (loginType != PushConstants.LOGIN_TYPE_API_KEY || apiKey == null || apiKey.isEmpty()) {
					intent.putExtra(PushConstants.EXTRA_ERROR_CODE, ERROR_INVALID_API_KEY);
				} else {
					SharedPreferences prefs = appContext.getSharedPreferences("baidu_push_service",
							Context.MODE_PRIVATE);
					String channelId = prefs.getString(PushConstants.EXTRA_CHANNEL_ID, null);
					if (channelId == null) {
						// The channel id and user id are drawn at random here, where the real SDK
						// gets them from Baidu's servers.
						Random random = new Random();
						channelId = String.valueOf(1000000000000000000L
								+ (random.nextLong() & Long.MAX_VALUE) % 8000000000000000000L);
						prefs.edit().putString(PushConstants.EXTRA_CHANNEL_ID, channelId)
								.putString(PushConstants.EXTRA_USER_ID, String.valueOf(random.nextInt(Integer.MAX_VALUE)))
								.apply();
					}
					intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
					intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
					intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
					intent.putExtra(PushConstants.EXTRA_USER_ID,
							prefs.getString(PushConstants.EXTRA_USER_ID, null));
				}
				deliver(appContext, intent);
			}
		}).start();
	}

	private static void deliver(final Context context, final Intent intent) {
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			final String name = info.activityInfo.name;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(context, intent);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(name, e);
					}
				}
			});
		}
	}
}
