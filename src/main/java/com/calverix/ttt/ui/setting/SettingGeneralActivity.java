/*
 * Each switch and picker is loaded from PrefUtils and saved back on every change, so the screen
 * has no save step. Account deletion goes through a confirm dialog, then DeleteUserTask. On
 * success Utils.doLogout clears the session and the screen closes. On failure the task's message
 * is toasted when it has one.
 */
package com.calverix.ttt.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.calverix.ttt.R;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.DeleteUserTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.utils.PrefUtils;
import com.calverix.ttt.utils.Utils;

/**
 * Translation notice switch, quiet hours (start hour and length), GCM on/off and account
 * deletion. Each change is saved at once.
 */
public class SettingGeneralActivity extends MyActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_general);
		setupActionBar(R.string.myself_settings);

		final PrefUtils pref = getApp().prefUtils;
		CompoundButton notice = (CompoundButton) findViewById(R.id.activity_setting_general_notice_switch);
		notice.setChecked(pref.getPrefTranslatedNoticeMessage());
		// The listener is attached after setChecked, so loading the stored value does not save it
		// straight back. The same order holds for every control below.
		notice.setOnCheckedChangeListener((b, checked) -> pref.savePrefTranslatedNoticeMessage(checked));

		CompoundButton quiet = (CompoundButton) findViewById(R.id.activity_setting_general_quiet_switch);
		quiet.setChecked(pref.getPrefTranslatedNoticeInterruptSwitch());
		quiet.setOnCheckedChangeListener((b, checked) -> pref.savePrefTranslatedNoticeInterruptSwitch(checked));

		NumberPicker start = (NumberPicker) findViewById(R.id.activity_setting_general_quiet_start_picker);
		// Start hours run from 0 to 23.
		start.setMinValue(0);
		start.setMaxValue(23);
		start.setValue(pref.getPrefTranslatedNoticeInterruptStartHour());
		start.setOnValueChangedListener((p, old, value) -> pref.savePrefTranslatedNoticeInterruptStartHour(value));

		NumberPicker duration = (NumberPicker) findViewById(R.id.activity_setting_general_quiet_duration_picker);
		// The length runs from 1 to 23 hours, so the quiet time is never empty and never a whole
		// day.
		duration.setMinValue(1);
		duration.setMaxValue(23);
		duration.setValue(pref.getPrefTranslatedNoticeInterruptDuration());
		duration.setOnValueChangedListener((p, old, value) -> pref.savePrefTranslatedNoticeInterruptDuration(value));

		CompoundButton gcm = (CompoundButton) findViewById(R.id.activity_setting_general_gcm_switch);
		gcm.setChecked(pref.isPrefGcmEnable());
		gcm.setOnCheckedChangeListener((b, checked) -> pref.savePrefGCMEnable(checked));

		findViewById(R.id.activity_setting_general_delete_button).setOnClickListener(v -> confirmDelete());
	}

	/**
	 * Nothing is deleted unless the user confirms; Cancel only closes the dialog.
	 */
	private void confirmDelete() {
		MyCustomDialog.Builder builder = new MyCustomDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_delete_account));
		builder.setMessage(getString(R.string.setting_delete_account_tip));
		// The dialog is dismissed before the task starts, so it is not left over the screen while
		// the request runs.
		builder.setPositiveButton(R.string.alert_dialog_ok, (DialogInterface dialog, int which) -> {
			dialog.dismiss();
			deleteUser();
		});
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				(DialogInterface dialog, int which) -> dialog.dismiss());
		builder.create().show();
	}

	private void deleteUser() {
		DeleteUserTask task = new DeleteUserTask(getApp());
		task.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (result == TaskResult.OK) {
					// doLogout posts LogoutEvent and clears the stored user and passwords; finish
					// then closes this screen too.
					Utils.doLogout(getApp());
					finish();
				} else if (!Utils.isEmpty(task.getMsg())) {
					Toast.makeText(SettingGeneralActivity.this, task.getMsg(), Toast.LENGTH_SHORT).show();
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
