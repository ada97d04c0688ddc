/*
 * Completion listener that, when playback ends, loads a stored source into the held player and
 * starts it again, with the type field choosing the source. Type 1 reloads mPath through reset,
 * setDataSource, prepare and start, and prints any failure. Type 2 passes mResId together with the
 * context. Any other type does nothing, and that includes the default 0 before a setter runs. The
 * setTypeAndValue overloads set a type together with its matching value.
 */
package com.bellenor.fitness.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlanCompleteListener implements MediaPlayer.OnCompletionListener {

	private PlanMediaPlayer mPlayer;
	private String mPath;
	private int mResId;
	private int type;
	Context mContext;

	public PlanCompleteListener(Context context,PlanMediaPlayer player ) {
		this.mPlayer = player;
		this.mContext=context;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Acts on mPlayer, not on the MediaPlayer passed in.
		if (type == 1) {
			mPlayer.reset();
			try {
				mPlayer.setDataSource(mPath);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (type == 2) {
			mPlayer.setDataSource(mContext, mResId);
			mPlayer.start();
		} else if (type == 3) {
		}

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getmPath() {
		return mPath;
	}

	public void setmPath(String mPath) {
		this.mPath = mPath;
	}

	public int getmResId() {
		return mResId;
	}

	public void setmResId(int mResId) {
		this.mResId = mResId;
	}

	public PlanMediaPlayer getmPlayer() {
		return mPlayer;
	}

	public void setmPlayer(PlanMediaPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	public void setTypeAndValue(int type, String path) {
		this.type = type;
		this.mPath = path;
	}

	public void setTypeAndValue(int type, int resId) {
		this.type = type;
		this.mResId = resId;
	}
}
