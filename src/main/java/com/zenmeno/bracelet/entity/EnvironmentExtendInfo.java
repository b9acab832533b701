package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * Highest and lowest temperature, pressure, altitude and humidity, for a day and across the user's
 * data. The unit for each group is noted on the last field of that group.
 */
public class EnvironmentExtendInfo implements Serializable {

    public String testTime;
    public float maxTemperatureOfDay;  //某天 温度最高的那一天的 温度值
    public float maxTemperatureOfUser;  //申请用户 温度最高的那一天的 温度值
    public float minTemperatureOfDay;   //某天 温度最低的那一天的 温度值
    public float minTemperatureOfUser;    //申请用户 温度最低的那一天的 温度值 最新计量单位：摄氏度
    public float maxPressOfDay;  //某天 气压最高的那一天的 气压值
    public float maxPressOfUser;  //申请用户 气压最高的那一天的 气压值
    public float minPressOfDay;   //某天 气压最低的那一天的 气压值
    public float minPressOfUser;    //申请用户 气压最低的那一天的 气压值 最新计量单位：毫米汞柱
    public int maxAltitudeOfDay;  //某天 海拔最高的那一天的 海拔值
    public int maxAltitudeOfUser;  //申请用户 海拔最高的那一天的 海拔值
    public int minAltitudeOfDay;   //某天 海拔最低的那一天的 海拔值
    public int minAltitudeOfUser;    //申请用户 海拔最低的那一天的 海拔值 最小计量单位：米
    public int maxHumidityOfDay;  //某天 湿度最高的那一天的 湿度值
    public int maxHumidityOfUser;  //申请用户 湿度最高的那一天的 湿度值
    public int minHumidityOfDay;   //某天 湿度最低的那一天的 湿度值
    public int minHumidityOfUser;    //申请用户 湿度最低的那一天的 湿度值 最小计量单位：百分比
}
