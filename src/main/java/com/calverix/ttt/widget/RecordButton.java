/*
 * Records while the button is held. ACTION_DOWN creates a new timestamp-named file and starts a
 * MediaRecorder, and ACTION_UP or ACTION_CANCEL stops it through stopRecording. The recorder and
 * file fields carry state between these steps. The recorder stays null when starting failed, so
 * the later stop reports that nothing was recorded.
 */
package com.calverix.ttt.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import com.calverix.ttt.utils.Utils;

import java.io.File;

/**
 * Press and hold to record from the microphone; on release the recording (an AMR file in
 * Utils.getVoiceFolder) goes to the OnFinishedRecordListener. A cancelled touch or a failed
 * recording delivers nothing and deletes the file.
 */
public class RecordButton extends Button {
	private static final String TAG = "com.calverix.ttt.RecordButton";

	public interface OnFinishedRecordListener {
		void onFinishedRecord(File audioFile);
	}

	private OnFinishedRecordListener listener;
	private MediaRecorder recorder;
	private File file;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// stopRecording runs even without a listener, so the recorder is always released.
			if (stopRecording() && listener != null)
				listener.onFinishedRecord(file);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (stopRecording())
				file.delete();
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what makes the view receive the matching
		// UP or CANCEL.
		return true;
	}

	private void startRecording() {
		// Millisecond timestamps keep successive recordings in separate files.
		file = new File(Utils.getVoiceFolder(getContext()), System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(TAG, "startRecording", e);
			recorder.release();
			// Leaving recorder null tells the coming ACTION_UP that there is nothing to deliver.
			recorder = null;
			file.delete();
		}
	}

	/**
	 * True when a recording was written to file.
	 */
	private boolean stopRecording() {
		if (recorder == null)
			return false;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing valid was recorded (a very short press)
			ok = false;
			file.delete();
		}
		// Released on both paths; each press gets a new recorder.
		recorder.release();
		recorder = null;
		return ok;
	}
}
