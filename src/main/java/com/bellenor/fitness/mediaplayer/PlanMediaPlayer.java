/*
 * A MediaPlayer that can load a raw resource in one call.
 */
package com.bellenor.fitness.mediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlanMediaPlayer extends MediaPlayer {

	/**
	 * 重置后载入 raw 资源并 prepare，调用者随后直接 start()
	 */
	public void setDataSource(Context context, int rawResId) {
		try {
			// reset comes first so the player can be reloaded after earlier playback. On
			// IOException the error is only printed and the player stays unprepared.
			reset();
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawResId);
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
