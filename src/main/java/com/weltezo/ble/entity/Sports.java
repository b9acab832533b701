/*
 * Holds one exercise record as a Parcelable: start and end times as text, duration in minutes,
 * step count, a type code and calories. A Parcel is read back by position, so the Parcel
 * constructor and writeToParcel must keep the same field order: String, int, String, int, int,
 * int. CREATOR rebuilds instances and arrays from that stream. equals compares all six fields, and
 * toString builds a two-line summary.
 */
package com.weltezo.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Sports implements Parcelable {

    /**
     * Leaves every field at its declared default: empty strings for both times and zero for each
     * count.
     */
    public Sports(){

    }

    public String startTime = "";  // 开始时刻： yyyy-MM-dd HH:mm  24小时制
    public int durationTime = 0;  // 持续分钟
    public String endTime = ""; // 结束时刻： yyyy-MM-dd HH:mm  24小时制(countStep/durationTime 为平均每分钟运动步数得到的结束时间)
    public int countStep = 0;     //从设备上读取的步数
    public int type = 0;
    public int calorie = 0;    //热量




    protected Sports(Parcel in) {
        startTime = in.readString();
        durationTime = in.readInt();
        endTime = in.readString();
        countStep = in.readInt();
        type = in.readInt();
        calorie = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeInt(durationTime);
        dest.writeString(endTime);
        dest.writeInt(countStep);
        dest.writeInt(type);
        dest.writeInt(calorie);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sports> CREATOR = new Creator<Sports>() {
        @Override
        public Sports createFromParcel(Parcel in) {
            return new Sports(in);
        }

        @Override
        public Sports[] newArray(int size) {
            return new Sports[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // The strings are compared with equals on the other record's values and the ints with ==.
        // Records that differ in any one field, even only the type code, are not equal.
        if (obj instanceof Sports){
            if (((Sports) obj).startTime.equals(startTime)
                    &&(((Sports) obj).durationTime==durationTime)
                    &&(((Sports) obj).endTime.equals(endTime))
                    &&(((Sports) obj).countStep==countStep)
                    &&(((Sports) obj).type==type)
                    &&(((Sports) obj).calorie==calorie)){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Splits the text across lines: the label, then both times, then the duration and counts
        // on their own line.
        String sports = "Sports :";
        sports +=  "\nstartTime='" + startTime+", endTime='" + endTime + "\n"+
                " durationTime=" + durationTime +
                ", countStep=" + countStep +
                ", type=" + type +
                ", calorie=" + calorie ;
        return sports;
    }
}
