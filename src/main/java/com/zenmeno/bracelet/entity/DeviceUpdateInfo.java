package com.zenmeno.bracelet.entity;

/**
 * 设备更新实体类
 */
public class DeviceUpdateInfo {

    /**
     * Describes one device version offered as an update.
     */
    public int versionNumber;   //版本号
    public String url;  //浏览地址
    public String remark;   //版本描述备注
    public String updateDate;   //更新时间(yyyy-MM-dd HH:mm)
}
