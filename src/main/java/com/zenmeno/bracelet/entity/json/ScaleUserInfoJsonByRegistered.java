package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

public class ScaleUserInfoJsonByRegistered implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * An int here, while ScaleUserJson holds scaleUserId as a long, so copying between them needs
	 * a cast.
	 */
	public int id; // int 体重秤用户id( 在线ID )
	public String userName;// String 用户名
	public int sex;// int 性别[0.女 1.男]
	public int height;// int [0-250](cm)
	public float weight;// float [0-180(kg)]
	public float weightTarget;// int [1-180(kg)]
	public int age; // int [1-139(岁)]
	public int isMain; // boolean [Y.是主用户 N.不是主用户]
}
