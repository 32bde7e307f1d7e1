// Stand-in for the Tencent IM SDK (TIM): a one-to-one conversation with a peer identifier.
package com.tencent;

public class TIMConversation {
	private final String peer;

	TIMConversation(String peer) {
		this.peer = peer;
	}

	public String getPeer() {
		return peer;
	}

	/**
	 * Does nothing here, where TIM marks the conversation's messages as read.
	 */
	public void setReadMessage(TIMMessage msg) {
	}

	public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
		TIMManager.getInstance().send(this, msg, callBack);
	}
}
