package com.zenmeno.bracelet.utils.androidplayer.listeners;

/**
 * Allow to be made actions when animation begin
 */
public interface PlayerStartListener {

	/**
	 * Takes no arguments, so the listener learns only that the animation began.
	 */
	public void onStart();
}
