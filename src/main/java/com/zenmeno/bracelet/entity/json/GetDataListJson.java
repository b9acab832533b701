/*
 * Pairs a bracelet user id with an update time.
 */
package com.zenmeno.bracelet.entity.json;

public class GetDataListJson {

    public long BUserId;//手环用户ID
    public String updateTime;//更新时间
}
