/*
 * Serializable profile of a person on a scale. It extends User with its own id, the bound account
 * user's id, nickname, sex, age, height, weight and target weight, plus upload, soft-delete and
 * main-user flags read as 0 or 1. toString prints the nickname without quotes.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class ScaleUser extends User implements Serializable {

	private static final long serialVersionUID = 1L;

	public long scaleUserId;
	/** 绑定该设备的用户id */
	public long bUserId;
	public String nickName;
	/** 男 1 ,女 0 */
	public int sex;
	/** 单位：岁 */
	public int age;
	/** 单位：cm */
	public int height;
	/** 单位：kg */
	public float weight;
	/** 目标体重（单位：kg */
	public float weight_goal;

	/** 0:未上传，1：已上传 */
	public int uploadTag;
	/** 0:未删除,1:已删除 */
	public int isDel;
	/** 是否是主用户 1= 主用户 0=非主要用户 */
	public int isMain;

	@Override
	public String toString() {
		return "ScaleUser{" +
				"scaleUserId=" + scaleUserId +
				", bUserId=" + bUserId +
				", nickName=" + nickName +
				", sex=" + sex +
				", age=" + age +
				", height=" + height +
				", weight=" + weight +
				", weight_goal=" + weight_goal +
				", uploadTag=" + uploadTag +
				", isDel=" + isDel +
				", isMain=" + isMain +
				'}';
	}
}
