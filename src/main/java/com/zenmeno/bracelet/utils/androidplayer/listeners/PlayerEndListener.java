package com.zenmeno.bracelet.utils.androidplayer.listeners;

/**
 * Allow to be made actions when moves ended
 */
public interface PlayerEndListener {

	/**
	 * Takes no arguments, so the listener learns only that the moves ended, not how.
	 */
	public void onEnd();
}
