/*
 * Server reply for a device update request: code, update info and message.
 */
package com.zenmeno.bracelet.entity;

public class ServerReturnUpdateDeviceInfoData {
    public int code;
    public DeviceUpdateInfo data;
    public String message;
}
