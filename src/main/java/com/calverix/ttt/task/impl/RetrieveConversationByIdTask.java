/*
 * Loads one conversation by id through getHttpQavServer rather than getHttpServer, and keeps it
 * for getConversation once the background step finishes.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Conversation;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

public class RetrieveConversationByIdTask extends GenericTask {

	private long id;

	public RetrieveConversationByIdTask(App app, long id) {
		super(app);
		this.id = id;
	}

	/**
	 * Stays null until _doInBackground returns successfully.
	 */
	private Conversation conversation;
	private String msg;

	@Override
	protected TaskResult _doInBackground() throws Exception {
		conversation = getApp().getHttpQavServer().retrieveConversation(id);
		return TaskResult.OK;
	}

	public long getId() {
		return id;
	}

	@Override
	public Object[] getMsgs() {
		// The long id is autoboxed to a Long as the single message argument.
		return new Object[] { id };
	}

	public Conversation getConversation() {
		return conversation;
	}
}
