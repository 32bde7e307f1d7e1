/*
 * Receives a GenericTask's start, progress payloads, final TaskResult, or cancellation, each
 * alongside the task itself.
 */
package com.calverix.ttt.task;

public interface TaskListener {
	public void onPreExecute(GenericTask task);

	public void onProgressUpdate(GenericTask task, Object param);

	public void onPostExecute(GenericTask task, TaskResult result);

	public void onCancelled(GenericTask task);

}
