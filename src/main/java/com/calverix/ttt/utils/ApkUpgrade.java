/*
 * Keeps one ApkUpgrade per App and runs the server version check on request, handing the result to
 * the caller's listener.
 */
package com.calverix.ttt.utils;

import com.calverix.ttt.App;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.impl.RetrieveServerVersionTask;

/**
 * Checks the server for the latest version. Created in App's constructor, so it only keeps the
 * app and touches nothing else until a check runs.
 */
public class ApkUpgrade {
	private static ApkUpgrade instance;

	private final App app;

	private ApkUpgrade(App app) {
		this.app = app;
	}

	public static synchronized ApkUpgrade getInstance(App app) {
		// A different App instance replaces the kept one, so the instance never holds an earlier
		// App.
		if (instance == null || instance.app != app)
			instance = new ApkUpgrade(app);
		return instance;
	}

	public void doRetrieveServerVersion(TaskListener listener) {
		// A fresh task is made for each call, so checks can repeat.
		RetrieveServerVersionTask task = new RetrieveServerVersionTask(app);
		task.setListener(listener);
		task.execute();
	}
}
