/*
 * Response wrapper holding a code, a message, the current time and one UpdateFirmwareVersionData
 * payload.
 */
package com.zenmeno.bracelet.entity.json;

public class UpdateFirmwareDataJson {

    public UpdateFirmwareVersionData data;
    public int code;
    public String message;
    public String currentTime;

}
