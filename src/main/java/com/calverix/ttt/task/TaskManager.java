/*
 * Broadcasts a cancel-all signal: observers registered here receive CANCEL_ALL when cancelAll
 * runs, and setChanged comes first because Observable skips notification otherwise.
 */
package com.calverix.ttt.task;

import java.util.Observable;

public class TaskManager extends Observable {
	protected final String TAG = TaskManager.class.getSimpleName();

	public final static Integer CANCEL_ALL = 1;

	public void cancelAll() {
		setChanged();
		notifyObservers(CANCEL_ALL);
	}
}
