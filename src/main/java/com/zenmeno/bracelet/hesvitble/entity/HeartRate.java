package com.zenmeno.bracelet.hesvitble.entity;

import java.io.Serializable;

public class HeartRate implements Serializable {
    /**
     * Read from a signed byte; a negative raw value is stored as 8 plus its magnitude, e.g. -3
     * becomes 11.
     */
    public int size; // Packet number
    public int result; // Current measuring state
    public int type; // Type of heart rate record
    /**
     * Raw value is in tenths of a degree, e.g. 365 becomes 36.5; negatives become 0.
     */
    public float surfaceTem; // Surface temperature.
    public String testTime; // Measure time yyyy-MM-dd HH:mm:ss.
    public int measureType; // Type of measurement

    @Override
    public String toString() {
        return "heartRate : size -> " + size + " ,result -> " + result
                + " ,type -> " + measureType + " ,surfaceTemp -> "
                + surfaceTem + " ,time -> " + testTime;
    }
}
