package com.bellenor.fitness.emlistener;

import com.easemob.chat.EMContactListener;

import java.util.List;

public class ChangerContactListener_2 implements EMContactListener {

	@Override
	public void onContactAdded(List<String> arg0) {
		
	}

	@Override
	public void onContactAgreed(String arg0) {
		
	}
	
	@Override
	public void onContactDeleted(List<String> arg0) {

	}

	@Override
	public void onContactInvited(String arg0, String arg1) {

	}

	@Override
	public void onContactRefused(String arg0) {

	}

}
