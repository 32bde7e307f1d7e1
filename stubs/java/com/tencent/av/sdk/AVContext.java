// Stand-in for the Tencent audio/video SDK (QAVSDK): the engine context that logs in to the
// audio/video service and enters/leaves a call room. No media flows; every call answers
// asynchronously on the main thread, with success when the state allows it.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVContext {
	public static final int AV_OK = 0;
	public static final int AV_ERR_CONTEXT_NOT_STARTED = 1101;
	public static final int AV_ERR_ALREADY_IN_ROOM = 1003;
	public static final int AV_ERR_NOT_IN_ROOM = 1201;

	private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
	private String identifier;
	private int roomId;

	private static void answer(final AVCallback callback, final int result, final String info) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(result, info);
			}
		});
	}

	public AVAudioCtrl getAudioCtrl() {
		return audioCtrl;
	}

	/**
	 * The userSig is ignored and start always succeeds, unlike QAVSDK, which checks the signature
	 * and reports an error when it is not valid.
	 */
	public void start(String identifier, String userSig, AVCallback callback) {
		this.identifier = identifier;
		answer(callback, AV_OK, null);
	}

	/** Leaves the room, if any, and ends the session. */
	public void stop(AVCallback callback) {
		roomId = 0;
		identifier = null;
		audioCtrl.stopTRAEService();
		answer(callback, AV_OK, null);
	}

	public void enterRoom(int roomId, String role, AVCallback callback) {
		int result = AV_OK;
		if (identifier == null)
			result = AV_ERR_CONTEXT_NOT_STARTED;
		else if (this.roomId != 0)
			result = AV_ERR_ALREADY_IN_ROOM;
		else
			this.roomId = roomId;
		answer(callback, result, result == AV_OK ? null : "cannot enter room " + roomId);
	}

	/** Returns 0 when the exit starts (callback follows), else an error code and no callback. */
	public int exitRoom(AVCallback callback) {
		if (roomId == 0)
			return AV_ERR_NOT_IN_ROOM;
		roomId = 0;
		answer(callback, AV_OK, null);
		return AV_OK;
	}
}
