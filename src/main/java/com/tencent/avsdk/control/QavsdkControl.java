/*
 * Owns the AVContext and three progress flags shared by its methods. startContext chains IM login
 * and AVContext.start and keeps the context only on success. enterRoom and exitRoom need that
 * context, and stopContext logs out and stops it. Each asynchronous outcome goes out as a
 * broadcast with the result code in EXTRA_AV_ERROR_RESULT, so callers listen for the matching
 * action instead of getting a return value. A forced IM logout becomes ACTION_FORCE_OFFLINE.
 */
package com.tencent.avsdk.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.avsdk.Util;

/**
 * The app's side of the IM and audio/video SDKs: logs in to both, enters and leaves call rooms,
 * and reports each outcome as a broadcast.
 */
public class QavsdkControl {
	public static final String ACTION_START_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE";
	public static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE";
	public static final String ACTION_ROOM_CREATE_COMPLETE = "com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE";
	public static final String ACTION_CLOSE_ROOM_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE";
	public static final String EXTRA_AV_ERROR_RESULT = "av_error_result";
	private static final String TAG = "QavsdkControl";

	private final Context mContext;
	private AVContext mAVContext = null;
	/**
	 * True from the start of login until login fails or AVContext.start reports back.
	 */
	private boolean mIsInStartContext = false;
	private boolean mIsInEnterRoom = false;
	private boolean mIsInCloseRoom = false;

	public QavsdkControl(Context context) {
		mContext = context;
		TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
			@Override
			public void onForceOffline() {
				mContext.sendBroadcast(new Intent(Util.ACTION_FORCE_OFFLINE));
			}
		});
	}

	private void broadcast(String action, int result) {
		mContext.sendBroadcast(new Intent(action).putExtra(EXTRA_AV_ERROR_RESULT, result));
	}

	// Logs in to IM, then starts the AV context; ACTION_START_CONTEXT_COMPLETE tells the outcome.
	public void startContext(final String qavId, final String qavSig) {
		// A start already running or already done returns without any broadcast, so a caller
		// waiting for ACTION_START_CONTEXT_COMPLETE hears nothing.
		if (mIsInStartContext || hasAVContext())
			return;
		mIsInStartContext = true;
		TIMManager.getInstance().login(qavId, qavSig, new TIMValueCallBack<String>() {
			@Override
			public void onError(int code, String desc) {
				Log.e(TAG, "IM login failed: " + code + " " + desc);
				// Cleared before broadcasting, so a receiver may call startContext again at once.
				mIsInStartContext = false;
				broadcast(ACTION_START_CONTEXT_COMPLETE, code);
			}

			@Override
			public void onSuccess(String identifier) {
				final AVContext context = new AVContext();
				context.start(qavId, qavSig, new AVCallback() {
					@Override
					public void onComplete(int result, String errorInfo) {
						mIsInStartContext = false;
						// Only a successful start keeps the context; on failure IM is logged out
						// too, so IM does not stay logged in without AV.
						if (result == AVContext.AV_OK)
							mAVContext = context;
						else
							TIMManager.getInstance().logout();
						broadcast(ACTION_START_CONTEXT_COMPLETE, result);
					}
				});
			}
		});
	}

	public void stopContext() {
		TIMManager.getInstance().logout();
		if (mAVContext == null)
			return;
		// The field is cleared before stop(), so hasAVContext() is false right away and a second
		// stopContext only logs out again.
		AVContext context = mAVContext;
		mAVContext = null;
		mIsInEnterRoom = false;
		mIsInCloseRoom = false;
		context.stop(new AVCallback() {
			@Override
			public void onComplete(int result, String errorInfo) {
				broadcast(ACTION_CLOSE_CONTEXT_COMPLETE, result);
			}
		});
	}

	public boolean hasAVContext() {
		return mAVContext != null;
	}

	public AVContext getAVContext() {
		return mAVContext;
	}

	// Enters the call room; ACTION_ROOM_CREATE_COMPLETE carries the result (0 = ok).
	public void enterRoom(int relationId, String role) {
		if (mAVContext == null) {
			// Without a context the failure still arrives as a broadcast, just like an
			// asynchronous result.
			broadcast(ACTION_ROOM_CREATE_COMPLETE, AVContext.AV_ERR_CONTEXT_NOT_STARTED);
			return;
		}
		mIsInEnterRoom = true;
		mAVContext.enterRoom(relationId, role, new AVCallback() {
			@Override
			public void onComplete(int result, String errorInfo) {
				mIsInEnterRoom = false;
				broadcast(ACTION_ROOM_CREATE_COMPLETE, result);
			}
		});
	}

	// Returns 0 when leaving has started (ACTION_CLOSE_ROOM_COMPLETE follows), else an error code.
	public int exitRoom() {
		if (mAVContext == null)
			return AVContext.AV_ERR_CONTEXT_NOT_STARTED;
		int result = mAVContext.exitRoom(new AVCallback() {
			@Override
			public void onComplete(int result, String errorInfo) {
				mIsInCloseRoom = false;
				broadcast(ACTION_CLOSE_ROOM_COMPLETE, result);
			}
		});
		// The closing flag is set only when exitRoom accepted the request.
		if (result == AVContext.AV_OK)
			mIsInCloseRoom = true;
		return result;
	}

	/**
	 * Callers can override the flags that enterRoom and exitRoom otherwise maintain.
	 */
	public void setCreateRoomStatus(boolean value) {
		mIsInEnterRoom = value;
	}

	public void setCloseRoomStatus(boolean value) {
		mIsInCloseRoom = value;
	}

	public boolean getIsInEnterRoom() {
		return mIsInEnterRoom;
	}

	public boolean getIsInCloseRoom() {
		return mIsInCloseRoom;
	}
}
