package com.weltezo.ble.service;

/**
 * GATT attributes of the band. The band notifies its frames on the read characteristic and takes
 * commands on the write characteristic. The G1 band offers the same characteristics as the S3:
 * BLEService.handleReceiveData takes notifications only from WELTEZO_BAND_READ_UUID, whatever the
 * band type.
 */
public class WeltezoBandAttributes {
    public static final String WELTEZO_BAND_READ_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb";
    public static final String WELTEZO_BAND_WRITE_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";
    public static final String READ_G1_UUID = WELTEZO_BAND_READ_UUID;
    public static final String WRITE_G1_UUID = WELTEZO_BAND_WRITE_UUID;
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
