/*
 * Implements the EMConnectionListener callbacks for connect and disconnect, but both bodies are
 * empty.
 */
package com.bellenor.fitness.emlistener;

import com.easemob.EMConnectionListener;

public class StatusConnnectionListener implements EMConnectionListener {

	@Override
	public void onConnected() {
		
	}

	@Override
	public void onDisconnected(int error) {
		
	}

}
