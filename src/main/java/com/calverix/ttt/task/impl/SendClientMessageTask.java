/*
 * Sends a client message string to the HTTP server in the background. Exceptions from the send are
 * caught inside, so the task always returns OK.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

/**
 * 提交设备的通信信息
 */
public class SendClientMessageTask extends GenericTask {

	private final String msg;

	public SendClientMessageTask(App app, String msg) {
		super(app);
		this.msg = msg;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		try {
			getApp().getHttpServer().sendClientMessage(msg);
		} catch (Exception e) {

		}
		return TaskResult.OK;
	}

	@Override
	public Object[] getMsgs() {
		return new Object[] { msg };
	}
}
