/*
 * Serializable profile of a person registered on a meter. It extends User with its own id, the id
 * of the bound account user, nickname, sex, age, height and weight, plus upload, soft-delete and
 * main-user flags. toString lists every field for logging.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class MeterUser extends User implements Serializable {

	private static final long serialVersionUID = 1L;
	public long meterUserId;
	public long bUserId; // 绑定该设备的用户id
	public String nickName;
	public int sex;
	public int age;
	public int height;
	public float weight;
	/** 0:未上传，1：已上传 */
	public int uploadTag;
	/** 0:未删除,1:已删除 */
	public int isDel;
	/** 是否是主用户 1= 主用户 0=非主要用户 */
	public int isMain;
	
	
	@Override
	public String toString() {
		return "MeterUser{" +
				"meterUserId=" + meterUserId +
				", bUserId=" + bUserId +
				", nickName='" + nickName + '\'' +
				", sex=" + sex +
				", age=" + age +
				", height=" + height +
				", weight=" + weight +
				", uploadTag=" + uploadTag +
				", isDel=" + isDel +
				", isMain=" + isMain +
				'}';
	}
}
