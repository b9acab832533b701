package com.zenmeno.bracelet.entity;

import android.graphics.Rect;

/**
 * One bar of the sleep chart: its sleep type, time span, length in minutes and where it is drawn.
 */
public class SleepPoleInfo {
    public int type;
    public String startTime;
    public String endTime;
    public int durationTime;
    public Rect rect;
}
