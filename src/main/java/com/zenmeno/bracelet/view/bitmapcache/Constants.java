package com.zenmeno.bracelet.view.bitmapcache;

/**
 * This class holds the constants used in this package.
 * 
 */
class Constants {
	/** Whether or not we're in debug mode */
	static boolean DEBUG = false;

	/** The tag used for log messages */
	static String LOG_TAG = "BitmapCache";

	/**
	 * The delay (in milliseconds) before recycling an unused CacheableBitmapDrawable.
	 */
	static final int UNUSED_DRAWABLE_RECYCLE_DELAY_MS = 2000;
}
