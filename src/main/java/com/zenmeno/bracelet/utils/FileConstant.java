/*
 * Builds storage folder paths by appending fixed subfolder names, each ending in a slash, directly
 * onto the root path from FileUtil.getDiskCacheDir.
 */
package com.zenmeno.bracelet.utils;

import com.zenmeno.bracelet.BraceletApp;

/**
 * 文件配置路径
 */
public interface FileConstant {
    String FILE_VHOME = FileUtil.getDiskCacheDir( BraceletApp.getInstance( ), "cnlaunch" );//文件根路径

    //事件帮助图片文件路径
    String FILE_EVENT_REPORTING = FILE_VHOME + "event reporting image/";
    //头像图片存放路径
    String FILE_HEAD_PORTRAIT = FILE_VHOME + "headportrait/";
    //APPIX压缩文件路径
    String FILE_UPLOAD_APPIX = FILE_VHOME + "appix/";
    //固件文件路径
    String FILE_FIREWARE = FILE_VHOME + "firmware/";
}
