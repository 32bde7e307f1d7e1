/*
 * Queries the HTTP server for its version info, persists it through writeServerAppInfo when not
 * null, and keeps it for getServerAppInfo.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.utils.ServerAppInfo;

public class RetrieveServerVersionTask extends GenericTask {

	private ServerAppInfo serverAppInfo;

	public RetrieveServerVersionTask(App app) {
		super(app);
	}

	public ServerAppInfo getServerAppInfo() {
		return serverAppInfo;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		serverAppInfo = getApp().getHttpServer().ver();
		// A null reply is still reported as OK; this task then writes nothing, so any previously
		// written info is left as it was.
		if (serverAppInfo != null)
			getApp().writeServerAppInfo(serverAppInfo);
		return TaskResult.OK;
	}

}
