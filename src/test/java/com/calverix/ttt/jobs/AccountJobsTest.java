/*
 * Runs the myself screen and the account screens under it against the local backend, building each
 * activity with Robolectric from the intent the previous screen started, as a user's taps would.
 * The static helpers share the application and the current phone number. start or login must run
 * first; after that myself, userInfo and open walk the chain of screens, while server and http
 * check what the backend now holds. Each test signs up a fresh number so it works on its own
 * account. Tests that change server-wide settings restore them in a finally block.
 */
package com.calverix.ttt.jobs;

import static com.calverix.ttt.TestSupport.http;
import static com.calverix.ttt.TestSupport.idle;
import static com.calverix.ttt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.TestSupport;
import com.calverix.ttt.VersionCheckReceiver;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.impl.LoginTask;
import com.calverix.ttt.task.impl.SignupTask;
import com.calverix.ttt.task.impl.UserProfileChangeTask;
import com.calverix.ttt.ui.LoginLoadingActivity;
import com.calverix.ttt.ui.LoginSignupActivity;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.setting.AboutTTTalkActivity;
import com.calverix.ttt.ui.setting.AnnouncementActivity;
import com.calverix.ttt.ui.setting.SettingGeneralActivity;
import com.calverix.ttt.ui.setting.SettingMessageHistoryActivity;
import com.calverix.ttt.ui.setting.SettingMyselfActivity;
import com.calverix.ttt.ui.setting.SettingQaActivity;
import com.calverix.ttt.ui.setting.SettingRechargeHistoryActivity;
import com.calverix.ttt.ui.setting.SettingVerifyActivity;
import com.calverix.ttt.ui.user.BindEmailActivity;
import com.calverix.ttt.ui.user.ChangePasswordActivity;
import com.calverix.ttt.ui.user.ChangePhotoActivity;
import com.calverix.ttt.ui.user.ChangeUserInfoActivity;
import com.calverix.ttt.ui.user.MyWalletActivity;
import com.calverix.ttt.ui.user.UserInfoActivity;
import com.tencent.TIMManager;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The myself screen and the account screens under it, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The sign-up password of every account made here; the password tests log in with it to see
	 * whether it still works.
	 */
	static final String PASSWORD = "secret1";
	/**
	 * Set by start and read by every helper; tel is set by login and signupScreen and compared
	 * with what the screens and the server show.
	 */
	static App app;
	static String tel;

	/** A new account signed up and logged in as LoginLoadingActivity leaves it, server info kept. */
	static void login(String account) throws Exception {
		start();
		tel = account;
		// Each task runs to completion, listener included, before the next starts, so the log-in
		// finds the account the sign-up made.
		TestSupport.run(new SignupTask(app, tel, PASSWORD));
		TestSupport.run(new LoginTask(app, tel, PASSWORD, false));
		// Stores the logged-in user in the user table too, which the screens read.
		app.userDAO.mergeUser(app.readUser());
		versionAlarm();
	}

	static void login() throws Exception {
		login(TestSupport.newTel());
	}

	/**
	 * Gives a test a clean state: the backend is started or found running, leftovers of earlier
	 * tests settle, and the TIM manager is reset. It must run before anything that reads app.
	 */
	static void start() throws Exception {
		TestSupport.startServer();
		TIMManager.getInstance().reset();
		app = (App) RuntimeEnvironment.getApplication();
		// Butter Knife's click debounce is one static flag, re-set by a post a finished test may have left behind
		Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
		debounce.setAccessible(true);
		// The field is static, hence the null target; setting it true lets this test's first click
		// through.
		debounce.setBoolean(null, true);
	}

	/** Plays the version-check alarm App.onCreate set and waits for its result. */
	static void versionAlarm() throws Exception {
		// Cleared first, so the wait below ends on this run's result and not on an earlier one.
		app.versionChecked = false;
		// Delivers the intent saved in the alarm's PendingIntent straight to the receiver instead
		// of waiting for the alarm.
		new VersionCheckReceiver().onReceive(app, shadowOf(app.versionCheckPendingIntent).getSavedIntent());
		waitFor(() -> app.versionChecked);
	}

	/** MainActivity, then its top-bar button. */
	static ActivityController<SettingMyselfActivity> myself() {
		// setup creates, starts and resumes the main screen, so its views and click handlers are
		// live.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.actionBar_action_imageview);
		return open(main, SettingMyselfActivity.class);
	}

	/** The screen the activity just started, built from that intent. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
		// Pops the oldest intent this activity started; if another screen is queued first, the
		// class assertion fails, and with none queued the call fails too.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		// The new screen gets the very intent that was started, extras included.
		return Robolectric.buildActivity(c, intent).setup();
	}

	/**
	 * Taps a row, then returns the screen that tap started, fully set up.
	 */
	static <T extends Activity> T open(Activity from, int row, Class<T> c) {
		click(from, row);
		return open(from, c).get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted to the main looper, such as starting the next screen or
		// showing a toast.
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Text of the newest toast; startServer resets toasts, so one left by an earlier test is not
	 * seen.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static View row(Activity a, int list, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// Builds the row view straight from the adapter with no view to reuse, so it shows the
		// adapter's current data for that position.
		return v.getAdapter().getView(position, null, v);
	}

	/** The sign-up form of the launcher screen, then the name screen it opens. */
	static ChangeUserInfoActivity signupScreen() throws Exception {
		start();
		versionAlarm();
		tel = TestSupport.newTel();
		// The launcher's sign-up form is filled by setting text directly and submitted with its
		// button; the name screen opens only after the server replies.
		LoginSignupActivity signup = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
		type(signup, R.id.activity_login_signup_tel_edittext, tel);
		type(signup, R.id.activity_login_signup_password_edittext, PASSWORD);
		click(signup, R.id.activity_login_signup_signup_button);
		// A one-slot array, because the lambda below cannot assign a local variable.
		Intent[] mine = new Intent[1];
		waitFor(() -> { // this sign-up's screen, past any a previous test's late task opened
			Intent i = shadowOf(signup).getNextStartedActivity();
			Object user = i == null ? null : i.getSerializableExtra(ChangeUserInfoActivity.EXTRA_USER);
			// Only a screen carrying a user with this test's number counts; other intents are
			// popped and skipped.
			if (user instanceof User && tel.equals(((User) user).getTel()))
				mine[0] = i;
			return mine[0] != null;
		});
		// The name screen is built from the matching intent, so it receives this sign-up's user.
		return Robolectric.buildActivity(ChangeUserInfoActivity.class, mine[0]).setup().get();
	}

	/** From a screen that just opened ChangePhotoActivity: allow, pick the album's picture, return. */
	static String pickPhoto(Activity from) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The provider chooses the file path, and reading the DATA column back gives where the
		// bytes must go.
		Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = app.getContentResolver().query(picture, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		// Parent folders may not exist yet, and ImageIO cannot create the file without them.
		file.getParentFile().mkdirs();
		// A real, decodable 64 × 48 PNG, so code that loads the picture gets an image rather than
		// an empty file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		ChangePhotoActivity photo = open(from, ChangePhotoActivity.class).get();
		String permission = "android.permission.READ_EXTERNAL_STORAGE";
		// The album screen must ask for read access before listing pictures; granting it and
		// answering the request lets it load the album.
		assertEquals(permission, shadowOf(photo).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(permission);
		photo.onRequestPermissionsResult(1, new String[] { permission },
				new int[] { PackageManager.PERMISSION_GRANTED });
		GridView grid = (GridView) photo.findViewById(R.id.activity_change_photo_gridview);
		// Exactly one picture: the one inserted above.
		assertEquals(1, grid.getCount());
		// Taps the first grid cell as a user would, passing the cell's view, position 0 and id 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The picture is uploaded in the background, and the screen finishes with RESULT_OK only
		// once that is done.
		waitFor(photo::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		// Hands the result back to the screen that opened the album, as the system would on
		// return.
		shadowOf(from).receiveResult(photo.getIntent(), Activity.RESULT_OK, null);
		// The stored user now holds the uploaded picture's URL, which the tests compare with the
		// server and with the view tags.
		return app.readUser().getPic_url();
	}

	/** The account as the server now holds it. */
	static User server() throws Exception {
		// Asks the backend directly by the stored user's id, without going through any screen.
		return app.getHttpServer().getUser(app.readUser().getId());
	}

	static UserInfoActivity userInfo() {
		// Main screen, myself screen, then the user-info row.
		return open(myself().get(), R.id.activity_userinfo_layout, UserInfoActivity.class);
	}

	/** Phone, balance, the new-version mark, and each row's screen. */
	@Test
	public void myselfScreen() throws Exception {
		login();
		ActivityController<SettingMyselfActivity> controller = myself();
		SettingMyselfActivity me = controller.get();
		assertEquals(tel, text(me, R.id.activity_tel_textview));
		// The balance is shown with a thousands separator; a new account starts with the 5000
		// sign-up bonus that the recharge history lists.
		assertEquals("5,000", text(me, R.id.activity_balance_textview));
		View mark = me.findViewById(R.id.activity_about_submenu_new_mark);
		// Hidden while the server's version is not newer than the app's.
		assertEquals(View.GONE, mark.getVisibility());

		int[] rows = { R.id.activity_userinfo_layout, R.id.activity_action_announcement_layout,
				R.id.activity_action_wallet_layout, R.id.activity_action_message_history_layout,
				R.id.activity_verify_layout, R.id.activity_qa_layout, R.id.activity_about_layout,
				R.id.actionBar_action_imageview };
		Class<?>[] screens = { UserInfoActivity.class, AnnouncementActivity.class,
				MyWalletActivity.class, SettingMessageHistoryActivity.class,
				SettingVerifyActivity.class, SettingQaActivity.class, AboutTTTalkActivity.class,
				SettingGeneralActivity.class };
		// Each tap queues one started intent and each check pops one, so rows and screens must
		// stay in the same order.
		for (int i = 0; i < rows.length; i++) {
			click(me, rows[i]);
			assertEquals(screens[i].getName(),
					shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}

		// Raises the server's version through its operator side; the finally block sets it back so
		// later tests see no new version.
		http("operator/version?verCode=2016021914&verName=2.6.77");
		try {
			versionAlarm();
			// The mark is checked again on resume, so a pause and a resume are enough to show it.
			controller.pause().resume();
			assertEquals(View.VISIBLE, mark.getVisibility());
		} finally {
			http("operator/version?verCode=2016021913&verName=2.6.76");
		}
	}

	/** Name and account; the bind-email row shows for a phone account. */
	@Test
	public void userInfoScreen() throws Exception {
		login();
		// Sets the full name on the server before the screens load, so the info screen shows it.
		TestSupport.run(new UserProfileChangeTask(app, "change_column", "fullname", "Ann Lee"));
		UserInfoActivity info = userInfo();
		assertEquals("Ann Lee", text(info, R.id.activity_nickname_textview));
		assertEquals(tel, text(info, R.id.activity_account_textview));
		assertEquals(View.VISIBLE, info.findViewById(R.id.activity_bind_email_layout).getVisibility());
	}

	/** An account that logs in with a mail address has no bind-email row. */
	@Test
	public void mailAccountHasNoBindEmailRow() throws Exception {
		login("ann" + TestSupport.newTel() + "@example.com");
		UserInfoActivity info = userInfo();
		assertEquals(tel, text(info, R.id.activity_account_textview));
		// INVISIBLE rather than GONE, so the row still takes its space in the layout.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.activity_bind_email_layout).getVisibility());
	}

	/** A valid address, typed with capitals and spaces, is saved on the server and stored, on a Turkish phone too. */
	@Test
	public void bindEmail() throws Exception {
		login();
		BindEmailActivity bind = open(userInfo(), R.id.activity_bind_email_layout, BindEmailActivity.class);
		// The leading space and capitals are deliberate: the stored address must come back trimmed
		// and in lower case.
		type(bind, R.id.activity_bind_email_edittext, " Ivy" + tel + "@Example.com");
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			click(bind, R.id.activity_bind_email_button);
		} finally {
			Locale.setDefault(locale);
		}
		waitFor(bind::isFinishing);
		// The screen finishes after the server has saved the address, so the newest toast is the
		// save message.
		assertEquals(app.getString(R.string.save_success), toast());
		String mail = "ivy" + tel + "@example.com";
		assertEquals(mail, app.prefUtils.readUser().getEmail());
		assertEquals(mail, server().getEmail());
	}

	/** Empty and malformed input send nothing; an address in use shows the server's message. */
	@Test
	public void bindEmailRefusals() throws Exception {
		login();
		String taken = "bob" + tel + "@example.com";
		// Registers the address as another account's log-in straight through the HTTP client, so
		// binding it here must fail.
		app.getHttpServer().signup(taken, PASSWORD);
		BindEmailActivity bind = open(userInfo(), R.id.activity_bind_email_layout, BindEmailActivity.class);
		// Empty field: refused before anything is sent.
		click(bind, R.id.activity_bind_email_button);
		assertEquals(app.getString(R.string.please_input_email_or_telphone), toast());
		// An address with nothing after the @ is refused as malformed.
		type(bind, R.id.activity_bind_email_edittext, "bob@");
		click(bind, R.id.activity_bind_email_button);
		assertEquals(app.getString(R.string.please_right_input_email_or_telphone), toast());
		// Neither refusal reached the server.
		assertEquals("", server().getEmail());

		type(bind, R.id.activity_bind_email_edittext, taken);
		click(bind, R.id.activity_bind_email_button);
		// The screen closes even though the server refused, and the toast carries the server's own
		// text.
		waitFor(bind::isFinishing);
		assertEquals("this e-mail is already in use", toast());
		assertEquals("", server().getEmail());
	}

	/** After sign-up, a portrait and a name are saved, then the log-in goes on with the introduction. */
	@Test
	public void changeNameAfterSignup() throws Exception {
		ChangeUserInfoActivity name = signupScreen();
		click(name, R.id.activity_change_profile_portrait_imageview);
		String pic = pickPhoto(name);
		View portrait = name.findViewById(R.id.activity_change_profile_portrait_imageview);
		// The portrait view's tag is set to the picture URL once the upload result reaches this
		// screen.
		waitFor(() -> pic.equals(portrait.getTag()));

		// Spaces around the name are trimmed before saving, as the server's value shows.
		type(name, R.id.activity_change_profile_fullname_text, " Ann Lee ");
		// Both agreement boxes must be ticked before the save goes out.
		click(name, R.id.activity_change_profile_agreement_terms_and_conditions_checkbox);
		click(name, R.id.activity_change_profile_agreement_privacy_policy_checkbox);
		click(name, R.id.activity_change_profile_button);
		waitFor(() -> app.getString(R.string.save_success).equals(toast()));
		Intent next;
		do // past any screen a previous test's late task opened
			next = shadowOf(name).getNextStartedActivity();
		while (!LoginLoadingActivity.class.getName().equals(next.getComponent().getClassName()));
		// The loading screen continues the log-in with this number and is told to open the
		// introduction.
		assertEquals(tel, next.getStringExtra(LoginLoadingActivity.PREF_USERINFO_NAME));
		assertTrue(next.getBooleanExtra(LoginLoadingActivity.PREF_USERINFO_IS_OPEN_INTRODUCTION, false));
		assertEquals("Ann Lee", server().getFullname());
		assertEquals(pic, server().getPic_url());
	}

	/** An empty name, a name holding the phone number, an unticked agreement: nothing is sent. */
	@Test
	public void changeNameRefusals() throws Exception {
		ChangeUserInfoActivity name = signupScreen();
		// No name typed: the inline error shows and nothing is sent.
		click(name, R.id.activity_change_profile_button);
		assertEquals(View.VISIBLE, name.findViewById(R.id.activity_change_profile_fullname_error_text).getVisibility());
		// A name that holds the account's phone number is refused with a toast.
		type(name, R.id.activity_change_profile_fullname_text, "Ann " + tel);
		click(name, R.id.activity_change_profile_button);
		assertEquals(app.getString(R.string.tel_should_not_public), toast());
		type(name, R.id.activity_change_profile_fullname_text, "Ann");
		// Only one box is ticked: the agreement error shows, and the name error set by the first
		// tap is hidden again.
		click(name, R.id.activity_change_profile_agreement_terms_and_conditions_checkbox);
		click(name, R.id.activity_change_profile_button);
		assertEquals(View.VISIBLE, name.findViewById(R.id.activity_change_profile_checked_error_text).getVisibility());
		assertEquals(View.INVISIBLE, name.findViewById(R.id.activity_change_profile_fullname_error_text).getVisibility());
		// After the looper runs, no screen has been started and the server still holds an empty
		// name.
		idle();
		assertEquals(null, shadowOf(name).getNextStartedActivity());
		assertEquals("", server().getFullname());
	}

	/** The album's picture becomes the portrait on the server and on both screens. */
	@Test
	public void changePortrait() throws Exception {
		login();
		SettingMyselfActivity me = myself().get();
		UserInfoActivity info = open(me, R.id.activity_userinfo_layout, UserInfoActivity.class);
		// Tapping the portrait opens the album screen that pickPhoto drives.
		click(info, R.id.activity_default_portrait_imageview);
		String pic = pickPhoto(info);
		assertTrue(pic.endsWith(".png"));
		assertEquals(pic, server().getPic_url());
		assertEquals(pic, app.prefUtils.readUser().getPic_url());
		// The myself screen, still open behind, updates its portrait too, not only the screen the
		// picture was picked from.
		waitFor(() -> pic.equals(info.findViewById(R.id.activity_default_portrait_imageview).getTag())
				&& pic.equals(me.findViewById(R.id.activity_default_portrait_imageview).getTag()));
	}

	static ChangePasswordActivity passwordScreen() {
		// Main, myself and user info, then the password row.
		return open(userInfo(), R.id.activity_change_password_layout, ChangePasswordActivity.class);
	}

	static void passwords(ChangePasswordActivity pw, String old, String password, String confirm) {
		type(pw, R.id.activity_change_password_old_edittext, old);
		type(pw, R.id.activity_change_password_new_edittext, password);
		type(pw, R.id.activity_change_password_confirm_edittext, confirm);
		click(pw, R.id.activity_change_password_button);
	}

	/**
	 * Logs in with the current number and returns the task's message, which is null when the
	 * log-in succeeded.
	 */
	static String loginMsg(String password) throws Exception {
		LoginTask task = new LoginTask(app, tel, password, false);
		TestSupport.run(task);
		return task.getMsg();
	}

	/** The right old password changes it; the next log-in needs the new one. */
	@Test
	public void changePassword() throws Exception {
		login();
		ChangePasswordActivity pw = passwordScreen();
		// The old password, then the new one twice.
		passwords(pw, PASSWORD, "newpass1", "newpass1");
		waitFor(pw::isFinishing);
		assertEquals(app.getString(R.string.setting_password_changed), toast());
		// The backend now refuses the old password with its own message.
		assertEquals("wrong phone number or password", loginMsg(PASSWORD));
		// The stored password works, and it is the new one.
		assertEquals(null, loginMsg(app.prefUtils.getPassword()));
		assertEquals("newpass1", app.prefUtils.getPassword());
	}

	/** Empty fields, differing new passwords and a wrong old password change nothing. */
	@Test
	public void changePasswordRefusals() throws Exception {
		login();
		ChangePasswordActivity pw = passwordScreen();
		// All three fields empty: refused at once.
		click(pw, R.id.activity_change_password_button);
		assertEquals(app.getString(R.string.setting_password_empty), toast());
		// The two new passwords differ, which is caught before the old one is checked against the
		// server.
		passwords(pw, "wrong12", "newpass1", "newpass2");
		assertEquals(app.getString(R.string.setting_password_not_match), toast());
		// The new passwords match but the old one is wrong: the server refuses and its message
		// shows.
		passwords(pw, "wrong12", "newpass1", "newpass1");
		waitFor(() -> "wrong password".equals(toast()));
		// The original password still logs in, so nothing changed.
		assertEquals(null, loginMsg(PASSWORD));
	}

	/** Balance, the server's prices, and the row to the recharge history. */
	@Test
	public void wallet() throws Exception {
		login();
		MyWalletActivity wallet = open(myself().get(), R.id.activity_action_wallet_layout, MyWalletActivity.class);
		assertEquals("5,000", text(wallet, R.id.activity_my_wallet_balance_textview));
		ListView prices = (ListView) wallet.findViewById(R.id.activity_my_wallet_price_listview);
		// Prices are fetched in the background; the list is complete once three have arrived.
		waitFor(() -> prices.getCount() == 3);
		// Each item is a text combining points and price; the first and third of the three are
		// checked.
		assertEquals("1000 points: 10 CNY", prices.getAdapter().getItem(0));
		assertEquals("10000 points: 90 CNY", prices.getAdapter().getItem(2));
		// Only checks that the row opens the recharge history screen.
		open(wallet, R.id.activity_my_wallet_recharge_history_layout, SettingRechargeHistoryActivity.class);
	}

	/** The account's recharges, newest first, the sign-up bonus among them, with dates. */
	@Test
	public void rechargeHistory() throws Exception {
		login();
		// Adds a 1000-point recharge with the memo Card on the operator side, after the sign-up
		// bonus.
		http("operator/recharge?tel=" + tel + "&amount=1000&memo=Card");
		MyWalletActivity wallet = open(myself().get(), R.id.activity_action_wallet_layout, MyWalletActivity.class);
		SettingRechargeHistoryActivity history = open(wallet, R.id.activity_my_wallet_recharge_history_layout,
				SettingRechargeHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.activity_recharge_history_listView);
		// Two entries: this recharge and the sign-up bonus.
		waitFor(() -> list.getCount() == 2);
		// Row 0 is the newest, the Card recharge; row 1 is the bonus.
		View card = row(history, R.id.activity_recharge_history_listView, 0);
		View bonus = row(history, R.id.activity_recharge_history_listView, 1);
		assertEquals("Card", text(card, R.id.item_recharge_memo_textview));
		assertEquals("1000", text(card, R.id.item_recharge_amount_textview));
		assertEquals("Sign-up bonus", text(bonus, R.id.item_recharge_memo_textview));
		assertEquals("5000", text(bonus, R.id.item_recharge_amount_textview));
		// The creation time is shown as date and time to the second.
		assertTrue(text(bonus, R.id.item_recharge_createdtime_textview).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
