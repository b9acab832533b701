/*
 * A plain holder for a login name and password, kept in public fields.
 */
package com.zenmeno.bracelet.entity.json;

public class LoginInfoJson {
	public String loginName;
	public String password;
}
