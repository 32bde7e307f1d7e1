/*
 * Logs in automatically behind a loading screen. onCreate reads the parent activity name and the
 * introduction flag, then posts tryLogin to run after creation finishes. The username comes from
 * an extra or from the saved user's phone number. The LoginTask uses the stored password or, when
 * that is empty, the stored encrypted one. On success, the saved user is merged into the local
 * database, message cleanup and a user refresh run in the background, and the introduction or main
 * screen opens. On failure, the saved user is removed and the activity finishes.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.LoginTask;
import com.calverix.ttt.task.impl.RetrieveUserTask;
import com.calverix.ttt.utils.Utils;

public class LoginLoadingActivity extends Activity {
	public static final String PREF_USERINFO_IS_OPEN_INTRODUCTION = "pref_userinfo_is_open_introduction";
	public static final String PREF_USERINFO_NAME = "pref_userinfo_name";
	public static final String EXTRA_PARENT_ACTIVITY = "EXTRA_PARENT_ACTIVITY";
    protected final String TAG = "com.calverix.ttt." + LoginLoadingActivity.class.getSimpleName();
	private App app;
	private GenericTask mLoginTask;
	/**
	 * Static, so every instance of this activity shares it, and onDestroy cancels whichever task
	 * it last held.
	 */
	private static RetrieveUserTask mRetrieveUserTask;
	private String parentActivity;
	private boolean isStartIntroductionActivity;

	public App getApp() {
		return app;
	}

	public void gotoMainActivity() {
		Handler handler = new Handler();
		// The 1 ms post delays the switch until the current main-thread message has finished, and
		// finish() comes after startActivity so the next screen is already launched.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				if (isStartIntroductionActivity){
					intent = new Intent(LoginLoadingActivity.this,
							IntroductionActivity.class);
				}else{
					intent = new Intent(LoginLoadingActivity.this,
							MainActivity.class);
				}
				startActivity(intent);

				finish();
			}
		}, 1);

	}

	private final TaskListener mLoginTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK)
                onLoginSuccess();
            else
                onLoginFailure(task.getMsg());
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onLoginBegin();
		}
	};

	public void loginSuccessHandler() {
		// The database work and the user refresh run on a separate thread. Navigation does not
		// wait for them, and their errors are only logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getApp().userDAO.mergeUser(getApp().readUser());

					getApp().messageDAO.gc();

					doRetrieveUser(getApp().readUser().getId());
				} catch (Exception e) {
					Log.e(TAG, "loginSuccessHandler", e);
				}
			}
		}).start();
		// Closes the progress dialog that LoginSignupActivity keeps in a static field, in case
		// this login was started from there.
		Utils.dismissDialog(LoginSignupActivity.progressDialog);
		gotoMainActivity();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Local helpers
	// ///////////////////////////////////////////////////////////////////////////
	private void doRetrieveUser(long user_id) {
		mRetrieveUserTask = new RetrieveUserTask(getApp(), user_id);
		mRetrieveUserTask.execute();
	}

	private void doLogin(String username) {

		// A new login starts only when no earlier LoginTask is still running.
		if (mLoginTask == null
				|| mLoginTask.getStatus() != AsyncTask.Status.RUNNING) {
			String password = getApp().prefUtils.getPassword();
			boolean isFromMD5 = false;
			// When no plain password is stored, the encrypted one is used, and isFromMD5 tells
			// LoginTask which kind it was given.
			if (Utils.isEmpty(password)) {
				password = getApp().prefUtils.getEncryptPassword();
				isFromMD5 = true;
			}

			mLoginTask = new LoginTask(getApp(), username, password, isFromMD5);
			mLoginTask.setListener(mLoginTaskListener);
			mLoginTask.execute();
		}
		// else, Task is already running. Ignore.
	}

	private String getLoginInfo() {
		String username = getLoginInfoFromExtras();

		// The extra takes priority. Only when it is missing or empty does the saved user's phone
		// number become the username.
		if (username == null) {
			User user = getApp().prefUtils.readUser();
			if (user != null) {
				username = user.getTel();
			}
		}

		return username;
	}

	private String getLoginInfoFromExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return null;
		}
		String username = extras.getString(PREF_USERINFO_NAME);

		// An empty name is turned into null so getLoginInfo falls back to the saved user.
		if (Utils.isEmpty(username)) {
			username = null;
		}

		return username;
	}

	private void gotoLoginGatingActivity() {
		Intent intent = new Intent(this, LoginSignupActivity.class);
		startActivity(intent);
	}

	private void gotoSplashActivity() {
		Intent intent = new Intent(this, LoginSignupActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App) getApplicationContext();

		getApp().mBus.register(this);

		setContentView(R.layout.activity_login_loading);

		parseExtras();

		Handler handler = new Handler();
		// post() runs tryLogin after onCreate returns, so the layout is shown before any toast or
		// finish.
		handler.post(new Runnable() {
			@Override
			public void run() {
				tryLogin();
			}
		});
	}

	private void parseExtras() {
		Bundle extras = getIntent().getExtras();
		// Unlike getLoginInfoFromExtras, this assumes extras are present.
		parentActivity = extras.getString(EXTRA_PARENT_ACTIVITY);

		isStartIntroductionActivity = extras.getBoolean(PREF_USERINFO_IS_OPEN_INTRODUCTION);
	}

	private void onLoginBegin() {
	}

	@Override
	protected void onDestroy() {
		getApp().mBus.unregister(this);
		// Running tasks are cancelled here so their work is interrupted once the activity is
		// destroyed.
		if (mLoginTask != null
				&& mLoginTask.getStatus() == GenericTask.Status.RUNNING) {
			mLoginTask.cancel(true);
		}
		if (mRetrieveUserTask != null
				&& mRetrieveUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRetrieveUserTask.cancel(true);
		}
		super.onDestroy();
	}

	private void onLoginFailure(String msg) {
		// The saved user is removed first, so a failed login does not leave a stale user for the
		// next automatic attempt.
		getApp().removeUser();

		Utils.dismissDialog(LoginSignupActivity.progressDialog);

		if (!Utils.isEmpty(msg)) {
			Toast.makeText(this, msg,
					Toast.LENGTH_SHORT).show();
		}

		// LoginSignupActivity is reopened only when it launched this screen, and both helpers
		// start that same activity. The activity finishes in every case.
		if ("LoginSignupActivity".equals(parentActivity)) {
			if (getApp().prefUtils.existsPrefUserInfo()) {
				gotoSplashActivity();
			} else {
				gotoLoginGatingActivity();
			}
		}
		finish();
	}

	private void onLoginSuccess() {
		loginSuccessHandler();
	}

	private void tryLogin() {
		String username = getLoginInfo();

		// Attempt to login.
		if (Utils.isEmpty(username)) {
			Toast.makeText(this, R.string.incorrect_login_info,
					Toast.LENGTH_SHORT).show();

			finish();
		} else {
			doLogin(username);
		}
	}
}
