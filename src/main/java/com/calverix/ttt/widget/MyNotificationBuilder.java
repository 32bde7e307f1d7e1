/*
 * Builds one notification and settles its sound once, in the constructor, before anything else
 * reads it. On Android O and later that choice selects one of two fixed channel ids, and the
 * channel is created again on every construction. Earlier versions use the default-sound flag
 * instead. Ticker, content intent and the settings switch may be set afterwards, but only up to
 * build(), which reads showSetting at that moment.
 */
package com.calverix.ttt.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.calverix.ttt.App;
import com.calverix.ttt.NotificationSettingReceiver;
import com.calverix.ttt.R;
import com.calverix.ttt.utils.PrefUtils;

import java.util.Calendar;

/**
 * The app's notification: title, text, optional large icon, sound or silent (always silent in the
 * quiet hours of the notice settings). Unless turned off
 * with setShowSetting(false) it carries a "settings" action that opens the notice settings
 * (through NotificationSettingReceiver).
 */
public class MyNotificationBuilder {
	private static final String CHANNEL_SOUND = "ttt_sound";
	private static final String CHANNEL_SILENT = "ttt_silent";
	private final App app;
	private final Notification.Builder builder;
	private boolean showSetting = true;

	@SuppressWarnings("deprecation")
	public MyNotificationBuilder(App app, boolean isSound, String title, String message, Bitmap largeIcon) {
		this.app = app;
		// Quiet hours override the caller's request here, so the channel and flag choices below
		// see the final value.
		isSound = isSound && !inQuietHours(app.prefUtils);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = isSound ? CHANNEL_SOUND : CHANNEL_SILENT;
			NotificationChannel channel = new NotificationChannel(channelId,
					app.getString(isSound ? R.string.push_channel_sound : R.string.push_channel_silent),
					isSound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
			// The silent channel gets no sound at all, not merely low importance.
			if (!isSound)
				channel.setSound(null, null);
			// A channel's importance and sound are fixed by the system once it exists, so creating
			// it again keeps the first settings.
			app.notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(app, channelId);
		} else {
			builder = new Notification.Builder(app);
			if (isSound)
				builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (largeIcon != null)
			builder.setLargeIcon(largeIcon);
	}

	/** From the start hour for the set number of hours, when the quiet-hours switch is on. */
	private static boolean inQuietHours(PrefUtils pref) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours since the start, wrapped into 0..23; the +24 keeps the left side of %
		// non-negative. Start 22, duration 8: at hour 3, (3-22+24)%24 = 5 < 8, so quiet; at hour 7
		// it is 9, so not quiet.
		return pref.getPrefTranslatedNoticeInterruptSwitch()
				&& (hour - pref.getPrefTranslatedNoticeInterruptStartHour() + 24) % 24
						< pref.getPrefTranslatedNoticeInterruptDuration();
	}

	public void setTicker(String ticker) {
		builder.setTicker(ticker);
	}

	public void setContentIntent(PendingIntent intent) {
		builder.setContentIntent(intent);
	}

	public void setShowSetting(boolean showSetting) {
		this.showSetting = showSetting;
	}

	@SuppressWarnings("deprecation")
	public Notification build() {
		if (showSetting) {
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent to the receiver.
			PendingIntent settingIntent = PendingIntent.getBroadcast(app, 0,
					new Intent(app, NotificationSettingReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Each build() call appends the action to the same builder again, so build once per
			// instance.
			builder.addAction(R.drawable.ic_launcher, app.getString(R.string.push_action_setting), settingIntent);
		}
		return builder.build();
	}
}
