/*
 * Robolectric tests of the main translation screen. Before each test the UTC hour is pinned, a
 * fresh phone number signs up and logs in on the test server, and the version check brings the
 * server's app info. Each test then opens MainActivity with an intent and drives the header input,
 * send, voice, camera and row views. It checks the local rows, the server's copy through operator
 * endpoints, and the intents, toasts and dialogs. Translations are made through operator HTTP
 * calls and reach the app either through an IM "translated" message or through the
 * NoResultMessageReceiver poll. until() is the only wait, and every row helper needs open() to
 * have run first.
 */
package com.calverix.ttt.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.ttt.App;
import com.calverix.ttt.NoResultMessageReceiver;
import com.calverix.ttt.R;
import com.calverix.ttt.TestSupport;
import com.calverix.ttt.VersionCheckReceiver;
import com.calverix.ttt.http.HttpServer;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.sqlite.MessageProvider;
import com.calverix.ttt.sqlite.TableContent.MessageTable;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.impl.LoginTask;
import com.calverix.ttt.task.impl.RetrieveUserTask;
import com.calverix.ttt.ui.FullScreenActivity;
import com.calverix.ttt.ui.GraffitiViewActivity;
import com.calverix.ttt.ui.ImageViewActivity;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.ui.dialog.VoicePopupWindow;
import com.calverix.ttt.ui.user.MyWalletActivity;
import com.calverix.ttt.utils.DateCommonUtils;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.RecordButton;
import com.tencent.TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * main and list are replaced by every open(), and all row and view helpers read them.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationJobsTest {
	private App app;
	private MainActivity main;
	private ListView list;
	/**
	 * Static mock that pins the hour from DateCommonUtils. It must be closed after each test, and
	 * a test that needs another hour closes it before opening a new one.
	 */
	private MockedStatic<DateCommonUtils> hours;

	@Before
	public void logIn() throws Exception {
		// Hour 10 lies inside operating hours, where no stop dialog appears, unlike hour 19 in
		// stopOperations.
		hours = TestSupport.utcHour(10);
		TestSupport.startServer();
		TIMManager.getInstance().reset();
		app = (App) RuntimeEnvironment.getApplication();
		// A new number for every test, so each account starts with the same 5,000-point balance
		// and no messages.
		String tel = TestSupport.newTel();
		app.getHttpServer().signup(tel, "secret1");
		run(new LoginTask(app, tel, "secret1", false));
		// the version check alarm, due at the start, brings the server's info (file addresses)
		new VersionCheckReceiver().onReceive(app, shadowOf(app.versionCheckPendingIntent).getSavedIntent());
		// Later steps build file addresses from the server info, so the test waits until it is
		// stored.
		until(() -> app.readServerAppInfo() != null);
	}

	@After
	public void closeHours() {
		hours.close();
	}

	private void open(Intent intent) {
		// Builds and sets up a new main screen and points main and list at it; earlier references
		// become stale.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		list = main.findViewById(R.id.activity_history_listview);
	}

	private <T extends View> T v(int id) {
		return main.findViewById(id);
	}

	/** Idles the main looper (its clock too) until the condition holds; the machine may be busy. */
	private void until(Callable<Boolean> c) throws Exception {
		// Each round advances the main looper's clock by 150 ms, running whatever falls due, then
		// checks the condition. It sleeps 30 ms between rounds and fails with "timed out" once 60
		// seconds of real time have passed.
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(30)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			if (c.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	private void run(GenericTask task) throws Exception {
		// The background part runs on AsyncTask's executor, while the completion reaches the main
		// looper. That is why the wait goes through until() rather than a plain loop.
		task.execute();
		until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	private View row(int i) {
		// Offsets past the list headers, so 0 is the newest message row. It is null until the list
		// has laid that child out, which is why callers test row(0) != null.
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	private String rowText(int i) {
		// The left bubble shows the request status or the translation, depending on the message
		// state.
		return ((TextView) row(i).findViewById(R.id.item_ttt_left_content_textview)).getText().toString();
	}

	private Collection<ContentObserver> observers() {
		return shadowOf(app.getContentResolver()).getContentObservers(MessageProvider.CONTENT_URI);
	}

	private String s(int id) {
		return app.getString(id);
	}

	private EditText input() {
		return v(R.id.view_main_header_message_edittext);
	}

	/** The newest row's message as stored. */
	private Message newest() {
		// The adapter's items are Cursors; the one just past the headers is parsed into the newest
		// stored message, including its server messageid.
		return MessageTable.parseCursor((Cursor) list.getItemAtPosition(list.getHeaderViewsCount()));
	}

	/** Types the text, taps send and waits until the row shows it is requested. */
	private Message send(String text) throws Exception {
		input().setText(text);
		// The wait is on the row, not the send, because the row reaches the requesting status only
		// after the server has accepted the request.
		v(R.id.view_main_header_send_imageview).performClick();
		until(() -> row(0) != null && rowText(0).equals(s(R.string.message_status_text_requesting)));
		return newest();
	}

	/** A translator translates the message on the server. */
	private static void translate(Message m, String to) throws Exception {
		// r is passed as the assertion message, so a refused translation shows the server's reply.
		String r = TestSupport.http("operator/translate?messageid=" + m.getMessageid() + "&to_content="
				+ URLEncoder.encode(to, "UTF-8"));
		assertTrue(r, r.contains("\"success\":true"));
	}

	/** The server's copy of the message, as an operator lists it. */
	private static JSONObject held(long messageid) throws Exception {
		// Returns null when the server holds no message with that id; rowMenuFollowsStatus relies
		// on this while it waits.
		JSONArray all = new JSONObject(TestSupport.http("operator/messages")).getJSONArray("data");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getLong("messageid") == messageid)
				return all.getJSONObject(i);
		return null;
	}

	/** The whole balance goes on a translated 500 s voice message, then the app reloads the user. */
	private void spendAll() throws Exception {
		HttpServer server = app.getHttpServer();
		// A 500-second voice message built from an uploaded recording, with local id 1. Its
		// translation is charged, and reloading the user must show a balance of exactly 0.
		Message m = MainActivity.getMessage(app, server.uploadFile(recording("long.amr"), "voice", null),
				null, 500, "voice");
		m.setId(1);
		translate(server.requestTranslate(m), "x");
		run(new RetrieveUserTask(app, app.readUser().getId()));
		assertEquals(0, app.readUser().getBalance(), 0);
	}

	/** What the microphone leaves: an AMR file in the voice folder. */
	private File recording(String name) throws Exception {
		File f = new File(Utils.getVoiceFolder(app), name);
		// The name is written after the AMR header, so different recordings differ in bytes and
		// the byte comparison in sendVoice cannot match by chance.
		Files.write(f.toPath(), ("#!AMR\n" + name).getBytes());
		return f;
	}

	/** The device's player knows the file as lasting ms. */
	private void playable(File f, int ms) {
		// Registers a duration of ms and no preparation delay for the file's path; the shadow
		// player accepts only data sources it has media info for.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
	}

	/** Long-presses the row's bubble; the labels of the menu it opens. */
	private List<String> menu(int i) {
		// Long-presses the right bubble and reads each IconTitle label of the menu dialog that
		// opens.
		row(i).findViewById(R.id.item_ttt_right_from_layout).performLongClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_menu_listview);
		List<String> labels = new ArrayList<>();
		for (int k = 0; k < menu.getCount(); k++)
			labels.add(((MyCustomDialog.IconTitle) menu.getItemAtPosition(k)).title);
		return labels;
	}

	private void pick(int k) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_menu_listview))
				.performItemClick(null, k, k);
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_message_textview))
				.getText().toString();
	}

	private static void okDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_positive_button).performClick();
	}

	@Test
	public void sendText() throws Exception {
		open(new Intent());
		input().setText("Good morning");
		// The counters and fee follow the typed text before any send; the balance is the new
		// account's starting 5,000 points.
		assertEquals("6 characters", ((TextView) v(R.id.view_main_header_cnt_text)).getText().toString());
		assertEquals("Fee: 12 points", ((TextView) v(R.id.view_main_header_cost_text)).getText().toString());
		assertEquals("Balance: 5,000 points", ((TextView) v(R.id.view_main_header_balance_text)).getText().toString());
		Message m = send("Good morning");
		// A successful send clears the box.
		assertEquals("", input().getText().toString());
		JSONObject held = held(m.getMessageid());
		assertEquals("Good morning", held.getString("from_content"));
		assertEquals(1, held.getInt("message_status"));
		// Requesting does not charge; the fee is taken when the translation arrives, as
		// receiveTranslation shows.
		assertEquals(5000, app.getHttpServer().getUser(app.readUser().getId()).getBalance(), 0);
	}

	/** Nothing to send, the length limit, and a fee above the balance. */
	@Test
	public void sendRules() throws Exception {
		open(new Intent());
		v(R.id.view_main_header_send_imageview).performClick();
		// One row means the header alone: an empty send adds nothing.
		assertEquals(s(R.string.no_message_to_translate), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		// The box keeps 100 of 120 CJK characters and refuses an append beyond that, while Latin
		// text is cut at 199 characters.
		input().setText(new String(new char[120]).replace('\0', '字'));
		assertEquals(100, input().length());
		input().append("abc");
		assertEquals(100, input().length());
		input().setText(new String(new char[250]).replace('\0', 'a'));
		assertEquals(199, input().length());
		spendAll();
		// With a zero balance, typing alone raises the no_cash dialog, and its OK button opens the
		// wallet.
		input().setText("Hi");
		assertEquals(s(R.string.no_cash), dialogText());
		okDialog();
		assertEquals(MyWalletActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void receiveTranslation() throws Exception {
		open(new Intent());
		Message first = send("Good night");
		translate(first, "Wan an");
		// The IM message carries only the local id; the app fetches the translation itself.
		TIMManager.getInstance().deliverMessage("admin", "translated",
				("{\"local_id\":\"" + first.getId() + "\"}").getBytes());
		until(() -> rowText(0).equals("Wan an"));
		assertEquals(10, newest().getFee(), 0);
		// 5,000 less the 10-point fee gives 4,990 once the user is reloaded.
		until(() -> app.readUser().getBalance() == 4990);

		Message second = send("See you");
		translate(second, "Zai jian");
		// The second translation arrives without an IM message, by running the poll with its
		// alarm's intent. It must not change the first message's stored translation.
		new NoResultMessageReceiver().onReceive(app,
				shadowOf(app.retrieveNoResultMessagePendingIntent).getSavedIntent());
		until(() -> rowText(0).equals("Zai jian"));
		assertEquals("Wan an", app.messageDAO.fetchMessage(first.getId()).getTo_content());
	}

	/** A message the translator cannot translate: the poll shows it so; nothing charged, nothing waits. */
	@Test
	public void cannotTranslate() throws Exception {
		open(new Intent());
		Message m = send("Qwxz");
		// The operator marks the message untranslatable. The poll then shows cannot_translate, the
		// balance stays at 5,000, and back shows press_again_to_exit because no message awaits a
		// result.
		TestSupport.http("operator/translate?cannot=1&messageid=" + m.getMessageid());
		new NoResultMessageReceiver().onReceive(app,
				shadowOf(app.retrieveNoResultMessagePendingIntent).getSavedIntent());
		until(() -> rowText(0).equals(s(R.string.cannot_translate)));
		assertEquals(5000, app.getHttpServer().getUser(app.readUser().getId()).getBalance(), 0);
		main.onBackPressed();
		assertEquals(s(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendVoice() throws Exception {
		open(new Intent());
		v(R.id.view_main_header_voice_imageview).performClick();
		// The voice icon starts the recording popup for a result, which is then built from that
		// very intent.
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		VoicePopupWindow popup = Robolectric.buildActivity(VoicePopupWindow.class, ask.intent).setup().get();
		File rec = recording("rec.amr");
		playable(rec, 3000);
		// The record button's private listener is read by reflection and called as if the
		// microphone had finished the recording.
		RecordButton.OnFinishedRecordListener mic = ReflectionHelpers.getField(
				popup.findViewById(R.id.voice_pop_window_record_button), "listener");
		mic.onFinishedRecord(rec);
		assertTrue(popup.isFinishing());
		// The popup's result is fed back to the main screen, which sends the recording.
		shadowOf(main).receiveResult(ask.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		until(() -> row(0) != null && rowText(0).equals(s(R.string.message_status_text_requesting)));
		Message m = newest();
		JSONObject held = held(m.getMessageid());
		assertEquals("voice", held.getString("file_type"));
		// The 3,000 ms recording is stored on the server as length 3.
		assertEquals(3, held.getInt("from_content_length"));
		// the recording went out once: send with an empty box has nothing to send
		v(R.id.view_main_header_send_imageview).performClick();
		assertTrue(ShadowToast.showedToast(s(R.string.no_message_to_translate)));

		// the row fetches the server's file, which has another name than the recording
		File fetched = new File(Utils.getVoiceFolder(app), m.getFile_path() + ".amr");
		until(fetched::exists);
		assertArrayEquals(Files.readAllBytes(rec.toPath()), Files.readAllBytes(fetched.toPath()));
		playable(fetched, 3000);
		row(0).findViewById(R.id.item_ttt_right_from_layout).performClick();
		assertTrue(app.mPlayer.isPlaying());
		// A tap plays the downloaded file and shows the row's progress bar.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_chatting_voice_play_process_bar).getVisibility());
	}

	private static void stroke(View canvas, float y) {
		// Draws a horizontal stroke from 20% to 80% of the width at fraction y of the height, as
		// one down, move and up sequence.
		float w = canvas.getWidth(), h = canvas.getHeight() * y;
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.2f, h, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w * 0.8f, h, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w * 0.8f, h, 0));
	}

	@Test
	public void sendPhoto() throws Exception {
		open(new Intent());
		v(R.id.view_main_header_camera_imageview).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 400x600 white JPEG is written where the app expects the camera's output before
		// RESULT_OK is returned.
		Bitmap shot = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(ImageManager.mCameraImgPath)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		// A taken photo leads to the drawing screen, whose canvas is the first child of its
		// layout.
		ShadowActivity.IntentForResult draw = shadowOf(main).getNextStartedActivityForResult();
		GraffitiViewActivity graffiti = Robolectric.buildActivity(GraffitiViewActivity.class, draw.intent).setup().get();
		View canvas = ((ViewGroup) graffiti.findViewById(R.id.activity_graffti_view_layout)).getChildAt(0);
		stroke(canvas, 0.25f);
		stroke(canvas, 0.75f);
		// Two strokes, then clear and save; idle lets the clear take effect before the save.
		graffiti.findViewById(R.id.activity_graffti_view_clear_button).performClick();
		TestSupport.idle();
		graffiti.findViewById(R.id.activity_graffti_view_save_button).performClick();
		until(graffiti::isFinishing);
		shadowOf(main).receiveResult(draw.intent, shadowOf(graffiti).getResultCode(), shadowOf(graffiti).getResultIntent());
		until(() -> row(0) != null && rowText(0).equals(s(R.string.message_status_text_requesting)));
		Message m = newest();
		assertEquals("photo", held(m.getMessageid()).getString("file_type"));

		// the server holds the JPEG drawn on: the photo as GraffitiViewActivity decodes it, at half size
		Bitmap sent = BitmapFactory.decodeStream(new URL(TestSupport.SERVER + "files/original/" + m.getFile_path()).openStream());
		// 400x600 halved gives 200x300.
		assertEquals(200, sent.getWidth());
		assertEquals(300, sent.getHeight());

		ImageView thumb = row(0).findViewById(R.id.item_chatting_photo_imageview);
		// The thumbnail's tag becomes the server path once the image is bound; tapping it opens
		// the full image screen, whose view gets the same tag.
		until(() -> m.getFile_path().equals(thumb.getTag()));
		thumb.performClick();
		ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		until(() -> m.getFile_path().equals(image.findViewById(R.id.activity_image_imageview).getTag()));
	}

	@Test
	public void rowActions() throws Exception {
		open(new Intent());
		Message m = send("Thank you");
		translate(m, "Xie xie");
		TIMManager.getInstance().deliverMessage("admin", "translated",
				("{\"local_id\":\"" + m.getId() + "\"}").getBytes());
		until(() -> rowText(0).equals("Xie xie"));
		View row = row(0);
		// A touch on a translated row shows its action buttons.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_ttt_left_to_action_layout).getVisibility());

		// Without English marked available, the shadow text-to-speech engine would not speak the
		// translation.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		row.findViewById(R.id.item_ttt_left_to_tts_button).performClick();
		assertEquals("Xie xie", shadowOf(app.getTTS()).getLastSpokenText());
		row.findViewById(R.id.item_ttt_left_to_full_screen_button).performClick();
		TextView large = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get().findViewById(R.id.activity_full_screen_message_textview);
		assertEquals("Xie xie", large.getText().toString());
		row.findViewById(R.id.item_ttt_left_to_copy_button).performClick();
		assertEquals("Xie xie", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		row.findViewById(R.id.item_ttt_left_to_share_button).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Xie xie", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		// A translated row's menu offers only verify. Confirming it sets verify status 1 locally
		// and on the server and shows send_request_success.
		assertEquals(Arrays.asList(s(R.string.message_action_verify)), menu(0));
		pick(0);
		okDialog();
		until(() -> app.messageDAO.fetchMessage(m.getId()).getVerify_status() == 1);
		assertEquals(1, held(m.getMessageid()).getInt("verify_status"));
		assertEquals(s(R.string.send_request_success), ShadowToast.getTextOfLatestToast());
	}

	/** The long-press menu of a failed row and of a requested one. */
	@Test
	public void rowMenuFollowsStatus() throws Exception {
		open(new Intent());
		spendAll();
		input().setText("Hello again");
		v(R.id.view_main_header_send_imageview).performClick();
		// With a zero balance the request fails, and the row's menu offers only a new request.
		until(() -> row(0) != null && rowText(0).equals(s(R.string.send_failure)));
		assertEquals(Arrays.asList(s(R.string.message_action_request_translate_again)), menu(0));
		// Recharges the account first, so the repeated request can succeed.
		TestSupport.http("operator/recharge?amount=100&tel=" + app.readUser().getTel());
		pick(0);
		// After the new request is held by the server the row shows requesting, and its menu
		// offers only retrieval. That menu is still open when pick(0) retrieves the translation.
		until(() -> held(newest().getMessageid()) != null);
		assertEquals(s(R.string.message_status_text_requesting), rowText(0));
		assertEquals(Arrays.asList(s(R.string.message_action_retrieve_message)), menu(0));
		translate(newest(), "Ni hao");
		pick(0);
		until(() -> rowText(0).equals("Ni hao"));
	}

	@Test
	public void sharedText() throws Exception {
		// A shared plain text fills the box and shows the memo layout.
		open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Where is the station?"));
		assertEquals("Where is the station?", input().getText().toString());
		assertEquals(View.VISIBLE, v(R.id.view_main_header_send_memo_layout).getVisibility());

		// the main screen is already open: the host hands the share to it as a new intent
		ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = open.get();
		// An open screen receives the next share through newIntent, and that share replaces the
		// box's text.
		open.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Is it far?"));
		assertEquals("Is it far?", input().getText().toString());
	}

	@Test
	public void backTwice() throws Exception {
		open(new Intent());
		// The first back only warns; the second finishes the screen.
		main.onBackPressed();
		assertEquals(s(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		open(new Intent());
		send("Hello");
		main.onBackPressed();
		// A message still awaiting its result changes the warning to no_result_to_exit.
		assertEquals(s(R.string.no_result_to_exit), ShadowToast.getTextOfLatestToast());

		// a screen resumed again and again observes the messages once, and not after it is gone
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, new Intent()).setup()
				.pause().resume().pause().resume();
		// The observer is read by reflection. After two pause and resume cycles it must be
		// registered exactly once, and it must be gone after destroy.
		Object observer = ReflectionHelpers.getField(again.get(), "tttObserver");
		assertEquals(1, Collections.frequency(observers(), observer));
		again.pause().stop().destroy();
		assertFalse(observers().contains(observer));
	}

	@Test
	public void stopOperations() throws Exception {
		// Hour 19 is outside operating hours: opening shows the stop dialog, and sending or
		// calling only toasts.
		hours.close();
		hours = TestSupport.utcHour(19);
		open(new Intent());
		assertEquals(s(R.string.stop_operations), dialogText());
		okDialog();
		input().setText("Hello");
		v(R.id.view_main_header_send_imageview).performClick();
		assertTrue(ShadowToast.showedToast(s(R.string.stop_operations)));
		// The refused send leaves no message awaiting a result.
		assertEquals("", app.messageDAO.fetchNoResultMessages());
		ShadowToast.reset();
		// Waits for the AV context, so the call tap happens with it ready; the tap is still
		// refused, the button stays enabled and no screen starts.
		until(() -> app.getQavsdkControl().hasAVContext());
		v(R.id.view_main_header_call_imageview).performClick();
		assertTrue(ShadowToast.showedToast(s(R.string.stop_operations)));
		assertTrue(v(R.id.view_main_header_call_imageview).isEnabled());
		TestSupport.idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		hours.close();
		// Back at hour 10, with the dialog record reset, a new screen shows no dialog.
		hours = TestSupport.utcHour(10);
		ShadowDialog.reset();
		open(new Intent());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** A row that showed a finished message without translation shows the next one's; a voice row without its file can't play. */
	@Test
	public void rowsBindEachMessageAfresh() throws Exception {
		open(new Intent());
		Message done = SettingsJobsTest.message(1, "text", "Qwxz", null);
		// Both finished messages have status 3; only the second carries a translation.
		done.setMessage_status(3);
		Message translated = SettingsJobsTest.message(2, "text", "Ni hao", null);
		translated.setMessage_status(3);
		translated.setTo_content("Hello");
		MessageProvider.insertMessage(app.getContentResolver(), done);
		MessageProvider.insertMessage(app.getContentResolver(), translated);
		// The header and two rows make three. The message inserted last is newest, so position 1
		// is the translated one and position 2 the one without a translation.
		until(() -> list.getCount() == 3);
		// The message without a translation hides the content view. The same view, rebound at
		// position 1, must show the translation and be VISIBLE again.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.item_ttt_left_content_textview).getVisibility());
		TextView again = list.getAdapter().getView(1, row, list).findViewById(R.id.item_ttt_left_content_textview);
		assertEquals("Hello", again.getText().toString());
		assertEquals(View.VISIBLE, again.getVisibility());

		// A finished voice message with no file path cannot play when its bubble is tapped.
		Message voice = SettingsJobsTest.message(3, "voice", "", null);
		voice.setMessage_status(3);
		MessageProvider.insertMessage(app.getContentResolver(), voice);
		until(() -> list.getCount() == 4);
		row(0).findViewById(R.id.item_ttt_right_from_layout).performClick();
		assertEquals(s(R.string.play_voice_failure), ShadowToast.getTextOfLatestToast());
	}
}
