/*
 * Fetches a user by id from the HTTP server, merges a non-null result into userDAO, and also
 * stores it as current when it matches the stored user.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

public class RetrieveUserTask extends GenericTask {

	private final long userid;
	private User user;

	public RetrieveUserTask(App app, long id) {
		super(app);
		this.userid = id;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		user = getApp().getHttpServer().getUser(userid);
		if (user != null) {
			getApp().userDAO.mergeUser(user);
			// Only the stored user is overwritten: fetching id 7 while the stored user has id 7
			// refreshes it, while fetching id 9 only updates the DAO.
			if (getApp().readUser() != null
					&& user.getId() == getApp().readUser().getId()) {
				getApp().writeUser(user);
			}
		}
		return TaskResult.OK;
	}

	@Override
	public Object[] getMsgs() {
		return new Object[] { userid };
	}

	public User getUser() {
		return user;
	}

}
