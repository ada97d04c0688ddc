/*
 * Lifecycle calls each action player answers: start, stop, pause, resume, release.
 */
package com.bellenor.fitness.mediaplayer;

public interface IActionMediaPlayer {
	public void startPlay();
	public void stopPlay();
	public void pausePlay();
	public void resumePlay();
	public void releasePlay();
	
}
