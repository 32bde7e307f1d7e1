/*
 * Robolectric tests for the settings side of the app, run against a test server. Each test logs in
 * through the AccountJobsTest helpers and creates data through the app's HTTP clients and operator
 * endpoints. It then opens screens from the settings screen that myself() yields and checks their
 * views, toasts, started intents and notifications. The static helpers below build local messages,
 * find history rows by file type, read the URL a WebView loaded, find notifications by title and
 * open the screen a notification targets. IM messages are injected through
 * TIMManager.deliverMessage, and GCM pushes by starting the listener service with a RECEIVE
 * intent. message() is also used by TranslationJobsTest.
 */
package com.calverix.ttt.jobs;

import static com.calverix.ttt.TestSupport.SERVER;
import static com.calverix.ttt.TestSupport.http;
import static com.calverix.ttt.TestSupport.idle;
import static com.calverix.ttt.TestSupport.waitFor;
import static com.calverix.ttt.jobs.AccountJobsTest.PASSWORD;
import static com.calverix.ttt.jobs.AccountJobsTest.app;
import static com.calverix.ttt.jobs.AccountJobsTest.click;
import static com.calverix.ttt.jobs.AccountJobsTest.login;
import static com.calverix.ttt.jobs.AccountJobsTest.loginMsg;
import static com.calverix.ttt.jobs.AccountJobsTest.myself;
import static com.calverix.ttt.jobs.AccountJobsTest.open;
import static com.calverix.ttt.jobs.AccountJobsTest.row;
import static com.calverix.ttt.jobs.AccountJobsTest.text;
import static com.calverix.ttt.jobs.AccountJobsTest.toast;
import static com.calverix.ttt.jobs.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calverix.ttt.MyGcmListenerService;
import com.calverix.ttt.NotificationSettingReceiver;
import com.calverix.ttt.R;
import com.calverix.ttt.RegistrationIntentService;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.smack.NotificationBuilder;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.OnCallDetailActivity;
import com.calverix.ttt.ui.setting.AboutTTTalkActivity;
import com.calverix.ttt.ui.setting.AgreementActivity;
import com.calverix.ttt.ui.setting.AnnouncementActivity;
import com.calverix.ttt.ui.setting.SettingFeeIntroduceActivity;
import com.calverix.ttt.ui.setting.SettingGeneralActivity;
import com.calverix.ttt.ui.setting.SettingMessageHistoryActivity;
import com.calverix.ttt.ui.setting.SettingMyselfActivity;
import com.calverix.ttt.ui.setting.SettingQaActivity;
import com.calverix.ttt.ui.setting.SettingVerifyActivity;
import com.calverix.ttt.ui.user.ChangeUserInfoActivity;
import com.calverix.ttt.widget.MessageHistoryArrayAdapter;
import com.tencent.TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/** Histories, announcements, Q&A, settings, help pages and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Builds an unsent local message with local id localId, from zh to en, with the given content,
	 * file type and path. content must not be null because its length is stored as
	 * from_content_length; the path may be null or empty.
	 */
	static Message message(long localId, String type, String content, String path) {
		Message m = new Message();
		m.setId(localId);
		m.from_lang = "zh";
		m.to_lang = "en";
		m.setFrom_content(content);
		m.setFrom_content_length(content.length());
		m.setFile_type(type);
		m.setFile_path(path);
		return m;
	}

	/** A call that was asked for and ended. */
	static long call() throws Exception {
		// Requests a conversation with an empty list and ends it at once, so the month's history
		// gains one call row whose detail must carry this id.
		long id = app.getHttpQavServer().requestConversation("zh", "en", new ArrayList<>());
		app.getHttpQavServer().endConversation(id);
		return id;
	}

	/**
	 * Opens the message history by clicking its layout on the settings screen.
	 */
	static SettingMessageHistoryActivity history() {
		return open(myself().get(), R.id.activity_action_message_history_layout,
				SettingMessageHistoryActivity.class);
	}

	/** The history row of the given file type, bound. */
	@SuppressWarnings("unchecked")
	static View historyRow(SettingMessageHistoryActivity h, String type) {
		// Each adapter item is a map of strings keyed like "file_type". The scan returns the bound
		// view of the first item with that type, so with duplicate types only the first is
		// reachable. A missing type fails with the type named.
		ListView list = (ListView) h.findViewById(R.id.activity_message_history_listView);
		for (int i = 0; i < list.getCount(); i++)
			if (type.equals(((Map<String, String>) list.getItemAtPosition(i)).get("file_type")))
				return row(h, R.id.activity_message_history_listView, i);
		throw new AssertionError("no " + type + " row");
	}

	static String loaded(Activity page) {
		// The agreement, verify and fee screens all hold a WebView under this id, so one helper
		// reads the last URL any of them loaded.
		return shadowOf((WebView) page.findViewById(R.id.activity_agreement_webview)).getLastLoadedUrl();
	}

	static Notification notification(String title) {
		// Searches every posted notification by its EXTRA_TITLE and returns the first match.
		for (Notification n : shadowOf(app.notificationManager).getAllNotifications())
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		throw new AssertionError("no notification " + title);
	}

	/** The screen a notification opens when tapped. */
	static <T extends Activity> T tap(Notification n, Class<T> c) {
		// The content PendingIntent's saved intent must target c. The activity is then built from
		// that same intent, so its extras reach the screen as they would on a real tap.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static void deliver(String desc, JSONObject data) throws Exception {
		// desc names the kind of admin message ("announcement", "qa"); the data goes as UTF-8 JSON
		// bytes. idle() lets the main looper handle the delivery before the caller asserts.
		TIMManager.getInstance().deliverMessage("admin", desc, data.toString().getBytes("UTF-8"));
		idle();
	}

	/** A translation notice pushed through GCM (Play Services delivers it to the listener). */
	static Notification pushedNotice() {
		// The "message" extra holds the JSON payload, whose extras.type is "message". startCommand
		// with flags 0 and start id 1 hands it to the listener, which posts a notice under the
		// message title.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
				"{\"title\":\"t\",\"content\":\"Translated\",\"extras\":{\"type\":\"message\"}}");
		Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
		return notification(NotificationBuilder.getMessageTitle(app));
	}

	static boolean startedGcmRegistration() {
		// Drains the queue of started services, so each call sees only the services started since
		// the previous call. That is what lets generalSettings expect true once and then false.
		boolean started = false;
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;)
			started |= RegistrationIntentService.class.getName().equals(s.getComponent().getClassName());
		return started;
	}

	/** Types a value into a number picker, as its keyboard entry does, and leaves it. */
	static void pick(Activity a, int id, int value) {
		// The picker's inner text field has a platform id, looked up by name in the system
		// resources.
		NumberPicker picker = (NumberPicker) a.findViewById(id);
		TextView input = (TextView) picker.findViewById(
				Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
		input.requestFocus();
		input.setText(String.valueOf(value));
		// Losing focus makes the picker commit the typed text as its value; the assert confirms
		// the commit happened.
		input.clearFocus();
		assertEquals(value, picker.getValue());
	}

	/** This month's text, voice, photo and call from the server, each shown by its type; a call opens its detail. */
	@Test
	public void messageHistory() throws Exception {
		login();
		// The server gets a text message, and the operator endpoint then gives it the translation
		// "Hello".
		Message text = app.getHttpServer().requestTranslate(message(1, "text", "Ni hao", ""));
		http("operator/translate?messageid=" + text.getMessageid() + "&to_content=Hello");
		// A 32x32 PNG and a file holding only the AMR header line serve as uploads; their returned
		// server paths become the file paths of the photo and voice requests.
		File png = new File(app.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
		File amr = new File(app.getCacheDir(), "voice.amr");
		Files.write(amr.toPath(), "#!AMR\n".getBytes("UTF-8"));
		app.getHttpServer().requestTranslate(message(2, "photo", "", app.getHttpServer().uploadFile(png, "photo", null)));
		app.getHttpServer().requestTranslate(message(3, "voice", "", app.getHttpServer().uploadFile(amr, "voice", null)));
		long call = call();

		SettingMessageHistoryActivity h = history();
		ListView list = (ListView) h.findViewById(R.id.activity_message_history_listView);
		// Three translation requests plus the one call make four rows.
		waitFor(() -> list.getCount() == 4);
		String[] types = { "text", "voice", "photo", "call" };
		int[] layouts = { R.id.item_from_text_layout, R.id.item_from_voice_layout, R.id.item_from_photo_layout,
				R.id.item_from_on_call_layout };
		// Only the diagonal i == j is VISIBLE, so each row shows the one layout of its own type
		// and hides the other three.
		for (int i = 0; i < types.length; i++)
			for (int j = 0; j < layouts.length; j++)
				assertEquals(types[i], i == j ? View.VISIBLE : View.GONE,
						historyRow(h, types[i]).findViewById(layouts[j]).getVisibility());
		View textRow = historyRow(h, "text");
		assertEquals("Ni hao", text(textRow, R.id.item_from_content_textview));
		assertEquals("Hello", text(textRow, R.id.item_to_content_textview));
		assertEquals("12", text(textRow, R.id.item_fee_textview));
		View callRow = historyRow(h, "call");
		// Tapping the call row must start the call detail screen with the conversation id that
		// call() returned.
		callRow.performClick();
		Intent detail = shadowOf(h).getNextStartedActivity();
		assertEquals(OnCallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(call, detail.getLongExtra("EXTRA_CONVERSATION_ID", 0));

		// a voice row without its file says it can't play
		Map<String, String> voice = new HashMap<>();
		// A row with only a file type and no path, appended after the four server rows at position
		// 4, so tapping its voice layout finds no file to play.
		voice.put("file_type", "voice");
		((MessageHistoryArrayAdapter) list.getAdapter()).add(voice);
		row(h, R.id.activity_message_history_listView, 4).findViewById(R.id.item_from_voice_layout).performClick();
		assertEquals(app.getString(R.string.play_voice_failure), toast());
	}

	/** The month menu holds twelve months from this one back; a month without messages shows no_data_found, also when chosen while this month still loads. */
	@Test
	public void monthMenuAndEmptyMonth() throws Exception {
		login();
		call();
		SettingMyselfActivity me = myself().get();
		// The latch holds the background task below until the finally block.
		CountDownLatch loading = new CountDownLatch(1);
		// AsyncTask.execute uses the serial executor, so this blocking task keeps the history's
		// loads queued. The month is therefore switched while this month's load is still pending.
		AsyncTask.execute(() -> { // the history's loads wait behind this one
			try {
				loading.await();
			} catch (InterruptedException e) {
			}
		});
		SettingMessageHistoryActivity h;
		Calendar month = Calendar.getInstance();
		try {
			h = open(me, R.id.activity_action_message_history_layout, SettingMessageHistoryActivity.class);
			// %tY-%<tm formats the year and the two-digit month of the same Calendar, for the
			// month shown in the action bar.
			assertEquals(String.format("%tY-%<tm", month), text(h, R.id.actionBar_action_textview));
			click(h, R.id.actionBar_action_textview);
			ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_menu_listview);
			// Twelve entries, index 0 this month and index 11 eleven months back; clicking 11
			// chooses the oldest.
			assertEquals(12, menu.getCount());
			menu.performItemClick(null, 11, 11);
		} finally {
			// Released in finally, so a failed assert does not leave the serial executor blocked
			// for the tests that follow.
			loading.countDown();
		}
		String noData = app.getString(R.string.no_data_found);
		// Moves the Calendar back to the month picked at index 11.
		month.add(Calendar.MONTH, -11);
		assertEquals(String.format("%tY-%<tm", month), text(h, R.id.actionBar_action_textview));
		// The earlier month has no messages, so the empty view must show no_data_found. The list
		// must also stay empty even after this month's delayed load, with its call, completes.
		waitFor(() -> noData.equals(text(h, R.id.activity_message_history_emptyview_text)));
		assertEquals(0, ((ListView) h.findViewById(R.id.activity_message_history_listView)).getCount());
	}

	/** An announcement IM message is stored once, notified, listed with its parts; its link opens. */
	@Test
	public void announcement() throws Exception {
		login();
		myself();
		JSONObject news = new JSONObject().put("subject", "Holiday").put("content", "Closed on Monday")
				.put("link", SERVER + "help/online_help").put("pic", SERVER + "files/original/none.png");
		// The same announcement delivered twice must still give a single list row.
		deliver("announcement", news);
		deliver("announcement", news);

		AnnouncementActivity list = tap(notification(NotificationBuilder.getAnnouncementTitle(app)),
				AnnouncementActivity.class);
		assertEquals(1, ((ListView) list.findViewById(R.id.activity_announcement_listview)).getCount());
		View row = row(list, R.id.activity_announcement_listview, 0);
		assertEquals("Holiday", text(row, R.id.item_chatting_subject_textview));
		assertEquals("Closed on Monday", text(row, R.id.item_chatting_content_textview));
		// The photo view is shown because the announcement has a "pic" address.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_chatting_photo_imageview).getVisibility());
		// Tapping the bubble opens the announcement's link in an ACTION_VIEW intent.
		row.findViewById(R.id.item_chatting_from_layout).performClick();
		Intent link = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(SERVER + "help/online_help", link.getDataString());
	}

	/** The server's Q&A; a new question is listed unanswered; the operator's answer arrives with a "qa" message. */
	@Test
	public void questionsAndAnswers() throws Exception {
		login();
		SettingQaActivity qa = open(myself().get(), R.id.activity_qa_layout, SettingQaActivity.class);
		ListView list = (ListView) qa.findViewById(R.id.activity_setting_qa_listview);
		// The server begins with one Q&A entry.
		waitFor(() -> list.getCount() == 1);
		assertEquals("How is a message charged?", text(row(qa, R.id.activity_setting_qa_listview, 0), R.id.listitem_qa_question));

		// Appending the account's tel makes the question text unique, so the operator lookup below
		// answers only this question.
		String question = "Can I pay by card? " + AccountJobsTest.tel;
		type(qa, R.id.activity_setting_qa_edittext, question);
		click(qa, R.id.activity_setting_qa_send_button);
		waitFor(() -> list.getCount() == 2);
		// The newest question is listed first, and its answer view stays INVISIBLE while
		// unanswered.
		View mine = row(qa, R.id.activity_setting_qa_listview, 0);
		assertEquals(question, text(mine, R.id.listitem_qa_question));
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.listitem_qa_to_view).getVisibility());

		// Finds the question among the operator's list by its text and answers it with a
		// URL-encoded answer.
		JSONArray all = new JSONObject(http("operator/questions")).getJSONArray("data");
		for (int i = 0; i < all.length(); i++)
			if (question.equals(all.getJSONObject(i).getString("question")))
				http("operator/answer?id=" + all.getJSONObject(i).getLong("id") + "&answer="
						+ URLEncoder.encode("Yes, by card.", "UTF-8"));
		// The "qa" admin message posts the notice whose tap opens a fresh Q&A screen. That screen
		// reloads the list, now with the answer.
		deliver("qa", new JSONObject().put("content", "Your question has been answered."));

		SettingQaActivity answered = tap(notification(NotificationBuilder.getQATitle(app)), SettingQaActivity.class);
		ListView again = (ListView) answered.findViewById(R.id.activity_setting_qa_listview);
		waitFor(() -> again.getCount() == 2);
		View answer = row(answered, R.id.activity_setting_qa_listview, 0);
		assertEquals(View.VISIBLE, answer.findViewById(R.id.listitem_qa_to_view).getVisibility());
		assertEquals("Yes, by card.", text(answer, R.id.listitem_qa_answer));
	}

	/** An empty question is not sent. */
	@Test
	public void emptyQuestionIsNotSent() throws Exception {
		login();
		SettingQaActivity qa = open(myself().get(), R.id.activity_qa_layout, SettingQaActivity.class);
		// Whitespace only counts as empty: the send shows a toast, and the server's list keeps
		// only its starting entry.
		type(qa, R.id.activity_setting_qa_edittext, "  ");
		click(qa, R.id.activity_setting_qa_send_button);
		assertEquals(app.getString(R.string.setting_qa_input_question), toast());
		assertEquals(1, app.getHttpServer().getQaList().size());
	}

	/** With GCM off the next main screen registers with Baidu push; deleting the account logs out for good. */
	@Test
	public void generalSettings() throws Exception {
		login();
		SettingMyselfActivity me = myself().get();
		// General settings open from the image in the settings screen's action bar.
		SettingGeneralActivity general = open(me, R.id.actionBar_action_imageview, SettingGeneralActivity.class);
		// Drains the GCM registrations started before the switch is turned off.
		assertTrue(startedGcmRegistration());
		click(general, R.id.activity_setting_general_gcm_switch);
		assertFalse(app.prefUtils.isPrefGcmEnable());
		// A new main screen built with GCM off must start no GCM registration. It must instead
		// store a Baidu registration id in the default preferences.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(startedGcmRegistration());
		String key = app.prefUtils.PREF_BAIDU_REGISTRATION_ID;
		waitFor(() -> !android.preference.PreferenceManager.getDefaultSharedPreferences(app)
				.getString(key, "").isEmpty());

		// Deleting needs the confirm dialog's positive button. Afterwards both settings screens
		// finish, no user is stored and the old password no longer logs in.
		click(general, R.id.activity_setting_general_delete_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_positive_button).performClick();
		waitFor(general::isFinishing);
		assertTrue(me.isFinishing());
		assertNull(app.readUser());
		assertEquals("wrong phone number or password", loginMsg(PASSWORD));
	}

	/** The notice switch and quiet hours decide whether a notice sounds; its settings button opens the screen. */
	@Test
	public void noticeSwitchAndQuietHours() throws Exception {
		login();
		SettingGeneralActivity general = open(myself().get(), R.id.actionBar_action_imageview,
				SettingGeneralActivity.class);
		// Quiet hours start at the current hour and last two, so a notice pushed now falls inside
		// them and goes to the silent channel.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		pick(general, R.id.activity_setting_general_quiet_start_picker, hour);
		pick(general, R.id.activity_setting_general_quiet_duration_picker, 2);
		assertEquals(hour, app.prefUtils.getPrefTranslatedNoticeInterruptStartHour());
		assertEquals(2, app.prefUtils.getPrefTranslatedNoticeInterruptDuration());
		assertEquals("ttt_silent", pushedNotice().getChannelId());
		// With quiet hours off the same notice sounds. With the notice switch off it is silent
		// again, quiet hours or not.
		click(general, R.id.activity_setting_general_quiet_switch);
		assertFalse(app.prefUtils.getPrefTranslatedNoticeInterruptSwitch());
		assertEquals("ttt_sound", pushedNotice().getChannelId());
		click(general, R.id.activity_setting_general_notice_switch);
		assertFalse(app.prefUtils.getPrefTranslatedNoticeMessage());
		Notification notice = pushedNotice();
		assertEquals("ttt_silent", notice.getChannelId());

		// Delivering the notice's first action intent to the receiver must start the general
		// settings screen.
		new NotificationSettingReceiver().onReceive(app, shadowOf(notice.actions[0].actionIntent).getSavedIntent());
		assertEquals(SettingGeneralActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each help screen loads the server's page for its key; online help opens the browser. */
	@Test
	public void helpPages() throws Exception {
		// The signup screen's two agreement links each open the agreement screen with a different
		// help key.
		ChangeUserInfoActivity name = AccountJobsTest.signupScreen();
		click(name, R.id.activity_change_profile_agreement_terms_and_conditions_textview);
		assertEquals(SERVER + "help/ttt_agreement_terms_and_conditions", loaded(open(name, AgreementActivity.class).get()));
		click(name, R.id.activity_change_profile_agreement_privacy_policy_textview);
		assertEquals(SERVER + "help/ttt_agreement_privacy_policy", loaded(open(name, AgreementActivity.class).get()));
		assertTrue(http("help/ttt_agreement_privacy_policy").contains("Privacy policy"));

		SettingMyselfActivity me = myself().get();
		assertEquals(SERVER + "help/ttt_verify", loaded(open(me, R.id.activity_verify_layout, SettingVerifyActivity.class)));
		assertTrue(http("help/ttt_verify").contains("Verify a translation"));
		// Online help opens the browser at the URL in the app's string resources, not at a server
		// help page.
		click(me, R.id.activity_help_layout);
		Intent help = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(app.getString(R.string.online_help_url), help.getDataString());

		// The fee page is reached from a call's detail screen, so a call is made first and then
		// opened from the history.
		call();
		SettingMessageHistoryActivity h = history();
		waitFor(() -> ((ListView) h.findViewById(R.id.activity_message_history_listView)).getCount() == 1);
		historyRow(h, "call").performClick();
		OnCallDetailActivity detail = open(h, OnCallDetailActivity.class).get();
		SettingFeeIntroduceActivity fee = open(detail, R.id.activity_introduction_textview, SettingFeeIntroduceActivity.class);
		assertEquals(SERVER + "help/ttt_fee_introduction", loaded(fee));
		assertTrue(http("help/ttt_fee_introduction").contains("1000"));
	}

	/** The version name; the check tells whether the server has a newer version. */
	@Test
	public void about() throws Exception {
		login();
		AboutTTTalkActivity about = open(myself().get(), R.id.activity_about_layout, AboutTTTalkActivity.class);
		assertEquals("Version 2.6.76", text(about, R.id.activity_about_version_textview));
		assertEquals(app.getString(R.string.setting_about_latest), text(about, R.id.activity_about_status_textview));
		// Makes the server report a newer version, so the check must show
		// setting_about_new_version.
		http("operator/version?verCode=2016021914&verName=2.6.77");
		try {
			click(about, R.id.activity_about_check_button);
			String newer = app.getString(R.string.setting_about_new_version);
			waitFor(() -> newer.equals(text(about, R.id.activity_about_status_textview)));
		} finally {
			// Restored in finally, so later runs see the app as the latest version again.
			http("operator/version?verCode=2016021913&verName=2.6.76");
		}
	}
}
