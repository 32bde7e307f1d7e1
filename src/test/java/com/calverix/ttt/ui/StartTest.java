/*
 * Robolectric test of the app's cold start: the launcher activity the manifest declares for this
 * package must be LoginSignupActivity, and once it is set up it must show its phone, password and
 * log-in views.
 */
package com.calverix.ttt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calverix.ttt.App;
import com.calverix.ttt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The manifest's launcher, started without a stored user, shows the log-in form. */
	@Test
	public void launcherShowsLoginForm() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes only the first match, so if the manifest declared several launcher activities,
		// their order would decide the result.
		String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(LoginSignupActivity.class.getName(), name);

		Activity activity = Robolectric.buildActivity(LoginSignupActivity.class, main).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_login_signup_tel_edittext).getVisibility());
		// isShown also needs every ancestor to be visible, which is stricter than the
		// getVisibility check above.
		assertTrue(activity.findViewById(R.id.activity_login_signup_password_edittext).isShown());
		assertTrue(activity.findViewById(R.id.activity_login_signup_login_button).isShown());
	}
}
