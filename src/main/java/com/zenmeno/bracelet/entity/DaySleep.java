/*
 * Serializable sleep summary for one date, holding total, deep and light sleep times, target
 * percentage, min and max times, and the SleepsDatas entry list.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;
import java.util.List;

public class DaySleep implements Serializable {

    public String summaryDate;

    public int sleepTime;

    public String maxTime;

    public int deepSleepTime;

    public List<SleepsDatas> sleepDatas;

    public int targetPercent;

    public int lightSleepTime;

    public String minTime;

    public int mbUserId;
}
