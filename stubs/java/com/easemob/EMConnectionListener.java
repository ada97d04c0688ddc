// Stand-in for the Easemob chat SDK (not available from any registry): connection state listener.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
