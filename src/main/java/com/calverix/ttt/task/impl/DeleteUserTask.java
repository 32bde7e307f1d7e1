/*
 * Asks the HTTP server to delete the user and reports OK once the call returns; any exception from
 * it propagates out of _doInBackground.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

public class DeleteUserTask extends GenericTask {

	public DeleteUserTask(App app) {
		super(app);
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		getApp().getHttpServer().deleteUser();
		return TaskResult.OK;
	}

}
