/*
 * Fetches the recharge price list from the HTTP server and keeps it for reading after the task
 * runs.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;

import java.util.List;
import java.util.Map;

public class RechargePriceTask extends GenericTask {

	public RechargePriceTask(App app) {
		super(app);
	}

	/**
	 * Null until _doInBackground completes; being public, it can be read directly or through
	 * getRechargePriceList.
	 */
	public List<Map<String, String>> rechargePriceList;

	@Override
	protected TaskResult _doInBackground() throws Exception {
		rechargePriceList = getApp().getHttpServer().getRechargePrice();

		return TaskResult.OK;
	}

	public List<Map<String, String>> getRechargePriceList() {
		return rechargePriceList;
	}

}
