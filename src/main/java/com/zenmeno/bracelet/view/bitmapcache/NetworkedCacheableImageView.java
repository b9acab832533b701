package com.zenmeno.bracelet.view.bitmapcache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.utils.ShowLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

/**
 * A class which represents an ImageView that loads images from the network. This can be used to
 * load an image into the view via. a URL string.
 * 
 * When using the loadImage method, the image is taken from the memory cache if present. Otherwise
 * it is looked up in the bitmap cache and, if not found there, downloaded and put into the cache.
 * 
 */
public class NetworkedCacheableImageView extends CacheableImageView {

	/*
	 * Member variables
	 */
	private final BitmapLruCache mCache;
	/**
	 * The task from the latest loadImage call. It is cancelled when a new load starts.
	 */
	private ImageUrlAsyncTask mCurrentTask;

	/**
	 * Loads an image from a URL, using the cache when possible.
	 */
	private static class ImageUrlAsyncTask extends AsyncTask<String, Void, CacheableBitmapDrawable> {

		private final OnImageLoadedListener mListener;
		private final BitmapLruCache mCache;
		/**
		 * Held weakly so a running download does not keep a discarded view in memory.
		 */
		private final WeakReference<ImageView> mImageViewRef;
		private final BitmapFactory.Options mDecodeOpts;

		/**
		 * Constructor
		 * 
		 * @param imageView
		 *            The ImageView that uses this. Passed to prevent orphan AsyncTasks from
		 *            lingering.
		 * @param cache
		 *            The cache to use
		 * @param decodeOpts
		 *            The options to use to decode the stream
		 * @param listener
		 *            A listener to notify when the image is loaded
		 */
		ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache, BitmapFactory.Options decodeOpts, OnImageLoadedListener listener) {
			mCache = cache;
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mListener = listener;
			mDecodeOpts = decodeOpts;
		}

		@Override
		protected CacheableBitmapDrawable doInBackground(String... params) {

			try {
				// If the view is already gone, the cache lookup and download are skipped entirely.
				if (mImageViewRef.get() == null) {
					return null;
				}
				final String urlAsString = params[0];

				// The cache is asked first. Only on a miss is the URL downloaded, and the stream
				// is handed to the cache. The drawable that put returns is the result.
				CacheableBitmapDrawable response = mCache.get(urlAsString, mDecodeOpts);
				if (response == null) {
					ShowLog.d("ImageUrlAsyncTask", "Downloading: " + urlAsString);
					final URL url = new URL(urlAsString);
					final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					final InputStream inputStream = new BufferedInputStream(connection.getInputStream());

					response = mCache.put(urlAsString, inputStream, mDecodeOpts);
				} else {
					ShowLog.d("ImageUrlAsyncTask", "Got from Cache: " + urlAsString);
				}

				return response;
			} catch (IOException ex) {
				// Network or URL errors yield a null result, which the listener receives as a
				// failed load.
				ShowLog.e("ImageUrlAsyncTask", ex.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(CacheableBitmapDrawable result) {
			super.onPostExecute(result);

			// The listener is notified even when the view no longer exists.
			final ImageView iv = mImageViewRef.get();
			if (iv != null) {
				iv.setImageDrawable(result);
			}
			if (mListener != null) {
				mListener.onImageLoaded(result);
			}
		}
	}

	/**
	 * Creates an instance of an ImageView which can have an image loaded by using a URL.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every instance shares the single application-wide bitmap cache.
		mCache = BraceletApp.getInstance().getBitmapCache();
	}

	/**
	 * Creates an instance of an ImageView which can have an image loaded by using a URL.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to a style resource
	 *            that supplies default values for the view.
	 */
	public NetworkedCacheableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCache = BraceletApp.getInstance().getBitmapCache();
	}

	/**
	 * Creates an instance of an ImageView which can have an image loaded by using a URL.
	 * 
	 * @param context
	 *            The context.
	 */
	public NetworkedCacheableImageView(Context context) {
		super(context);
		mCache = BraceletApp.getInstance().getBitmapCache();
	}

	/**
	 * Loads an image from the given URL. Any running load of this view is cancelled first.
	 * 
	 * @param url
	 *            The URL of the image.
	 * @param fullSize
	 *            Not used.
	 * @param listener
	 *            A listener to notify when the image is loaded.
	 * @return true if the image is pulled from the memory cache.
	 */
	public boolean loadImage(String url, boolean fullSize, final OnImageLoadedListener listener) {
		// Cancelling the previous task stops its onPostExecute from running, so an older URL
		// cannot overwrite this one.
		if (mCurrentTask != null) {
			mCurrentTask.cancel(true);
		}

		// On a memory-cache hit the image is set at once and true is returned. The listener is not
		// called on this path.
		final BitmapDrawable wrapper = mCache.getFromMemoryCache(url);
		if (wrapper != null) {
			setImageDrawable(wrapper);
			return true;
		}

		// The previous image is cleared so it does not show while the new one loads.
		setImageDrawable(null);

		BitmapFactory.Options decodeOpts = null;

		mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts, listener);
		try {
			// On API 11 and above, execute runs tasks one at a time, so there the task goes
			// through SDK11.executeOnThreadPool. Older levels use execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SDK11.executeOnThreadPool(mCurrentTask, url);
			} else {
				mCurrentTask.execute(url);
			}
		} catch (RejectedExecutionException aee) {
			// the task could not be scheduled; the view stays empty
			ShowLog.e("NetworkedCacheableImageView", aee.toString());
			mCurrentTask = null;
			if (listener != null) {
				listener.onImageLoaded(null);
			}
		}
		// false means the result arrives later through onPostExecute and the listener.
		return false;
	}

	/** Classes must conform to this interface in order to receive the image callback. */
	public interface OnImageLoadedListener {

		/**
		 * Gets the CacheableBitmapDrawable that was loaded. If the image failed to load, the
		 * CacheableBitmapDrawable will be null.
		 * 
		 * @param result
		 *            The result.
		 */
		void onImageLoaded(CacheableBitmapDrawable result);
	}
}
