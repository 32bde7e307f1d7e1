/*
 * Exercises the session flows end to end under Robolectric against the test server: app start,
 * manual and automatic log-in, sign-up with profile completion, profile validation, log-out and
 * sending a saved crash report. Tests drive screens by view id and follow each screen change
 * through next, which advances the main looper until a start is queued and then builds that
 * activity. Results are compared with the server's copy of the user, fetched through onServer.
 * launch fires the version-check receiver once before starting the launcher, which stands in for
 * the alarm having run at start.
 */
package com.calverix.ttt.jobs;

import static com.calverix.ttt.TestSupport.DEMO_PASSWORD;
import static com.calverix.ttt.TestSupport.DEMO_TEL;
import static com.calverix.ttt.TestSupport.SERVER;
import static com.calverix.ttt.TestSupport.http;
import static com.calverix.ttt.TestSupport.idle;
import static com.calverix.ttt.TestSupport.newTel;
import static com.calverix.ttt.TestSupport.run;
import static com.calverix.ttt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calverix.ttt.App;
import com.calverix.ttt.NoResultMessageReceiver;
import com.calverix.ttt.R;
import com.calverix.ttt.TestSupport;
import com.calverix.ttt.VersionCheckReceiver;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.impl.LoginTask;
import com.calverix.ttt.task.impl.SignupTask;
import com.calverix.ttt.ui.IntroductionActivity;
import com.calverix.ttt.ui.LoginLoadingActivity;
import com.calverix.ttt.ui.LoginSignupActivity;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.setting.AgreementActivity;
import com.calverix.ttt.ui.setting.SettingMyselfActivity;
import com.calverix.ttt.ui.user.ChangeUserInfoActivity;
import com.calverix.ttt.ui.user.UserInfoActivity;
import com.calverix.ttt.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Start, log-in, auto log-in, sign-up, log-out, crash report. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	private App app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TIMManager.getInstance().reset();
		app = (App) RuntimeEnvironment.getApplication();
	}

	/** The launcher as the device starts it; the version alarm, first due at start, has fired. */
	private LoginSignupActivity launch() throws Exception {
		// The receiver only runs while no server info is stored, so a second launch in the same
		// test reuses the stored info.
		if (app.readServerAppInfo() == null) {
			new VersionCheckReceiver().onReceive(app, shadowOf(app.versionCheckPendingIntent).getSavedIntent());
			waitFor(() -> app.readServerAppInfo() != null);
		}
		// ACTION_MAIN with CATEGORY_LAUNCHER, the intent the device's launcher would send.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, LoginSignupActivity.class);
		return Robolectric.buildActivity(LoginSignupActivity.class, main).setup().get();
	}

	/** Waits for the next screen the app opens, checks it is cls and brings it up. */
	private <T extends Activity> T next(Class<T> cls) throws Exception {
		// Each poll advances the main looper by 10 ms so delayed posts can run. It peeks rather
		// than takes, so the queued start is consumed only once, by getNextStartedActivity below.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click lets handlers the click posted run before the caller asserts.
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void fillLogin(Activity a, String tel, String password) {
		type(a, R.id.activity_login_signup_tel_edittext, tel);
		type(a, R.id.activity_login_signup_password_edittext, password);
	}

	private User onServer() throws Exception {
		// Looks up the stored user's id on the server, so assertions check server state rather
		// than the local copy.
		return app.getHttpServer().getUser(app.readUser().getId());
	}

	private int shownDialogs(String message) {
		int n = 0;
		// Dialogs without the custom message view are skipped before their text is read.
		// ShadowDialog keeps every dialog shown in the test, so the count covers the whole test,
		// not just the latest screen.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.dialog_my_custom_message_textview) != null
					&& message.equals(text(d.getWindow().getDecorView(), R.id.dialog_my_custom_message_textview)))
				n++;
		return n;
	}

	private void assertBothPeriodicReceiversScheduled() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Only alarms with a positive interval count. The set must equal exactly the two
		// receivers, so a missing receiver or an extra repeating one fails.
		Set<String> repeating = new HashSet<>();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if (alarm.interval > 0)
				repeating.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(new HashSet<>(Arrays.asList(VersionCheckReceiver.class.getName(),
				NoResultMessageReceiver.class.getName())), repeating);
	}

	@Test
	public void startSetsUpTheAppAndShowsTheLoginForm() throws Exception {
		// App installs itself as the default uncaught exception handler while starting.
		assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
		assertEquals(SERVER, app.properties.getProperty("server_url"));
		assertTrue(ImageLoader.getInstance().isInited());
		assertBothPeriodicReceiversScheduled();

		LoginSignupActivity start = launch();
		assertEquals(new JSONObject(http("ver")).getString("verName"), app.readServerAppInfo().verName);
		assertTrue(start.findViewById(R.id.activity_login_signup_tel_edittext).isShown());
		assertTrue(start.findViewById(R.id.activity_login_signup_login_button).isShown());
	}

	@Test
	public void logInOpensMainWithTheAccountsLanguagesAndBalance() throws Exception {
		LoginSignupActivity login = launch();
		fillLogin(login, DEMO_TEL, DEMO_PASSWORD);
		click(login, R.id.activity_login_signup_login_button);
		// The login progress dialog is a static field on LoginSignupActivity; it is showing while
		// the login runs and must be dismissed once MainActivity is up.
		assertTrue(LoginSignupActivity.progressDialog.isShowing());
		Activity loading = next(LoginLoadingActivity.class);
		MainActivity main = next(MainActivity.class);

		assertTrue(login.isFinishing() && loading.isFinishing());
		assertFalse(LoginSignupActivity.progressDialog.isShowing());
		assertEquals(Utils.getLangDisplayName(app, "zh"), text(main.getWindow().getDecorView(), R.id.activity_lang1_textview));
		assertEquals(Utils.getLangDisplayName(app, "en"), text(main.getWindow().getDecorView(), R.id.activity_lang2_textview));
		type(main, R.id.view_main_header_message_edittext, "a");
		// Formatted in the default locale; for example, 5000 reads "5,000" in an English locale,
		// inside the curr_user_balance text.
		String balance = NumberFormat.getNumberInstance().format(onServer().getBalance());
		assertEquals(Html.fromHtml(app.getString(R.string.curr_user_balance, balance)).toString(),
				text(main.getWindow().getDecorView(), R.id.view_main_header_balance_text));
	}

	@Test
	public void logInRefusesAnEmptyPhoneAndAWrongPassword() throws Exception {
		LoginSignupActivity login = launch();
		// A blank phone is refused on the device: a toast appears and no screen is started.
		fillLogin(login, " ", DEMO_PASSWORD);
		click(login, R.id.activity_login_signup_login_button);
		assertEquals(app.getString(R.string.incorrect_login_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		fillLogin(login, DEMO_TEL, "not-" + DEMO_PASSWORD);
		click(login, R.id.activity_login_signup_login_button);
		Activity loading = next(LoginLoadingActivity.class);
		LoginSignupActivity again = next(LoginSignupActivity.class);
		// The expected toast is the server's own msg for the same wrong credentials, asked with
		// encrypt=0.
		String refusal = new JSONObject(http("user/login?encrypt=0&tel=" + DEMO_TEL + "&password=not-" + DEMO_PASSWORD))
				.getString("msg");
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isFinishing());
		assertNull(app.readUser());
		assertFalse(LoginSignupActivity.progressDialog.isShowing());
		assertTrue(again.findViewById(R.id.activity_login_signup_login_button).isShown());
	}

	@Test
	public void nextStartLogsInFromTheStoredUserAndPassword() throws Exception {
		// Stores a user and password as a previous session would, so the launch below takes the
		// automatic path.
		run(new LoginTask(app, DEMO_TEL, DEMO_PASSWORD, false));
		String oldToken = app.readUser().getToken();

		LoginSignupActivity start = launch();
		assertTrue(start.isFinishing());
		// The launcher finishes without showing the form, so the login button is never found.
		assertNull(start.findViewById(R.id.activity_login_signup_login_button));
		next(LoginLoadingActivity.class);
		next(MainActivity.class);
		assertEquals(DEMO_TEL, onServer().getTel());
		// The automatic login fetched a new token instead of reusing the stored one.
		assertFalse(oldToken.equals(app.readUser().getToken()));
	}

	@Test
	public void signUpNamesTheAccountThenIntroductionMainAndFreeBalanceOnce() throws Exception {
		String tel = newTel();
		LoginSignupActivity start = launch();
		fillLogin(start, tel, "secret1");
		click(start, R.id.activity_login_signup_signup_button);
		ChangeUserInfoActivity info = next(ChangeUserInfoActivity.class);
		assertEquals(tel, onServer().getTel());
		// Sign-up gives a new account a balance of 5000 on the server.
		assertEquals(5000, onServer().getBalance(), 0);

		type(info, R.id.activity_change_profile_fullname_text, "Mei");
		// Both agreement boxes must be ticked before the profile can be saved.
		click(info, R.id.activity_change_profile_agreement_terms_and_conditions_checkbox);
		click(info, R.id.activity_change_profile_agreement_privacy_policy_checkbox);
		click(info, R.id.activity_change_profile_button);
		next(LoginLoadingActivity.class);
		IntroductionActivity intro = next(IntroductionActivity.class);
		click(intro, R.id.activity_introduction_start_button);
		next(MainActivity.class);

		assertTrue(start.isFinishing() && info.isFinishing() && intro.isFinishing());
		assertEquals("Mei", onServer().getFullname());
		String free = app.getString(R.string.system_free_recharge_inform, 5000);
		// The free-balance notice shows once after sign-up, and still only once after a second
		// start.
		assertEquals(1, shownDialogs(free));
		launch();
		next(LoginLoadingActivity.class);
		next(MainActivity.class);
		assertEquals(1, shownDialogs(free));
	}

	@Test
	public void changeUserInfoRefusesBadInputAndItsLinksOpenTheirPages() throws Exception {
		String tel = newTel();
		SignupTask signup = new SignupTask(app, tel, "secret1");
		run(signup);
		Intent intent = new Intent(app, ChangeUserInfoActivity.class)
				.putExtra(ChangeUserInfoActivity.EXTRA_USER, signup.getUser());
		// Built straight from the sign-up result, skipping the launcher.
		ChangeUserInfoActivity info = Robolectric.buildActivity(ChangeUserInfoActivity.class, intent).setup().get();
		View nameError = info.findViewById(R.id.activity_change_profile_fullname_error_text);
		View agreementError = info.findViewById(R.id.activity_change_profile_checked_error_text);

		// With no name the name error shows; a name containing the tel is refused by toast with
		// the name error hidden; one unticked box shows the agreement error. No screen starts and
		// the server name stays unset.
		click(info, R.id.activity_change_profile_button);
		assertEquals(View.VISIBLE, nameError.getVisibility());
		type(info, R.id.activity_change_profile_fullname_text, "Mei " + tel);
		click(info, R.id.activity_change_profile_button);
		assertEquals(app.getString(R.string.tel_should_not_public), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, nameError.getVisibility());
		type(info, R.id.activity_change_profile_fullname_text, "Mei");
		click(info, R.id.activity_change_profile_agreement_terms_and_conditions_checkbox);
		click(info, R.id.activity_change_profile_button);
		assertEquals(View.VISIBLE, agreementError.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", onServer().getFullname());

		assertPage(info, R.id.activity_change_profile_agreement_terms_and_conditions_textview, "Terms and conditions");
		assertPage(info, R.id.activity_change_profile_agreement_privacy_policy_textview, "Privacy policy");
	}

	private void assertPage(Activity from, int link, String title) throws Exception {
		click(from, link);
		AgreementActivity page = next(AgreementActivity.class);
		// The WebView URL must start with SERVER: the prefix is cut off so http fetches the same
		// page and checks that it contains the title.
		String url = shadowOf((WebView) page.findViewById(R.id.activity_agreement_webview)).getLastLoadedUrl();
		assertTrue(url + " shows " + title, http(url.substring(SERVER.length())).contains(title));
	}

	@Test
	public void logOutClosesTheOpenScreensAndForgetsTheUser() throws Exception {
		run(new LoginTask(app, DEMO_TEL, DEMO_PASSWORD, false));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.actionBar_action_imageview);
		Activity myself = next(SettingMyselfActivity.class);
		click(myself, R.id.activity_userinfo_layout);
		Activity info = next(UserInfoActivity.class);

		click(info, R.id.activity_logout_button);
		// The negative button keeps the user stored and the screen open.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_negative_button).performClick();
		assertNotNull(app.readUser());
		assertFalse(info.isFinishing());
		click(info, R.id.activity_logout_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_custom_positive_button).performClick();

		// The positive button finishes all three open screens and clears the stored user and
		// password.
		assertTrue(main.isFinishing() && myself.isFinishing() && info.isFinishing());
		assertNull(app.prefUtils.readUser());
		assertTrue(Utils.isEmpty(app.prefUtils.getPassword()));
		// With no stored user, a fresh launcher shows the login form.
		Activity next = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
		assertTrue(next.findViewById(R.id.activity_login_signup_login_button).isShown());

		// logged in again in the same process, the periodic work runs again
		fillLogin(next, DEMO_TEL, DEMO_PASSWORD);
		click(next, R.id.activity_login_signup_login_button);
		next(LoginLoadingActivity.class);
		next(MainActivity.class);
		assertBothPeriodicReceiversScheduled();
	}

	@Test
	public void aSavedCrashIsSentOnTheNextStartAndCleared() throws Exception {
		// newTel makes the crash marker unique, so the server search below finds this test's
		// report only.
		String mark = "crash-" + newTel();
		// what App.uncaughtException does before exitApp ends the process
		Utils.saveClientException(app, new IllegalStateException(mark));
		assertTrue(app.prefUtils.getPrefException().contains(mark));

		// Calling onCreate again plays the next start: the saved exception is cleared from prefs
		// and reaches the server's client messages.
		app.onCreate();
		assertNull(app.prefUtils.getPrefException());
		waitFor(() -> http("operator/client_messages").contains(mark));
	}
}
