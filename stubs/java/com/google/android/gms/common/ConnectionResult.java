/*
 * Stand-in for Google Play Services' ConnectionResult: the status code for "available".
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
