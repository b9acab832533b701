package com.zenmeno.bracelet.hesvitble.entity;

import java.io.Serializable;

/**
 * Filled by WeltezoDataAnalyzeHelper.analyzeEnvironmentData, which stores negative temperature and
 * pressure as 0 and keeps humidity within 0..99.
 */
public class Environment implements Serializable {
    public float temperature; // ambient temperature
    public int humidity; // relative humidity
    public float press; // atmospheric pressure
    public String testTime; // test time

    @Override
    public String toString() {
        return "environment : temp -> " + temperature + " ,humidity -> "
                + humidity + " ,pressure -> " + press + " ,time -> "
                + testTime;
    }
}
