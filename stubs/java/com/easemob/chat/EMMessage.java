// Stand-in for the Easemob chat SDK (not available from any registry): a text chat message.
package com.easemob.chat;

public class EMMessage {
	public enum Direct { SEND, RECEIVE }

	public Direct direct;
	private String from;
	private String to;
	private TextMessageBody body;

	/** A text message from the logged-in user to the given user. */
	public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
		EMMessage msg = new EMMessage();
		msg.direct = Direct.SEND;
		msg.from = EMChatManager.getInstance().getCurrentUser();
		msg.to = toChatUsername;
		msg.body = new TextMessageBody(content);
		return msg;
	}

	/** A text message the given user sent to the logged-in user (add it with EMConversation.addMessage). */
	public static EMMessage createTxtReceiveMessage(String content, String fromUsername) {
		EMMessage msg = createTxtSendMessage(content, EMChatManager.getInstance().getCurrentUser());
		msg.direct = Direct.RECEIVE;
		msg.from = fromUsername;
		return msg;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public TextMessageBody getBody() {
		return body;
	}
}
