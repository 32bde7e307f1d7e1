/*
 * Lists the device's image paths from MediaStore, newest first, once read permission is held. A
 * tap starts a chain of two tasks that share mTask and one progress dialog. FileUploadTask uploads
 * the file, then UserProfileChangeTask sets the returned server file name as pic_url. Success
 * posts UserChangeEvent and finishes with RESULT_OK. A failure at either step dismisses the dialog
 * and toasts the message.
 */
package com.calverix.ttt.ui.user;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Toast;

import com.calverix.ttt.R;
import com.calverix.ttt.event.UserChangeEvent;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.FileUploadTask;
import com.calverix.ttt.task.impl.UserProfileChangeTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.AlbumListAdapter;

import java.io.File;
import java.util.Collections;

/**
 * Grid of the device's images. A tap uploads the picked one, stores its server name as the
 * user's pic_url and returns RESULT_OK.
 */
public class ChangePhotoActivity extends MyActionBarActivity {

	private AlbumListAdapter mAdapter;
	/**
	 * Holds whichever task of the chain is current: the upload first, then the profile change.
	 */
	private GenericTask mTask;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_photo);
		setupActionBar(R.string.userinfo_photo);

		GridView gridView = (GridView) findViewById(R.id.activity_change_photo_gridview);
		gridView.setEmptyView(findViewById(R.id.activity_change_photo_emptyview_text));
		mAdapter = new AlbumListAdapter(getApp(), this, R.layout.item_photo_album_image);
		gridView.setAdapter(mAdapter);
		// Each adapter item is a one-entry map whose "path" key holds the image's file path, as
		// loadImages builds it.
		gridView.setOnItemClickListener((parent, view, position, id) ->
				upload(new File(mAdapter.getItem(position).get("path"))));

		// the app targets SDK 30, where this one covers the device's images
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		// Before Android 6 the permission is granted at install, so the images load at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 1);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial leaves the grid empty, so its empty view shows.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			loadImages();
	}

	private void loadImages() {
		// Only the DATA column, the file path, is read, sorted by DATE_ADDED so the newest images
		// come first.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (c == null)
			return;
		while (c.moveToNext())
			mAdapter.add(Collections.singletonMap("path", c.getString(0)));
		c.close();
	}

	private void upload(File file) {
		// Ignores taps while the current task of the chain is running.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// The dialog stays up across both tasks. changePicUrl dismisses it on success and
		// onFailure dismisses it on any failure.
		mProgressDialog = Utils.showProgressDialog(this, getString(R.string.data_saving));
		mTask = new FileUploadTask(getApp(), file, "photo", null);
		mTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// An OK result passes the server's file name for the upload on to the second step.
				if (result == TaskResult.OK)
					changePicUrl(((FileUploadTask) task).getFileInfo().fileName);
				else
					onFailure(task.getMsg());
			}
		});
		mTask.execute();
	}

	private void changePicUrl(String fileName) {
		mTask = new UserProfileChangeTask(getApp(), "change_column", "pic_url", fileName);
		mTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (result == TaskResult.OK) {
					Utils.dismissDialog(mProgressDialog);
					// Tells other screens that the user's data changed before this one returns.
					getApp().mBus.post(new UserChangeEvent());
					setResult(RESULT_OK);
					finish();
				} else {
					onFailure(task.getMsg());
				}
			}
		});
		mTask.execute();
	}

	/**
	 * Ends the chain after a failure at either step.
	 */
	private void onFailure(String msg) {
		Utils.dismissDialog(mProgressDialog);
		if (!Utils.isEmpty(msg))
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
