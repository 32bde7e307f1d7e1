/*
 * Sends a verification request for one message on the background thread. Nothing from the server
 * is kept, so getMessageId is how a listener tells which message the finished task concerned.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

/**
 * Asks for a translated message to be verified; the id is the message's local id.
 */
public class RequestVerifyTask extends GenericTask {

	private final long messageId;

	public RequestVerifyTask(App app, long id) {
		super(app);
		messageId = id;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		getApp().getHttpServer().requestVerify(messageId);
		return TaskResult.OK;
	}

	public long getMessageId() {
		return messageId;
	}
}
