/*
 * Event carrying the receiver identifier and conversation id of an answered call; the id is final,
 * and the identifier is set only by the constructor.
 */
package com.calverix.ttt.event;

public class OnCallAnsweredEvent {
    private final long conversationId;
    private String receiveIdentifier;

    public OnCallAnsweredEvent(String receiveIdentifier,long conversationId) {
        this.receiveIdentifier = receiveIdentifier;
        this.conversationId = conversationId;
    }

    public long getConversationId() {
        return conversationId;
    }

	public String getReceiveIdentifier() {
		return receiveIdentifier;
	}
}
