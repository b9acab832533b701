/*
 * One element of the data list in AddUserInfoDataJson, holding bracelet, scale, meter and client
 * ids.
 */
package com.zenmeno.bracelet.entity.json;

public class AddUserInfoJson {
    public long BUserId; // 手环用户ID
    public long scaleUserId; // 体重秤用户ID
    public long meterUserId; // 血压用户ID
    public long clientId;
}
