/*
 * Changes the account password on the HTTP server in the background. It then stores the returned
 * user as the current one and, when that user is not null, merges the stored user into userDAO.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

public class ChangePasswordTask extends GenericTask {

	private final String oldPassword;
	private final String password;

	public ChangePasswordTask(App app, String oldPassword, String password) {
		super(app);
		this.oldPassword = oldPassword;
		this.password = password;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		final User user = getApp().getHttpServer().changePassword(oldPassword,
				password);
		// writeUser runs even on a null reply, and the merge reads the user back through readUser
		// rather than passing the returned object.
		getApp().writeUser(user);
		if (user != null)
			getApp().userDAO.mergeUser(getApp().readUser());
		return TaskResult.OK;
	}

	@Override
	public Object[] getMsgs() {
		return new Object[] { oldPassword, password };
	}
}
