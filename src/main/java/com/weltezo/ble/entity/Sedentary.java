/*
 * Raw sedentary-reminder settings: a weekday bitmask plus start and end time bytes, Serializable.
 */
package com.weltezo.ble.entity;

import java.io.Serializable;

public class Sedentary implements Serializable{

    public byte duplicate;   //day of week: bit0->sunday,bit1->Monday,bit2->tuesday,
    public byte[] startTimeBytes;
    public byte[] endTimeBytes;

}
