/*
 * Uploads one file through the app's HTTP server client on the background thread and keeps the
 * stored name for the caller to read after the task ends. Upload progress goes to the
 * HttpRequest.UploadProgress passed in, not through publishProgress.
 */
package com.calverix.ttt.task.impl;

import com.calverix.ttt.App;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskResult;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;

/**
 * Uploads a photo or voice file; getFileInfo().fileName is the name the server stored it under.
 */
public class FileUploadTask extends GenericTask {

	public static class FileInfo {
		public String fileName;
	}

	private final File file;
	private final String kind;
	private final HttpRequest.UploadProgress progress;
	private FileInfo fileInfo;

	public FileUploadTask(App app, File file, String kind,
			HttpRequest.UploadProgress progress) {
		super(app);
		this.file = file;
		this.kind = kind;
		this.progress = progress;
	}

	@Override
	protected TaskResult _doInBackground() throws Exception {
		// fileInfo is set only after uploadFile returns, so getFileInfo stays null before the task
		// runs and when the upload throws.
		FileInfo info = new FileInfo();
		info.fileName = getApp().getHttpServer().uploadFile(file, kind, progress);
		fileInfo = info;
		return TaskResult.OK;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}
}
