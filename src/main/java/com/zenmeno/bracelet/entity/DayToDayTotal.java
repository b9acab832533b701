/*
 * Totals for a date range: steps with their min and max, distance, calories and activity time.
 */
package com.zenmeno.bracelet.entity;

public class DayToDayTotal {

    public int maxStepNum;

    public float distance;

    public int minStepNum;

    public float caloric;

    public int activityTime;

    public int stepNum;
}
