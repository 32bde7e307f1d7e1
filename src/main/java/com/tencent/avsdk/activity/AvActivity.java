/*
 * Runs one call screen per conversation id. onCreate reads the peer identifier and conversation id
 * from the intent, registers an IM listener and queues beginConversation on a single background
 * thread. Hang-up, Back, or a close-room message from the same peer for the same id all go through
 * endCall. endCall queues endConversation behind the begin call and finishes the activity once it
 * returns, whether it succeeded or not. The listener is removed in onDestroy.
 */
package com.tencent.avsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.avsdk.Util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The call screen: begins the conversation on the server, shows the peer (no video) and ends the
 * conversation on hang-up or when the peer closes the room, then finishes with RESULT_OK.
 */
public class AvActivity extends Activity {
	private static final String TAG = "AvActivity";

	private long mConversationId;
	private String mIdentifier;
	private boolean mEnded = false;
	private Button mHangUpButton;
	// One worker, so the end of the conversation always reaches the server after its begin.
	private final ExecutorService mServerExecutor = Executors.newSingleThreadExecutor();

	private final TIMMessageListener mMessageListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			for (TIMMessage msg : msgs) {
				// Messages from other peers are skipped; mIdentifier is never null here because
				// onCreate replaces a missing extra with an empty string.
				if (!mIdentifier.equals(msg.getConversation().getPeer()))
					continue;
				for (int i = 0; i < msg.getElementCount(); ++i) {
					TIMElem elem = msg.getElement(i);
					if (elem.getType() == TIMElemType.Custom) {
						TIMCustomElem ce = (TIMCustomElem) elem;
						// The data must be this conversation id as decimal text, read with the
						// platform default charset, so a close for another conversation with the
						// same peer is ignored.
						if (Util.TIM_CUSTOM_TYPE_CLOSE_ROOM.equals(ce.getDesc())
								&& String.valueOf(mConversationId).equals(new String(ce.getData())))
							endCall();
					}
				}
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_av);

		mIdentifier = getIntent().getStringExtra("identifier");
		if (mIdentifier == null)
			mIdentifier = "";
		mConversationId = getIntent().getLongExtra(Util.EXTRA_CONVERSATION_ID, -1);

		((TextView) findViewById(R.id.activity_av_peer_textview))
				.setText(getString(R.string.av_in_call_with, mIdentifier));
		mHangUpButton = (Button) findViewById(R.id.activity_av_hang_up_button);
		mHangUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endCall();
			}
		});

		TIMManager.getInstance().addMessageListener(mMessageListener);

		final App app = (App) getApplication();
		mServerExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A missing or malformed identifier makes parsing throw; the error is only logged
				// and the screen stays up.
				try {
					// "v_42" is volunteer 42.
					long agentEmpId = Long.parseLong(mIdentifier.substring(2));
					app.getHttpQavServer().beginConversation(mConversationId, agentEmpId);
				} catch (Exception e) {
					Log.e(TAG, "beginConversation failed", e);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly, so the server is always told that the conversation ended.
		endCall();
	}

	@Override
	protected void onDestroy() {
		TIMManager.getInstance().removeMessageListener(mMessageListener);
		// shutdown() still runs tasks already queued, so a pending endConversation is not dropped.
		mServerExecutor.shutdown();
		super.onDestroy();
	}

	// Ends the conversation on the server, then finishes; runs once.
	private void endCall() {
		if (mEnded)
			return;
		mEnded = true;
		// Disabled at once because the server call may take a while.
		mHangUpButton.setEnabled(false);
		mHangUpButton.setText(R.string.av_hanging_up);

		final App app = (App) getApplication();
		mServerExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					app.getHttpQavServer().endConversation(mConversationId);
				} catch (Exception e) {
					Log.e(TAG, "endConversation failed", e);
				}
				// finish() runs on the UI thread, even after a failed server call.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}
}
