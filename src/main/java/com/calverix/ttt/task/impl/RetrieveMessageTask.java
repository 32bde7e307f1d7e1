/*
 * Fetches one message from the server on the background thread and keeps it for listeners to read
 * through getMessage once the task ends.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

/**
 * Fetches one message from the server by its messageid.
 */
public class RetrieveMessageTask extends GenericTask {

	private final Long messageid;
	/**
	 * Null before the task runs and after a thrown error.
	 */
	private Message message;

	public RetrieveMessageTask(App app, Long messageid) {
		super(app);
		this.messageid = messageid;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		message = getApp().getHttpServer().getMessage(messageid);
		return TaskResult.OK;
	}

	public Message getMessage() {
		return message;
	}
}
