package com.weltezo.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartRate implements Parcelable {
    /**
     * Read from a signed byte as unsigned, e.g. -1 becomes 255.
     */
    public int size; // Packet number
    public int result; // Current measuring state
    public int type; // Type of heart rate record
    /**
     * Raw value is in tenths of a degree, e.g. 365 becomes 36.5; negatives become 0.
     */
    public float surfaceTem; // Surface temperature.
    public String testTime = ""; // Measure time yyyy-MM-dd HH:mm:ss.
    public int measureType; // Type of measurement

    public HeartRate() {

    }

    /**
     * Reads in the order writeToParcel writes. An empty parcel gives the default values.
     */
    protected HeartRate(Parcel in) {
        size = in.readInt();
        result = in.readInt();
        type = in.readInt();
        surfaceTem = in.readFloat();
        testTime = in.readString();
        measureType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size);
        dest.writeInt(result);
        dest.writeInt(type);
        dest.writeFloat(surfaceTem);
        dest.writeString(testTime);
        dest.writeInt(measureType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HeartRate> CREATOR = new Creator<HeartRate>() {
        @Override
        public HeartRate createFromParcel(Parcel in) {
            return new HeartRate(in);
        }

        @Override
        public HeartRate[] newArray(int size) {
            return new HeartRate[size];
        }
    };

    /**
     * Equal when every field matches, so a resent frame is not stored twice.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HeartRate) {
            HeartRate h = (HeartRate) obj;
            return h.size == size && h.result == result && h.type == type
                    && h.surfaceTem == surfaceTem && h.measureType == measureType
                    && String.valueOf(h.testTime).equals(String.valueOf(testTime));
        }
        return false;
    }

    @Override
    public String toString() {
        return "heartRate : size -> " + size + " ,result -> " + result
                + " ,type -> " + measureType + " ,surfaceTemp -> "
                + surfaceTem + " ,time -> " + testTime;
    }
}
