/*
 * Wraps the server's requestTranslate call in a GenericTask; listeners read getMessage in
 * onPostExecute to pick up the message the task ended with.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

/**
 * Sends a stored message for translation. getMessage() is the server's copy on success and the
 * message given on failure.
 */
public class RequestTranslateTask extends GenericTask {

	/**
	 * Not final, because _doInBackground replaces it with the value the server returns.
	 */
	private Message message;

	public RequestTranslateTask(App app, Message message) {
		super(app);
		this.message = message;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		message = getApp().getHttpServer().requestTranslate(message);
		return TaskResult.OK;
	}

	public Message getMessage() {
		return message;
	}
}
