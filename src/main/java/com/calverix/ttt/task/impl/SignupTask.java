/*
 * Runs sign-up on the background thread as a chain of steps, each started only after the one
 * before it returns.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

/**
 * Creates the account on the server and keeps it as the stored user with its password; the
 * sign-up balance notice is marked to show once for this phone number.
 */
public class SignupTask extends GenericTask {

	private final String tel;
	private final String password;
	private User user;

	public SignupTask(App app, String tel, String password) {
		super(app);
		this.tel = tel;
		this.password = password;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		// Any throw stops the chain. A server error leaves nothing stored locally, and GenericTask
		// ends the task as FAILED or IO_ERROR.
		user = getApp().getHttpServer().signup(tel, password);
		getApp().writeUser(user);
		getApp().prefUtils.savePassword(password);
		getApp().prefUtils.saveShowSystemFreeRechargePointInform(tel);
		return TaskResult.OK;
	}

	public User getUser() {
		return user;
	}
}
