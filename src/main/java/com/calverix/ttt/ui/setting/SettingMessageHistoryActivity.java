/*
 * Lists message history for one month, chosen from the last twelve, with the chosen month kept as
 * the text of the action-bar action view. onCreate binds the views, builds the month list and
 * adapter, and starts a RetrieveMessageHistoryTask for the current month. The task's listener
 * drives the swipe spinner and appends the loaded rows to the adapter. Picking another month
 * clears the adapter, cancels any load in progress and starts a new one, which reads its month
 * back from the action view text.
 */
package com.calverix.ttt.ui.setting;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calverix.ttt.R;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.RetrieveMessageHistoryTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.utils.DateCommonUtils;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.MessageHistoryArrayAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SettingMessageHistoryActivity extends MyActionBarActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	@Bind(R.id.actionBar_action_textview)
	TextView actionBarActionText;
	@Bind(R.id.actionBar_back_textview)
	TextView actionBarBackText;
	@Bind(R.id.actionBar_title_textview)
	TextView actionBarTitleText;
	@Bind(R.id.activity_message_history_emptyview_text)
	TextView emptyTextView;
	List<Map<String, String>> mMessageHistoryList;
	@Bind(R.id.activity_message_history_listView)
	ListView mMessageHistoryListView;
	private MessageHistoryArrayAdapter mMessageHistoryListArrayAdapter;
	private GenericTask mRetrieveMessageHistoryTask;
	String[] arrayMonthly = null;

	@Bind(R.id.swype)
	SwipeRefreshLayout swypeLayout;
	/**
	 * onPreExecute starts the spinner. On OK, the rows are appended to the adapter, which is
	 * emptied only in selectMonth. On failure, the task's message is toasted if it is not empty.
	 */
	private final TaskListener mRetrieveMessageHistoryListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// The cast holds because doRetrieveMessageHistory sets this listener only on
				// RetrieveMessageHistoryTask instances.
				mMessageHistoryList = ((RetrieveMessageHistoryTask) task)
						.getMessageHistoryList();
				onRetrieveMessageSuccess();
				for (Map<String, String> item : mMessageHistoryList) {
					mMessageHistoryListArrayAdapter.add(item);
				}
				mMessageHistoryListArrayAdapter.notifyDataSetChanged();
				// The ListView already shows emptyTextView when the adapter is empty, so this only
				// sets the text that view displays.
				if (mMessageHistoryListArrayAdapter.getCount() == 0) {
					emptyTextView.setText(getString(R.string.no_data_found));
				}
			} else {
				String msg = task.getMsg();
				onRetrieveMessageFailure(msg);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onRetrieveMessageBegin();
		}
	};

	/**
	 * A new task is built only when none exists or the last one has stopped running, because an
	 * AsyncTask instance cannot be executed twice. The month passed to the task is the current
	 * action-view text, which is always one of the arrayMonthly entries.
	 */
	private void doRetrieveMessageHistory() {
		if (mRetrieveMessageHistoryTask == null
				|| mRetrieveMessageHistoryTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveMessageHistoryTask = new RetrieveMessageHistoryTask(
					getApp(), actionBarActionText.getText().toString());
			mRetrieveMessageHistoryTask
					.setListener(mRetrieveMessageHistoryListener);
			mRetrieveMessageHistoryTask.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_message_history);
		ButterKnife.bind(this);
		setupComponents();

		doRetrieveMessageHistory();
	}

	@Override
	protected void onDestroy() {
		// A load still in flight is cancelled, so that it stops once the screen is gone.
		if (mRetrieveMessageHistoryTask != null
				&& mRetrieveMessageHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRetrieveMessageHistoryTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * A pull-to-refresh does not reload anything here; it only stops the spinner at once.
	 */
	@Override
	public void onRefresh() {
		swypeLayout.setRefreshing(false);
	}

	private void onRetrieveMessageBegin() {
		swypeLayout.setRefreshing(true);
	}

	private void onRetrieveMessageFailure(String msg) {
		swypeLayout.setRefreshing(false);
		if (!Utils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void onRetrieveMessageSuccess() {
		swypeLayout.setRefreshing(false);
	}

	private void setupComponents() {
		arrayMonthly = getMonthly();
		actionBarBackText.setText(R.string.myself);
		actionBarBackText.setVisibility(View.VISIBLE);
		actionBarTitleText.setText(R.string.message_history);
		// Index 0 is the current month. This text must be set before onCreate calls
		// doRetrieveMessageHistory, because the task reads its month from this view.
		actionBarActionText.setText(arrayMonthly[0]);
		actionBarActionText.setVisibility(View.VISIBLE);
		actionBarActionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth();
			}
		});

		swypeLayout.setOnRefreshListener(this);
		swypeLayout.setColorSchemeResources(R.color.blue_color,
				R.color.black_color, R.color.black_softlight_color,
				R.color.gray_color);

		// 绑定Layout里面的ListView，并设置adapter
		mMessageHistoryListView.setEmptyView(emptyTextView);

		mMessageHistoryListArrayAdapter = new MessageHistoryArrayAdapter(this);
		mMessageHistoryListView.setAdapter(mMessageHistoryListArrayAdapter);

	}

	/**
	 * Returns twelve strings with the newest first. Stepping back one month at a time moves into
	 * the previous year as needed, so a March start gives March, February, January, then December
	 * of the year before.
	 */
	private String[] getMonthly() {
		String[] monthly = new String[12];
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 12; i++) {
			monthly[i] = DateCommonUtils.dateFormat(c.getTime(), DateCommonUtils.DF_yyyyMM);
			c.add(Calendar.MONTH, -1);
		}
		return monthly;
	}

	public void selectMonth() {
		MyCustomDialog.Builder builder = new MyCustomDialog.Builder(this);
		builder.setTitle(getString(R.string.select_month));
		builder.createMenu(arrayMonthly,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						// which is the index of the tapped row, and the menu rows are built from
						// arrayMonthly in the same order.
						String selectedItem = arrayMonthly[which];
						actionBarActionText.setText(selectedItem);
						// Clearing comes first because onPostExecute appends rather than replaces,
						// so without it the rows of two months would mix.
						mMessageHistoryListArrayAdapter.clear();
						// A load still running is for the month shown before: it is cancelled, so
						// that this month's load goes out.
						if (mRetrieveMessageHistoryTask != null) {
							mRetrieveMessageHistoryTask.cancel(true);
							// A cancelled AsyncTask keeps reporting RUNNING until its background
							// work ends, so nulling the field is what lets the guard in
							// doRetrieveMessageHistory start the new load.
							mRetrieveMessageHistoryTask = null;
						}
						doRetrieveMessageHistory();
					}
				}).show();

	}

	/**
	 * The ViewBinder attaches this handler to the back layout, and it plays the same slide-out
	 * animation as the system back key.
	 */
	@OnClick(R.id.actionBar_back_layout)
	public void doBack(View view) {
		onBackPressed();
	}
}
