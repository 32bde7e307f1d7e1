/*
 * Declares permission name constants, including the app's own cloud-to-device message permission.
 */
package com.calverix.ttt;

public final class Manifest {
	public static final class permission {
		public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
		public static final String C2D_MESSAGE = "com.calverix.ttt.permission.C2D_MESSAGE";
	}
}
