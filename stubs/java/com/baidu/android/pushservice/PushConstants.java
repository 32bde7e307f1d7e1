/*
 * Stand-in for the Baidu push SDK's constants: the log-in type for an API key and the broadcast
 * actions and extras the push service uses to reach the app's PushMessageReceiver.
 */
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	/**
	 * These constants are package-private here, while the Baidu SDK makes its PushConstants
	 * public.
	 */
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	static final String EXTRA_METHOD = "method";
	static final String METHOD_BIND = "method_bind";
	static final String EXTRA_ERROR_CODE = "error_msg";
	static final String EXTRA_APP_ID = "app_id";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";
	static final String EXTRA_MESSAGE = "message_string";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";
}
