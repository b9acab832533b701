/*
 * Firmware update details: update time, remark, a URL and a version number.
 */
package com.zenmeno.bracelet.entity.json;

public class UpdateFirmwareVersionData {

    public String updateTime;
    public String remark;
    public String url;
    public int versionNumber;

}
