package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * Sums and highest values of steps, mileage and calories by day, week, month and user, for one
 * test time. type tells whether the query started from a known end time or a known start time.
 */
public class CalorieMileageExtendInfo implements Serializable{
    public int type;//类型，0代表 已知结束时间查询  1代表已知开始时间 查询
    public String testTime;  //测试时间
    public int maxStepOfDay;  //某天 步数最多的那一天的 步数值
    public int maxStepOfDayUser;  //用户 步数最多的那一天的 步数值
    public int maxStepOfWeek;  //上周  步数最多的那一周的 步数值
    public int maxStepOfMonth;  //上个月  步数最多的那一月的 步数值
    public int maxStepOfUser; //整个用户数据中的最大步数
    public float sumMileageOfDay;     // 当天所传数字对应日期的总里程
    public float sumMileageOfWeek;      // 当天所传数字对应周的总里程
    public float sumMileageOfMonth;      // 当天所传数字对应月的总里程
    public float maxMileageOfDay;  //某天 里程最多的那一天的 里程值
    public float maxMileageOfDayUser;  //申请用户 里程最多的那一天的 里程值
    public float maxMileageOfWeek;  //上周  步数最多的那一周的 里程值
    public float maxMileageOfMonth;  //上个月 里程最多的那一月的 里程值
    public float maxMileageOfUser;//整个用户数据中的最大里程
    public float sumCalorieOfDay;       // 当天所传日期的总热量
    public float sumCalorieOfWeek;      // 所传日期对应周的总热量
    public float sumCalorieOfMonth;      // 所传日期对应月的总热量
    public float maxCalorieOfDay;  //某天 热量最多的那一天的 热量值
    public float maxCalorieOfDayUser;  //申请用户  热量最多的那一天的 热量值
    public float maxCalorieOfWeek;  //上周  热量最多的那一周的 热量值
    public float maxCalorieOfMonth;  //上个月  热量最多的那一月的 热量值
    public float maxCalorieOfUser;    //整个用户数据中的最大热量值
    public int sumStepOfDay;  //当天 总步数
    public int sumStepOfWeek;  //上周 总步数 由周日到周六
    public int sumStepOfMonth;  //上个月 总步数 由1号到31号，
    public int basalMetabolicRate;  //基础代谢率  最小计量单位：卡
}
