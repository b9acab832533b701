package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * A heart rate reading together with step count and environment values.
 */
public class HeartRateENVData extends HeartRateData implements Serializable {

    public int stepNum;  //步数
    public float temperature;  //环境温度 最小计量单位：摄氏度
    public float press;   //气压 最小计量单位：毫米汞柱
    public int altitude;  //海拔  最小计量单位：米
    public int humidity;  //湿度  最小计量单位：百分比
}
