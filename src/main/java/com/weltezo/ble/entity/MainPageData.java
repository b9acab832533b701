/*
 * Holds one summary snapshot of step, calorie, sleep, heart rate, surface temperature and
 * environment readings as integer fields, plus a date string, and implements Serializable so it
 * can be written as a whole.
 */
package com.weltezo.ble.entity;

import java.io.Serializable;

public class MainPageData implements Serializable {
    public int step; // step number
    public int calorie; // calorie
    public int sleepTime; // sleep time
    public int heartRateSize; // heartRate
    public int surfaceTem; // Surface temperature.
    public int humidity; // humidity
    public int temperature; // temperature
    public int press; // air pressure
    public int mileage; // mileage, G1 only
    public String belongDate;

    @Override
    public String toString() {
        // Mileage and belongDate are not included in this text.
        return "main page data : step -> " + step + " ,calorie -> " + calorie
                + " ,sleepTime -> " + sleepTime + " ,heartRateSize -> "
                + heartRateSize + " ,surfaceTem -> " + surfaceTem
                + " ,humidity -> " + humidity + " ,temperature -> "
                + temperature + " ,press -> " + press;
    }

}
