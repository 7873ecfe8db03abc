// Stand-in for the chat SDK's EMMessage: one message, its sender, receiver, time and body.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT, FILE
	}

	/** SEND when the logged-in user sent it, RECEIVE otherwise. */
	public enum Direct {
		SEND, RECEIVE
	}

	private final Type type;
	private MessageBody body;
	String from;
	String to;
	long msgTime;

	EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public Direct direct() {
		String me = EMChatManager.getInstance().getCurrentUser();
		return from == null || from.equals(me) ? Direct.SEND : Direct.RECEIVE;
	}

	/** This message as the receiver keeps it, with the body given. */
	EMMessage copyWith(MessageBody body) {
		EMMessage copy = new EMMessage(type);
		copy.body = body;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		return copy;
	}
}
