/*
 * Callback with no arguments for the end of a single playback.
 */
package com.bellenor.fitness.mediaplayer;

public interface SinglePlayCompleteListener {
	public void onSinglePlayComplete();
}
