/*
 * Fetches the question-and-answer list from the server on the background thread. The list is held
 * for getQaList and stays null if the call throws.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

import java.util.List;
import java.util.Map;

public class RetrieveQaTask extends GenericTask {

	private List<Map<String, String>> mQaList;

	public RetrieveQaTask(App app) {
		super(app);
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		mQaList = getApp().getHttpServer().getQaList();
		return TaskResult.OK;
	}

	/**
	 * Rows keyed create_date, question, answer; null until the task has run.
	 */
	public List<Map<String, String>> getQaList() {
		return mQaList;
	}
}
