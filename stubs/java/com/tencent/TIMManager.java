// Stand-in for the Tencent IM SDK (TIM) and its cloud, in-process. login/logout keep the session,
// sendMessage records what was sent (getSentMessages), deliverMessage plays an incoming message
// from a peer and forceOffline plays "this account logged in elsewhere". Callbacks and listeners
// run on the main thread, as the SDK calls them.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
	/** Error code of a call that needs a logged-in session. */
	public static final int ERR_NOT_LOGGED_IN = 6014;

	private static final TIMManager instance = new TIMManager();

	private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
	private final List<TIMMessage> sentMessages = Collections.synchronizedList(new ArrayList<TIMMessage>());
	private volatile TIMUserStatusListener userStatusListener;
	private volatile String loginUser;

	public static TIMManager getInstance() {
		return instance;
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void addMessageListener(TIMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(TIMMessageListener listener) {
		listeners.remove(listener);
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		userStatusListener = listener;
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return new TIMConversation(peer);
	}

	/**
	 * Accepts any non-empty identifier and signature without checking the signature, whereas TIM
	 * verifies it with its servers.
	 */
	public void login(final String identifier, String userSig, final TIMValueCallBack<String> callBack) {
		final boolean ok = !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(userSig);
		if (ok)
			loginUser = identifier;
		onMain(new Runnable() {
			@Override
			public void run() {
				if (ok)
					callBack.onSuccess(identifier);
				else
					callBack.onError(70001, "empty identifier or signature");
			}
		});
	}

	public void logout() {
		loginUser = null;
	}

	/** The identifier logged in, or null. */
	public String getLoginUser() {
		return loginUser;
	}

	void send(TIMConversation conversation, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
		final boolean ok = loginUser != null;
		if (ok) {
			msg.setConversation(conversation);
			sentMessages.add(msg);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (ok)
					callBack.onSuccess(msg);
				else
					callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
			}
		});
	}

	/** Messages sent so far, oldest first; getConversation().getPeer() is the addressee. */
	public List<TIMMessage> getSentMessages() {
		synchronized (sentMessages) {
			return new ArrayList<TIMMessage>(sentMessages);
		}
	}

	/** The cloud hands a message from peer, one custom element (desc, data), to every listener. */
	public void deliverMessage(String peer, String desc, byte[] data) {
		TIMCustomElem elem = new TIMCustomElem();
		elem.setDesc(desc);
		elem.setData(data);
		final TIMMessage msg = new TIMMessage();
		msg.addElement(elem);
		msg.setConversation(new TIMConversation(peer));
		onMain(new Runnable() {
			@Override
			public void run() {
				for (TIMMessageListener listener : listeners)
					listener.onNewMessages(Collections.singletonList(msg));
			}
		});
	}

	/** The account logged in on another device: the session ends and the status listener is told. */
	public void forceOffline() {
		if (loginUser == null)
			return;
		loginUser = null;
		onMain(new Runnable() {
			@Override
			public void run() {
				TIMUserStatusListener listener = userStatusListener;
				if (listener != null)
					listener.onForceOffline();
			}
		});
	}

	/** Forgets session, message listeners and sent messages (a fresh process). */
	public void reset() {
		loginUser = null;
		listeners.clear();
		sentMessages.clear();
	}
}
