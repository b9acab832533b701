/*
 * Serializable sport summary for one date. It holds total, walking and running steps, times and
 * distances, plus calories and activity time. It also keeps min and max step values and times, a
 * target percentage, and the detailed SportsDatas list.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;
import java.util.List;

public class DaySport implements Serializable {

    public int maxStepNum;

    public String summaryDate;

    public int walkTime;

    public float distance;

    public int mbUserId;

    public List<SportsDatas> sportsDatas;

    public float caloric;

    public int maxActivityTime;

    public float runDistance;

    public int runTime;

    public String maxTime;

    public int stepNum;

    public float walkDistance;

    public int runSteps;

    public int targetPercent;

    public float activityCaloric;

    public int activityTime;

    public String minTime;

    public int minStepNum;

    public int walkSteps;
}
