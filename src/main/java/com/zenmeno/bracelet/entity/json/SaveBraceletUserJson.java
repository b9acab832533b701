package com.zenmeno.bracelet.entity.json;

/**
 * 保存手环用户信息
 *
 */
public class SaveBraceletUserJson {
	
	//用户账号id
	public int accountId;
	public int sex;//0：女，1：男
	public int age;//年龄
	public float weight;//体重
	public int height;//身高
	public int mainUserTag;//数据来源（0：手机设置，1：手环设置）
	public String braceletName;//手环名字
	public int sportsTarget;//运动目标
	public int sleepTarget;//睡眠目标
	public int unitTag;//单位（0：公制1：英制）
	public int menstruationCycle;//月经周期（天）
	public int menstruationDays;//月经天数
	public String menstruationDate;//上次月经开始时间
	public int calorieTarget;//卡路里目标
	public float mileageTarget;//里程目标
	public String remarksName;//用户备注名
	public int userId;//用户名
	
}
