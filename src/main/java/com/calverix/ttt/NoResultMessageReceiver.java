/*
 * On each broadcast, asks the message DAO for the local ids of messages still without a result. If
 * there are any, it sends them to the server with RetrieveMessageByLocalIdTask. When that task
 * finishes OK, each returned message is merged into local data through CommonUtilities.
 */
package com.calverix.ttt;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.calverix.ttt.model.Message;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.RetrieveMessageByLocalIdTask;
import com.calverix.ttt.utils.CommonUtilities;
import com.calverix.ttt.utils.Utils;

import java.util.List;

public class NoResultMessageReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = BuildConfig.APPLICATION_ID + "."
			+ NoResultMessageReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		App app = (App) context.getApplicationContext();

		doRetrieveNoResultMessages(app);
	}

	/**
	 * Asks the server about local messages that have no result and merges each message returned.
	 */
	private void doRetrieveNoResultMessages(final App app) {
		// The ids come back as a single string, which is passed to the task unchanged.
		String localIds = app.messageDAO.fetchNoResultMessages();

		Log.d(TAG, "localIds: " + localIds);

		// An empty id string means nothing to ask about, so no task is started.
		if (!Utils.isEmpty(localIds)) {
			TaskListener taskListener = new TaskAdapter() {

				@Override
				public void onPostExecute(GenericTask task, TaskResult result) {
					final RetrieveMessageByLocalIdTask retrieveMessageTask = (RetrieveMessageByLocalIdTask) task;
					// Merging happens only on an OK result; any other result leaves local messages
					// unchanged until the next broadcast.
					if (result == TaskResult.OK) {
						List<Message> messageList = retrieveMessageTask
								.getMessageList();
						for (Message message : messageList) {
							CommonUtilities.mergeServerMessage(app, message);
						}
					} else {
						retrieveMessageTask.getMsg();
					}
				}
			};
			RetrieveMessageByLocalIdTask task = new RetrieveMessageByLocalIdTask(
					app, localIds);
			task.setListener(taskListener);
			task.execute();
		}
	}
}
