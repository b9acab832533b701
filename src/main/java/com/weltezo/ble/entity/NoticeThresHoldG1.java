/*
 * Holds three notification settings as plain ints behind getters and setters: incoming-call
 * vibration, the anti-loss level and the sedentary reminder. It is Serializable.
 */
package com.weltezo.ble.entity;

import java.io.Serializable;

public class NoticeThresHoldG1 implements Serializable {

    private int phone; //来电震动提醒 1-开启 0-关闭
    private int lose; //防丢提醒 0,1,2,3,4,5,6 (0=关闭，1=一档，2=二档，3=三档，4=四档，5=五档，6=六档)
    private int sedentary; //久坐提醒,续航版 0=开启，1=关闭  运动版 0-关闭 1-打开

    /**
     * Stores the arguments in phone, lose, sedentary order with no range check. The no-arg
     * constructor leaves all three at 0.
     */
    public NoticeThresHoldG1(int phone, int lose, int sedentary) {
        this.phone = phone;
        this.lose = lose;
        this.sedentary = sedentary;
    }
    public NoticeThresHoldG1() {

    }

    public int getPhone() {
        return phone;
    }

    public void setPhone(int phone) {
        this.phone = phone;
    }

    public int getLose() {
        return lose;
    }

    public void setLose(int lose) {
        this.lose = lose;
    }

    public int getSedentary() {
        return sedentary;
    }

    public void setSedentary(int sedentary) {
        this.sedentary = sedentary;
    }

    @Override
    public String toString() {
        return "NoticeThresHoldG1{" +
                "phone=" + phone +
                ", lose=" + lose +
                ", sedentary=" + sedentary +
                '}';
    }
}
