/*
 * Fetches the recharge history from the HTTP server and keeps the list of string maps for reading
 * after the run.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

import java.util.List;
import java.util.Map;

public class RetrieveRechargeHistoryTask extends GenericTask {
	private List<Map<String, String>> mRechargeHistoryList;

	public RetrieveRechargeHistoryTask(App app) {
		super(app);
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		mRechargeHistoryList = getApp().getHttpServer().getRechargeHistory();
		return TaskResult.OK;
	}

	/**
	 * Null until _doInBackground has assigned it, so read it only after the task finishes.
	 */
	public List<Map<String, String>> getRechargeHistoryList() {
		return mRechargeHistoryList;
	}
}
