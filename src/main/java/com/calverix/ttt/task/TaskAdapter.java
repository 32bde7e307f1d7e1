/*
 * Implements every TaskListener callback as a no-op, so an anonymous subclass overrides only the
 * steps it handles.
 */
package com.calverix.ttt.task;

/**
 * A TaskListener that does nothing; subclasses override the callbacks they need.
 */
public class TaskAdapter implements TaskListener {
	@Override
	public void onPreExecute(GenericTask task) {
	}

	@Override
	public void onProgressUpdate(GenericTask task, Object param) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	@Override
	public void onCancelled(GenericTask task) {
	}
}
