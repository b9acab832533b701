package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * One environment reading, tied to a user through BUserId from BaseData.
 */
public class EnvironmentData extends BaseData implements Serializable {

    public int uploadTag;//上传标签   0代表已上传 1代表未上传 2代表删除
    public String testTime;  //测试时间
    public float temperature;  //未处理的环境的温度
    public float press;   //气压 最小计量单位：毫米汞柱
    public int altitude;  //海拔  最小计量单位：米
    public int humidity;  //湿度  最小计量单位：百分比
    public int braceletType;// 根据proto Bracelet 手环的值
}
