/*
 * One scale user in a registration result, linking its id to account, client and bracelet ids.
 */
package com.zenmeno.bracelet.entity.json;

public class RegisteredReturnScaleUserJson {
    public long mbUserId;   //手机账号的holderId
    public long scaleUserId;    //三合一holderId
    public long clientId;   //账号和三合一唯一标识
    public int isMain;      //是否主用户
    public long bUserId;    //手环holderId
}
