/*
 * Callback fired by CountActionPlayer after a group's rest clip finishes.
 */
package com.bellenor.fitness.mediaplayer;

public interface OnGroupFinishedListener {
	public void onGroupFinished();
}
