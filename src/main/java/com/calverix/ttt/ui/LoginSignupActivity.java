/*
 * Entry screen with two routes. When a user is stored, it goes straight to LoginLoadingActivity.
 * Otherwise it shows a form with login and sign-up buttons. Login saves the typed password and
 * passes the phone number on to LoginLoadingActivity. Sign-up runs a SignupTask and, on success,
 * opens ChangeUserInfoActivity with the new user. The activity stays on the bus until destroyed
 * and finishes itself when MainEnteredEvent arrives, dismissing the shared static progressDialog
 * at the same moment.
 */
package com.calverix.ttt.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calverix.ttt.R;
import com.calverix.ttt.event.MainEnteredEvent;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.SignupTask;
import com.calverix.ttt.ui.user.ChangeUserInfoActivity;
import com.calverix.ttt.utils.Utils;
import com.squareup.otto.Subscribe;

/**
 * The launcher. A stored user logs in at once (LoginLoadingActivity); otherwise the user logs in
 * or signs up with phone and password. Closes when the main screen is entered.
 */
public class LoginSignupActivity extends MyActionBarActivity {
	/**
	 * Shown while logging in; LoginLoadingActivity dismisses it.
	 */
	public static ProgressDialog progressDialog;
	private EditText telEditText;
	private EditText passwordEditText;
	private SignupTask mSignupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the stored-user check keeps this call paired with onDestroy's
		// unregister, even on the early finish path.
		getApp().mBus.register(this);

		User user = getApp().readUser();
		if (user != null) {
			// No form is built on this path, because the activity finishes straight away.
			gotoLoginLoadingActivity(user.getTel());
			finish();
			return;
		}

		setContentView(R.layout.activity_login_signup);
		telEditText = (EditText) findViewById(R.id.activity_login_signup_tel_edittext);
		passwordEditText = (EditText) findViewById(R.id.activity_login_signup_password_edittext);
		findViewById(R.id.activity_login_signup_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		findViewById(R.id.activity_login_signup_signup_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSignup();
			}
		});
	}

	@Override
	protected void onDestroy() {
		getApp().mBus.unregister(this);
		// Only a running task is cancelled. GenericTask then reaches onCancelled instead of
		// onPostExecute, so no activity is started from a destroyed screen.
		if (mSignupTask != null && mSignupTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSignupTask.cancel(true);
		}
		super.onDestroy();
	}

	private void doLogin() {
		// The phone number is trimmed but the password is not, so spaces in a password are kept.
		String tel = telEditText.getText().toString().trim();
		if (Utils.isEmpty(tel)) {
			Toast.makeText(this, R.string.incorrect_login_info, Toast.LENGTH_SHORT).show();
			return;
		}
		// The password is saved to preferences before LoginLoadingActivity starts; the phone
		// number travels in the intent instead.
		getApp().prefUtils.savePassword(passwordEditText.getText().toString());
		// The dialog is kept in the static field so that LoginLoadingActivity or answerMainEntered
		// can dismiss it.
		progressDialog = Utils.showProgressDialog(this, getString(R.string.login_signup_logging_in));
		gotoLoginLoadingActivity(tel);
	}

	private void gotoLoginLoadingActivity(String tel) {
		Intent intent = new Intent(this, LoginLoadingActivity.class);
		intent.putExtra(LoginLoadingActivity.PREF_USERINFO_NAME, tel);
		intent.putExtra(LoginLoadingActivity.EXTRA_PARENT_ACTIVITY, "LoginSignupActivity");
		startActivity(intent);
	}

	private void doSignup() {
		String tel = telEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString();
		if (Utils.isEmpty(tel) || Utils.isEmpty(password)) {
			Toast.makeText(this, R.string.incorrect_login_info, Toast.LENGTH_SHORT).show();
			return;
		}
		// A second tap while sign-up is running is ignored instead of sending a duplicate request.
		if (mSignupTask != null && mSignupTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mSignupTask = new SignupTask(getApp(), tel, password);
		mSignupTask.setListener(new TaskAdapter() {
			@Override
			public void onPreExecute(GenericTask task) {
				progressDialog = Utils.showProgressDialog(LoginSignupActivity.this,
						getString(R.string.login_signup_signing_up));
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				Utils.dismissDialog(progressDialog);
				// This screen is not finished on success; it closes when MainEnteredEvent is
				// posted. A failure without a message shows nothing beyond the dismissed dialog.
				if (result == TaskResult.OK) {
					Intent intent = new Intent(LoginSignupActivity.this, ChangeUserInfoActivity.class);
					intent.putExtra(ChangeUserInfoActivity.EXTRA_USER, mSignupTask.getUser());
					startActivity(intent);
				} else if (!Utils.isEmpty(task.getMsg())) {
					Toast.makeText(LoginSignupActivity.this, task.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mSignupTask.execute();
	}

	/**
	 * The session has reached the main screen, so the login screen is no longer needed.
	 */
	@Subscribe
	public void answerMainEntered(MainEnteredEvent event) {
		Utils.dismissDialog(progressDialog);
		finish();
	}
}
