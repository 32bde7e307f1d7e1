/*
 * Changes the user's password. doChangePassword checks the three fields, then runs
 * ChangePasswordTask with the old and the new password. On success the new password is saved to
 * preferences and the screen closes. On failure the task's message is toasted when it has one.
 */
package com.calverix.ttt.ui.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calverix.ttt.R;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.ChangePasswordTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.utils.Utils;

public class ChangePasswordActivity extends MyActionBarActivity {

	private EditText mOldEdit;
	private EditText mNewEdit;
	private EditText mConfirmEdit;
	private Button mSaveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setupActionBar(R.string.userinfo_change_password);

		mOldEdit = (EditText) findViewById(R.id.activity_change_password_old_edittext);
		mNewEdit = (EditText) findViewById(R.id.activity_change_password_new_edittext);
		mConfirmEdit = (EditText) findViewById(R.id.activity_change_password_confirm_edittext);
		mSaveButton = (Button) findViewById(R.id.activity_change_password_button);
		mSaveButton.setOnClickListener(v -> doChangePassword());
	}

	private void doChangePassword() {
		// Passwords are not trimmed, so spaces count as characters.
		final String oldPassword = mOldEdit.getText().toString();
		final String password = mNewEdit.getText().toString();
		if (Utils.isEmpty(oldPassword) || Utils.isEmpty(password)) {
			Toast.makeText(this, R.string.setting_password_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The confirmation is compared exactly, case and spaces included.
		if (!password.equals(mConfirmEdit.getText().toString())) {
			Toast.makeText(this, R.string.setting_password_not_match, Toast.LENGTH_SHORT).show();
			return;
		}
		// The button is disabled before the task starts and enabled again in onPostExecute on
		// either outcome, so only one change request runs at a time.
		mSaveButton.setEnabled(false);
		ChangePasswordTask task = new ChangePasswordTask(getApp(), oldPassword, password);
		task.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				mSaveButton.setEnabled(true);
				if (result == TaskResult.OK) {
					// The next automatic log-in uses the new password.
					getApp().prefUtils.savePassword(password);
					Toast.makeText(ChangePasswordActivity.this, R.string.setting_password_changed,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (!Utils.isEmpty(task.getMsg())) {
					Toast.makeText(ChangePasswordActivity.this, task.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
