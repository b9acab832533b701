/*
 * Sport summary for the range from startTime to endTime. It holds the DaySport entries for each
 * day and a DayToDayTotal, plus per-day distance, time, step and calorie values and min and max
 * steps.
 */
package com.zenmeno.bracelet.entity;

import java.util.List;

public class DayToDaySport {

    public float walkDistancePerDay;

    public List<DaySport> sportsDayDatas;

    public float walkTimePerDay;

    public float targetPercent;

    public String startTime;

    public DayToDayTotal total;

    public String endTime;

    public int maxStepNum;

    public float runTimePerDay;

    public float activeCaloricPerDay;

    public int minStepNum;

    public float runDistancePerDay;

    public float disNumPerDay;

    public int activeTimePerDay;

    public int stepNumPerDay;

    public int mbUserId;
}
