/*
 * Lists the user's recharge history. onCreate binds views, sets up the list with its adapter and
 * empty view, then starts a RetrieveRechargeHistoryTask. The task reports through
 * mRetrieveRechargeHistoryListener: its onPreExecute turns the swipe spinner on, and its
 * onPostExecute either feeds the loaded rows into the adapter or shows the failure message.
 * onDestroy cancels the task if it is still running, so the AsyncTask skips onPostExecute for a
 * destroyed screen.
 */
package com.calverix.ttt.ui.setting;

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
import com.calverix.ttt.task.impl.RetrieveRechargeHistoryTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.RechargeHistoryArrayAdapter;

import java.util.List;
import java.util.Map;

public class SettingRechargeHistoryActivity extends MyActionBarActivity
		implements SwipeRefreshLayout.OnRefreshListener {

	@Bind(R.id.activity_recharge_history_listView)
	ListView mRechargeHistoryListView;
	@Bind(R.id.activity_recharge_history_emptyview_text)
	TextView emptyTextView;
	@Bind(R.id.actionBar_back_textview)
	TextView actionBarBackText;
	@Bind(R.id.actionBar_title_textview)
	TextView actionBarTitleText;

	@Bind(R.id.swype)
	SwipeRefreshLayout swypeLayout;

	/**
	 * Holds the list from the last successful task; each of its maps becomes one adapter row.
	 */
	List<Map<String, String>> mRechargeHistoryList;
	private RechargeHistoryArrayAdapter mRechargeHistoryListArrayAdapter;
	private GenericTask mRetrieveRechargeHistoryTask;

	private final TaskListener mRetrieveRechargeHistoryListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				mRechargeHistoryList = (((RetrieveRechargeHistoryTask) task)
						.getRechargeHistoryList());
				onRetrieveRechargeHistorySuccess();
				// Rows are appended to whatever the adapter already holds; nothing clears it
				// first.
				for (Map<String, String> item : mRechargeHistoryList) {
					mRechargeHistoryListArrayAdapter.add(item);
				}
				mRechargeHistoryListArrayAdapter.notifyDataSetChanged();
				// The no-data text is set only after a successful load that yields zero rows, so a
				// failed load leaves the empty view with the layout's own text.
				if (mRechargeHistoryListArrayAdapter.getCount() == 0) {
					emptyTextView.setText(getString(R.string.no_data_found));
				}
			} else {
				final String msg = task.getMsg();
				onRetrieveRechargeHistoryFailure(msg);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onRetrieveRechargeHistoryBegin();
		}
	};

	private void doRetrieveRechargeHistory() {

		// A new task is started unless one is running. An AsyncTask instance can execute only
		// once, so a finished one is replaced rather than run again.
		if (mRetrieveRechargeHistoryTask == null
				|| mRetrieveRechargeHistoryTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveRechargeHistoryTask = new RetrieveRechargeHistoryTask(
					getApp());
			mRetrieveRechargeHistoryTask
					.setListener(mRetrieveRechargeHistoryListener);
			mRetrieveRechargeHistoryTask.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_recharge_history);
		ButterKnife.bind(this);

		setupComponents();

		doRetrieveRechargeHistory();
	}

	@Override
	protected void onDestroy() {
		if (mRetrieveRechargeHistoryTask != null
				&& mRetrieveRechargeHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRetrieveRechargeHistoryTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onRefresh() {

		swypeLayout.setRefreshing(false);
	}

	private void onRetrieveRechargeHistoryBegin() {
		swypeLayout.setRefreshing(true);
	}

	private void onRetrieveRechargeHistoryFailure(String msg) {

		swypeLayout.setRefreshing(false);
		// A message that Utils.isEmpty rejects shows no toast; the spinner stops either way.
		if (!Utils.isEmpty(msg)) {
			Toast.makeText(SettingRechargeHistoryActivity.this, msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void onRetrieveRechargeHistorySuccess() {

		swypeLayout.setRefreshing(false);
	}

	private void setupComponents() {
		actionBarBackText.setText(R.string.myself);
		actionBarBackText.setVisibility(View.VISIBLE);
		actionBarTitleText.setText(R.string.recharge_history);

		swypeLayout.setOnRefreshListener(this);
		swypeLayout.setColorSchemeResources(R.color.blue_color,
				R.color.black_color, R.color.black_softlight_color,
				R.color.gray_color);
		// The list shows emptyTextView whenever the adapter has no rows, including while the first
		// load is still running.
		mRechargeHistoryListView.setEmptyView(emptyTextView);

		mRechargeHistoryListArrayAdapter = new RechargeHistoryArrayAdapter(this);
		mRechargeHistoryListView.setAdapter(mRechargeHistoryListArrayAdapter);

	}

	@OnClick(R.id.actionBar_back_layout)
	public void doBack(View v) {
		onBackPressed();
	}
}
