/*
 * Carries one environment reading (temperature, humidity, pressure and the time it was taken) as a
 * Parcelable, so it can be written to a Parcel and rebuilt from one. Parcel data holds no field
 * names, so the Parcel constructor and writeToParcel must use one fixed order: float, int, float,
 * String. CREATOR is the factory Android calls to turn that stream back into an instance or an
 * array.
 */
package com.weltezo.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Environment implements Parcelable {


    public float temperature = 0;	// 当前温度
    public int humidity = 0;     // 湿度
    public float press = 0;	// 当前气压
    public String testTime = "";   // 测量数据并更新的时刻: yyyy-MM-dd HH:mm 24小时制


    /**
     * Reads in exactly the order writeToParcel writes. Changing the order on only one side would
     * put each value into the wrong field.
     */
    protected Environment(Parcel in) {
        temperature = in.readFloat();
        humidity = in.readInt();
        press = in.readFloat();
        testTime = in.readString();
    }

    public Environment(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(temperature);
        dest.writeInt(humidity);
        dest.writeFloat(press);
        dest.writeString(testTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Environment> CREATOR = new Creator<Environment>() {
        @Override
        public Environment createFromParcel(Parcel in) {
            return new Environment(in);
        }

        @Override
        public Environment[] newArray(int size) {
            return new Environment[size];
        }
    };

    /**
     * Equal only when all four fields match. The floats use ==, so 0.0 and -0.0 count as the same
     * temperature.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Environment){
            if (((Environment) obj).temperature==temperature&&
                    ((Environment) obj).humidity==humidity&&
                    ((Environment) obj).press==press&&
                    ((Environment) obj).testTime.equals(testTime)){
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public String toString() {
        return "Environment{" +
                "temperature=" + temperature +
                ", humidity=" + humidity +
                ", press=" + press +
                ", testTime='" + testTime + '\'' +
                '}';
    }
}
