/*
 * Implements the chat SDK's contact listener with empty callbacks, so contacts being added,
 * agreed, deleted, invited or refused trigger no action here.
 */
package com.bellenor.fitness.emlistener;

import com.easemob.chat.EMContactListener;

import java.util.List;

public class ChangerContactListener implements EMContactListener {

	@Override
	public void onContactAdded(List<String> usernames) {
		
	}

	@Override
	public void onContactAgreed(String username) {
		
	}
	
	@Override
	public void onContactDeleted(List<String> usernames) {

	}

	@Override
	public void onContactInvited(String username, String reason) {

	}

	@Override
	public void onContactRefused(String username) {

	}

}
