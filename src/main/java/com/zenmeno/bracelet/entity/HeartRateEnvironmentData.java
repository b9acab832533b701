/*
 * Adds humidity, temperature, pressure and altitude fields to a heart rate record, and is
 * Serializable.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class HeartRateEnvironmentData extends HeartRateData implements Serializable {
    /** 湿度  */
    public int humidity;
    /** 温度  */
    public float temperature;
    /** 气压  */
    public float press;
    /** 海拔  */
    public int altitude;
}
