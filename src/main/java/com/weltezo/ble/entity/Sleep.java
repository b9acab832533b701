package com.weltezo.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Sleep implements Parcelable {
    public int type; // Sleep Type. 0, deep sleep; 1, shallow sleep; 2, awake; 3, undefined.
    public String startTime = ""; // Sleep start time yyyy-MM-dd HH:mm:ss.
    /**
     * Built from an hours byte and a minutes byte, e.g. 7 and 30 give 450.
     */
    public int durationTime; // Duration. Unit: min

    public Sleep() {

    }

    /**
     * Reads in the order writeToParcel writes. An empty parcel gives the default values.
     */
    protected Sleep(Parcel in) {
        type = in.readInt();
        startTime = in.readString();
        durationTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(startTime);
        dest.writeInt(durationTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sleep> CREATOR = new Creator<Sleep>() {
        @Override
        public Sleep createFromParcel(Parcel in) {
            return new Sleep(in);
        }

        @Override
        public Sleep[] newArray(int size) {
            return new Sleep[size];
        }
    };

    /**
     * Equal when type, start time and duration match, so a resent frame is not stored twice.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Sleep) {
            Sleep s = (Sleep) obj;
            return s.type == type && s.durationTime == durationTime
                    && String.valueOf(s.startTime).equals(String.valueOf(startTime));
        }
        return false;
    }

    @Override
    public String toString() {
        return "sleep : start time -> " + startTime + " , duration time -> "
                + durationTime + " ,type -> " + type;
    }
}
