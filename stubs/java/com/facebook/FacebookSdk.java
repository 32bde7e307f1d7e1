/*
 * Stand-in for the Facebook SDK entry point. The app only initialises it and uses nothing of it
 * afterwards, so there is nothing to set up here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	/**
	 * The body is empty here, unlike the real SDK, which sets itself up.
	 */
	public static void sdkInitialize(Context context) {
	}
}
