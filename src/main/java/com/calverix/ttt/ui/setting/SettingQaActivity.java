/*
 * Loads the user's questions and answers into QaAdapter with RetrieveQaTask, and posts new
 * questions with PostQuestionTask. After a question is accepted, the input is cleared and the list
 * is fetched again, so the rows always come from the server rather than from local edits. Errors
 * from either task go to showMsg, which toasts only non-empty messages.
 */
package com.calverix.ttt.ui.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calverix.ttt.R;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.PostQuestionTask;
import com.calverix.ttt.task.impl.RetrieveQaTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.QaAdapter;

/**
 * The user's questions and the staff's answers from the server, with a box to ask a new one.
 */
public class SettingQaActivity extends MyActionBarActivity {

	private QaAdapter mAdapter;
	private EditText mQuestionEdit;
	private Button mSendButton;
	private TextView mEmptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_qa);
		setupActionBar(R.string.myself_qa);

		ListView listView = (ListView) findViewById(R.id.activity_setting_qa_listview);
		mEmptyText = (TextView) findViewById(R.id.activity_setting_qa_emptyview_text);
		listView.setEmptyView(mEmptyText);
		mAdapter = new QaAdapter(this, R.layout.item_qa_full);
		listView.setAdapter(mAdapter);

		mQuestionEdit = (EditText) findViewById(R.id.activity_setting_qa_edittext);
		mSendButton = (Button) findViewById(R.id.activity_setting_qa_send_button);
		mSendButton.setOnClickListener(v -> doAsk());

		// This is the first fetch as the screen opens; doAsk calls it again after each accepted
		// question.
		doRetrieveQa();
	}

	private void doRetrieveQa() {
		RetrieveQaTask task = new RetrieveQaTask(getApp());
		task.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (result == TaskResult.OK) {
					// Clearing first makes a repeat fetch replace the rows instead of adding
					// duplicates.
					mAdapter.clear();
					mAdapter.addAll(((RetrieveQaTask) task).getQaList());
					// The empty text changes only after a successful load, so a pending or failed
					// load does not claim there is no data.
					mEmptyText.setText(R.string.no_data_found);
				} else {
					showMsg(task.getMsg());
				}
			}
		});
		task.execute();
	}

	private void doAsk() {
		// The input is trimmed, so a question of only spaces is refused before any request is
		// made.
		String question = mQuestionEdit.getText().toString().trim();
		if (Utils.isEmpty(question)) {
			Toast.makeText(this, R.string.setting_qa_input_question, Toast.LENGTH_SHORT).show();
			return;
		}
		PostQuestionTask task = new PostQuestionTask(getApp(), question);
		task.setListener(new TaskAdapter() {
			@Override
			public void onPreExecute(GenericTask task) {
				// The button stays disabled while the post runs, so repeated taps cannot send the
				// same question twice. Both outcomes enable it again.
				mSendButton.setEnabled(false);
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				mSendButton.setEnabled(true);
				if (result == TaskResult.OK) {
					mQuestionEdit.setText("");
					doRetrieveQa();
				} else {
					showMsg(task.getMsg());
				}
			}
		});
		task.execute();
	}

	private void showMsg(String msg) {
		if (!Utils.isEmpty(msg))
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
