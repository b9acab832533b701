package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

/**
 * Same fields as the registration entry, plus isDel and bUserId. The ID is widened to a long.
 */
public class ScaleUserJson implements Serializable{
	private static final long serialVersionUID = 1L;
	public long scaleUserId; // int 体重秤用户id( 在线ID )
	public String userName;// String 用户名
	public int sex;// int 性别[0.女 1.男]
	public int height;// int [0-250](cm)
	public float weight;// float [0-180(kg)]
	public float weightTarget;// int [1-180(kg)]
	public int age; // int [1-139(岁)]
	public int isMain; // boolean [Y.是主用户 N.不是主用户]
	public int isDel; // int 是否删除(0.未删除 1.删除)
	public long bUserId;// int 手环用户ID
}
