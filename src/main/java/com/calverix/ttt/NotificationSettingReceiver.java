/*
 * Closes open system dialogs, such as the notification shade, then opens the general settings
 * screen.
 */
package com.calverix.ttt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calverix.ttt.ui.setting.SettingGeneralActivity;

public class NotificationSettingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		Intent settingIntent = new Intent(ctx, SettingGeneralActivity.class);
		// A new-task flag is required to start an activity from a receiver's non-activity context.
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(settingIntent);
	}
}
