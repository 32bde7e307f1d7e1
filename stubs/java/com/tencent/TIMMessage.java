// Stand-in for the Tencent IM SDK (TIM): a message, a list of elements within a conversation.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
	private final List<TIMElem> elements = new ArrayList<TIMElem>();
	private TIMConversation conversation;

	/**
	 * Always returns 0, even for null; TIM returns nonzero when adding fails.
	 */
	public int addElement(TIMElem elem) {
		elements.add(elem);
		return 0;
	}

	public int getElementCount() {
		return elements.size();
	}

	public TIMElem getElement(int i) {
		return elements.get(i);
	}

	/** The conversation the message was sent in or received from; null before sending. */
	public TIMConversation getConversation() {
		return conversation;
	}

	void setConversation(TIMConversation conversation) {
		this.conversation = conversation;
	}
}
