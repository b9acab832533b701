package com.zenmeno.bracelet.view.bitmapcache;

import com.zenmeno.bracelet.R;

import java.lang.ref.WeakReference;

/**
 * A listener which listens when an image has been finished loading. If loading failed, a default
 * photo is shown in the view.
 * 
 */
public class NetworkedCacheImageLoadedListener implements NetworkedCacheableImageView.OnImageLoadedListener {

	/*
	 * Member variables
	 */
	private final WeakReference<NetworkedCacheableImageView> imageView;

	/**
	 * Creates an instance of the listener for the given NetworkedCacheableImageView.
	 * 
	 * @param imageView
	 *            The imageView whose load result is handled.
	 */
	public NetworkedCacheImageLoadedListener(NetworkedCacheableImageView imageView) {
		// Held weakly so a pending image load does not keep a discarded view alive.
		this.imageView = new WeakReference<NetworkedCacheableImageView>(imageView);
	}

	@Override
	public void onImageLoaded(CacheableBitmapDrawable result) {

		NetworkedCacheableImageView cacheableImageView = imageView.get();
		// If the view has already been collected, there is nothing to update.
		if (cacheableImageView != null) {
			// A null result means the load failed, so the default photo is shown instead.
			if (result == null) {
				cacheableImageView.setImageResource(R.drawable.user_login_photo);
			} else {
				switch (result.getSource()) {
				default:
					break;
				}
			}
		}
	}
}
