/*
 * Bound service that returns one binder instance to every client. It takes the App and its
 * QavsdkControl when created.
 */
package com.calverix.ttt;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tencent.avsdk.control.QavsdkControl;

public class TimLocalService extends Service {
	// Binder given to clients
	private final IBinder mBinder = new TimLocalBinder();
	private App app;

	public App getApp() {
		return app;
	}

	private QavsdkControl mQavsdkControl;

	public class TimLocalBinder extends Binder {
		public void doSomething() {
		}
	}

	@Override
	public void onCreate() {
		app = (App) getApplication();
		mQavsdkControl = getApp().getQavsdkControl();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return mBinder;
	}

}
