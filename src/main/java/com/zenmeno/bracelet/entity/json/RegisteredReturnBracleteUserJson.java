/*
 * One bracelet user in a registration result, with account, bracelet and client ids.
 */
package com.zenmeno.bracelet.entity.json;

public class RegisteredReturnBracleteUserJson {
    public long mbUserId;   //手机账号的holderId
    public long bUserId;    //手环holderId
    public long clientId;   //账号和手环唯一标识
    public int isMain;      //是否主用户
}
