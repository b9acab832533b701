package com.weltezo.ble.entity;

import java.io.Serializable;

/**
 * Notice thresholds of the S3 band: heart rate, steps and a temperature range whose type is 1 for
 * Celsius and 2 for Fahrenheit.
 */
public class NoticeThresHold implements Serializable {

    private int heartRate;
    private int step;
    private int temp;
    private int type;

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
