// Stand-in for the Easemob chat SDK (not available from any registry): groups (the app has none).
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Groups live in memory in this stand-in: nothing to load. */
	public void loadAllGroups() {
	}
}
