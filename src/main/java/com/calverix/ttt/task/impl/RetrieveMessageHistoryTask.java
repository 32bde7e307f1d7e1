/*
 * Fetches the message history for one month from the HTTP server and keeps the resulting list of
 * string maps for reading after the run.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

import java.util.List;
import java.util.Map;

public class RetrieveMessageHistoryTask extends GenericTask {

	private String mMonth;
	private List<Map<String, String>> mMessageHistoryList;

	public RetrieveMessageHistoryTask(App app, String month) {
		super(app);
		mMonth = month;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		// mMonth is passed unchanged, so its format is whatever getMessageHistory expects.
		mMessageHistoryList = getApp().getHttpServer().getMessageHistory(mMonth);
		return TaskResult.OK;
	}

	/**
	 * Returns null if called before the background step has finished.
	 */
	public List<Map<String, String>> getMessageHistoryList() {
		return mMessageHistoryList;
	}
}
