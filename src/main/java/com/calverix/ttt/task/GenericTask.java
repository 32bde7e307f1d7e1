/*
 * Runs a subclass's _doInBackground on an AsyncTask and passes each lifecycle step to an optional
 * TaskListener. The task joins app.taskManager as an observer in onPreExecute and leaves in
 * onPostExecute or onCancelled, whichever AsyncTask calls. A CANCEL_ALL broadcast therefore
 * reaches only tasks that have started and not yet ended.
 */
package com.calverix.ttt.task;

import android.os.AsyncTask;
import android.util.Log;

import com.calverix.ttt.App;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the app's background tasks. An exception from _doInBackground becomes FAILED (IO_ERROR
 * for I/O) with its message in getMsg(). While running, the task observes app.taskManager and
 * cancels itself on CANCEL_ALL.
 */
public abstract class GenericTask extends AsyncTask<Void, Object, TaskResult>
		implements Observer {
	private static final String TAG = "com.calverix.ttt.GenericTask";

	private final App app;
	private TaskListener mListener;
	private String msg;

	public GenericTask(App app) {
		this.app = app;
	}

	protected abstract TaskResult _doInBackground() throws Exception;

	public App getApp() {
		return app;
	}

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public String getMsg() {
		return msg;
	}

	public Object[] getMsgs() {
		return new Object[0];
	}

	@Override
	protected void onPreExecute() {
		// Registering here, on the UI thread before the background work starts, ensures a
		// CANCEL_ALL sent while the task runs is seen.
		app.taskManager.addObserver(this);
		if (mListener != null)
			mListener.onPreExecute(this);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		// Subclasses just return a result or throw. The catches turn any exception into a result
		// and keep its message for getMsg, which listeners read in onPostExecute. IOException is
		// caught first, so it maps to IO_ERROR rather than FAILED.
		try {
			return _doInBackground();
		} catch (IOException e) {
			Log.w(TAG, getClass().getSimpleName(), e);
			msg = e.getMessage();
			return TaskResult.IO_ERROR;
		} catch (Exception e) {
			Log.w(TAG, getClass().getSimpleName(), e);
			msg = e.getMessage();
			return TaskResult.FAILED;
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the first value given to publishProgress reaches the listener; when none is given,
		// the listener gets null.
		if (mListener != null)
			mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		app.taskManager.deleteObserver(this);
		if (mListener != null)
			mListener.onPostExecute(this, result);
	}

	@Override
	protected void onCancelled() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the observer must
		// be removed here as well.
		app.taskManager.deleteObserver(this);
		if (mListener != null)
			mListener.onCancelled(this);
	}

	@Override
	public void update(Observable observable, Object arg) {
		// cancel(true) may interrupt the background thread; a task that has already finished
		// ignores the broadcast.
		if (TaskManager.CANCEL_ALL.equals(arg) && getStatus() != Status.FINISHED)
			cancel(true);
	}
}
