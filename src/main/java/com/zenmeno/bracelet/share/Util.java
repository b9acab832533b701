package com.zenmeno.bracelet.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for WeChat sharing: the bytes of a shared image and the thumbnail of a message.
 */
public class Util {

	/**
	 * The bitmap as PNG bytes; needRecycle recycles the bitmap afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * The image file scaled to fit within width x height, or with crop scaled to cover it and cut
	 * to that size around its centre. Null when the file cannot be decoded.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		double ratioW = imageWidth / (double) width;
		double ratioH = imageHeight / (double) height;
		double ratio = crop ? Math.min(ratioW, ratioH) : Math.max(ratioW, ratioH);
		// Decodes at the largest power-of-two reduction that still leaves enough pixels.
		options.inSampleSize = 1;
		while (options.inSampleSize * 2 <= ratio) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		int newWidth = Math.max(1, (int) (imageWidth / ratio));
		int newHeight = Math.max(1, (int) (imageHeight / ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		if (scaled != bm) {
			bm.recycle();
		}
		if (!crop) {
			return scaled;
		}
		int cropWidth = Math.min(width, newWidth);
		int cropHeight = Math.min(height, newHeight);
		Bitmap cropped = Bitmap.createBitmap(scaled, (newWidth - cropWidth) / 2, (newHeight - cropHeight) / 2,
				cropWidth, cropHeight);
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}
}
