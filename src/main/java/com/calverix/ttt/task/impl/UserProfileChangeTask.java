/*
 * Sends one profile change to the server on the background thread, passing action, column and
 * value through unchanged.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

/**
 * Changes one column of the account (e.g. "change_column", "email", value) and stores the user
 * the server returns.
 */
public class UserProfileChangeTask extends GenericTask {

	private final String action;
	private final String column;
	private final String value;
	private User user;

	public UserProfileChangeTask(App app, String action, String column, String value) {
		super(app);
		this.action = action;
		this.column = column;
		this.value = value;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		user = getApp().getHttpServer().changeProfile(action, column, value);
		// The local copy is written only after the server call returns, so a failed call leaves
		// the stored user as it was.
		getApp().writeUser(user);
		return TaskResult.OK;
	}

	public User getUser() {
		return user;
	}
}
