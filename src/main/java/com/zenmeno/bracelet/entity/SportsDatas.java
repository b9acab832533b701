/*
 * Holds one sport record with distance; startTime and endTime start as empty strings, not null.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class SportsDatas implements Serializable {
    public int type;
    public String startTime = "";
    public int durationTime;
    public int stepNum;
    public float caloric;
    public String endTime = "";
    public float distance;
    public int mbUserId;

}
