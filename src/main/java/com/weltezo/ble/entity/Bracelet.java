package com.weltezo.ble.entity;

import java.io.Serializable;

/**
 * Model of the band as it reports itself to the bracelet-type query (0x94).
 */
public class Bracelet implements Serializable {
    public int braceletType; // model version
    public int braceletStyle; // style version
    public int braceletGeneration; // generation
}
