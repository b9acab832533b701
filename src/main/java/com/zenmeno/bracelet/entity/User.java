/*
 * Base class of UserInfo; each instance carries a TAG string set to "User".
 */
package com.zenmeno.bracelet.entity;

public class User{
	
	public String TAG = "User";
}
