package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * One heart rate reading. HeartRateENVData adds steps and environment values to it.
 */
public class HeartRateData extends BaseData implements Serializable {

    public int uploadTag;//上传标签   0代表已上传 1代表未上传 2代表删除
    public String testTime;  //测试时间
    public float surfaceTem;  //体表温度 最小计量单位：摄氏度
    public int result;  //心跳 最小计量单位：次
    public int type;//类型 0代表未佩戴 1代表静止 2代表活动 3代表浅睡 4代表深睡 5代表清醒
    public int size;  //信号强度
    public int measureType;  //类型 0代表手动点测  1代表旧手环
    public int braceletType;//根据proto Bracelet本身的值
}
