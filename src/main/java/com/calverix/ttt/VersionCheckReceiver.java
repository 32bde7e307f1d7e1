/*
 * On each broadcast, starts a server version lookup through app.apkUpgrade. Its listener records
 * the check time and sets app.versionChecked only when the lookup yields a ServerAppInfo.
 */
package com.calverix.ttt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.RetrieveServerVersionTask;
import com.calverix.ttt.utils.ServerAppInfo;

public class VersionCheckReceiver extends BroadcastReceiver {
	public class RetrieveServerVersionListener extends TaskAdapter {
		private App app;

		public RetrieveServerVersionListener(App app) {
			this.app = app;
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The cast assumes the finished task is a RetrieveServerVersionTask, which holds for
			// the task that doRetrieveServerVersion starts.
			final ServerAppInfo serverAppInfo = ((RetrieveServerVersionTask) task).getServerAppInfo();
			// A null result counts as a failed check, so neither the check time nor the flag
			// changes.
			if (serverAppInfo != null) {
				app.prefUtils.saveVersionCheckedTime();
				app.versionChecked = true;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		App app = (App) context.getApplicationContext();
		TaskListener serverInfoCheckTaskListener = new RetrieveServerVersionListener(
				app);
		app.apkUpgrade.doRetrieveServerVersion(serverInfoCheckTaskListener);
	}
}
