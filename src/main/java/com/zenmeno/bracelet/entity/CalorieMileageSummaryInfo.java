/*
 * Serializable step, calorie and mileage summary for one date, with walking and running splits and
 * overall totals, all starting at zero or an empty date.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class CalorieMileageSummaryInfo implements Serializable {

    public int walkStep = 0;
    public float walkCalorie = 0f;
    public float walkMileage = 0f;
    public int runStep = 0;
    public float runCalorie = 0f;
    public float runMileage = 0f;
    public int totalStep = 0;
    public float totalCalorie = 0f;
    public float totalMileage = 0f;
    public String summaryDate = "";
    public int walkTotalStep;
    public int runTotalStep = 0;

}
