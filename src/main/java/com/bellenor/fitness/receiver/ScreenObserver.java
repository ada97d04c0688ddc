/*
 * Forwards the system's screen-on, screen-off and user-present broadcasts to a single listener,
 * through a receiver registered on the given context.
 */
package com.bellenor.fitness.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏、灭屏、解锁
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenStateListener mScreenStateListener;

	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * Stores the listener before registering, so the receiver never dispatches to a null listener.
	 * The screen on and off broadcasts reach only receivers registered in code, which is why
	 * registration happens here rather than in the manifest.
	 */
	public void startObserver(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
