/*
 * Holds a sport summary: walk and run steps, calories, summary date, display text, a type code
 * with the values listed on that field, bracelet type and a start-to-end time span. toString
 * prints all of these fields.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class SportsSummaryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int walkStep;
    public int runStep;
    public String summaryDate;
    public String timeshow;
    public int type;//类型:0散点,11WHOOP,12活动报告
    public float calorie;
    public int braceletType;
    public String startTime;
    public String endTime;

    @Override
    public String toString() {
        return "SportsSummaryInfo [walkStep=" + walkStep + ", runStep="
                + runStep + ", summaryDate=" + summaryDate + ", timeshow=" + timeshow + ", type=" + type
                + ", calorie=" + calorie + ", braceletType=" + braceletType + ", startTime=" + startTime + ", endTime="
                + endTime + "]";
    }
}
