/*
 * Pairs the current account id with the matching server account id.
 */
package com.zenmeno.bracelet.entity.json;

public class SaveBasicDataJson {

	public long id; // 当前账号ID
	public long serverId; // 服务器账号ID
}
