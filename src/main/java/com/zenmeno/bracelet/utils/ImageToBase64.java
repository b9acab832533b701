package com.zenmeno.bracelet.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Pictures as Base64 text, for the JSON bodies of the image uploads.
 */
public class ImageToBase64 {

    /** the bitmap as a JPEG */
    public static String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** the bytes of the picture file at path */
    public static String pictureToString(String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.DEFAULT);
    }
}
