package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

public class UserInfoJsonByReturn implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Both IDs are longs. Per their comments, id is this user and mbUserId is the bracelet holder.
	 */
	public long id; // 用户id
	public long mbUserId;      //手环holderId
	public String remarksName;  // String 用户名
	public int sex;		// int 性别[0.女 1.男]
	public int age;	    // int [1-139(岁)]
	public int height;	// int [0-250(cm)]
	public float height_e;   //身高输入值
	public float weight;	// float [0-180(kg)]
	public float weight_e; // 体重输入值
	public int isMain; 	// [boolean] 是否主用户
	public int isDel;	// [boolean] 是否已删除
	/**
	 * An int flag. The other flags here are ints as well, not booleans.
	 */
	public int isBind; //[ 1是已经绑定的 0是未绑定 0参与删除工作]
	
	public int sportsTarget;//运动目标
	public int sleepTarget;//睡眠目标
	public float mileageTarget;
	public int calorieTarget;//卡路里目标
	
	public String menstruationDate;//月经起始日
	public int menstruationDays;//月经天数
	public int menstruationCycle;//周期
	
	public String braceletName;
	public String braceletAddr;
	
	public int unitTag;// 单位[1.公里 2.英里]]
	public int preAltType;//心率单位
	public float stepLength;//步距
	public float stepLength_e;//步距
	public float runStepLength_e;
	public float runStepLength;
	/**
	 * Starts at 24 until a value is set.
	 */
	public int timeFormat = 24;//时间格式，0是12小时，1为24小时
	public int firmwareVersion;//手环固件版本
	public int braceletType;//手环类型
}
