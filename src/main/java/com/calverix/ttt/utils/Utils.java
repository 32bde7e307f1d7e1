/*
 * Static helpers shared by the screens: string checks, the weighted text length and fee rule,
 * language lists and flags, speech, local folders and voice downloads, dialogs, logout, repeating
 * alarms and crash reporting. The class keeps no state of its own; state lives in App, its
 * preferences and the alarms set here. The voice download runs on its own thread and reports back
 * through a Handler. startRepeating's PendingIntents are stored on App so that
 * cancelReceiverPendingIntent can stop them later.
 */
package com.calverix.ttt.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.calverix.ttt.App;
import com.calverix.ttt.NoResultMessageReceiver;
import com.calverix.ttt.R;
import com.calverix.ttt.VersionCheckReceiver;
import com.calverix.ttt.event.LogoutEvent;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.impl.SendClientMessageTask;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	// The languages offered, in menu order.
	private static final String[] LANGS = { "zh", "en", "ja", "ko" };

	/**
	 * The version check fires every hour; the no-result message check fires every 60 seconds.
	 */
	private static final long VERSION_CHECK_INTERVAL = AlarmManager.INTERVAL_HOUR;
	private static final long NO_RESULT_MESSAGE_INTERVAL = 60 * 1000L;

	/**
	 * Matches a single character in the CJK Unified Ideographs block. isChineseChar uses find, so
	 * one match anywhere is enough.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fff]");

	/**
	 * A string of spaces does not count as empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isMail(String s) {
		// The whole string must match the platform e-mail pattern; null and "" are refused first.
		return !isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/**
	 * True when the text holds at least one Chinese (CJK ideograph) character.
	 */
	public static boolean isChineseChar(String s) {
		return !isEmpty(s) && CHINESE.matcher(s).find();
	}

	/**
	 * Weighted length: an ASCII character counts half, any other character one, rounded up.
	 * "abc" is 2, "你好" is 2, "你好a" is 3. It never exceeds the character count.
	 */
	public static int textLength(String s) {
		if (s == null)
			return 0;
		int halves = 0;
		// Counting in halves avoids fractions: "你好a" gives 2 + 2 + 1 = 5 halves.
		for (int i = 0; i < s.length(); i++)
			halves += s.charAt(i) < 128 ? 1 : 2;
		// Adding one before dividing rounds up, so 5 halves become 3 and the 3 halves of "abc"
		// become 2. Characters are UTF-16 units, so a character outside the basic plane counts as
		// two non-ASCII units.
		return (halves + 1) / 2;
	}

	/**
	 * Text: per weighted character; voice: per second; photo: flat. The price is the same for
	 * every language pair.
	 */
	public static double calMessageFee(String lang1, String lang2, String type, int length) {
		// A text of weighted length 10 costs 20; an unknown type costs 0.
		if ("text".equals(type))
			return length * AppPreferences.TEXT_FEE_PER_CHAR;
		if ("voice".equals(type))
			return length * AppPreferences.VOICE_FEE_PER_SECOND;
		if ("photo".equals(type))
			return AppPreferences.PHOTO_FEE;
		return 0;
	}

	public static String getLocalFee(App app, long fee) {
		return String.valueOf(fee);
	}

	/**
	 * 3 (translated), 6 and 8 (not translated) are final; every other status may still change.
	 */
	public static boolean isMessageStatusEnd(int status) {
		return status == 3 || status == 6 || status == 8;
	}

	public static String[] getDefaultServerTransFromLang(App app) {
		User user = app.readUser();
		// With no user, or a user with no from language, the list starts with "zh".
		return langsStartingWith(user != null ? user.getFrom_lang() : null, "zh");
	}

	public static String[] getDefaultServerTransToLang(App app) {
		User user = app.readUser();
		return langsStartingWith(user != null ? user.getTo_lang() : null, "en");
	}

	private static String[] langsStartingWith(String lang, String def) {
		// The LinkedHashSet keeps insertion order and drops repeats. "ja" gives ja, zh, en, ko,
		// while a code outside LANGS such as "fr" gives five entries with fr first.
		Set<String> langs = new LinkedHashSet<>();
		langs.add(isEmpty(lang) ? def : lang);
		for (String l : LANGS)
			langs.add(l);
		return langs.toArray(new String[langs.size()]);
	}

	/**
	 * The language's name in the device's language, e.g. "Japanese" for "ja".
	 */
	public static String getLangDisplayName(App app, String lang) {
		if (isEmpty(lang))
			return "";
		// The name follows the device's current default locale.
		return new Locale(lang).getDisplayLanguage();
	}

	/**
	 * Unknown languages get a plain gray square.
	 */
	public static int getLanguageFlag(App app, String lang) {
		if ("zh".equals(lang))
			return R.drawable.flag_zh;
		if ("en".equals(lang))
			return R.drawable.flag_en;
		if ("ja".equals(lang))
			return R.drawable.flag_ja;
		if ("ko".equals(lang))
			return R.drawable.flag_ko;
		return android.R.color.darker_gray;
	}

	/**
	 * Speaks the text in the language. False when the engine is missing or lacks the language.
	 */
	@SuppressWarnings("deprecation")
	public static boolean tts(App app, String text, String lang) {
		TextToSpeech tts = app.getTTS();
		if (tts == null || isEmpty(lang))
			return false;
		// Sets the language of the shared engine on every call, so the last caller's language
		// stays in effect.
		int result = tts.setLanguage(new Locale(lang));
		if (result == TextToSpeech.LANG_MISSING_DATA
				|| result == TextToSpeech.LANG_NOT_SUPPORTED)
			return false;
		// QUEUE_FLUSH drops anything still queued, so a new call cuts off the previous speech.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		return true;
	}

	public static File getCameraFolder(App app) {
		return getFolder(app, "camera");
	}

	public static File getVoiceFolder(Context context) {
		return getFolder(context, "voice");
	}

	private static File getFolder(Context context, String name) {
		// External app storage can be unavailable and return null; the internal files folder is
		// used then.
		File base = context.getExternalFilesDir(null);
		if (base == null)
			base = context.getFilesDir();
		File folder = new File(base, name);
		// The folder is created on first use, so callers can write into it directly.
		if (!folder.exists())
			folder.mkdirs();
		return folder;
	}

	/**
	 * Fetches {server_url}files/voice/{file_path} into the voice folder; a non-null handler then
	 * gets the local path under "url" ("" when there is none).
	 */
	public static void downloadVoiceFile(final App app, Context context,
			final String file_path, final Handler handler) {
		final File folder = getVoiceFolder(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "";
				File file = new File(folder, file_path);
				// A cached copy is looked for both under the plain name and under the ".amr" name
				// that a download saves to.
				File downFile = new File(folder, file_path + ".amr");
				if (file.exists()) {
					url = file.getAbsolutePath();
				} else if (downFile.exists()) {
					url = downFile.getAbsolutePath();
				} else {
					File part = null;
					try {
						HttpRequest request = HttpRequest.get(app.properties
								.getProperty("server_url") + "files/voice/" + file_path);
						// Only an OK response is saved; anything else leaves url empty.
						if (request.ok()) {
							// Written under a temporary name first so that a broken download
							// is never taken for the file.
							part = File.createTempFile("voice", ".part", folder);
							request.receive(part);
							// A failed rename leaves url empty, and the finally block removes the
							// partial file.
							if (part.renameTo(downFile))
								url = downFile.getAbsolutePath();
						}
					} catch (Exception e) {
						Log.e(TAG, "downloadVoiceFile " + file_path, e);
					} finally {
						// After a successful rename the temporary file no longer exists, so only
						// leftovers are deleted.
						if (part != null && part.exists())
							part.delete();
					}
				}
				// The message goes through the handler, so the receiver runs on the handler's
				// thread rather than this one.
				if (handler != null) {
					android.os.Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("url", url);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public static Point getDisplaySize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * True when a network is connected; otherwise tells the user so.
	 */
	public static boolean checkNetwork(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no service or no active network, the toast is shown and false is returned.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected())
			return true;
		Toast.makeText(activity, R.string.notify_no_network, Toast.LENGTH_SHORT).show();
		return false;
	}

	public static ProgressDialog showProgressDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		// The dialog is not cancelable, so Back cannot close it; the caller must dismiss it, for
		// example with dismissDialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void dismissDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// its window is already gone
		}
	}

	/**
	 * Subscribers close their screens; then tasks stop and the user and password are cleared.
	 */
	public static void doLogout(App app) {
		app.mBus.post(new LogoutEvent());
		app.taskManager.cancelAll();
		app.removeUser();
		// Clearing both saved passwords stops the next start from logging in automatically.
		app.prefUtils.savePassword("");
		app.prefUtils.saveEncryptPassword("");
	}

	public static void startVersionCheckReceiver(App app) {
		app.versionCheckPendingIntent = startRepeating(app,
				VersionCheckReceiver.class, VERSION_CHECK_INTERVAL);
	}

	public static void startRetrieveNoResultMessagePendingIntent(App app) {
		app.retrieveNoResultMessagePendingIntent = startRepeating(app,
				NoResultMessageReceiver.class, NO_RESULT_MESSAGE_INTERVAL);
	}

	/**
	 * A repeating broadcast to the receiver, first due now.
	 */
	private static PendingIntent startRepeating(App app, Class<?> receiver, long interval) {
		// The Intent names the receiver class, so each receiver gets its own PendingIntent even
		// with request code 0. Calling again for the same receiver updates that PendingIntent, and
		// the alarm set below replaces its earlier schedule.
		PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent(app, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts time since boot and does not wake a sleeping device; an alarm
		// that falls due during sleep fires when the device wakes.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				interval, pi);
		return pi;
	}

	public static void cancelReceiverPendingIntent(Context context, PendingIntent pi) {
		if (pi == null)
			return;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancels both the alarm and the PendingIntent itself; a null PendingIntent means nothing
		// was started.
		am.cancel(pi);
		pi.cancel();
	}

	/**
	 * Keeps the stack trace; App sends it on the next start.
	 */
	public static void saveClientException(App app, Throwable e) {
		// Nothing is kept when the preferences do not exist yet.
		if (app.prefUtils != null)
			app.prefUtils.savePrefException(stackTrace(e));
	}

	public static void sendClientException(App app, Exception e, String extra) {
		// The extra text goes on the first line, followed by the stack trace.
		new SendClientMessageTask(app, extra + "\n" + stackTrace(e)).execute();
	}

	private static String stackTrace(Throwable e) {
		// printStackTrace into a StringWriter gives the same text the console would show, causes
		// included.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
