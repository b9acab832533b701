package com.zenmeno.bracelet.entity;

/**
 * One usage period, with its start and end times and the account ID.
 */
public class AppUsage {

    public String startTime;  //开始时间  格式：yyyy-MM-dd HH:mm
    public String endTime;    //结束时间  格式：yyyy-MM-dd HH:mm
    public long loginID;     //账户ID
}
