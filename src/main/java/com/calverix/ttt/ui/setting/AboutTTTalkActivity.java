/*
 * Shows the build's version name and, from the server info the app keeps, whether a newer version
 * is out. onCreate fills the version label and shows the status at once if server info is already
 * stored. It also wires the check button to ApkUpgrade's server version task. On success
 * showStatus reads the stored info again and compares version codes. Failures only toast the
 * task's message, and only when it has one.
 */
package com.calverix.ttt.ui.setting;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.calverix.ttt.BuildConfig;
import com.calverix.ttt.R;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.utils.ServerAppInfo;
import com.calverix.ttt.utils.Utils;

/**
 * This build's version name, and whether the server offers a newer version (from the stored
 * server info, refreshed by the check button).
 */
public class AboutTTTalkActivity extends MyActionBarActivity {

	private TextView mStatusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupActionBar(R.string.myself_about);

		((TextView) findViewById(R.id.activity_about_version_textview))
				.setText(getString(R.string.setting_about_version, BuildConfig.VERSION_NAME));
		mStatusText = (TextView) findViewById(R.id.activity_about_status_textview);
		// Without stored info, the status text keeps its layout text until a check succeeds.
		if (getApp().readServerAppInfo() != null)
			showStatus();

		findViewById(R.id.activity_about_check_button).setOnClickListener(v ->
				getApp().apkUpgrade.doRetrieveServerVersion(new TaskAdapter() {
					@Override
					public void onPostExecute(GenericTask task, TaskResult result) {
						if (result == TaskResult.OK) {
							showStatus();
						} else if (!Utils.isEmpty(task.getMsg())) {
							Toast.makeText(AboutTTTalkActivity.this, task.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}));
	}

	private void showStatus() {
		ServerAppInfo info = getApp().readServerAppInfo();
		// Null info counts as up to date. A server verCode of 12 against a VERSION_CODE of 11
		// shows the new-version text; 11 or lower shows the latest text.
		mStatusText.setText(info != null && info.verCode > BuildConfig.VERSION_CODE
				? R.string.setting_about_new_version : R.string.setting_about_latest);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
