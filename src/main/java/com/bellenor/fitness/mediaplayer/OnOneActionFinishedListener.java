/*
 * Callback for the end of one action, stored through SingletionActionPlayer's setter.
 */
package com.bellenor.fitness.mediaplayer;

public interface OnOneActionFinishedListener {
	public void onOneActionFinished();
}
