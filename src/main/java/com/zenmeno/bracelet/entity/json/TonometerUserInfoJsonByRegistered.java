package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

/**
 * Same fields as the scale registration entry except weightTarget. The id is an int.
 */
public class TonometerUserInfoJsonByRegistered implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id; // int 体温枪用户id( 在线ID )
	public String userName;// String 用户名
	public int sex;// int 性别[0.女 1.男]
	public int height;// int [0-250](cm)
	public float weight;// float [0-180(kg)]
	public int age; // int [1-139(岁)]
	public int isMain; // boolean [Y.是主用户 N.不是主用户]
}
