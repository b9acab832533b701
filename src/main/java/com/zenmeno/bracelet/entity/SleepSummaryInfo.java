/*
 * Holds one sleep summary as public fields: light sleep, deep sleep and awake durations, the date
 * it belongs to, a report type, and start and end times. It also holds the display-only fields
 * timeshow and postion.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class SleepSummaryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int lightSleepTime;
    public int deepSleepTime;
    public int awokeTime;
    public String belongDate;
    public int type; //睡眠报告类型(1，看护模式)
    public String startTime;
    public String endTime;

    public String timeshow = null;
    public int postion = 0;

    /**
     * Prints every data field and timeshow, but leaves out postion and serialVersionUID.
     */
    @Override
    public String toString() {
        return "SleepSummaryInfo [lightSleepTime=" + lightSleepTime
                + ", deepSleepTime=" + deepSleepTime + ", awokeTime="
                + awokeTime + ", belongDate=" + belongDate + ", type=" + type
                + ", startTime=" + startTime + ", endTime=" + endTime
                + ", timeshow=" + timeshow + "]";
    }

}
