package com.zenmeno.bracelet.view.cropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Square crop of a picture shown in a CropImageView: places the crop box, turns the picture and
 * cuts the boxed part out.
 */
public class CropImage {
    private final CropImageView mImageView;
    private Bitmap mBitmap;

    public CropImage(Context context, CropImageView imageView, Handler handler) {
        mImageView = imageView;
    }

    /**
     * Starts cropping the bitmap with a centred square box of four fifths of its shorter side.
     */
    public void crop(Bitmap bitmap) {
        mBitmap = bitmap;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 4 / 5;
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        mImageView.cropRect = new Rect(left, top, left + size, top + size);
        mImageView.invalidate();
    }

    /**
     * Turns the picture clockwise by the given degrees and starts the crop again on it.
     */
    public void startRotate(float degrees) {
        Bitmap rotated = rotaingImageView(mBitmap, degrees);
        mImageView.setImageBitmap(rotated);
        crop(rotated);
    }

    /**
     * Returns the part of the picture inside the crop box.
     */
    public Bitmap cropAndSave() {
        Rect r = mImageView.cropRect;
        return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * The file name of the picture, e.g. "head.jpg" for "/sdcard/DCIM/head.jpg".
     */
    public String getpicName(String path) {
        return new File(path).getName();
    }

    /**
     * The rotation the camera recorded in the picture's EXIF data, 0 when there is none.
     */
    public static float readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
