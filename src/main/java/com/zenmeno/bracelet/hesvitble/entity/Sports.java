package com.zenmeno.bracelet.hesvitble.entity;

import java.io.Serializable;

public class Sports implements Serializable {
    public int type; // Motion type. 0, walk; 1, run.
    public String startTime; // Start time yyyy-MM-dd HH:mm:ss.
    public String endTime; // End time.
    /**
     * Built from hours, minutes and seconds bytes, e.g. 1, 2, 3 give 3723; endTime is derived from
     * startTime plus this value.
     */
    public int durationTime; // Duration, Units: Seconds.
    public int countStep; // Step number
    public int calorie; // calorie

    @Override
    public String toString() {
        return "start time -> " + startTime + " ,end time -> " + endTime
                + " ,step count -> " + countStep + " ,type -> " + type
                + " ,calorie -> " + calorie;
    }
}
