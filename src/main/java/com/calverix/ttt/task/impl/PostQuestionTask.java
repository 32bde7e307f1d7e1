/*
 * Posts the user's question to the server on the background thread. A thrown error becomes a
 * failure result, with its message in getMsg.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

public class PostQuestionTask extends GenericTask {

	private final String question;

	public PostQuestionTask(App app, String question) {
		super(app);
		this.question = question;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		getApp().getHttpServer().postQuestion(question);
		return TaskResult.OK;
	}
}
