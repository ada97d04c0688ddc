// Stand-in for the Easemob chat SDK (not available from any registry): the messages exchanged with one
// user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	/** The live list, oldest first. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized void addMessage(EMMessage msg) {
		messages.add(msg);
	}
}
