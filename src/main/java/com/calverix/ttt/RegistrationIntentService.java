/*
 * Runs once per start intent on IntentService's worker thread, so the blocking token fetch and the
 * server call are fine here. The token is saved before registering, so a server failure still
 * leaves it stored. Any failure is only logged, and nothing retries.
 */
package com.calverix.ttt;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets this device's GCM token, keeps it and registers it with the server for the logged-in user.
 */
public class RegistrationIntentService extends IntentService {
	protected final String TAG = BuildConfig.APPLICATION_ID + "."
			+ RegistrationIntentService.class.getSimpleName();

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		App app = (App) getApplicationContext();
		try {
			String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			app.prefUtils.savePrefGcmRegistrationId(token);
			app.getHttpServer().registerPushToken("gcm", token);
		} catch (Exception e) {
			Log.e(TAG, "GCM registration failed", e);
		}
	}
}
