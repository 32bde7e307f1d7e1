/*
 * Fetches messages from the server for several local ids in one background call, holding the list
 * for listeners to read in onPostExecute.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

import java.util.List;

/**
 * Fetches the server's copies of messages by their local ids (comma separated).
 */
public class RetrieveMessageByLocalIdTask extends GenericTask {

	private final String localIds;
	/**
	 * Null until the server call returns, and it stays null when the call throws.
	 */
	private List<Message> messageList;

	public RetrieveMessageByLocalIdTask(App app, String localIds) {
		super(app);
		this.localIds = localIds;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		messageList = getApp().getHttpServer().getMessagesByLocalIds(localIds);
		return TaskResult.OK;
	}

	public List<Message> getMessageList() {
		return messageList;
	}
}
