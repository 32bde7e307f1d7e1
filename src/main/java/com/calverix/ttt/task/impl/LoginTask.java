/*
 * Logs in through the HTTP server in the background. It clears the stored user first, then
 * authenticates, saves the password only for unencrypted logins, and stores the returned user as
 * current.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

public class LoginTask extends GenericTask {

	private final String username;
	private final String password;
	/**
	 * Passed on to userLogin and also decides whether the password is saved: only when encrypt is
	 * false.
	 */
	private boolean encrypt;

	public LoginTask(App app, String username, String password, boolean encrypt) {
		super(app);
		this.username = username;
		this.password = password;
		this.encrypt = encrypt;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		// Runs before the login call, so if userLogin throws, removeUser has already run and
		// writeUser is never reached.
		getApp().removeUser();

		User user = getApp().getHttpServer().userLogin(username, password,
				encrypt);
		// set current user's pwd
		if (!encrypt)
			getApp().prefUtils.savePassword(password);

		getApp().writeUser(user);
		return TaskResult.OK;
	}

	@Override
	public Object[] getMsgs() {
		return new Object[] { username, password };
	}
}
