/*
 * Packs a named image as a Base64 string, with an optional ranking group id. Each constructor
 * converts the Bitmap with ImageToBase64.bitmaptoString when the object is built.
 */
package com.zenmeno.bracelet.entity.json;

import android.graphics.Bitmap;

import com.zenmeno.bracelet.utils.ImageToBase64;

public class HeadImageJson {
    public String name;// String 图片名称
    public String base64Str;// String 图片信息Base64字符串

    public long groupId;// Long 排行榜ID

    /**
     * Without a group id, groupId keeps Java's default of 0.
     */
    public HeadImageJson(String name, Bitmap bitmap) {
        super();
        this.name = name;
        this.base64Str = ImageToBase64.bitmaptoString(bitmap);
    }

    public HeadImageJson(String name, Bitmap bitmap, long groupId) {
        super();
        this.name = name;
        this.base64Str = ImageToBase64.bitmaptoString(bitmap);
        this.groupId = groupId;
    }

}
