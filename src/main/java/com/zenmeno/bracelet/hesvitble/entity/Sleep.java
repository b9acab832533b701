package com.zenmeno.bracelet.hesvitble.entity;

import java.io.Serializable;

public class Sleep implements Serializable {
    public int type; // Sleep Type. 0, deep sleep; 1, shallow sleep; 2, awake; 3, undefined.
    public String startTime; // Sleep start time yyyy-MM-dd HH:mm:ss.
    /**
     * Built from an hours byte and a minutes byte, e.g. 7 and 30 give 450.
     */
    public int durationTime; // Duration. Unit: min

    @Override
    public String toString() {
        return "sleep : start time -> " + startTime + " , duration time -> "
                + durationTime + " ,type -> " + type;
    }
}
