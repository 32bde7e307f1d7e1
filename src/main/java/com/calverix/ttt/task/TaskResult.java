/*
 * Outcome codes a task's background step returns, such as OK on success.
 */
package com.calverix.ttt.task;

public enum TaskResult {
	CANCELLED, FAILED, IO_ERROR, OK;
}
