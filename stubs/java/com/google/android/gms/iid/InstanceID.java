/*
 * Stand-in for Google Play Services' InstanceID, which hands out the GCM registration token
 * (the same for a sender while the process lives).
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private static InstanceID instance;
	private final String packageName;
	private final String id = UUID.randomUUID().toString();

	private InstanceID(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null)
			instance = new InstanceID(context.getApplicationContext());
		return instance;
	}

	/**
	 * Builds the token locally without any network call, whereas Play Services fetches it from
	 * Google's servers.
	 */
	public String getToken(String authorizedEntity, String scope) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty())
			throw new IOException("INVALID_SENDER");
		return packageName + ":" + id + ":" + scope + ":" + authorizedEntity;
	}
}
