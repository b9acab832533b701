/*
 * Serializable per-category upload times for one bracelet user, each kept as a string:
 * environment, menstruation, sleep, heart rate and sport.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class DataState implements Serializable {

    private static final long serialVersionUID = 1;

    public long BUserId;
    public String environmentUpdateTime;  //环境温度上传时间
    public String menstruateUpdateTime;  //姨妈上传时间
    public String sleepUpdateTime;  //睡眠情况上传时间
    public String heartRateUpdateTime;  //心率上传时间
    public String sportUpdateTime;  //运动情况上传时间
}
