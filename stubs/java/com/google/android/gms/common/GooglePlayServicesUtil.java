/*
 * Stand-in for Google Play Services' availability check. It answers as a phone that has Play
 * Services installed and up to date.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always reports success, unlike Play Services, which checks the device.
		return ConnectionResult.SUCCESS;
	}
}
