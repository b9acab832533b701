package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

public class UserInfoJsonByRegistered implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * id is an int, while UserInfoJson uses long IDs, so copying a long ID into it needs a
	 * narrowing cast.
	 */
	public int id; // int 手环用户id( 在线ID )
	public String remarksName; // String 用户名
	public int sex;// int 性别[0.女 1.男]
	public int age; // int [1-139(岁)]
	public int height;// int [0-250(cm)]
	public float weight;// float [0-180(kg)]
	public int isMain; // boolean [Y.是主用户 N.不是主用户]
	
	public int sportsTarget;
	public int sleepTarget;
	//加入里程目标
	public float mileageTarget;
	public int calorieTarget;
	public float weight_e;
	public String menstruationDate;
	public int menstruationDays;
	public int menstruationCycle;
	public String braceletName;
	public String braceletAddr;
	public int unitTag;// 单位[1.米 2.公里]
	public int preAltType; // 心率测量单位
	public float stepLength;// 步距
	public float stepLength_e;// 步距输入值
	public float runStepLength_e;
	public float runStepLength;
	/**
	 * Defaults to 24, as UserInfo does. The other fields start at Java defaults.
	 */
	public int timeFormat = 24;
	public float height_e;
	public int braceletType;//手环的类型
	public int firmwareVersion;//固件版本
}
