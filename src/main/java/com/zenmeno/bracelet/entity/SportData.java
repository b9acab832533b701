/*
 * Holds one sport record: type, start and end times, duration, steps, calories, mileage, bracelet
 * type and two upload tags. The user id is BUserId, inherited from BaseData, and toString prints
 * it first.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class SportData extends BaseData implements Serializable {
    /**
     * With an explicit serialVersionUID, recompiling the class does not by itself change the
     * version that deserialization checks.
     */
    private static final long serialVersionUID = 6477246332119562769L;
    public int type;
    public String startTime;
    public long durationTime;
    public int stepNum;
    public float caloric;
    public float mileage;
    public String endTime;
    public int uploadTag;
    public int uploadToQQHealthTag;
    public int braceletType;


    @Override
    public String toString() {
        return "SportData{" +
                "BUserId=" + BUserId +
                ", type=" + type +
                ", startTime='" + startTime + '\'' +
                ", durationTime=" + durationTime +
                ", stepNum=" + stepNum +
                ", caloric=" + caloric +
                ", mileage=" + mileage +
                ", endTime='" + endTime + '\'' +
                ", uploadTag=" + uploadTag +
                ", uploadToQQHealthTag=" + uploadToQQHealthTag +
                ", braceletType=" + braceletType +
                '}';
    }
}
