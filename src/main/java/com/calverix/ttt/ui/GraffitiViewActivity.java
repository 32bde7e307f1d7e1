/*
 * Lets the user draw over a camera photo and then upload the result. onCreate reads the photo path
 * from the intent and ends the activity if the path is empty. setupComponents then decodes the
 * photo, corrects its orientation and places it in a GraffitiView. Save writes the drawing to a
 * new JPEG in the camera folder and starts a FileUploadTask. When the upload succeeds, the
 * uploaded file name goes back to the caller under EXTRA_FILE_NAME with RESULT_OK.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.kevinsawicki.http.HttpRequest;
import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.graffiti.GraffitiView;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.FileUploadTask;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class GraffitiViewActivity extends Activity {
	protected final String TAG = "com.calverix.ttt." + GraffitiViewActivity.class.getSimpleName();
	public static final String EXTRA_CAMERA_PATH = "EXTRA_CAMERA_PATH";
	public static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
	private App app;
	String cameraFilePath;
	/**
	 * localBm holds the decoded photo and bm its rotated copy; onDestroy recycles both.
	 */
	Bitmap localBm;
	Bitmap bm;
	GraffitiView mGraffitiView = null;
	@Bind(R.id.activity_graffti_view_layout)
	LinearLayout mLinearLayout;
	@Bind(R.id.activity_graffti_view_memo_textview)
	TextView mMemoText;

	public App getApp() {
		return app;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App) getApplicationContext();

		setContentView(R.layout.activity_graffiti);
        ButterKnife.bind(this);

		getApp().mBus.register(this);

		// Assumes the launching intent carries extras. An empty path finishes the activity before
		// any view is set up.
		cameraFilePath = getIntent().getExtras().getString(EXTRA_CAMERA_PATH);
		if (Utils.isEmpty(cameraFilePath)) {
			finish();
			return;
		}

		setupComponents();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		getApp().mBus.unregister(this);

		if (localBm != null)
			localBm.recycle();
		if (bm != null)
			bm.recycle();

		super.onDestroy();
	}

	private void setupComponents() {
		// Alpha 180 of 255 makes the memo background partly see-through over the photo.
		mMemoText.getBackground().setAlpha(180);

		File file = new File(cameraFilePath);
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, a
			// quarter of the pixels.
			opts.inSampleSize = 2;
			localBm = BitmapFactory.decodeFile(cameraFilePath, opts);

			int degree = ImageManager.readPictureDegree(cameraFilePath);
			bm = ImageManager.rotateBitmap(degree, localBm);
			// After the EXIF correction, a landscape result is turned a further 90 degrees, so
			// 2000x1500 becomes 1500x2000 and the view always gets a portrait image.
			if (bm.getWidth() > bm.getHeight()) {
				bm = ImageManager.rotateBitmap(90, bm);
			}
			mGraffitiView = new GraffitiView(this, bm);
			mLinearLayout.addView(mGraffitiView);
			mGraffitiView.turnOn(true);
		} else {
			// When the file is missing, mGraffitiView stays null and the activity closes.
			finish();
		}
	}

    @OnClick(R.id.activity_graffti_view_clear_button)
	public void doClear(View v) {
		mGraffitiView.undoLast();
	}

    @OnClick(R.id.activity_graffti_view_save_button)
	public void doSave(View v) {
		// The file name is the current time in milliseconds, so each save creates a new file.
		File sendFile = new File(Utils.getCameraFolder(getApp()),
				System.currentTimeMillis() + ".jpg");
		boolean saveOk = false;
		try {
			sendFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(sendFile);
			// saveOk comes only from saveDrawStream. Any exception leaves it false, and then no
			// upload is attempted.
			saveOk = mGraffitiView.saveDrawStream(fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (saveOk)
			doUpload(sendFile);
	}

	private GenericTask mUploadTask;
	protected final TaskListener mUploadTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			FileUploadTask photoTask = (FileUploadTask) task;
			// OK returns the server-side file name and closes the activity. FAILED shows the
			// task's message if it has one and keeps the screen open. Any other result does
			// nothing.
			if (result == TaskResult.OK) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_FILE_NAME, photoTask.getFileInfo().fileName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (result == TaskResult.FAILED) {
				String msg = photoTask.getMsg();
				if (!Utils.isEmpty(msg)) {
					Toast.makeText(GraffitiViewActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}
	};

	protected void doUpload(File sendFile) {
		// While an upload is running, a further save still writes its file but skips the upload.
		if (mUploadTask != null
				&& mUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			// In progress. Do nothing.
		} else {
			if (sendFile != null && sendFile.exists()) {
				mUploadTask = new FileUploadTask(getApp(), sendFile, "photo",
						new HttpRequest.UploadProgress() {

							@Override
							public void onUpload(long uploaded, long total) {
								// Upload progress is only logged, as bytes sent against total.
								Log.d(TAG, uploaded + " - " + total);
							}
						});
				mUploadTask.setListener(mUploadTaskListener);
				mUploadTask.execute();
			} else {
				Toast.makeText(this, R.string.image_file_is_not_exist,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
