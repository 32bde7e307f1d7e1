/*
 * Drives the app's push and background jobs under Robolectric against the test server started
 * before each test: GCM and Baidu messages that post notifications, GCM token registration, the
 * version-check and no-result alarms, and the balance refresh. Most tests first sign up a fresh
 * user with logIn, which also sets tel for later server queries. Each test then feeds a payload
 * through the same entry point the platform would use: the listener service, the receiver, or the
 * alarm's saved intent. It checks the posted notifications, stored preferences, the message DAO or
 * the server's operator endpoints. The last test points the app at a server that cannot answer and
 * checks that none of these jobs changes stored state.
 */
package com.calverix.ttt.jobs;

import static com.calverix.ttt.TestSupport.http;
import static com.calverix.ttt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.calverix.ttt.App;
import com.calverix.ttt.BaiduPushMessageReceiver;
import com.calverix.ttt.MyGcmListenerService;
import com.calverix.ttt.NoResultMessageReceiver;
import com.calverix.ttt.NotificationSettingReceiver;
import com.calverix.ttt.R;
import com.calverix.ttt.RegistrationIntentService;
import com.calverix.ttt.TestSupport;
import com.calverix.ttt.VersionCheckReceiver;
import com.calverix.ttt.event.BalanceChangeEvent;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.impl.SignupTask;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.OnCallDetailActivity;
import com.calverix.ttt.ui.setting.AnnouncementActivity;
import com.calverix.ttt.ui.setting.SettingGeneralActivity;
import com.calverix.ttt.ui.setting.SettingQaActivity;
import com.calverix.ttt.ui.user.MyWalletActivity;
import com.calverix.ttt.utils.DateCommonUtils;
import com.google.android.gms.iid.InstanceID;
import com.tencent.TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private App app;
	/**
	 * Phone number of the user signed up by the latest logIn call; it stays null until logIn runs,
	 * so helpers and assertions that use it must come after.
	 */
	private String tel;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = (App) RuntimeEnvironment.getApplication();
		// The TIM singleton is reset before each test so IM state, such as delivered messages,
		// cannot carry over between tests.
		TIMManager.getInstance().reset();
	}

	private User logIn() throws Exception {
		// A new number on every call, so no test collides with an account another test already
		// created.
		tel = TestSupport.newTel();
		SignupTask task = new SignupTask(app, tel, "secret1");
		TestSupport.run(task);
		// Clears the stored free-recharge inform entry for this tel before returning the user the
		// server sent back on sign-up.
		app.prefUtils.removeShowSystemFreeRechargePointInform(tel);
		return task.getUser();
	}

	private MainActivity startMain() throws Exception {
		// Runs MainActivity through its whole start lifecycle, then idles so work it posts while
		// starting, such as starting the registration service, has run before callers assert.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		TestSupport.idle();
		return main;
	}

	private void gcm(String message) {
		Bundle data = new Bundle();
		// A null message leaves the bundle without a "message" key, which is the dropped case
		// checked in gcmMessageDroppedOrReported.
		if (message != null)
			data.putString("message", message);
		// A fresh service instance per call; idling afterwards lets the posted notification land
		// before shown is called.
		Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("sender", data);
		TestSupport.idle();
	}

	private static String push(String type, String content) {
		// For example, push("qa", "Body qa") gives title "Hi", content "Body qa", extras type "qa"
		// and extdata "7". Content is spliced in unescaped, so callers pass text without quotes or
		// backslashes.
		return "{\"title\":\"Hi\",\"content\":\"" + content + "\",\"extras\":{\"type\":\"" + type
				+ "\",\"extdata\":\"7\"}}";
	}

	private Notification shown(String text) {
		// Matches on EXTRA_TEXT exactly and returns the first hit. A miss returns null, so a
		// caller that dereferences the result fails with a NullPointerException when the
		// notification was never posted.
		for (Notification n : shadowOf(app.notificationManager).getAllNotifications())
			if (text.equals(n.extras.getString(Notification.EXTRA_TEXT)))
				return n;
		return null;
	}

	/** Plays AlarmManager: the app's scheduled alarm for the receiver delivers its intent. */
	private void fire(Class<? extends BroadcastReceiver> receiver) throws Exception {
		// Runs the first scheduled alarm whose saved intent names this receiver class, on a new
		// receiver instance. It throws when the app scheduled no such alarm, so calling it also
		// checks that the alarm exists.
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (receiver.getName().equals(intent.getComponent().getClassName())) {
				receiver.newInstance().onReceive(app, intent);
				return;
			}
		}
		throw new AssertionError("no alarm for " + receiver);
	}

	/** Types a text and sends it; returns the server's copy of the message. */
	private JSONObject send(MainActivity main, final long userId) throws Exception {
		ListView list = main.findViewById(R.id.activity_history_listview);
		// The message box sits in the list header, got as the adapter's view at position 0.
		View header = list.getAdapter().getView(0, null, list);
		((EditText) header.findViewById(R.id.view_main_header_message_edittext)).setText("good morning");
		// The clock is mocked to hour 10 UTC only while the click runs; the try closes the static
		// mock right after.
		try (MockedStatic<DateCommonUtils> open = TestSupport.utcHour(10)) {
			header.findViewById(R.id.view_main_header_send_imageview).performClick();
		}
		// A one-element array lets the lambda hand out its result. When several matching messages
		// exist, the last one wins. The wait ends only when the server lists the message and the
		// local row under its local_id also exists.
		final JSONObject[] sent = new JSONObject[1];
		waitFor(() -> {
			JSONArray all = new JSONObject(http("operator/messages?status=1")).getJSONArray("data");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getLong("userid") == userId)
					sent[0] = all.getJSONObject(i);
			return sent[0] != null && app.messageDAO.fetchMessage(sent[0].getLong("local_id")) != null;
		});
		return sent[0];
	}

	/** Play Services hands a "message" JSON; each type posts its notification opening its screen. */
	@Test
	public void gcmMessageShowsNotificationByType() throws Exception {
		logIn();
		// Each payload type is paired with the screen its notification must open; the empty type
		// falls back to MainActivity.
		Object[][] cases = { { "message", MainActivity.class }, { "announcement", AnnouncementActivity.class },
				{ "balance", MyWalletActivity.class }, { "qa", SettingQaActivity.class },
				{ "success_payment", OnCallDetailActivity.class }, { "", MainActivity.class } };
		for (Object[] c : cases) {
			gcm(push((String) c[0], "Body " + c[0]));
			Notification n = shown("Body " + c[0]);
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(((Class<?>) c[1]).getName(), open.getComponent().getClassName());
			// Every type except "qa" carries action buttons.
			assertEquals(!"qa".equals(c[0]), n.actions != null);
		}
		// The extdata "7" from push comes back as the long extra 7 on the payment-detail intent.
		Intent detail = shadowOf(shown("Body success_payment").contentIntent).getSavedIntent();
		assertEquals(7L, detail.getLongExtra("EXTRA_CONVERSATION_ID", 0));
		assertEquals("Hi", shown("Body ").extras.getString(Notification.EXTRA_TITLE));
	}

	/** No stored user or no "message" drops it; unparsable JSON reaches the server as a client report. */
	@Test
	public void gcmMessageDroppedOrReported() throws Exception {
		// Sent before logIn, so no user is stored and nothing is posted; the empty check below
		// covers this as well as the keyless bundle.
		gcm(push("message", "nobody"));
		logIn();
		gcm(null);
		assertTrue(shadowOf(app.notificationManager).getAllNotifications().isEmpty());
		// Ending the broken JSON with this test's tel makes its report distinguishable from other
		// tests' reports on the server.
		final String bad = "{broken " + tel;
		gcm(bad);
		waitFor(() -> http("operator/client_messages").contains(bad));
		assertTrue(shadowOf(app.notificationManager).getAllNotifications().isEmpty());
	}

	/** With GCM on, MainActivity starts the registration; the Play Services token is kept. */
	@Test
	public void gcmRegistrationKeepsToken() throws Exception {
		logIn();
		startMain();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		final RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class,
				started).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The stored registration id must equal the token Play Services hands out for the
		// configured sender id.
		assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_sender_id), "GCM"),
				app.prefUtils.getPrefGcmRegistrationId());
		// No log entries under the service's tag.
		assertTrue(ShadowLog.getLogsForTag("com.calverix.ttt.RegistrationIntentService").isEmpty());
	}

	/** With GCM off, Baidu push binds and its channel id is kept; a Baidu message shows like a GCM one. */
	@Test
	public void baiduPushWhenGcmOff() throws Exception {
		logIn();
		// GCM is switched off before MainActivity starts, so the start takes the Baidu path.
		app.prefUtils.savePrefGCMEnable(false);
		startMain();
		// Drains every started service and fails if any of them is the GCM registration service.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;)
			assertFalse(RegistrationIntentService.class.getName().equals(s.getComponent().getClassName()));
		waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app)
				.getString(app.prefUtils.PREF_BAIDU_REGISTRATION_ID, "").isEmpty());
		new BaiduPushMessageReceiver().onReceive(app, new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", push("qa", "Answered")));
		Intent open = shadowOf(shown("Answered").contentIntent).getSavedIntent();
		assertEquals(SettingQaActivity.class.getName(), open.getComponent().getClassName());
	}

	/** The version alarm stores the server's info and the check time. */
	@Test
	public void versionCheckAlarmStoresServerInfo() throws Exception {
		fire(VersionCheckReceiver.class);
		waitFor(() -> app.versionChecked);
		// The server's own "ver" answer is the reference for what the alarm stored.
		JSONObject ver = new JSONObject(http("ver"));
		assertEquals(ver.getInt("verCode"), app.prefUtils.readServerAppInfo().verCode);
		assertEquals(ver.getString("qav_server_url"), app.readServerAppInfo().qav_server_url);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
				.getLong(app.prefUtils.PREF_VERSION_CHECKED_TIME, 0) > 0);
	}

	/** A sent text translated on the server is merged by the no-result poll alarm. */
	@Test
	public void noResultPollMergesTranslation() throws Exception {
		User user = logIn();
		JSONObject sent = send(startMain(), user.getId());
		// Server-side translation of the sent message, which the poll must then pick up.
		http("operator/translate?messageid=" + sent.getLong("messageid") + "&to_content=Guten%20Morgen");
		final long localId = sent.getLong("local_id");
		fire(NoResultMessageReceiver.class);
		// Waits for the local row to reach status 3, the status the poll sets once the translation
		// is merged.
		waitFor(() -> app.messageDAO.fetchMessage(localId).getMessage_status() == 3);
		assertEquals("Guten Morgen", app.messageDAO.fetchMessage(localId).getTo_content());
		assertEquals("", app.messageDAO.fetchNoResultMessages());
	}

	/** A "balance" IM message refreshes the user from the server; a notice's settings action opens the settings. */
	@Test
	public void balancePushRefreshesUserAndSettingsActionOpensSettings() throws Exception {
		logIn();
		startMain();
		http("operator/recharge?tel=" + tel + "&amount=700");
		TIMManager.getInstance().deliverMessage("admin", "balance", "Balance changed".getBytes());
		// A new user starts at 5000 (see the sign-up test in SessionJobsTest), so 5000 + 700
		// recharged = 5700 once the refresh has read the server.
		waitFor(() -> app.readUser().getBalance() == 5700);

		gcm(push("balance", "Recharged"));
		Intent action = shadowOf(shown("Recharged").actions[0].actionIntent).getSavedIntent();
		// Drains the activities started so far, so the next one read can only come from the
		// settings receiver.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		new NotificationSettingReceiver().onReceive(app, action);
		assertEquals(SettingGeneralActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The version check, the no-result poll and the balance refresh with the server down: nothing the app holds changes. */
	@Test
	public void serverDownChangesNothing() throws Exception {
		User user = logIn();
		JSONObject sent = send(startMain(), user.getId());
		http("operator/translate?messageid=" + sent.getLong("messageid") + "&to_content=Hallo");
		http("operator/recharge?tel=" + tel + "&amount=700");
		// server_url is repointed so every request the three jobs make fails.
		app.properties.setProperty("server_url", "http://127.0.0.1:1/");
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Counts finished AsyncTask pool tasks. Waiting for done + 3 treats three more finished
		// tasks as the version check, the poll and the balance refresh having run.
		final long done = pool.getCompletedTaskCount();
		fire(VersionCheckReceiver.class);
		fire(NoResultMessageReceiver.class);
		app.mBus.post(new BalanceChangeEvent());
		waitFor(() -> pool.getCompletedTaskCount() >= done + 3);
		TestSupport.idle();
		assertFalse(app.versionChecked);
		assertNull(app.prefUtils.readServerAppInfo());
		Message row = app.messageDAO.fetchMessage(sent.getLong("local_id"));
		// The server translated this message and recharged 700, yet the row stays at status 1 and
		// the balance stays at 5000.
		assertEquals(1, row.getMessage_status());
		assertEquals(5000, app.readUser().getBalance(), 0);
	}
}
